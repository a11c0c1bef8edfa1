/*
 * Static helpers that load remote images into views with Glide, scale bitmaps through
 * Tools.scaleImg, and write or remove PNG files on disk. File errors are printed rather than
 * thrown, so callers get no signal that a save failed.
 */
package com.ralrelio.football.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片加载与存取
 */
public class ImageTools {

    /**
     * 用 Glide 加载网络图片；地址为空或 "null" 时不加载
     */
    public static void showImageByGlide(Context context, ImageView imageView, String url) {
        // Empty or literal "null" URLs return early, leaving whatever the view already shows.
        if (TextUtils.isEmpty(url) || "null".equals(url)) {
            return;
        }
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * 缩放图片到指定宽高
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        return Tools.scaleImg(bitmap, width, height);
    }

    /**
     * 保存图片为 path/photoName.png
     */
    public static void savePhotoToSDCard(Bitmap photoBitmap, String path, String photoName) {
        File dir = new File(path);
        if (!dir.exists()) {
            // Missing parent directories are created first; the result of mkdirs is not checked,
            // so a failure shows up as an exception when the stream opens.
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            // The .png suffix is added here, so photoName should not include it; an existing file
            // of that name is overwritten.
            out = new FileOutputStream(new File(dir, photoName + ".png"));
            // The quality value of 100 is ignored for PNG, which is lossless.
            photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the file even when compression throws.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除 path 目录下的 fileName
     */
    public static void deletePhotoAtPathAndName(String path, String fileName) {
        File file = new File(path, fileName);
        // Only plain files are deleted; a missing path or a directory is left alone.
        if (file.isFile()) {
            file.delete();
        }
    }
}

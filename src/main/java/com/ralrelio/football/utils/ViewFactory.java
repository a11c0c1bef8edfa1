/*
 * Creates a center-cropped ImageView and starts loading the URL into it; an empty or "null" URL
 * leaves the view blank.
 */
package com.ralrelio.football.utils;

import android.content.Context;
import android.widget.ImageView;

/**
 * 轮播图的图片 View
 */
public class ViewFactory {

    public static ImageView getImageView(Context context, String url) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageTools.showImageByGlide(context, imageView, url);
        return imageView;
    }
}

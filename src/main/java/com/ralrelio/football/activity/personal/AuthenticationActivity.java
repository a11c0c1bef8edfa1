/*
 * Collects three identity photos and a real name and uploads them as a multipart form. Tapping one
 * of the three areas sets currentItem to slot 1, 2 or 3 and opens a dialog that offers a default
 * picture, the camera or the album. Results come back through onActivityResult: camera and album
 * images pass through a crop step, the cropped or default bitmap is saved to the cache directory
 * under a timestamp name held in path, and setImageBitmap shows it in the active slot and copies
 * path into that slot's field. authentication checks that all three slots and the name are filled
 * before it sends files built from those names.
 */
package com.ralrelio.football.activity.personal;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.internet.AjaxCallBack;
import com.common.internet.FastHttp;
import com.common.internet.InternetConfig;
import com.common.internet.ResponseEntity;
import com.ralrelio.football.BaseSwipeFinishActivity;
import com.ralrelio.football.R;
import com.ralrelio.football.activity.login.SelectDefaultPicActivity;
import com.ralrelio.football.utils.Contants;
import com.ralrelio.football.utils.ImageTools;
import com.ralrelio.football.utils.JsonUtil;
import com.ralrelio.football.utils.Tools;
import com.ralrelio.football.utils.Utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

/**
 * 实名认证
 */
public class AuthenticationActivity extends BaseSwipeFinishActivity {


    /**
     * Previews for slots 1 to 3, which match pic_front, pic_back and pic_hold in the upload.
     */
    private ImageView iv_photo1,iv_photo2,iv_photo3;

    /**
     * Name or path of the most recently produced image. setImageBitmap copies it into path1 to
     * path3 for the active slot. These fields are static, so they are shared by every instance of
     * this activity; onCreate clears the slots, so each screen starts with none.
     */
    private static String path;
    private static String path1;
    private static String path2;
    private static String path3;

    private EditText et_edit_name;

    /**
     * Slot, 1 to 3, that the next returned image fills; onClick sets it before the picker opens
     * and setImageBitmap reads it when the result arrives.
     */
    private int currentItem=1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);
        path1 = path2 = path3 = null;
        initView();
        setTitle("实名认证");
    }

    private void initView() {
        findViewById(R.id.ll_id_positive).setOnClickListener(this);
        findViewById(R.id.ll_id_back).setOnClickListener(this);
        findViewById(R.id.ll_hold_on).setOnClickListener(this);
        findViewById(R.id.bt_ok).setOnClickListener(this);

        iv_photo1= (ImageView) findViewById(R.id.iv_photo1);
        iv_photo2= (ImageView) findViewById(R.id.iv_photo2);
        iv_photo3= (ImageView) findViewById(R.id.iv_photo3);
        et_edit_name= (EditText) findViewById(R.id.et_edit_name);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.ll_id_positive:
                currentItem=1;
                // Every slot opens the picker with cropping on, so camera and album results go to
                // CROP rather than to TAKE_PICTURE or CHOOSE_PICTURE.
                showPicturePicker(this, true);
                break;
            case R.id.ll_id_back:
                currentItem=2;
                showPicturePicker(this, true);
                break;
            case R.id.ll_hold_on:
                currentItem=3;
                showPicturePicker(this, true);
                break;
            case R.id.bt_ok:
                authentication();
                break;
        }
    }
    /**
     * 选择图片
     *
     * @param isCrop  是否裁剪
     */
    public void showPicturePicker(Context context, final boolean isCrop) {
        // Each option starts its source and then dismisses the dialog; the cancel button only
        // dismisses it.
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View updateView = View.inflate(this, R.layout.dialog_profile_photo, null);
        TextView tv_default = (TextView) updateView.findViewById(R.id.tv_default);
        TextView tv_take_photo = (TextView) updateView.findViewById(R.id.tv_take_photo);
        TextView tv_tv_take_album = (TextView) updateView.findViewById(R.id.tv_tv_take_album);
        updateView.findViewById(R.id.bt_cancle).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }

        );
        tv_default.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 4 returns a default picture number in the user_photo extra, which
                // setPhoto handles.
                startActivityForResult(new Intent(AuthenticationActivity.this, SelectDefaultPicActivity.class), 4);
                dialog.dismiss();
            }
        });
        tv_take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openCameraIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                Uri imageUri;
                int REQUEST_CODE;
                if (isCrop) {
                    REQUEST_CODE = CROP;

                    // The previous temp photo named in the temp preferences is deleted, and a new
                    // timestamp name is stored with commit before the camera starts. The CROP
                    // branch of onActivityResult can then rebuild the same file URI when the
                    // camera returns no data.
                    SharedPreferences sharedPreferences = getSharedPreferences("temp", Context.MODE_PRIVATE);
                    ImageTools.deletePhotoAtPathAndName(Environment.getExternalStorageDirectory().getPath(), sharedPreferences.getString("tempName", ""));
                    String fileName = System.currentTimeMillis() + ".jpg";
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("tempName", fileName);
                    editor.commit();
                    imageUri = Uri.fromFile(new File(Environment
                            .getExternalStorageDirectory(), fileName));
                } else {
                    // Without cropping, the camera writes to a fixed image.jpg, which the
                    // TAKE_PICTURE branch decodes.
                    REQUEST_CODE = TAKE_PICTURE;
                    imageUri = Uri.fromFile(new File(Environment
                            .getExternalStorageDirectory(), "image.jpg"));
                }
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(openCameraIntent, REQUEST_CODE);
                dialog.dismiss();
            }
        });
        tv_tv_take_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openAlbumIntent;
                int REQUEST_CODE;
                openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
                if (isCrop) {
                    REQUEST_CODE = CROP;
                } else {
                    REQUEST_CODE = CHOOSE_PICTURE;
                }
                // The album picker is limited to image types, and its choice comes back as the URI
                // in data.getData().
                openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(openAlbumIntent, REQUEST_CODE);
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.setContentView(updateView);
        dialog.show();
        // The layout is set after show; it fixes the width at 320 dp and lets the height follow
        // the content.
        dialog.getWindow().setLayout(Utility.dp2px(this, 320), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Request codes for the picker results; 4, used for the default picture, is written as a
     * literal instead.
     */
    private static final int TAKE_PICTURE = 0;
    private static final int CHOOSE_PICTURE = 1;
    private static final int CROP = 2;
    private static final int CROP_PICTURE = 3;
    private static final int SCALE = 5;//照片缩小比例
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the slot keeps its earlier image and name.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case TAKE_PICTURE:
                    Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/image.jpg");
                    // Each side is divided by SCALE with integer division, so a 2000 by 1500 photo
                    // becomes 400 by 300.
                    Bitmap newBitmap = ImageTools.zoomBitmap(bitmap, bitmap.getWidth() / SCALE, bitmap.getHeight() / SCALE);
                    bitmap.recycle();
                    setImageBitmap(newBitmap);
                    ImageTools.savePhotoToSDCard(newBitmap,
                            Tools.getCachePath(), String.valueOf(System.currentTimeMillis()));
                    break;
                case CHOOSE_PICTURE:
                    ContentResolver resolver = getContentResolver();
                    //照片的原始资源地址
                    Uri originalUri = data.getData();
                    try {
                        //使用ContentProvider通过URI获取原始图片
                        Bitmap photo = MediaStore.Images.Media.getBitmap(resolver, originalUri);
                        if (photo != null) {
                            //为防止原始图片过大导致内存溢出，这里先缩小原图显示，然后释放原始Bitmap占用的内存
                            Bitmap smallBitmap = ImageTools.zoomBitmap(photo, photo.getWidth() / SCALE, photo.getHeight() / SCALE);
                            photo.recycle();//释放原始图片占用的内存，防止out of memory异常发生
                            setImageBitmap(smallBitmap);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case CROP:
                    Uri uri = null;
                    // An album pick returns its URI in data. The camera writes to EXTRA_OUTPUT and
                    // may return no data or no URI, so the stored temp file name is used instead.
                    if (data != null && data.getData() != null) {
                        uri = data.getData();
                    } else {
                        SharedPreferences sharedPreferences = getSharedPreferences("temp", Context.MODE_PRIVATE);
                        String fileName = sharedPreferences.getString("tempName", "");
                        uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName));
                    }
                    // Requests a crop with a 260 to 180 aspect and a 260 by 180 output, and the
                    // result returns to the CROP_PICTURE branch.
                    cropImage(uri, 260, 180, CROP_PICTURE);
                    break;
                case CROP_PICTURE:
                    Bitmap photo = null;
                    // The crop result carries either a file URI or, because return-data is true,
                    // the bitmap in the "data" extra. Either way, path is set before
                    // setImageBitmap; a result with neither leaves the slot as it was.
                    Uri photoUri = data.getData();
                    if (photoUri != null) {
                        photo = BitmapFactory.decodeFile(photoUri.getPath());
                        path = String.valueOf(System.currentTimeMillis());
                        ImageTools.savePhotoToSDCard(photo, Tools.getCachePath(), path);
                    }
                    if (photo == null) {
                        Bundle extra = data.getExtras();
                        if (extra != null && extra.get("data") != null) {
                            photo = (Bitmap) extra.get("data");
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            // A fresh timestamp name is taken for the returned bitmap before it is
                            // saved, so the slot field gets the name of this file.
                            path = System.currentTimeMillis() + "";

                            ImageTools.savePhotoToSDCard(photo,
                                    Tools.getCachePath(),path);

                        }
                    }
                    if (photo != null) {
                        setImageBitmap(photo);
                    }
                    break;
                case 4:
                    // A missing user_photo extra falls back to picture 1.
                    int photoId = data.getIntExtra("user_photo", 1);
                    setPhoto(photoId);
                    break;

            }
        }
    }
    /**
     * Maps picture numbers 1 to 5 to the bundled default drawables; any other number keeps
     * person_default1. The drawable is saved to the cache under a new timestamp name, which is put
     * in path before setImageBitmap, so the slot field refers to the saved copy.
     */
    private void setPhoto(int photoId) {
        int p_id = R.drawable.person_default1;
        switch (photoId) {
            case 1:
                p_id = R.drawable.person_default1;
                break;
            case 2:
                p_id = R.drawable.person_default2;
                break;
            case 3:
                p_id = R.drawable.person_default3;
                break;
            case 4:
                p_id = R.drawable.person_default4;
                break;
            case 5:
                p_id = R.drawable.person_default5;
                break;
            default:
                break;
        }
        path =  System.currentTimeMillis() + "";
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), p_id);
        ImageTools.savePhotoToSDCard(bmp, Tools.getCachePath(),path);
        setImageBitmap(bmp);
    }

    /**
     * 实名认证
     */
    private void authentication() {
        InternetConfig config=new InternetConfig();
        config.setLogin(true);
        // All three slots must hold a file name before the name field is checked; the first check
        // that fails shows its message, and nothing is sent.
        if(Tools.isNull(path1)||Tools.isNull(path2)||Tools.isNull(path3)){
            Tools.Toast(this,"请上传身份证照片");
        }else if(Tools.isNull(et_edit_name.getText().toString())){
            Tools.Toast(this,"输入姓名");
        }else{
            HashMap<String, File> files = new HashMap<String, File>();
            // The slot fields hold names without an extension, and each file is looked up in the
            // cache directory as that name plus .png.
            files.put("pic_front", new File(Tools.getCachePath(), path1+".png"));
            files.put("pic_back", new File(Tools.getCachePath(), path2+".png"));
            files.put("pic_hold", new File(Tools.getCachePath(), path3+".png"));
            HashMap<String, String> parmas = new HashMap<String, String>();
            parmas.put("real_name",et_edit_name.getText().toString());
            // Sent as a login-flagged multipart form, with real_name as the text field and the
            // three files under their keys.
            FastHttp.ajaxForm(Contants.AUTHENTICATION, parmas, files,config, new AjaxCallBack() {
                @Override
                public void callBack(ResponseEntity status) {
                    switch (status.getStatus()) {
                        case 0:
                            HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(status.getContentAsString(),AuthenticationActivity.this);
                            String code = "" + http_data.get("status");
                            // A y status closes the screen; the server message is shown whether
                            // the request succeeded or not.
                            if ("y".equals(code)) {
                                finish();
                            }
                            Tools.Toast(AuthenticationActivity.this,"" + http_data.get("msg"));
                            break;
                        default:
                            Tools.Toast(AuthenticationActivity.this, "网络连接失败！");
                            break;
                    }
                }

                @Override
                public boolean stop() {
                    return false;
                }
            });
        }
    }

    /**
     * 裁剪
     */
    public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
        // Crop request with the aspect of outputX to outputY. return-data makes the bitmap come back
        // in the "data" extra, which CROP_PICTURE reads when no file URI is given.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", outputX);
        intent.putExtra("aspectY", outputY);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        // The caller's request code, CROP_PICTURE from the CROP branch, decides which branch of
        // onActivityResult handles the crop.
        startActivityForResult(intent, requestCode);
    }
    /**
     * Shows bm in the slot chosen by currentItem and copies path into that slot's field, so path
     * should already name this image's saved file; a currentItem outside 1 to 3 changes nothing.
     */
    private void setImageBitmap(Bitmap bm) {
        switch (currentItem){
            case 1:
                iv_photo1.setImageBitmap(bm);
                path1=path;
                break;
            case 2:
                iv_photo2.setImageBitmap(bm);
                path2=path;
                break;
            case 3:
                path3=path;
                iv_photo3.setImageBitmap(bm);
                break;
        }
    }

}

/*
 * Shows the signed-in user's profile screen. On creation it requests the user info and the
 * schedule from the server and fills the views from the parsed maps, building one
 * PersonalTeamFragment per team for a ViewPager. Tapping the avatar opens a dialog offering a
 * default picture, the camera or the album; the chosen action sets a request code, and
 * onActivityResult dispatches on that code, sending cropped images through cropImage and then into
 * avatar(). The static path field carries the cache file name from the step that saves a bitmap to
 * avatar(), which uploads it, so it must be set first. Returning from profile editing reloads both
 * requests.
 */
package com.ralrelio.football.activity.main;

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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.internet.AjaxCallBack;
import com.common.internet.FastHttp;
import com.common.internet.InternetConfig;
import com.common.internet.ResponseEntity;
import com.ralrelio.football.R;
import com.ralrelio.football.activity.login.SelectDefaultPicActivity;
import com.ralrelio.football.activity.personal.EditProfileActivity;
import com.ralrelio.football.activity.personal.SettingActivity;
import com.ralrelio.football.application.MyApplication;
import com.ralrelio.football.fragment.PersonalTeamFragment;
import com.ralrelio.football.utils.Contants;
import com.ralrelio.football.utils.ImageTools;
import com.ralrelio.football.utils.JsonUtil;
import com.ralrelio.football.utils.StartActivityManager;
import com.ralrelio.football.utils.Tools;
import com.ralrelio.football.utils.Utility;
import com.ralrelio.football.view.CircularImage;
import com.ralrelio.football.view.SquareImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Activity hosting the profile screen; it is its own click listener for the fixed buttons wired in
 * onCreate, and every request code it starts for a result is handled in onActivityResult.
 */
public class MeActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. TAKE_PICTURE
     * and CHOOSE_PICTURE are used when the picker runs without cropping; CROP routes either source
     * through the crop activity, whose result comes back as CROP_PICTURE. The default-avatar
     * picker uses the literal 4, so a new constant must not take that value.
     */
    private static final int TAKE_PICTURE = 0;
    private static final int CHOOSE_PICTURE = 1;
    private static final int CROP = 2;
    private static final int CROP_PICTURE = 3;
    /**
     * Divisor applied to both sides of a captured or picked bitmap before display, e.g. a
     * 3000x4000 photo becomes 600x800, a twenty-fifth of the pixels.
     */
    private static final int SCALE = 5;//照片缩小比例
    /**
     * Request code for EditProfileActivity; a RESULT_OK return reloads both the profile and the
     * schedule.
     */
    private static final int EDIT_OK = 6;//修改资料返回

    private CircularImage iv_team_logo;
    private CircularImage iv_team_logo_home;
    private CircularImage iv_team_logo_visiting;
    private SquareImage user_photo;
    private TextView tv_attention_value;
    private TextView tv_fens_value;
    private TextView tv_name;
    private TextView tv_team_name;
    private TextView tv_team_score;
    private TextView tv_course_location;
    private TextView tv_team_name_home;
    private TextView tv_team_name_visiting;
    private TextView tv_schedule_time;
    private ViewPager viewpager;
    private RelativeLayout no_schedule;
    private RelativeLayout no_team;
    private RelativeLayout rl_team_logo2;
    private LinearLayout ll_my_schedule_contant;
    private ImageView iv_my_schedule_arrow;
    private LinearLayout ll_my_schedule;
    /**
     * Team pages shown by the ViewPager; TabPageIndicatorAdapter reads this list directly, so
     * getUserInfo clears and refills it before setting a new adapter.
     */
    public List<Fragment> mLists = new ArrayList<>();
    private LinearLayout ll_my_team;
    private TextView tv_sex_value;
    private TextView tv_age_value;
    private TextView tv_area_value;
    private TextView tv_ball_value;
    private TextView tv_team_member_value;
    private TextView tv_skill1;
    private TextView tv_skill2;
    private TextView tv_skill3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_four);
        user_photo = (SquareImage) findViewById(R.id.user_photo);
        iv_team_logo_home = (CircularImage) findViewById(R.id.iv_team_logo_home);
        iv_team_logo_visiting = (CircularImage) findViewById(R.id.iv_team_logo_visiting);
        iv_team_logo = (CircularImage) findViewById(R.id.iv_team_logo);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_attention_value = (TextView) findViewById(R.id.tv_attention_value);
        tv_fens_value = (TextView) findViewById(R.id.tv_fens_value);
        no_schedule = (RelativeLayout) findViewById(R.id.no_schedule);
        no_team = (RelativeLayout) findViewById(R.id.no_team);
        rl_team_logo2 = (RelativeLayout) findViewById(R.id.rl_team_logo2);
        ll_my_schedule_contant = (LinearLayout) findViewById(R.id.ll_my_schedule_contant);
        iv_my_schedule_arrow = (ImageView) findViewById(R.id.iv_my_schedule_arrow);
        ll_my_schedule = (LinearLayout) findViewById(R.id.ll_my_schedule);
        tv_course_location = (TextView) findViewById(R.id.tv_course_location);
        tv_team_name_home = (TextView) findViewById(R.id.tv_team_name_home);
        tv_team_name_visiting = (TextView) findViewById(R.id.tv_team_name_visiting);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        tv_schedule_time = (TextView) findViewById(R.id.tv_schedule_time);
        tv_team_score = (TextView) findViewById(R.id.tv_team_score);
        tv_age_value = (TextView) findViewById(R.id.tv_age_value);
        tv_ball_value = (TextView) findViewById(R.id.tv_ball_value);
        tv_sex_value = (TextView) findViewById(R.id.tv_sex_value);
        tv_area_value = (TextView) findViewById(R.id.tv_area_value);
        tv_team_name = (TextView) findViewById(R.id.tv_team_name);
        tv_team_member_value = (TextView) findViewById(R.id.tv_team_member_value);
        tv_skill1 = (TextView) findViewById(R.id.tv_skill1);
        tv_skill2 = (TextView) findViewById(R.id.tv_skill2);
        tv_skill3 = (TextView) findViewById(R.id.tv_skill3);
        ll_my_team = (LinearLayout) findViewById(R.id.ll_my_team);
        // The attention and fans captions and their count labels share handlers, so tapping either
        // the caption or the number opens the same list.
        findViewById(R.id.iv_setting).setOnClickListener(this);
        findViewById(R.id.user_photo).setOnClickListener(this);
        findViewById(R.id.tv_edit).setOnClickListener(this);
        findViewById(R.id.tv_attention).setOnClickListener(this);
        findViewById(R.id.tv_attention_value).setOnClickListener(this);
        findViewById(R.id.tv_fens).setOnClickListener(this);
        findViewById(R.id.tv_fens_value).setOnClickListener(this);
        findViewById(R.id.ll_my_team).setOnClickListener(this);
        findViewById(R.id.iv_exit1).setOnClickListener(this);
        // Both requests start at once and their callbacks fill separate views, so the order in
        // which they return does not matter.
        getUserInfo();//我的个人信息
        getScheduleData();//我的行程
    }


    /**
     * Fetches the profile with login credentials and fills name, follow counts, age, ball age,
     * gender, area, skills, teams and avatar. Transport status 0 means the request got a body; the
     * body's own status must then be "y", otherwise its msg is toasted. Runs on creation and again
     * after a successful profile edit, so each step resets the views it touches.
     */
    private void getUserInfo() {
        InternetConfig config = new InternetConfig();
        config.setLogin(true);
        FastHttp.ajax(Contants.USER_INFO, config, new AjaxCallBack() {


            @Override
            public void callBack(ResponseEntity status) {
                switch (status.getStatus()) {
                    case 0:
                        HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(status.getContentAsString(), MeActivity.this);
                        // Appending an empty string turns a missing status into the text "null",
                        // so the comparison fails instead of throwing.
                        String code = http_data.get("status") + "";
                        if ("y".equals(code)) {
                            // The casts expect data to be a map holding userinfo, follow and
                            // team_info maps or lists in that shape.
                            HashMap<String, Object> userinfo = (HashMap<String, Object>) ((HashMap<String, Object>) http_data.get("data")).get("userinfo");
                            tv_name.setText(userinfo.get("nickname") + "");
                            HashMap<String, Object> follow = (HashMap<String, Object>) ((HashMap<String, Object>) http_data.get("data")).get("follow");
                            tv_attention_value.setText(follow.get("my_follow") + "");
                            tv_fens_value.setText(follow.get("fans") + "");
                            // The birthday text is turned into an age by Tools.countAge and the
                            // unit character is appended.
                            tv_age_value.setText(Tools.countAge(userinfo.get("birthday") + "") + "岁");
                            tv_ball_value.setText(userinfo.get("ball_age") + "");
                            tv_sex_value.setText(userinfo.get("gender") + "");
                            tv_area_value.setText(userinfo.get("area") + "");
                            String skill = userinfo.get("skill") + "";
                            // All three skill labels are hidden first so that a refresh with fewer
                            // skills leaves no old label visible.
                            tv_skill1.setVisibility(View.INVISIBLE);
                            tv_skill2.setVisibility(View.INVISIBLE);
                            tv_skill3.setVisibility(View.INVISIBLE);
                            if (!Tools.isNull(skill)) {
                                // Skills arrive as one comma-separated string and only the first
                                // three are shown; for "dribble,pass,shoot,head" the loop fills
                                // three labels and breaks when i reaches 3.
                                String[] split = skill.split(",");
                                TextView[] mTv = {tv_skill1, tv_skill2, tv_skill3};
                                for (int i = 0; i < split.length; i++) {
                                    if (i > 2) {
                                        break;
                                    }
                                    mTv[i].setVisibility(View.VISIBLE);
                                    mTv[i].setText(split[i]);
                                }
                            }
                            ArrayList<HashMap<String, Object>> team_info_list = (ArrayList<HashMap<String, Object>>) ((HashMap<String, Object>) http_data.get("data")).get("team_info");
                            //没有球队时隐藏球队tabhost
                            if (team_info_list == null || team_info_list.size() == 0) {
                                // A missing or empty team_info list shows the no-team placeholder
                                // and hides the team block.
                                no_team.setVisibility(View.VISIBLE);
                                ll_my_team.setVisibility(View.GONE);
                            } else {
                                // Clearing before rebuilding keeps a reload from appending a
                                // second set of pages for the same teams.
                                if (mLists.size() != 0) {
                                    mLists.clear();
                                }
                                ll_my_team.setVisibility(View.VISIBLE);
                                no_team.setVisibility(View.GONE);
                                for (int i = 0; i < team_info_list.size(); i++) {
                                    HashMap<String, Object> team_info = team_info_list.get(i);
                                    PersonalTeamFragment fragment = new PersonalTeamFragment();
                                    Bundle bundle = new Bundle();
                                    // Each fragment receives the team name, the member total with
                                    // its unit appended, and the logo address as string arguments.
                                    bundle.putString("name", team_info.get("name") + "");//球队名字
                                    bundle.putString("total", team_info.get("total") + "人");//球队人数
                                    bundle.putString("logo", team_info.get("logo") + "");//球队logo
                                    fragment.setArguments(bundle);
                                    mLists.add(fragment);
                                }
                                // The offscreen limit equals the team count so every page stays
                                // loaded while swiping; a fresh adapter is set each time so the
                                // pager reads the rebuilt list.
                                viewpager.setOffscreenPageLimit(team_info_list.size());
                                viewpager.setAdapter(new TabPageIndicatorAdapter(getSupportFragmentManager()));
                            }
                            //设置头像
                            ImageTools.showImageByGlide(MeActivity.this, user_photo, userinfo.get("avatar") + "");
                        } else {
                            // A body status other than "y" toasts the server's msg text.
                            Tools.Toast(MeActivity.this, http_data.get("msg") + "");
                        }
                        break;
                    default:
                        // Any non-zero transport status is reported with a generic network-failure
                        // toast.
                        Tools.Toast(MeActivity.this, "网络连接失败！");
                        break;
                }
            }

            @Override
            public boolean stop() {
                return false;
            }
        });
    }

    /**
     * 获取日程数据
     */
    private void getScheduleData() {
        // Uses the same two-level check as getUserInfo: transport status 0 and body status "y"
        // mean a schedule is shown, any other body status shows the no-schedule placeholder
        // instead.
        InternetConfig config = new InternetConfig();
        config.setLogin(true);
        FastHttp.ajax(Contants.GET_MY_SCHEDULE, config, new AjaxCallBack() {

            @Override
            public void callBack(ResponseEntity status) {
                switch (status.getStatus()) {
                    case 0:
                        HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(status.getContentAsString(), MeActivity.this);
                        String code = http_data.get("status") + "";
                        if ("y".equals(code)) {
                            no_schedule.setVisibility(View.GONE);
                            ll_my_schedule.setVisibility(View.VISIBLE);
                            // The click listener is attached only once a schedule exists; it opens
                            // the schedule screen with the argument 2 and two empty strings.
                            ll_my_schedule.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    StartActivityManager.startScheduleActivity(MeActivity.this, 2, "", "");
                                }
                            });
                            List<HashMap<String, Object>> data = (ArrayList<HashMap<String, Object>>) http_data.get("data");
                            // Only the first entry of the data list is shown, so the code needs
                            // that list to hold at least one entry whenever the status is "y".
                            HashMap<String, Object> map = data.get(0);
                            tv_course_location.setText(map.get("courts_name") + "");
                            // For any match_system other than the literal compared here, the score
                            // and the second team block are hidden and the home name gets a label
                            // prefix; for that literal both teams are shown and the score is built
                            // as home:visiting, e.g. 2 and 1 give "2:1".
                            if (!"约球队".equals(map.get("match_system") + "")) {
                                tv_team_score.setVisibility(View.INVISIBLE);
                                rl_team_logo2.setVisibility(View.INVISIBLE);
                                tv_team_name_home.setText("发起球队：" + map.get("launch_team_name"));
                            } else {
                                tv_team_score.setVisibility(View.VISIBLE);
                                rl_team_logo2.setVisibility(View.VISIBLE);
                                tv_team_name_home.setText(map.get("launch_team_name") + "");
                                // The visiting team name is set only when Tools.isNull finds it
                                // non-empty. Otherwise the view keeps whatever text it already had.
                                if (!Tools.isNull(map.get("accept_team_name") + "")) {
                                    tv_team_name_visiting.setText(map.get("accept_team_name") + "");
                                }
                                ImageTools.showImageByGlide(MeActivity.this, iv_team_logo_visiting, map.get("accept_team_logo") + "");
                                tv_team_score.setText(map.get("home_score") + ":" + map.get("visiting_score"));
                            }

                            // The launching team's logo and the match time are set in both
                            // branches.
                            ImageTools.showImageByGlide(MeActivity.this, iv_team_logo_home, map.get("launch_team_logo") + "");


                            // match_time is passed as text to Tools.longtime2String_1, which
                            // produces the displayed time.
                            tv_schedule_time.setText(Tools.longtime2String_1(map.get("match_time") + ""));
                        } else {
                            no_schedule.setVisibility(View.VISIBLE);
                            ll_my_schedule.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        Tools.Toast(MeActivity.this, "网络连接失败！");
                        break;
                }
            }

            @Override
            public boolean stop() {
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches the fixed buttons registered in onCreate; ids not listed do nothing.
        switch (v.getId()) {
            case R.id.user_photo:
                // Opens the picker with cropping on, so both camera and album results come back as
                // CROP and pass through cropImage before the upload.
                showPicturePicker(this, true);
                break;
            case R.id.iv_setting:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case R.id.tv_edit://修改资料
                // Started for a result so that a RESULT_OK return reloads the screen through
                // EDIT_OK.
                startActivityForResult(new Intent(this, EditProfileActivity.class), EDIT_OK);
                break;
            case R.id.tv_attention://关注
            case R.id.tv_attention_value://关注
                // The attention caption and count open the follow list with 1; the fans caption
                // and count below use 2.
                StartActivityManager.startFollowAndFansActivity(this, 1);
                break;
            case R.id.tv_fens://粉丝
            case R.id.tv_fens_value://粉丝
                StartActivityManager.startFollowAndFansActivity(this, 2);
                break;
            case R.id.ll_my_team:
                startActivity(new Intent(this, TeamActivity.class));
                break;
            case R.id.iv_exit1:
                finish();
                break;
        }
    }

    /**
     * 选择头像
     *
     * @param context context
     * @param isCrop  是否截图
     */
    public void showPicturePicker(Context context, final boolean isCrop) {
        // Builds a custom dialog with four actions, each of which dismisses it after starting its
        // activity. isCrop decides which request code the camera and album actions use, and for
        // the camera it also decides the output file name.
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View updateView = View.inflate(this, R.layout.dialog_profile_photo, null);
        TextView tv_default = (TextView) updateView.findViewById(R.id.tv_default);
        TextView tv_take_photo = (TextView) updateView.findViewById(R.id.tv_take_photo);
        TextView tv_tv_take_album = (TextView) updateView.findViewById(R.id.tv_tv_take_album);
        updateView.findViewById(R.id.bt_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //选择默认头像
        tv_default.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the literal request code 4, which onActivityResult hands to setPhoto.
                startActivityForResult(new Intent(MeActivity.this, SelectDefaultPicActivity.class), 4);
                dialog.dismiss();
            }
        });
//点击拍照
        tv_take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openCameraIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                int REQUEST_CODE;
                String fileName;
                // The previous temp photo, found through "tempName", is deleted before a new
                // timestamp name is stored. This leaves at most one pending capture in the storage
                // root.
                // commit() writes synchronously, so the name is on disk before the camera starts
                // and can be read back when the CROP result arrives.
                if (isCrop) {//如果执行裁剪，则拍摄后保存的图片名为指定名，以便裁剪后删除裁剪前的图片
                    REQUEST_CODE = CROP;
                    SharedPreferences sharedPreferences = getSharedPreferences(
                            "temp", Context.MODE_PRIVATE);
                    ImageTools.deletePhotoAtPathAndName(Environment.getExternalStorageDirectory()
                            .getPath(), sharedPreferences.getString("tempName", ""));
                    fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("tempName", fileName);
                    editor.commit();
                } else {
                    REQUEST_CODE = TAKE_PICTURE;
                    // Without cropping the camera always writes image.jpg in the storage root, the
                    // same file the TAKE_PICTURE branch decodes.
                    fileName = "image.jpg";
                }
                // EXTRA_OUTPUT makes the camera write the full photo to this file URI rather than
                // returning it inside the intent.
                Uri imageUri = Uri.fromFile(new File(Environment
                        .getExternalStorageDirectory(), fileName));
                // 指定照片保存路径（SD卡），image.jpg为一个临时文件，每次拍照后这个图片都会被替换
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(openCameraIntent, REQUEST_CODE);
                dialog.dismiss();
            }
        });
// 点击从相册中选择
        tv_tv_take_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openAlbumIntent = new Intent(
                        Intent.ACTION_GET_CONTENT);
                int REQUEST_CODE;
                // With cropping the album result joins the camera under CROP, where its content
                // URI is read from data.
                if (isCrop) {
                    REQUEST_CODE = CROP;
                } else {
                    REQUEST_CODE = CHOOSE_PICTURE;
                }
                // ACTION_GET_CONTENT with the image MIME type lets the user pick an image whose
                // URI comes back in the result intent.
                openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                startActivityForResult(openAlbumIntent, REQUEST_CODE);
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.setContentView(updateView);
        dialog.show();
        // The width is set after show(): 320dp converted to pixels, with the height wrapping the
        // content.
        dialog.getWindow().setLayout(Utility.dp2px(this, 320), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Timestamp file name, without extension, of the last avatar bitmap saved to the cache
     * directory; set in CROP_PICTURE or setPhoto and read by avatar(). Being static, it is shared
     * by every instance of this activity.
     */
    private static String path;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Code 4 is the default-avatar picker and has no constant. Results other than
            // RESULT_OK are ignored entirely.
            switch (requestCode) {
                case EDIT_OK://修改资料返回
                    getUserInfo();
                    getScheduleData();
                    break;
                case TAKE_PICTURE:
                    // Reads the fixed image.jpg the camera wrote, shrinks it by SCALE, frees the
                    // full-size bitmap and shows the result; this branch saves a copy to the cache
                    // under a timestamp name but does not call avatar().
                    Bitmap bitmap = BitmapFactory.decodeFile(Environment
                            .getExternalStorageDirectory() + "/image.jpg");
                    Bitmap newBitmap = ImageTools.zoomBitmap(bitmap,
                            bitmap.getWidth() / SCALE, bitmap.getHeight() / SCALE);
                    bitmap.recycle();
                    user_photo.setImageBitmap(newBitmap);
                    ImageTools.savePhotoToSDCard(newBitmap, Tools.getCachePath(),
                            String.valueOf(System.currentTimeMillis()));
                    break;
                case CHOOSE_PICTURE:// 如果是直接从相册获取
                    // The album image is shrunk by SCALE for display and the original recycled;
                    // this branch neither saves nor uploads it, and read failures are only logged.
                    ContentResolver resolver = getContentResolver();
                    /**
                     * 原始图片
                     */
                    Uri originalUri = data.getData();
                    try {
                        Bitmap photo = MediaStore.Images.Media.getBitmap(
                                resolver, originalUri);
                        if (photo != null) {
                            // 为防止原始图片过大导致内存溢出，这里先缩小原图显示，生成新的图片用来显示
                            Bitmap smallBitmap = ImageTools.zoomBitmap(photo, photo.getWidth()
                                    / SCALE, photo.getHeight() / SCALE);
                            // 释放原始图片占用的内存，防止out of memory异常发生
                            photo.recycle();
                            user_photo.setImageBitmap(smallBitmap);
                        }

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;

                // A camera started with EXTRA_OUTPUT can return a null Intent or one without a URI,
                // so the URI is rebuilt from the "tempName" stored when the camera was opened. An
                // album pick always returns the URI in data.
                case CROP:
                    Uri uri = null;
                    if (data != null && data.getData() != null) {
                        uri = data.getData();
                    } else {
                        SharedPreferences sharedPreferences = getSharedPreferences("temp",
                                Context.MODE_PRIVATE);
                        String fileName = sharedPreferences.getString("tempName",
                                "");
                        uri = Uri.fromFile(new File(Environment
                                .getExternalStorageDirectory(), fileName));
                    }
                    // Requests a 200x200 square crop whose result comes back as CROP_PICTURE.
                    cropImage(uri, 200, 200, CROP_PICTURE);
                    break;
                // First tries to decode the file at the returned URI. If that yields nothing, it
                // falls back to the thumbnail in the "data" extra, which is saved under a new
                // timestamp name. In both branches, path must point at the saved image before
                // avatar() runs; a result with neither uploads nothing.
                case CROP_PICTURE:
                    Bitmap photo = null;
                    Uri photoUri = data.getData();
                    if (photoUri != null) {
                        photo = BitmapFactory.decodeFile(photoUri.getPath());
                        // Each save is named with the current time in milliseconds, so successive
                        // avatars get distinct cache files.
                        path = String.valueOf(System.currentTimeMillis());
                        ImageTools.savePhotoToSDCard(photo, Tools.getCachePath(), path);

                    }
                    if (photo == null) {
                        Bundle extra = data.getExtras();
                        if (extra != null && extra.get("data") != null) {
                            photo = (Bitmap) extra.get("data");
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            photo
                                    .compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            path = String.valueOf(System.currentTimeMillis());
                            ImageTools.savePhotoToSDCard(photo, Tools.getCachePath(),
                                    path);
                        }
                    }
                    if (photo != null) {
                        avatar();
                    }
                    break;
                case 4:
                    // The picker returns its choice in the user_photo extra; 1 is used when that
                    // extra is absent.
                    setPhoto(data.getIntExtra("user_photo", 1));
                    break;
            }
        }
    }

    /**
     * 上传头像
     */
    private void avatar() {
        // Uploads the cached avatar as a multipart form with the file under the key "file" and no
        // other parameters. The file is the static path plus ".png" in the cache directory, so
        // whatever saved the bitmap must have written it under that name. On body status "y" the
        // returned data, the new avatar address, is loaded into the photo view and also kept in
        // MyApplication.avatar.
        InternetConfig config = new InternetConfig();
        config.setLogin(true);
        HashMap<String, File> files = new HashMap<String, File>();
        files.put("file", new File(Tools.getCachePath(), path
                + ".png"));
        HashMap<String, String> parmas = new HashMap<>();
        FastHttp.ajaxForm(Contants.AVATAR, parmas, files, config, new AjaxCallBack() {
            @Override
            public void callBack(ResponseEntity status) {
                switch (status.getStatus()) {
                    case 0:
                        HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(status.getContentAsString(), MeActivity.this);
                        String code = http_data.get("status") + "";
                        if ("y".equals(code)) {
                            Tools.Toast(MeActivity.this, "上传成功！");
                            ImageTools.showImageByGlide(MeActivity.this, user_photo, http_data.get("data") + "");
                            MyApplication.avatar = http_data.get("data") + "";
                        } else {
                            Tools.Toast(MeActivity.this, http_data.get("msg") + "");
                        }
                        break;
                    default:
                        Tools.Toast(MeActivity.this, "网络连接失败！");
                        break;
                }
            }

            @Override
            public boolean stop() {
                return false;
            }
        });
    }

    /**
     * 选择默认头像之后设置头像
     *
     * @param which 头像编号
     */
    private void setPhoto(int which) {
        // Maps the picker's choice 1 to 5 onto a bundled default drawable; any other number keeps
        // person_default1. The drawable is shown at once, then decoded, saved to the cache under a
        // new timestamp path and uploaded through avatar().
        int photo_id = R.drawable.person_default1;
        switch (which) {
            case 1:
                photo_id = R.drawable.person_default1;
                break;
            case 2:
                photo_id = R.drawable.person_default2;
                break;
            case 3:
                photo_id = R.drawable.person_default3;
                break;
            case 4:
                photo_id = R.drawable.person_default4;
                break;
            case 5:
                photo_id = R.drawable.person_default5;
                break;
        }
        user_photo.setImageResource(photo_id);
        // path is assigned before avatar() runs because the upload builds its file name from it.
        path = String.valueOf(System.currentTimeMillis());
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), photo_id);
        ImageTools.savePhotoToSDCard(bmp, Tools.getCachePath(), path);
        avatar();
    }


    /**
     * 裁剪图片
     *
     * @param outputX 输出宽度
     * @param outputY 输出高度
     */
    public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
        // Starts the crop action on the given image with a 1:1 aspect and the requested output
        // size. return-data asks for the cropped bitmap in the result's "data" extra, which the
        // CROP_PICTURE branch reads when decoding the returned URI gives nothing.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("outputFormat", "JPEG");// 图片格式
        intent.putExtra("noFaceDetection", true);// 取消人脸识别
        intent.putExtra("return-data", true);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Pager adapter backed directly by mLists, with one page per team; since the offscreen limit
     * equals the team count, all pages stay within range of the pager.
     */
    class TabPageIndicatorAdapter extends FragmentStatePagerAdapter {
        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return MeActivity.this.mLists.get(position);
        }

        @Override
        public int getCount() {
            return mLists.size();
        }
    }
}

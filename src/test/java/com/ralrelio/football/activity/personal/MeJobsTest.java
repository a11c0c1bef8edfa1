package com.ralrelio.football.activity.personal;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.common.internet.AjaxCallBack;
import com.common.internet.FastHttp;
import com.common.internet.ResponseEntity;
import com.ralrelio.football.R;
import com.ralrelio.football.activity.login.SelectDefaultPicActivity;
import com.ralrelio.football.activity.main.MeActivity;
import com.ralrelio.football.activity.main.TeamActivity;
import com.ralrelio.football.application.MyApplication;
import com.ralrelio.football.utils.Contants;
import com.ralrelio.football.utils.RSACipher;
import com.ralrelio.football.wheel.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.Backend;
import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "me and money" jobs, each run from its screen against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {
    private Backend b;

    @Before
    public void setUp() throws Exception {
        StubServers.start();
        b = Backend.get();
        Robolectric.setupContentProvider(MediaStoreScan.class, MediaStore.AUTHORITY);
    }

    /** The device's media store as far as the platform asks it here: a camera's file:// output is scanned (and kept as is). */
    public static class MediaStoreScan extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** 1. The profile shows the user, the teams and the first schedule entry; its entries open their screens. */
    @Test
    public void profile() {
        Map<String, Object> me = login(user("老王", "0.00"));
        Map<String, Object> fan = user("粉丝", "0.00");
        String team = team(me, "队长", "申花一队"), other = team(fan, "队长", "上港二队");
        b.insert("members", "team_id", team, "uid", fan.get("uid"), "role", "队员", "status", "1", "position", "", "number", "");
        b.insert("follows", "uid", fan.get("uid"), "type", "user", "target", me.get("uid"));
        b.insert("follows", "uid", me.get("uid"), "type", "team", "target", other);
        String court = b.nextId();
        b.insert("courts", "court_id", court, "court_name", "虹口足球场", "court_address", "东江湾路444号", "latitude", "31.27",
                "longitude", "121.48", "court_area", "虹口区", "site_number", "2", "phone", "", "indoor", "1", "uid", me.get("uid"));
        b.insert("matches", "match_id", b.nextId(), "launch_team_id", team, "accept_team_id", other, "court_id", court,
                "match_zone", "虹口区", "match_time", String.valueOf(System.currentTimeMillis() / 1000 + 86400), "match_duration", "2",
                "match_system", "约球队", "match_number", "7", "match_price", "0", "pay_type", "0", "pay_status", "", "sanke_num", "0",
                "signup_num", "0", "accept_num", "0", "launch_team_color", "红", "message", "", "contact_uid", me.get("uid"),
                "is_close", "0", "status", "约战成功", "order_no", "", "home_score", "2", "visiting_score", "1", "create_time", "0",
                "accept_time", "", "confirm_time", "", "uid", me.get("uid"));

        MeActivity a = Robolectric.buildActivity(MeActivity.class).setup().get();
        await(() -> text(a, R.id.tv_name).equals("老王") && text(a, R.id.tv_course_location).equals("虹口足球场"));
        assertEquals("1", text(a, R.id.tv_attention_value));
        assertEquals("1", text(a, R.id.tv_fens_value));
        assertEquals((Calendar.getInstance().get(Calendar.YEAR) - 1990) + "岁", text(a, R.id.tv_age_value));
        assertEquals("5", text(a, R.id.tv_ball_value));
        assertEquals("男", text(a, R.id.tv_sex_value));
        assertEquals("黄浦区", text(a, R.id.tv_area_value));
        assertEquals("速度快", text(a, R.id.tv_skill1));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.tv_skill3).getVisibility());
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("申花一队", text(a, R.id.tv_team_name));
        assertEquals("2人", text(a, R.id.tv_team_member_value));
        assertEquals("上港二队", text(a, R.id.tv_team_name_visiting));
        assertEquals("2:1", text(a, R.id.tv_team_score));

        assertEquals(SettingActivity.class.getName(), clickOpens(a, R.id.iv_setting).getComponent().getClassName());
        assertEquals(EditProfileActivity.class.getName(), clickOpens(a, R.id.tv_edit).getComponent().getClassName());
        assertEquals(1, clickOpens(a, R.id.tv_attention).getIntExtra("type", 0));
        assertEquals(2, clickOpens(a, R.id.tv_fens_value).getIntExtra("type", 0));
        assertEquals(TeamActivity.class.getName(), clickOpens(a, R.id.ll_my_team).getComponent().getClassName());
        Intent schedule = clickOpens(a, R.id.ll_my_schedule);
        assertEquals(ScheduleActivity.class.getName(), schedule.getComponent().getClassName());
        assertEquals(2, schedule.getIntExtra("type", 0));
    }

    /** 2. The avatar: a default picture, then the camera and the album, each through the crop, is uploaded and shown. */
    @Test
    public void avatar() throws Exception {
        Map<String, Object> me = login(user("头像", "0.00"));
        MeActivity a = Robolectric.buildActivity(MeActivity.class).setup().get();
        await(() -> text(a, R.id.tv_name).equals("头像"));

        photo(a, R.id.user_photo, R.id.tv_default, null);
        String first = uploaded(me, "");
        photo(a, R.id.user_photo, R.id.tv_take_photo, new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        String second = uploaded(me, first);
        // this crop app saves its result to a file and returns that file's uri
        photo(a, R.id.user_photo, R.id.tv_tv_take_album, new Intent().setData(Uri.fromFile(write("cropped.png"))));
        uploaded(me, second);
        assertEquals(me.get("avatar"), MyApplication.avatar);
    }

    /** 3. Edit the profile: the form is filled, wheels and characteristics change it, the profile shows the change. */
    @Test
    public void editProfile() {
        Map<String, Object> me = login(user("小李", "0.00"));
        MeActivity profile = Robolectric.buildActivity(MeActivity.class).setup().get();
        await(() -> text(profile, R.id.tv_name).equals("小李"));
        Intent open = clickOpens(profile, R.id.tv_edit);
        EditProfileActivity a = Robolectric.buildActivity(EditProfileActivity.class, open).setup().get();
        await(() -> text(a, R.id.et_edit_name).equals("小李"));
        assertEquals("1990/01/01", text(a, R.id.tv_edit_birthday));
        ((EditText) a.findViewById(R.id.et_edit_name)).setText("小李飞刀");
        wheel(a, R.id.tv_edit_sex, 1);
        wheel(a, R.id.tv_edit_birthday, 45, 4, 9);
        wheel(a, R.id.tv_edit_ball_year, 9);
        wheel(a, R.id.tv_edit_area, 0, 0, 2);
        wheel(a, R.id.tv_edit_position, 0);
        wheel(a, R.id.tv_edit_height, 40);
        wheel(a, R.id.tv_edit_weight, 30);
        assertEquals("1995/05/10", text(a, R.id.tv_edit_birthday));

        click(a.findViewById(R.id.tv_edit_characteristic));
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("速度快,盘带好", pick.getStringExtra("skill"));
        SelectCharacteristicActivity select = Robolectric.buildActivity(SelectCharacteristicActivity.class, pick).setup().get();
        ListView rows = (ListView) select.findViewById(R.id.lv_characteristic);
        shadowOf(rows).populateItems();
        for (int i = 0; i < 4; i++) {
            View row = rows.getChildAt(i).findViewById(R.id.rl_screen);
            if (rows.getChildAt(i).findViewById(R.id.iv_pop_sort).getVisibility() != View.VISIBLE) {
                click(row);
            }
        }
        assertEquals("最多只能选择三个", ShadowToast.getTextOfLatestToast());
        click(select.findViewById(R.id.tv_title_right));
        shadowOf(a).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        String skills = text(a, R.id.tv_edit_characteristic);
        assertEquals(3, skills.split(",").length);

        later(a.findViewById(R.id.tv_title_right));
        await(a::isFinishing);
        assertEquals("女", me.get("gender"));
        assertEquals("徐汇区", me.get("area"));
        assertEquals("前锋", me.get("position"));
        assertEquals("180cm", me.get("height"));
        shadowOf(profile).receiveResult(open, shadowOf(a).getResultCode(), null);
        await(() -> text(profile, R.id.tv_name).equals("小李飞刀"));
        assertEquals("女", text(profile, R.id.tv_sex_value));
        assertEquals("10年", text(profile, R.id.tv_ball_value));
        assertEquals(skills.split(",")[2], text(profile, R.id.tv_skill3));
    }

    /** 4. The account (from settings): the balance and the ledger, ten rows a page; its buttons open recharge and withdraw. */
    @Test
    public void account() {
        Map<String, Object> me = login(user("账户", "30.00"));
        for (int i = 0; i < 11; i++) {
            b.insert("ledger", "uid", me.get("uid"), "order_type", "2", "amount", "3000", "created_time", "1500000000",
                    "court_name", "虹口足球场", "match_system", "约球队");
        }
        b.insert("ledger", "uid", me.get("uid"), "order_type", "3", "amount", "1250", "created_time", "1500003600",
                "court_name", "", "match_system", "");
        AccountActivity a = account(me).get();
        ListView list = (ListView) a.findViewById(R.id.list_account_amount);
        assertEquals("30.00", text(a, R.id.tv_account_amount));
        assertEquals(10, list.getAdapter().getCount() - 2);
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("+12.5", ((TextView) first.findViewById(R.id.tv_account_amount)).getText().toString());
        assertEquals("充值费用", ((TextView) first.findViewById(R.id.tv_account_type)).getText().toString());
        click(a.findViewById(R.id.xlistview_footer_content));
        await(() -> list.getAdapter().getCount() - 2 == 12);
        View last = list.getAdapter().getView(12, null, list);
        assertEquals("-30.0", ((TextView) last.findViewById(R.id.tv_account_amount)).getText().toString());
        assertEquals("虹口足球场", ((TextView) last.findViewById(R.id.tv_account_location)).getText().toString());
        // scrolling back up, the recharge row reuses a match row's view: no court stays on it
        View recycled = list.getAdapter().getView(1, last, list);
        assertEquals("", ((TextView) recycled.findViewById(R.id.tv_account_location)).getText().toString());

        assertTrue(clickOpens(a, R.id.bt_cz).getBooleanExtra("isCZ", false));
        Intent withdraw = clickOpens(a, R.id.bt_tx);
        assertEquals("30.00", withdraw.getStringExtra("account_sum"));
        assertTrue(!withdraw.getBooleanExtra("isCZ", true));
    }

    /** 5. Recharge: amount and channel go to the charge endpoint, Ping++ answers unpaid, the balance is unchanged. */
    @Test
    public void recharge() {
        Map<String, Object> me = login(user("充值", "30.00"));
        RechargeActivity a = Robolectric.buildActivity(RechargeActivity.class, clickOpens(account(me).get(), R.id.bt_cz)).setup().get();
        ((EditText) a.findViewById(R.id.et_pay_amount)).setText("0.29");
        click(a.findViewById(R.id.ll_pay_zfb));
        later(a.findViewById(R.id.bt_ok));
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_tip) != null);
        assertEquals("支付插件未安装!", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_tip)).getText().toString());
        Map<String, Object> order = b.find("charges", "uid", me.get("uid"));
        assertEquals("29", order.get("amount"));
        assertEquals("alipay", order.get("channel"));
        assertEquals("pending", order.get("status"));
        assertEquals("30.00", me.get("balance"));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ll_ok));
        assertTrue(!a.isFinishing());
    }

    /** 6. Withdraw to Alipay: more than the balance is refused with msg; then the balance and the ledger follow. */
    @Test
    public void withdraw() {
        Map<String, Object> me = login(user("提现", "30.00"));
        ActivityController<AccountActivity> account = account(me);
        RechargeActivity a = Robolectric.buildActivity(RechargeActivity.class, clickOpens(account.get(), R.id.bt_tx)).setup().get();
        assertEquals("账户余额：30.00元", text(a, R.id.tv_account_amount));
        click(a.findViewById(R.id.ll_pay_zfb));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_pay_account)).setText("tixian@example.com");
        ((EditText) dialog.findViewById(R.id.et_pay_account_username)).setText("李四");
        click(dialog.findViewById(R.id.btn_ok));
        assertEquals("支付宝账号:tixian@example.com\n支付宝名称:李四", text(a, R.id.tv_username));

        ((EditText) a.findViewById(R.id.et_pay_amount)).setText("100");
        later(a.findViewById(R.id.bt_ok));
        await(() -> "提现金额不能大于账户余额".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!a.isFinishing());
        ((EditText) a.findViewById(R.id.et_pay_amount)).setText("10.5");
        later(a.findViewById(R.id.bt_ok));
        await(a::isFinishing);
        assertEquals("19.50", me.get("balance"));
        assertEquals("李四", b.find("withdraws", "uid", me.get("uid")).get("username"));

        account.pause().resume();
        ListView list = (ListView) account.get().findViewById(R.id.list_account_amount);
        await(() -> text(account.get(), R.id.tv_account_amount).equals("19.50") && list.getAdapter().getCount() == 3);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("-10.5", ((TextView) row.findViewById(R.id.tv_account_amount)).getText().toString());
        assertEquals("提现费用", ((TextView) row.findViewById(R.id.tv_account_type)).getText().toString());
    }

    /** 7. Real-name verification (from settings): three photos and the name; the stand-in keeps the request. */
    @Test
    public void authentication() throws Exception {
        Map<String, Object> me = login(user("实名", "0.00"));
        AuthenticationActivity a = Robolectric.buildActivity(AuthenticationActivity.class, clickOpens(setting(), R.id.ll_authentications)).setup().get();
        photo(a, R.id.ll_id_positive, R.id.tv_default, null);
        photo(a, R.id.ll_id_back, R.id.tv_tv_take_album, new Intent().setData(Uri.fromFile(write("back.png"))));
        photo(a, R.id.ll_hold_on, R.id.tv_take_photo, new Intent().putExtra("data", Bitmap.createBitmap(260, 180, Bitmap.Config.ARGB_8888)));
        click(a.findViewById(R.id.bt_ok));
        assertEquals("输入姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_edit_name)).setText("王五");
        click(a.findViewById(R.id.bt_ok));
        await(a::isFinishing);
        Map<String, Object> request = b.find("authentications", "uid", me.get("uid"));
        assertEquals("王五", request.get("real_name"));
        for (String pic : new String[]{"pic_front", "pic_back", "pic_hold"}) {
            try (InputStream in = new URL("" + request.get(pic)).openStream()) {
                assertTrue(in.read() >= 0);
            }
        }
    }

    /** 8. Feedback (from settings): both fields are required; FEEDBACK stores it. */
    @Test
    public void feedback() {
        Map<String, Object> me = login(user("反馈", "0.00"));
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class, clickOpens(setting(), R.id.ll_feedback)).setup().get();
        later(a.findViewById(R.id.bt_ok));
        assertEquals("请输入您宝贵的建议！", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_advise)).setText("多办周末的比赛");
        later(a.findViewById(R.id.bt_ok));
        assertEquals("请输入您的手机号！", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_phone_number)).setText("13800000000");
        later(a.findViewById(R.id.bt_ok));
        await(a::isFinishing);
        Map<String, Object> row = b.find("feedback", "uid", me.get("uid"));
        assertEquals("多办周末的比赛", row.get("content"));
        assertEquals("13800000000", row.get("mobile"));
    }

    /** 9. Settings opens its screens; about shows the version, contact dials, help shows its page, the rules browse down to a rule. */
    @Test
    public void settings() {
        SettingActivity a = setting();
        int[] rows = {R.id.ll_my_account, R.id.ll_modify_password, R.id.ll_authentications, R.id.ll_feedback, R.id.ll_about_me,
                R.id.ll_call_me, R.id.ll_help, R.id.ll_user_agreement};
        Class<?>[] screens = {AccountActivity.class, ModifyPasswordActivity.class, AuthenticationActivity.class, FeedbackActivity.class,
                AboutMeActivity.class, CallMeActivity.class, UseHelpActivity.class, UserAgreementActivity.class};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(screens[i].getName(), clickOpens(a, rows[i]).getComponent().getClassName());
        }
        assertEquals("1.0", text(Robolectric.buildActivity(AboutMeActivity.class).setup().get(), R.id.tv_version));
        Intent dial = clickOpens(Robolectric.buildActivity(CallMeActivity.class).setup().get(), R.id.tv_call);
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:000-00000000", dial.getDataString());
        assertEquals("服务协议", text(Robolectric.buildActivity(UseHelpActivity.class).setup().get(), R.id.tv_title));

        UserAgreementActivity topics = Robolectric.buildActivity(UserAgreementActivity.class).setup().get();
        LinearLayout list = (LinearLayout) topics.findViewById(R.id.container_regular);
        assertEquals(8, list.getChildCount());
        click(list.getChildAt(0));
        UserAgreementActivity items = Robolectric.buildActivity(UserAgreementActivity.class, shadowOf(topics).getNextStartedActivity()).setup().get();
        assertEquals("注册与账户", text(items, R.id.tv_title));
        click(((LinearLayout) items.findViewById(R.id.container_regular)).getChildAt(2));
        UserAgreementActivity rule = Robolectric.buildActivity(UserAgreementActivity.class, shadowOf(items).getNextStartedActivity()).setup().get();
        assertEquals("充值和提现", text(rule, R.id.tv_title));
        TextView body = (TextView) ((LinearLayout) rule.findViewById(R.id.container_regular)).getChildAt(0);
        assertEquals(rule.getString(R.string.user_regular_3), body.getText().toString());
    }

    // ------------------------------------------------------------------ helpers

    private static SettingActivity setting() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /** The account screen opened from settings, the user's balance and the first ledger page loaded. */
    private static ActivityController<AccountActivity> account(Map<String, Object> user) {
        ActivityController<AccountActivity> c = Robolectric.buildActivity(AccountActivity.class, clickOpens(setting(), R.id.ll_my_account)).setup();
        await(() -> text(c.get(), R.id.tv_account_amount).equals(user.get("balance")) && !text(c.get(), R.id.xlistview_header_time).isEmpty());
        return c;
    }

    /** Taps a form entry, turns the popup's wheels to the given rows and confirms. */
    private static void wheel(Activity a, int entry, int... items) {
        later(a.findViewById(entry));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        int[] wheels = {R.id.wheel_first, R.id.wheel_second, R.id.wheel_third};
        for (int i = 0; i < items.length; i++) {
            ((WheelView) popup.findViewById(wheels[i])).setCurrentItem(items[i]);
        }
        click(popup.findViewById(R.id.wheel_ok));
    }

    /**
     * Takes a picture into a photo slot as a user does: the default picture (SelectDefaultPicActivity's third), or the
     * camera (it writes where EXTRA_OUTPUT says and answers without data) or the album (it answers the picture's uri),
     * then the crop, which answers cropped.
     */
    private static void photo(Activity a, int slot, int entry, Intent cropped) throws Exception {
        click(a.findViewById(slot));
        click(ShadowDialog.getLatestDialog().findViewById(entry));
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        if (entry == R.id.tv_default) {
            SelectDefaultPicActivity select = Robolectric.buildActivity(SelectDefaultPicActivity.class, pick).setup().get();
            click(select.findViewById(R.id.default3));
            shadowOf(a).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
            return;
        }
        Uri camera = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Uri picture = camera != null ? Uri.fromFile(write(new File(camera.getPath()))) : Uri.fromFile(write("album.png"));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, camera != null ? null : new Intent().setData(picture));
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(picture, crop.getData());
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, cropped);
    }

    /** Waits for the user's avatar to change from before; checks the file store serves the upload; returns the URL. */
    private String uploaded(Map<String, Object> user, String before) throws Exception {
        await(() -> !before.equals(user.get("avatar")));
        String url = "" + user.get("avatar");
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(in.read() >= 0);
        }
        return url;
    }

    private static File write(String name) throws Exception {
        return write(new File(RuntimeEnvironment.getApplication().getCacheDir(), name));
    }

    /** A picture file as a camera, album or crop app leaves it. */
    private static File write(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A registered user (test setup, the row REGISTER makes) with a balance in yuan. */
    private Map<String, Object> user(String nickname, String balance) {
        String uid = b.nextId();
        return b.insert("users", "uid", uid, "phone", String.format("137%08d", Integer.parseInt(uid)), "password", "123456",
                "nickname", nickname, "gender", "男", "birthday", "1990/01/01", "ball_age", "5", "position", "中场", "height", "175",
                "weight", "70", "area", "黄浦区", "skill", "速度快,盘带好", "avatar", "", "balance", balance);
    }

    /** A team with the user as member in the given role (test setup, the rows CREATE_TEAM makes). */
    private String team(Map<String, Object> user, String role, String name) {
        String id = b.nextId();
        b.insert("teams", "team_id", id, "name", name, "logo", "", "found_time", "2015/06/01", "type", "业余球队", "area", "黄浦区",
                "notice", "", "location", "", "location_address", "", "latitude", "", "longitude", "", "match_number", "7",
                "resident_time", "周末", "is_recruit", "1", "create_time", "0");
        b.insert("members", "team_id", id, "uid", user.get("uid"), "role", role, "status", "1", "position", "", "number", "");
        return id;
    }

    /** Logs in as LoginActivity does: SESSION, then LOGIN with the RSA-encoded phone and password; sets MyApplication.uid. */
    private Map<String, Object> login(final Map<String, Object> user) {
        final AtomicBoolean done = new AtomicBoolean();
        FastHttp.ajax(Contants.SESSION, new Callback() {
            @Override
            public void callBack(ResponseEntity status) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("phone", RSACipher.RSA_Encode("" + user.get("phone"), RuntimeEnvironment.getApplication()));
                params.put("password", RSACipher.RSA_Encode("123456", RuntimeEnvironment.getApplication()));
                FastHttp.ajax(Contants.LOGIN, params, new Callback() {
                    @Override
                    public void callBack(ResponseEntity status) {
                        done.set(status.getContentAsString().contains("\"y\""));
                    }
                });
            }
        });
        await(done::get);
        MyApplication.uid = "" + user.get("uid");
        return user;
    }

    private abstract static class Callback extends AjaxCallBack {
        @Override
        public boolean stop() {
            return false;
        }
    }

    /** Idles the main looper while HTTP answers come back, until the condition holds. */
    private static void await(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 1000 && !condition.call(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue("condition not met in time", condition.call());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void click(View v) {
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps as a user does, a moment after the last tap: guarded entries ignore taps within a second (real time). */
    private static void later(View v) {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        click(v);
    }

    private static Intent clickOpens(Activity a, int id) {
        click(a.findViewById(id));
        return shadowOf(a).getNextStartedActivity();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}

/*
 * Runs the profile, avatar, profile editing, account, recharge, withdraw, real-name verification,
 * feedback and settings flows. Each starts from the screen a user would use, and each test checks
 * both what the screens show and what the backend stored. Rows are seeded directly into backend
 * tables before a screen opens. Started activities are read from Robolectric's shadow and opened
 * by hand, and results return through receiveResult. The private helpers hold the shared steps:
 * reaching settings and the account screen, taking a photo through the picker and the crop,
 * waiting for an avatar upload, and clicking a view to capture the intent it starts.
 */
package com.ralrelio.football.activity.personal;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrelio.football.Jobs;
import com.ralrelio.football.R;
import com.ralrelio.football.activity.login.SelectDefaultPicActivity;
import com.ralrelio.football.activity.main.MeActivity;
import com.ralrelio.football.activity.main.TeamActivity;
import com.ralrelio.football.application.MyApplication;
import com.ralrelio.football.utils.Contants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "me and money" jobs, each run from its screen against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest extends Jobs {

    /** 1. The profile shows the user, the teams and the first schedule entry; its entries open their screens. */
    @Test
    public void profile() {
        // login returns the user's row. Later checks read its fields, which the backend changes in
        // place.
        Map<String, Object> me = login(user("老王"));
        Map<String, Object> fan = user("粉丝");
        String team = team("申花一队", me.get("uid")), other = team("上港二队", fan.get("uid"));
        // The fan joins the user's team, which gives the 2人 member count below.
        backend.insert("members", "team_id", team, "uid", fan.get("uid"), "role", "队员", "status", "1", "position", "", "number", "");
        // One follower and one followed team make both counters 1.
        backend.insert("follows", "uid", fan.get("uid"), "type", "user", "target", me.get("uid"));
        backend.insert("follows", "uid", me.get("uid"), "type", "team", "target", other);
        String court = court("虹口足球场", me.get("uid"));
        // A match one day ahead with a 2:1 score is what the schedule card shows: its court, the
        // visiting team and the score.
        backend.insert("matches", "match_id", backend.nextId(), "launch_team_id", team, "accept_team_id", other, "court_id", court,
                "match_zone", "虹口区", "match_time", String.valueOf(System.currentTimeMillis() / 1000 + 86400), "match_duration", "2",
                "match_system", "约球队", "match_number", "7", "match_price", "0", "pay_type", "0", "pay_status", "", "sanke_num", "0",
                "signup_num", "0", "accept_num", "0", "launch_team_color", "红", "message", "", "contact_uid", me.get("uid"),
                "is_close", "0", "status", "约战成功", "order_no", "", "home_score", "2", "visiting_score", "1", "create_time", "0",
                "accept_time", "", "confirm_time", "", "uid", me.get("uid"));

        MeActivity a = open(MeActivity.class, null);
        until(() -> text(a, R.id.tv_name).equals("老王") && text(a, R.id.tv_course_location).equals("虹口足球场"));
        assertEquals("1", text(a, R.id.tv_attention_value));
        assertEquals("1", text(a, R.id.tv_fens_value));
        // The user's birthday is 1990/01/01, as the edit form shows, so the age is the current
        // year minus 1990.
        assertEquals((Calendar.getInstance().get(Calendar.YEAR) - 1990) + "岁", text(a, R.id.tv_age_value));
        assertEquals("5", text(a, R.id.tv_ball_value));
        assertEquals("男", text(a, R.id.tv_sex_value));
        assertEquals("黄浦区", text(a, R.id.tv_area_value));
        assertEquals("速度快", text(a, R.id.tv_skill1));
        // The user has two skills (速度快,盘带好), so the third slot is hidden.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.tv_skill3).getVisibility());
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
        // The user captains one team, so the pager has one page.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("申花一队", text(a, R.id.tv_team_name));
        assertEquals("2人", text(a, R.id.tv_team_member_value));
        assertEquals("上港二队", text(a, R.id.tv_team_name_visiting));
        assertEquals("2:1", text(a, R.id.tv_team_score));

        assertEquals(SettingActivity.class.getName(), clickOpens(a, R.id.iv_setting).getComponent().getClassName());
        assertEquals(EditProfileActivity.class.getName(), clickOpens(a, R.id.tv_edit).getComponent().getClassName());
        // The follows list opens with type 1 and the fans list with type 2.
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
        // Registers MediaScanner under the MediaStore authority so the photo screens' media-store
        // calls reach a provider.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        Map<String, Object> me = login(user("头像"));
        MeActivity a = open(MeActivity.class, null);
        until(() -> text(a, R.id.tv_name).equals("头像"));

        photo(a, R.id.user_photo, R.id.tv_default, null);
        // Each upload yields a new URL. Passing the previous one lets the wait detect the change.
        String first = uploaded(me, "");
        // The camera path: the crop answers with the bitmap in "data".
        photo(a, R.id.user_photo, R.id.tv_take_photo, new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        String second = uploaded(me, first);
        // a crop app answering neither a file nor the picture: nothing is uploaded
        long sent = requests().getTaskCount();
        photo(a, R.id.user_photo, R.id.tv_tv_take_album, new Intent().putExtra("rect", "0,0,200,200"));
        assertEquals(sent, requests().getTaskCount());
        // this crop app saves its result to a file and returns that file's uri
        photo(a, R.id.user_photo, R.id.tv_tv_take_album, new Intent().setData(Uri.fromFile(write("cropped.png"))));
        // The crop's file uri is uploaded and replaces the camera avatar.
        uploaded(me, second);
    }

    /** 3. Edit the profile: the form is filled, wheels and characteristics change it, the profile shows the change. */
    @Test
    public void editProfile() {
        Map<String, Object> me = login(user("小李"));
        MeActivity profile = open(MeActivity.class, null);
        until(() -> text(profile, R.id.tv_name).equals("小李"));
        Intent open = clickOpens(profile, R.id.tv_edit);
        EditProfileActivity a = open(EditProfileActivity.class, open);
        // The form fills from the saved profile asynchronously.
        until(() -> text(a, R.id.et_edit_name).equals("小李"));
        assertEquals("1990/01/01", text(a, R.id.tv_edit_birthday));
        type(a, R.id.et_edit_name, "小李飞刀");
        wheel(a, R.id.tv_edit_sex, 1);
        // Indices 45, 4 and 9 give 1995/05/10. The year wheel therefore starts at 1950, and month
        // and day count from zero.
        wheel(a, R.id.tv_edit_birthday, 45, 4, 9);
        // Index 9 is 10 years of play, shown as 10年 on the profile.
        wheel(a, R.id.tv_edit_ball_year, 9);
        // The area path 0, 0, 2 ends at 徐汇区.
        wheel(a, R.id.tv_edit_area, 0, 0, 2);
        wheel(a, R.id.tv_edit_position, 0);
        // Index 40 gives 180cm, so the height wheel starts at 140.
        wheel(a, R.id.tv_edit_height, 40);
        wheel(a, R.id.tv_edit_weight, 30);
        assertEquals("1995/05/10", text(a, R.id.tv_edit_birthday));

        click(a.findViewById(R.id.tv_edit_characteristic));
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // The current skills are passed comma-separated to the picker, which marks them as
        // selected.
        assertEquals("速度快,盘带好", pick.getStringExtra("skill"));
        SelectCharacteristicActivity select = open(SelectCharacteristicActivity.class, pick);
        ListView rows = (ListView) select.findViewById(R.id.lv_characteristic);
        // populateItems lays out the rows so getChildAt returns real views.
        shadowOf(rows).populateItems();
        // Two rows are already selected, so the first unselected row clicked makes three. The next
        // one is refused with the toast.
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
        // The list contains exactly three skills, the most the picker allows.
        assertEquals(3, skills.split(",").length);

        tap(a, R.id.tv_title_right);
        until(a::isFinishing);
        // Saving updates the user's row in place: sex index 1 is 女, the area is 徐汇区, and height is
        // 180cm.
        assertEquals("女", me.get("gender"));
        assertEquals("徐汇区", me.get("area"));
        assertEquals("前锋", me.get("position"));
        assertEquals("180cm", me.get("height"));
        // The profile reloads when it gets the edit screen's result.
        shadowOf(profile).receiveResult(open, shadowOf(a).getResultCode(), null);
        until(() -> text(profile, R.id.tv_name).equals("小李飞刀"));
        assertEquals("女", text(profile, R.id.tv_sex_value));
        assertEquals("10年", text(profile, R.id.tv_ball_value));
        assertEquals(skills.split(",")[2], text(profile, R.id.tv_skill3));
    }

    /**
     * 4. The account (from settings): the balance and the ledger, ten rows a page (a failed page can be asked again); its
     * buttons open recharge and withdraw.
     */
    @Test
    public void account() throws Exception {
        Map<String, Object> me = login(user("账户", "30.00"));
        // Eleven match rows plus one recharge row make 12, more than the 10-row page, so a
        // load-more is needed.
        for (int i = 0; i < 11; i++) {
            backend.insert("ledger", "uid", me.get("uid"), "order_type", "2", "amount", "3000", "created_time", "1500000000",
                    "court_name", "虹口足球场", "match_system", "约球队");
        }
        // 1250 hundredths is shown as +12.5. Its created_time is the newest, so it comes first.
        backend.insert("ledger", "uid", me.get("uid"), "order_type", "3", "amount", "1250", "created_time", "1500003600",
                "court_name", "", "match_system", "");
        AccountActivity a = account(me).get();
        ListView list = (ListView) a.findViewById(R.id.list_account_amount);
        assertEquals("30.00", text(a, R.id.tv_account_amount));
        // The adapter also counts the header and the footer, so subtracting 2 gives the data rows.
        assertEquals(10, list.getAdapter().getCount() - 2);
        // Position 0 is the header, so position 1 is the first ledger row.
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("+12.5", text(first, R.id.tv_account_amount));
        assertEquals("充值费用", text(first, R.id.tv_account_type));
        // a load-more that fails stops its indicator and asks the same page again next time
        answering(Contants.GET_MY_ACCOUNT, null, () -> {
            click(a.findViewById(R.id.xlistview_footer_content));
            until(() -> "查看更多".equals(text(a, R.id.xlistview_footer_hint_textview)));
        });
        // The retry must ask for the same page again. A total of 12 shows the two remaining rows
        // arrived and none was skipped.
        click(a.findViewById(R.id.xlistview_footer_content));
        until(() -> list.getAdapter().getCount() - 2 == 12);
        View last = list.getAdapter().getView(12, null, list);
        // A payment row of 3000 hundredths is shown as -30.0, with its court.
        assertEquals("-30.0", text(last, R.id.tv_account_amount));
        assertEquals("虹口足球场", text(last, R.id.tv_account_location));
        // scrolling back up, the recharge row reuses a match row's view: no court stays on it
        View recycled = list.getAdapter().getView(1, last, list);
        assertEquals("", text(recycled, R.id.tv_account_location));

        // Recharge opens with isCZ true. Withdraw opens with isCZ false and the current balance.
        assertTrue(clickOpens(a, R.id.bt_cz).getBooleanExtra("isCZ", false));
        Intent withdraw = clickOpens(a, R.id.bt_tx);
        assertEquals("30.00", withdraw.getStringExtra("account_sum"));
        assertTrue(!withdraw.getBooleanExtra("isCZ", true));
    }

    /** 5. Recharge: amount and channel go to the charge endpoint, Ping++ answers unpaid, the balance is unchanged. */
    @Test
    public void recharge() {
        Map<String, Object> me = login(user("充值", "30.00"));
        RechargeActivity a = open(RechargeActivity.class, clickOpens(account(me).get(), R.id.bt_cz));
        // 0.29 is sent as 29 in hundredths.
        type(a, R.id.et_pay_amount, "0.29");
        // The zfb option is sent as the alipay channel.
        click(a.findViewById(R.id.ll_pay_zfb));
        tap(a, R.id.bt_ok);
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_tip) != null);
        assertEquals("支付插件未安装!", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_tip)).getText().toString());
        Map<String, Object> order = backend.find("charges", "uid", me.get("uid"));
        assertEquals("29", order.get("amount"));
        assertEquals("alipay", order.get("channel"));
        assertEquals("pending", order.get("status"));
        assertEquals("30.00", me.get("balance"));
        // Closing the unpaid tip leaves the recharge screen open.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ll_ok));
        assertTrue(!a.isFinishing());
    }

    /** 6. Withdraw to Alipay: more than the balance is refused with msg; then the balance and the ledger follow. */
    @Test
    public void withdraw() {
        Map<String, Object> me = login(user("提现", "30.00"));
        ActivityController<AccountActivity> account = account(me);
        RechargeActivity a = open(RechargeActivity.class, clickOpens(account.get(), R.id.bt_tx));
        assertEquals("账户余额：30.00元", text(a, R.id.tv_account_amount));
        click(a.findViewById(R.id.ll_pay_zfb));
        // Choosing Alipay for a withdraw opens a dialog asking for the account and the name.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_pay_account)).setText("tixian@example.com");
        ((EditText) dialog.findViewById(R.id.et_pay_account_username)).setText("李四");
        click(dialog.findViewById(R.id.btn_ok));
        assertEquals("支付宝账号:tixian@example.com\n支付宝名称:李四", text(a, R.id.tv_username));

        type(a, R.id.et_pay_amount, "100");
        tap(a, R.id.bt_ok);
        // 100 is more than the 30.00 balance, so the withdraw is refused and the screen stays
        // open.
        until(() -> "提现金额不能大于账户余额".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!a.isFinishing());
        type(a, R.id.et_pay_amount, "10.5");
        tap(a, R.id.bt_ok);
        until(a::isFinishing);
        // 30.00 minus 10.5 leaves 19.50.
        assertEquals("19.50", me.get("balance"));
        assertEquals("李四", backend.find("withdraws", "uid", me.get("uid")).get("username"));

        // Pausing and resuming the kept controller makes the account screen reload.
        account.pause().resume();
        ListView list = (ListView) account.get().findViewById(R.id.list_account_amount);
        // A count of 3 is the header, the one withdraw row and the footer.
        until(() -> text(account.get(), R.id.tv_account_amount).equals("19.50") && list.getAdapter().getCount() == 3);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("-10.5", text(row, R.id.tv_account_amount));
        assertEquals("提现费用", text(row, R.id.tv_account_type));
    }

    /**
     * 7. Real-name verification (from settings): three photos and the name (a crop answering no picture fills no slot);
     * the stand-in keeps the request.
     */
    @Test
    public void authentication() throws Exception {
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        Map<String, Object> me = login(user("实名"));
        AuthenticationActivity a = open(AuthenticationActivity.class, clickOpens(setting(), R.id.ll_authentications));
        photo(a, R.id.ll_id_positive, R.id.tv_default, null);
        // The back photo comes from the album as a file uri. The held photo's crop returns no
        // picture, so that slot stays empty and submitting is refused.
        photo(a, R.id.ll_id_back, R.id.tv_tv_take_album, new Intent().setData(Uri.fromFile(write("back.png"))));
        photo(a, R.id.ll_hold_on, R.id.tv_tv_take_album, new Intent().putExtra("rect", "0,0,260,180"));
        click(a.findViewById(R.id.bt_ok));
        assertEquals("请上传身份证照片", ShadowToast.getTextOfLatestToast());
        // The camera fills the held-photo slot. The next refusal is then about the missing name.
        photo(a, R.id.ll_hold_on, R.id.tv_take_photo, new Intent().putExtra("data", Bitmap.createBitmap(260, 180, Bitmap.Config.ARGB_8888)));
        click(a.findViewById(R.id.bt_ok));
        assertEquals("输入姓名", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_edit_name, "王五");
        click(a.findViewById(R.id.bt_ok));
        until(a::isFinishing);
        Map<String, Object> request = backend.find("authentications", "uid", me.get("uid"));
        assertEquals("王五", request.get("real_name"));
        for (String pic : new String[]{"pic_front", "pic_back", "pic_hold"}) {
            // Each of the three stored picture URLs must serve a non-empty body.
            assertTrue(get("" + request.get(pic)).length() > 0);
        }
    }

    /** 8. Feedback (from settings): both fields are required; FEEDBACK stores it. */
    @Test
    public void feedback() {
        Map<String, Object> me = login(user("反馈"));
        FeedbackActivity a = open(FeedbackActivity.class, clickOpens(setting(), R.id.ll_feedback));
        tap(a, R.id.bt_ok);
        assertEquals("请输入您宝贵的建议！", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_advise, "多办周末的比赛");
        tap(a, R.id.bt_ok);
        assertEquals("请输入您的手机号！", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_phone_number, "13800000000");
        tap(a, R.id.bt_ok);
        until(a::isFinishing);
        Map<String, Object> row = backend.find("feedback", "uid", me.get("uid"));
        assertEquals("多办周末的比赛", row.get("content"));
        assertEquals("13800000000", row.get("mobile"));
    }

    /**
     * 9. Settings opens its screens; about shows the version, contact opens the dialer (calls straight away once the
     * call permission is granted), help shows its page, the rules browse down to a rule.
     */
    @Test
    public void settings() {
        SettingActivity a = setting();
        int[] rows = {R.id.ll_my_account, R.id.ll_modify_password, R.id.ll_authentications, R.id.ll_feedback, R.id.ll_about_me,
                R.id.ll_call_me, R.id.ll_help, R.id.ll_user_agreement};
        Class<?>[] screens = {AccountActivity.class, ModifyPasswordActivity.class, AuthenticationActivity.class, FeedbackActivity.class,
                AboutMeActivity.class, CallMeActivity.class, UseHelpActivity.class, UserAgreementActivity.class};
        for (int i = 0; i < rows.length; i++) {
            // The rows and the screens line up by index.
            assertEquals(screens[i].getName(), clickOpens(a, rows[i]).getComponent().getClassName());
        }
        assertEquals("1.0", text(open(AboutMeActivity.class, null), R.id.tv_version));
        CallMeActivity call = open(CallMeActivity.class, null);
        Intent dial = clickOpens(call, R.id.tv_call);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Without the CALL_PHONE permission the button only opens the dialer. Once the permission
        // is granted, it calls directly.
        assertEquals("tel:000-00000000", dial.getDataString());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        assertEquals(Intent.ACTION_CALL, clickOpens(call, R.id.tv_call).getAction());
        assertEquals("服务协议", text(open(UseHelpActivity.class, null), R.id.tv_title));

        UserAgreementActivity topics = open(UserAgreementActivity.class, null);
        LinearLayout list = (LinearLayout) topics.findViewById(R.id.container_regular);
        // The rules page lists eight topics.
        assertEquals(8, list.getChildCount());
        click(list.getChildAt(0));
        // A topic opens the same activity one level down, and an item opens the rule text.
        UserAgreementActivity items = open(UserAgreementActivity.class, shadowOf(topics).getNextStartedActivity());
        assertEquals("注册与账户", text(items, R.id.tv_title));
        click(((LinearLayout) items.findViewById(R.id.container_regular)).getChildAt(2));
        UserAgreementActivity rule = open(UserAgreementActivity.class, shadowOf(items).getNextStartedActivity());
        assertEquals("充值和提现", text(rule, R.id.tv_title));
        TextView body = (TextView) ((LinearLayout) rule.findViewById(R.id.container_regular)).getChildAt(0);
        // The rule body is the user_regular_3 string resource.
        assertEquals(rule.getString(R.string.user_regular_3), body.getText().toString());
    }

    // ------------------------------------------------------------------ helpers

    private static SettingActivity setting() {
        return open(SettingActivity.class, null);
    }

    /** The account screen opened from settings, the user's balance and the first ledger page loaded. */
    private static ActivityController<AccountActivity> account(Map<String, Object> user) {
        // Built with a controller instead of open so that withdraw can pause and resume it later.
        ActivityController<AccountActivity> c = Robolectric.buildActivity(AccountActivity.class, clickOpens(setting(), R.id.ll_my_account)).setup();
        // The header time is set once the first ledger page has loaded, so both conditions mean
        // the screen is ready.
        until(() -> text(c.get(), R.id.tv_account_amount).equals(user.get("balance")) && !text(c.get(), R.id.xlistview_header_time).isEmpty());
        return c;
    }

    /**
     * Takes a picture into a photo slot as a user does: the default picture (SelectDefaultPicActivity's third), or the
     * camera (it writes where EXTRA_OUTPUT says and answers an intent without a uri) or the album (it answers the picture's uri),
     * then the crop, which answers cropped.
     */
    private static void photo(Activity a, int slot, int entry, Intent cropped) throws Exception {
        click(a.findViewById(slot));
        click(ShadowDialog.getLatestDialog().findViewById(entry));
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // The default picture returns directly, with no crop step.
        if (entry == R.id.tv_default) {
            SelectDefaultPicActivity select = open(SelectDefaultPicActivity.class, pick);
            click(select.findViewById(R.id.default3));
            shadowOf(a).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
            return;
        }
        // The camera intent carries EXTRA_OUTPUT. The test writes the picture to that path and
        // answers with an empty intent. The album answers with the picture's uri.
        Uri camera = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Uri picture = camera != null ? Uri.fromFile(write(new File(camera.getPath()))) : Uri.fromFile(write("album.png"));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, camera != null ? new Intent() : new Intent().setData(picture));
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        // The crop must be given the picture just taken.
        assertEquals(picture, crop.getData());
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, cropped);
    }

    /** Waits for the user's avatar to change from before and the app to keep it; checks the file store serves the upload; returns the URL. */
    private String uploaded(Map<String, Object> user, String before) throws Exception {
        // The avatar must differ from the previous one and must also be the value the app keeps in
        // MyApplication.avatar.
        until(() -> !before.equals(user.get("avatar")) && user.get("avatar").equals(MyApplication.avatar));
        String url = "" + user.get("avatar");
        assertTrue(get(url).length() > 0);
        return url;
    }

    /**
     * Returns the intent the click started, or null if it started none.
     */
    private static Intent clickOpens(Activity a, int id) {
        click(a.findViewById(id));
        return shadowOf(a).getNextStartedActivity();
    }
}

package com.ralrelio.football.activity.login;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ralrelio.football.Jobs;
import com.ralrelio.football.MainActivity;
import com.ralrelio.football.R;
import com.ralrelio.football.activity.main.AgreePalyActivity;
import com.ralrelio.football.activity.main.FindActivity;
import com.ralrelio.football.activity.main.MeActivity;
import com.ralrelio.football.activity.main.TeamActivity;
import com.ralrelio.football.activity.personal.EditProfileActivity;
import com.ralrelio.football.activity.personal.ModifyPasswordActivity;
import com.ralrelio.football.activity.personal.SettingActivity;
import com.ralrelio.football.activity.personal.UserAgreementActivity;
import com.ralrelio.football.activity.team.MatchDetailActivity;
import com.ralrelio.football.application.MyApplication;
import com.ralrelio.football.banner.BannerDetailActivity;
import com.ralrelio.football.utils.JsonUtil;
import com.ralrelio.football.utils.PreferenceUtil;
import com.ralrelio.football.utils.Tools;
import com.ralrelio.football.view.MyProgressBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import stubserver.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Getting in and out (issue 6, jobs 2-10), each run from its screen against the in-process stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends Jobs {
    private static final java.util.List<MainActivity> hubs = new java.util.ArrayList<>();

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
        MyApplication.uid = null;
    }

    /** The hubs' animation timers run until the hub is destroyed, which no test here does: stop them, or later tests spin. */
    @After
    public void tearDown() throws Exception {
        for (MainActivity hub : hubs) {
            if (field(MainActivity.class, hub, "mTimer") != null) {
                ((java.util.Timer) field(MainActivity.class, hub, "mTimer")).cancel();
            }
        }
        hubs.clear();
    }

    /**
     * Job 2: a wrong password shows the server's msg and is not saved; the right one opens the hub, closing the login
     * screen (back can't land on it and log in again), and is saved, so the next visit logs in by itself.
     */
    @Test
    public void logIn() {
        Map<String, Object> u = user("球员");
        LoginActivity login = logIn(u, "wrong");
        awaitToast("手机号或密码错误");
        assertEquals("", PreferenceUtil.getInstance(login).getStringValue("password"));
        type(login, R.id.et_login_password, PASSWORD);
        tap(login, R.id.bt_login);
        started(MainActivity.class);
        assertEquals(u.get("uid"), MyApplication.uid);
        assertTrue(login.isFinishing());

        MyApplication.uid = null;
        guard(2000);
        loginScreen();
        started(MainActivity.class);
        assertEquals(u.get("uid"), MyApplication.uid);
    }

    /** Job 3: a taken phone is refused; a free one gets a code, the profile completes the registration, and the new user logs in. */
    @Test
    public void register() {
        String taken = (String) user("球员").get("phone"), phone = newPhone();
        tap(loginScreen(), R.id.ll_register);
        RegisterActivity reg = open(RegisterActivity.class, started(RegisterActivity.class));
        type(reg, R.id.et_login_username, taken);
        tap(reg, R.id.bt_send_identify_code);
        awaitToast("该手机号已被注册");
        type(reg, R.id.et_login_username, phone);
        tap(reg, R.id.bt_send_identify_code);
        awaitToast("验证码已经发送");
        assertTrue(text(reg, R.id.bt_send_identify_code).startsWith("已发送("));
        type(reg, R.id.et_identify_code, code(phone));
        type(reg, R.id.et_login_password, "pw1234");
        tap(reg, R.id.bt_go_on);
        Intent next = started(EditProfileActivity.class);
        assertEquals(1, next.getIntExtra("type", 0));
        EditProfileActivity edit = open(EditProfileActivity.class, next);
        fillProfile(edit);
        tap(edit, R.id.tv_title_right);
        awaitToast("注册成功");
        assertTrue(edit.isFinishing() && reg.isFinishing());
        Map<String, Object> row = backend.find("users", "phone", phone);
        assertEquals("新球员", row.get("nickname"));
        assertEquals("女", row.get("gender"));
        logIn(row, "pw1234");
        started(MainActivity.class);
        assertEquals(row.get("uid"), MyApplication.uid);
    }

    /** Job 4: quick login refuses an unknown phone, logs a registered one in with its SMS code, sets uid and closes the login screens. */
    @Test
    public void quickLogin() {
        Map<String, Object> u = user("球员");
        String phone = (String) u.get("phone");
        LoginActivity login = loginScreen();
        QuickLoginActivity quick = open(QuickLoginActivity.class, null);
        type(quick, R.id.et_register_username, newPhone());
        tap(quick, R.id.bt_send_identify_code);
        awaitToast("该手机号未被注册");
        type(quick, R.id.et_register_username, phone);
        tap(quick, R.id.bt_send_identify_code);
        awaitToast("验证码已经发送");
        type(quick, R.id.et_register_password, code(phone));
        tap(quick, R.id.bt_register);
        started(MainActivity.class);
        assertEquals(u.get("uid"), MyApplication.uid);
        assertTrue(quick.isFinishing() && login.isFinishing());
    }

    /** Job 5: step 1 checks the code, step 2 sets the new password; both close; the old password fails, the new one logs in. */
    @Test
    public void forgottenPassword() {
        Map<String, Object> u = user("球员");
        String phone = (String) u.get("phone");
        LoginActivity login = loginScreen();
        type(login, R.id.et_login_username, phone);
        tap(login, R.id.bt_forget_psw);
        ForgetPSWActivity step1 = open(ForgetPSWActivity.class, started(ForgetPSWActivity.class));
        type(step1, R.id.et_login_username, phone);
        tap(step1, R.id.bt_send_identify_code);
        awaitToast("验证码已经发送");
        type(step1, R.id.et_identify_code, code(phone));
        tap(step1, R.id.bt_go_on);
        Intent second = started(ForgetPSWActivity.class);
        ForgetPSWActivity step2 = open(ForgetPSWActivity.class, second);
        type(step2, R.id.et_login_password, "fresh9");
        type(step2, R.id.et_login_password_confirm, "fresh9");
        tap(step2, R.id.bt_go_on);
        awaitToast("密码修改成功！");
        assertTrue(step2.isFinishing());
        shadowOf(step1).receiveResult(second, shadowOf(step2).getResultCode(), null);
        assertTrue(step1.isFinishing());

        LoginActivity again = logIn(u, PASSWORD);
        awaitToast("手机号或密码错误");
        type(again, R.id.et_login_password, "fresh9");
        tap(again, R.id.bt_login);
        started(MainActivity.class);
    }

    /** Job 6: from the settings, a wrong old password is refused with the server's msg; the right one changes it. */
    @Test
    public void changePassword() {
        Map<String, Object> u = user("球员");
        hub(u);
        SettingActivity setting = open(SettingActivity.class, null);
        tap(setting, R.id.ll_modify_password);
        ModifyPasswordActivity modify = open(ModifyPasswordActivity.class, started(ModifyPasswordActivity.class));
        type(modify, R.id.et_login_password_old, "guess");
        type(modify, R.id.et_login_password, "next77");
        type(modify, R.id.et_login_password_confirm, "next77");
        tap(modify, R.id.bt_modify);
        awaitToast("原密码错误");
        assertFalse(modify.isFinishing());
        type(modify, R.id.et_login_password_old, PASSWORD);
        tap(modify, R.id.bt_modify);
        awaitToast("密码修改成功！");
        assertTrue(modify.isFinishing());
        assertEquals("next77", u.get("password"));
    }

    /** Job 7: logout ends the session, clears the saved password and returns to the login screen, closing the hub. */
    @Test
    public void logOut() {
        MainActivity hub = hub(user("球员"));
        String session = MyApplication.SESSION_ID;
        assertTrue(backend.sessions.containsKey(session));
        SettingActivity setting = open(SettingActivity.class, null);
        tap(setting, R.id.bt_logout);
        started(LoginActivity.class);
        assertTrue(setting.isFinishing() && hub.isFinishing());
        assertEquals("", PreferenceUtil.getInstance(hub).getStringValue("password"));
        assertFalse(backend.sessions.containsKey(session));
    }

    /** Job 8: the hub's areas open their screens; two backs within 2 s exit. */
    @Test
    public void hubAreas() {
        MainActivity hub = hub(user("球员"));
        int[] areas = {R.id.rl_center, R.id.rl_team, R.id.rl_find, R.id.rl_home_right, R.id.rl_gz, R.id.rl_weidian};
        Class<?>[] screens = {AgreePalyActivity.class, TeamActivity.class, FindActivity.class, MeActivity.class,
                UserAgreementActivity.class, BannerDetailActivity.class};
        Intent last = null;
        for (int i = 0; i < areas.length; i++) {
            tap(hub, areas[i]);
            last = started(screens[i]);
        }
        assertTrue(last.getBooleanExtra("weidian", false));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        hub.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        hub.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * Job 9: a newer version for this phone opens the update dialog when the hub opens; "update" downloads the file
     * with the progress dialog, and the signature check (the archive can't be parsed under Robolectric) refuses it.
     */
    @Test
    public void updateCheck() {
        updateOffered("football.apk", update -> {
            assertEquals("随时随踢有新版本2.0,请更新", ((TextView) update.findViewById(R.id.tv_tipa)).getText().toString());
            assertEquals("约球更快;\n登录更稳", ((TextView) update.findViewById(R.id.tv_update)).getText().toString());
            update.findViewById(R.id.btn_update_yes).performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            MyProgressBar bar = (MyProgressBar) progress.findViewById(R.id.update_progressbar);
            awaitToast("更新包校验失败！");
            assertEquals(new File(backend.data, "football.apk").length(), bar.getProgress());
            assertFalse(progress.isShowing());
            assertFalse(new File(Tools.getApkPath(), "football.apk").exists());
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        });
    }

    /** A download that fails closes the progress dialog and says so. */
    @Test
    public void updateDownloadFails() {
        updateOffered("missing.apk", update -> {
            update.findViewById(R.id.btn_update_yes).performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            awaitToast("更新包下载失败！");
            assertFalse(progress.isShowing());
        });
    }

    /** Runs steps on the update dialog the hub opens for a user offered version 2.0 with this file. */
    private static void updateOffered(String file, java.util.function.Consumer<Dialog> steps) {
        Map<String, Object> u = user("球员");
        Map<String, Object> newer = Backend.row("version_id", "2", "version_code", "2.0", "status", u.get("phone"),
                "content", "约球更快;登录更稳", "file", file);
        backend.table("versions").add(newer);
        try {
            hub(u);
            until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_update_yes) != null);
            steps.accept(ShadowDialog.getLatestDialog());
        } finally {
            backend.table("versions").remove(newer);
        }
    }

    /** The hub's animation timer stops when the hub is destroyed. */
    @Test
    public void hubDestroyed() throws Exception {
        ActivityController<MainActivity> hub = Robolectric.buildActivity(MainActivity.class).setup();
        java.util.Timer timer = (java.util.Timer) field(MainActivity.class, hub.get(), "mTimer");
        hub.destroy();
        assertThrows(IllegalStateException.class, () -> timer.schedule(new java.util.TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }

    /** Job 10: the app opened on a shared match link goes on after login to that match. */
    @Test
    public void sharedLink() {
        Application app = RuntimeEnvironment.getApplication();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.football-share.example/match?match_id=42"));
        assertEquals(GuideActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        PreferenceUtil.getInstance(app).setBooleanValue("is_first", false);
        open(GuideActivity.class, link.setClass(app, GuideActivity.class));
        started(LoginActivity.class);
        hub(user("球员"));
        Intent match = started(MatchDetailActivity.class);
        assertEquals("42", match.getStringExtra("match_id"));
        assertTrue(match.getBooleanExtra("isScheme", false));
    }

    /** The match list and team links route the hub to their screens too (scheme types 1 and 3). */
    @Test
    public void sharedLinkTypes() {
        Application app = RuntimeEnvironment.getApplication();
        open(GuideActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.sharehost.example/match/matchList")));
        hubs.add(open(MainActivity.class, null));
        started(AgreePalyActivity.class);
        open(GuideActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.team-share.example/JoinTeam?team_id=9")));
        hubs.add(open(MainActivity.class, null));
        Intent team = started(TeamActivity.class);
        assertEquals("9", team.getStringExtra("team_id"));
        assertTrue(team.getBooleanExtra("isTeam", false));
        assertEquals("0", MyApplication.scheme_type);
    }

    /**
     * Register's error paths: the server's refusal to send a code shows, with no countdown; a phone changed after
     * its code was sent is refused by REGISTER.
     */
    @Test
    public void registerRefusals() {
        String phone = newPhone(), other = newPhone();
        loginScreen();
        RegisterActivity reg = open(RegisterActivity.class, null);
        type(reg, R.id.et_login_username, "12345");
        tap(reg, R.id.bt_send_identify_code);
        awaitToast("无法发送验证码");
        assertEquals(0, reg.second_count);
        type(reg, R.id.et_login_username, phone);
        tap(reg, R.id.bt_send_identify_code);
        awaitToast("验证码已经发送");
        type(reg, R.id.et_login_username, other);
        type(reg, R.id.et_identify_code, code(phone));
        type(reg, R.id.et_login_password, "pw1234");
        tap(reg, R.id.bt_go_on);
        EditProfileActivity edit = open(EditProfileActivity.class, started(EditProfileActivity.class));
        fillProfile(edit);
        tap(edit, R.id.tv_title_right);
        awaitToast("请先验证手机号");
        assertFalse(edit.isFinishing());
        assertNull(backend.find("users", "phone", other));
    }

    /** Endpoints that need a user refuse once the session has ended (after logout). */
    @Test
    public void loggedOutSessionIsRefused() {
        Map<String, Object> u = user("球员");
        hub(u);
        tap(open(SettingActivity.class, null), R.id.bt_logout);
        started(LoginActivity.class);
        ModifyPasswordActivity modify = open(ModifyPasswordActivity.class, null);
        type(modify, R.id.et_login_password_old, PASSWORD);
        type(modify, R.id.et_login_password, "next77");
        type(modify, R.id.et_login_password_confirm, "next77");
        tap(modify, R.id.bt_modify);
        awaitToast("请先登录");
        assertEquals(PASSWORD, u.get("password"));
    }

    /** JsonUtil: whole numbers read back without ".0" (callers parse "" + value), other values as sent. */
    @Test
    public void jsonNumbers() {
        HashMap<String, Object> m = JsonUtil.parseJsonFinal("{\"a\":3.0,\"b\":2.5,\"c\":1466000000123,\"d\":\"007\",\"e\":[{\"f\":1}]}", null);
        assertEquals("3|2.5|1466000000123|007", m.get("a") + "|" + m.get("b") + "|" + m.get("c") + "|" + m.get("d"));
        assertEquals("1", "" + ((HashMap<?, ?>) ((java.util.List<?>) m.get("e")).get(0)).get("f"));
        assertTrue(JsonUtil.parseJsonFinal("<html>", null).isEmpty());
    }

    // ---------------------------------------------------------------- helpers

    private String newPhone() {
        return String.format("136%08d", Integer.parseInt(backend.nextId()));
    }

    /** The code the stand-in sent to the phone (it logs it; nothing sends SMS). */
    private String code(String phone) {
        for (Backend.Session s : backend.sessions.values()) {
            if (s.codes.containsKey(phone)) {
                return s.codes.get(phone);
            }
        }
        throw new AssertionError("no code for " + phone);
    }

    /** The profile as typed and picked (the wheel pickers leave these texts). */
    private static void fillProfile(EditProfileActivity edit) {
        type(edit, R.id.et_edit_name, "新球员");
        type(edit, R.id.tv_edit_sex, "女");
        type(edit, R.id.tv_edit_birthday, "1995/06/09");
        type(edit, R.id.tv_edit_position, "前锋");
    }

    /** The login screen once its SESSION reply has come. */
    private static LoginActivity loginScreen() {
        final LoginActivity login = open(LoginActivity.class, null);
        until(() -> login.findViewById(R.id.bt_login).hasOnClickListeners());
        return login;
    }

    private static LoginActivity logIn(Map<String, Object> u, String password) {
        LoginActivity login = loginScreen();
        type(login, R.id.et_login_username, (String) u.get("phone"));
        type(login, R.id.et_login_password, password);
        tap(login, R.id.bt_login);
        return login;
    }

    /** Logged in through the login screen, on the hub it opens. */
    private static MainActivity hub(Map<String, Object> u) {
        logIn(u, PASSWORD);
        MainActivity hub = open(MainActivity.class, started(MainActivity.class));
        hubs.add(hub);
        return hub;
    }

    private static void awaitToast(final String text) {
        until(() -> ShadowToast.showedToast(text));
    }
}

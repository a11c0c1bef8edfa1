package com.ralrelio.football;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.common.internet.AjaxCallBack;
import com.common.internet.FastHttp;
import com.common.internet.ResponseEntity;
import com.ralrelio.football.activity.login.LoginActivity;
import com.ralrelio.football.application.MyApplication;
import com.ralrelio.football.utils.Contants;
import com.ralrelio.football.utils.JsonUtil;
import com.ralrelio.football.utils.RSACipher;
import com.ralrelio.football.utils.Utility;
import com.ralrelio.football.wheel.WheelView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.Backend;
import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests share: the in-process stand-in backend and its rows (users, teams, courts, matches), logging in
 * the app's way, waits that run the main looper, taps past the app's tap guard, and reading what screens show.
 */
public class Jobs {
    public static final String PASSWORD = "secret1";
    protected static Backend backend;

    @Before
    public void startServers() throws Exception {
        StubServers.start();
        backend = Backend.get();
    }

    /** Lets the app's requests still on their way answer in this test: a late answer would run in the next one's start. */
    @After
    public void finishRequests() throws Exception {
        ThreadPoolExecutor requests = requests();
        until(() -> requests.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** The pool FastHttp sends the app's requests on. */
    public static ThreadPoolExecutor requests() throws Exception {
        return (ThreadPoolExecutor) field(FastHttp.class, null, "pool");
    }

    // ---------------------------------------------------------------- rows on the stand-in (test setup)

    /** A registered user (the row REGISTER and the profile make) with a balance in yuan; returns the row. */
    public static Map<String, Object> user(String nickname, String balance) {
        String uid = backend.nextId();
        return backend.insert("users", "uid", uid, "phone", String.format("137%08d", Integer.parseInt(uid)), "password", PASSWORD,
                "nickname", nickname, "gender", "男", "birthday", "1990/01/01", "ball_age", "5", "position", "中场", "height", "175",
                "weight", "70", "area", "黄浦区", "skill", "速度快,盘带好", "avatar", "", "balance", balance);
    }

    public static Map<String, Object> user(String nickname) {
        return user(nickname, "0.00");
    }

    /** A new user with this balance; returns the uid. */
    public static String uid(String nickname, String balance) {
        return (String) user(nickname, balance).get("uid");
    }

    /** A team (the rows CREATE_TEAM makes): the first user is its captain, the others members; returns its team_id. */
    public static String team(String name, Object... uids) {
        String id = backend.nextId();
        backend.insert("teams", "team_id", id, "name", name, "logo", "", "found_time", "2015/06/01", "type", "业余球队", "area", "黄浦区",
                "notice", "周末踢球", "location", "", "location_address", "", "latitude", "", "longitude", "", "match_number", "7",
                "resident_time", "周末白天", "is_recruit", "1", "create_time", "0");
        for (Object uid : uids) {
            backend.insert("members", "team_id", id, "uid", uid, "role", uid.equals(uids[0]) ? "队长" : "队员", "status", "1",
                    "position", "中场", "number", "");
        }
        return id;
    }

    /** A court of the user ("" for none); returns its court_id. */
    public static String court(String name, Object uid) {
        String id = backend.nextId();
        backend.insert("courts", "court_id", id, "court_name", name, "court_address", "上海市徐汇区", "latitude", "31.23",
                "longitude", "121.47", "court_area", "徐汇区", "site_number", "2", "phone", "", "indoor", "1", "uid", uid);
        return id;
    }

    // ---------------------------------------------------------------- the backend through the app's FastHttp

    /** The backend's reply to a request sent through the app's FastHttp. */
    public static HashMap<String, Object> call(String url, HashMap<String, String> params) {
        final List<HashMap<String, Object>> reply = new ArrayList<>();
        FastHttp.ajax(url, params, new AjaxCallBack() {
            @Override
            public void callBack(ResponseEntity status) {
                reply.add(JsonUtil.parseJsonFinal(status.getContentAsString(), RuntimeEnvironment.getApplication()));
            }

            @Override
            public boolean stop() {
                return false;
            }
        });
        until(() -> !reply.isEmpty());
        return reply.get(0);
    }

    /** Steps of a test that may throw. */
    public interface Steps {
        void run() throws Exception;
    }

    /** Runs the steps while the backend answers this endpoint with reply instead (null: no such endpoint, so the request fails). */
    public static void answering(String url, Backend.Api reply, Steps steps) throws Exception {
        String route = url.substring(Contants.SERVER.length());
        Backend.Api api = reply == null ? backend.routes.remove(route) : backend.routes.put(route, reply);
        try {
            steps.run();
        } finally {
            backend.routes.put(route, api);
        }
    }

    public static HashMap<String, String> params(String... kv) {
        HashMap<String, String> p = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            p.put(kv[i], kv[i + 1]);
        }
        return p;
    }

    /** Logs the user in as LoginActivity does: SESSION, LOGIN with the RSA-encoded phone and password, then MyApplication.uid. */
    public static Map<String, Object> login(Map<String, Object> user) {
        call(Contants.SESSION, null);
        HashMap<String, Object> reply = call(Contants.LOGIN, params(
                "phone", RSACipher.RSA_Encode((String) user.get("phone"), RuntimeEnvironment.getApplication()),
                "password", RSACipher.RSA_Encode((String) user.get("password"), RuntimeEnvironment.getApplication())));
        MyApplication.uid = ((Map<?, ?>) reply.get("data")).get("uid") + "";
        return user;
    }

    public static void login(String uid) {
        login(backend.find("users", "uid", uid));
    }

    /** A match launched through LAUNCH (LAUNCH_MATCH for system "3") by the logged-in user; returns its row. */
    public static Map<String, Object> launch(String team, String system, String number, long time, String price, String sanke) {
        String seq = backend.nextId();
        String court = ((HashMap<?, ?>) call(Contants.CREATE_COURT, params("court_name", "场地" + seq, "address", "路" + seq + "号",
                "latitude", "31.23", "longitude", "121.47")).get("data")).get("court_id") + "";
        HashMap<String, Object> reply = call("3".equals(system) ? Contants.LAUNCH_MATCH : Contants.LAUNCH, params("court_id", court,
                "match_zone", "黄浦区", "match_time", time + "", "match_duration", "2", "match_system", system, "match_number", number,
                "launch_team_id", team, "contact_uid", MyApplication.uid, "pay_type", price == null ? "0" : "1",
                "match_price", price == null ? "" : price, "sanke_num", sanke, "launch_team_color", "5", "message", "友谊第一"));
        assertTrue(reply.toString(), "y".equals(reply.get("status")));
        List<Map<String, Object>> mine = backend.filter("matches", r -> team.equals(r.get("launch_team_id")));
        return mine.get(mine.size() - 1);
    }

    /** The text a URL serves (the file store, the stand-in's pages). */
    public static String get(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    // ---------------------------------------------------------------- waits, screens and taps

    /**
     * Runs the main looper while HTTP answers come back, until done holds (30 s at most). The looper's clock moves
     * 20 ms a turn: a paused choreographer draws a frame only when it moves, and a pending layout holds the posts behind it.
     */
    public static void until(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean(); ) {
            assertTrue("timed out; last toast: " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end);
            sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        }
    }

    /** Runs the main looper a moment, for answers already on their way. */
    public static void settle() {
        long end = System.currentTimeMillis() + 300;
        until(() -> System.currentTimeMillis() > end);
    }

    /**
     * Runs the main looper until the app's tap guard lets a tap through: Utility.isFastDoubleClick drops a tap within
     * ms (on the real clock) of its last call.
     */
    public static void guard(int ms) {
        while (System.currentTimeMillis() <= (long) field(Utility.class, null, "lastClickTime") + ms) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
    }

    /** A private field's value, of owner (null for a static field of type). */
    public static Object field(Class<?> type, Object owner, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The next screen the app starts, which must be of that class. */
    public static Intent started(Class<?> screen) {
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    public static void click(View v) {
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap past the tap guard: one second after the last guarded tap, two on the login screen. */
    public static void tap(Activity a, int id) {
        guard(a instanceof LoginActivity ? 2000 : 1000);
        click(a.findViewById(id));
    }

    public static void tap(View v) {
        guard(1000);
        click(v);
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The text of a view in the list's row at position. */
    public static String text(ListView list, int position, int id) {
        return text(list.getAdapter().getView(position, null, list), id);
    }

    /** The texts shown under a view, in order. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                out.append(((TextView) view).getText()).append('|');
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** The list's rows, rendered. */
    public static List<View> rows(ListView list) {
        ListAdapter rows = list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
        List<View> out = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            out.add(rows.getView(i, null, list));
        }
        return out;
    }

    /** The first row whose texts hold the text, or null. */
    public static View row(ListView list, String text) {
        for (View row : rows(list)) {
            if (texts(row).contains(text)) {
                return row;
            }
        }
        return null;
    }

    /** Opens the wheel picker behind the view, turns its wheels to the items (once loaded) and confirms. */
    public static void wheel(Activity a, int id, int... items) {
        tap(a, id);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        int[] wheels = {R.id.wheel_first, R.id.wheel_second, R.id.wheel_third};
        for (int i = 0; i < items.length; i++) {
            WheelView wheel = (WheelView) popup.findViewById(wheels[i]);
            int item = items[i];
            until(() -> {
                wheel.setCurrentItem(item);
                return wheel.getCurrentItem() == item;
            });
        }
        click(popup.findViewById(R.id.wheel_ok));
    }

    // ---------------------------------------------------------------- pictures

    public static File write(String name) throws IOException {
        return write(new File(RuntimeEnvironment.getApplication().getCacheDir(), name));
    }

    /** A picture file as a camera, album or crop app leaves it. */
    public static File write(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * The device's media store as far as the platform asks it when a camera intent names a file:// output (apps before
     * Android 11): it scans the file and keeps it as is. Register it with Robolectric.setupContentProvider(.., MediaStore.AUTHORITY).
     */
    public static class MediaScanner extends ContentProvider {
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
}

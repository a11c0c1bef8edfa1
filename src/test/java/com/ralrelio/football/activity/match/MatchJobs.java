package com.ralrelio.football.activity.match;

import android.app.Activity;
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
import com.ralrelio.football.R;
import com.ralrelio.football.application.MyApplication;
import com.ralrelio.football.utils.Contants;
import com.ralrelio.football.utils.JsonUtil;
import com.ralrelio.football.utils.RSACipher;
import com.ralrelio.football.wheel.WheelView;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.Backend;
import stubserver.StubServers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Setup shared by the match jobs' tests: users logged in the app's way, teams, courts and launched matches. */
public class MatchJobs {
    private static int seq = (int) (System.nanoTime() % 1000000);

    public static Backend backend() throws Exception {
        StubServers.start();
        return Backend.get();
    }

    /** Idles the main looper until done holds (30 s at most). */
    public static void until(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; !idle() || !done.call(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    private static boolean idle() {
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /** Idles the main looper a moment, for answers already on their way. */
    public static void settle() throws Exception {
        long end = System.currentTimeMillis() + 300;
        until(() -> System.currentTimeMillis() > end);
    }

    /** The backend's reply to a request sent through the app's FastHttp. */
    public static HashMap<String, Object> call(String url, HashMap<String, String> params) throws Exception {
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

    public static HashMap<String, String> params(String... kv) {
        HashMap<String, String> p = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            p.put(kv[i], kv[i + 1]);
        }
        return p;
    }

    /** A new user with this balance (yuan); returns the uid. */
    public static String user(String nickname, String balance) throws Exception {
        String uid = backend().nextId();
        backend().insert("users", "uid", uid, "phone", "1" + (3000000000L + ++seq), "password", "secret", "nickname", nickname,
                "birthday", "1990/01/01", "skill", "", "avatar", "", "balance", balance);
        return uid;
    }

    /** Logs the user in as LoginActivity does: SESSION, LOGIN, then MyApplication.uid. */
    public static void login(String uid) throws Exception {
        Map<String, Object> user = backend().find("users", "uid", uid);
        call(Contants.SESSION, null);
        HashMap<String, Object> reply = call(Contants.LOGIN, params(
                "phone", RSACipher.RSA_Encode((String) user.get("phone"), RuntimeEnvironment.getApplication()),
                "password", RSACipher.RSA_Encode((String) user.get("password"), RuntimeEnvironment.getApplication())));
        MyApplication.uid = ((HashMap<?, ?>) reply.get("data")).get("uid") + "";
    }

    /** A team: the first user is its captain, the others members; returns its team_id. */
    public static String team(String name, String... uids) throws Exception {
        String id = backend().nextId();
        backend().insert("teams", "team_id", id, "name", name, "logo", "");
        for (String uid : uids) {
            backend().insert("members", "team_id", id, "uid", uid, "role", uid.equals(uids[0]) ? "队长" : "队员", "status", "1");
        }
        return id;
    }

    /** A match launched through LAUNCH (LAUNCH_MATCH for system "3") by the logged-in user; returns its row. */
    public static Map<String, Object> launch(String team, String system, String number, long time, String price, String sanke)
            throws Exception {
        String court = ((HashMap<?, ?>) call(Contants.CREATE_COURT, params("court_name", "场地" + ++seq, "address", "路" + seq + "号",
                "latitude", "31.23", "longitude", "121.47")).get("data")).get("court_id") + "";
        HashMap<String, Object> reply = call("3".equals(system) ? Contants.LAUNCH_MATCH : Contants.LAUNCH, params("court_id", court,
                "match_zone", "黄浦区", "match_time", time + "", "match_duration", "2", "match_system", system, "match_number", number,
                "launch_team_id", team, "contact_uid", MyApplication.uid, "pay_type", price == null ? "0" : "1",
                "match_price", price == null ? "" : price, "sanke_num", sanke, "launch_team_color", "5", "message", "友谊第一"));
        assertTrue(reply.toString(), "y".equals(reply.get("status")));
        List<Map<String, Object>> mine = backend().filter("matches", r -> team.equals(r.get("launch_team_id")));
        return mine.get(mine.size() - 1);
    }

    /** Clicks the view after a second, as the app's double-click guard (Utility, shared by all clicks) needs. */
    public static void tap(View v) throws Exception {
        long at = System.currentTimeMillis() + 1000;
        until(() -> System.currentTimeMillis() > at);
        v.performClick();
    }

    /** Opens the wheel picker behind the view, turns its first wheel to the item (once loaded) and confirms. */
    public static void wheel(Activity a, int id, int item) throws Exception {
        tap(a.findViewById(id));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        WheelView first = (WheelView) popup.findViewById(R.id.wheel_first);
        until(() -> {
            first.setCurrentItem(item);
            return first.getCurrentItem() == item;
        });
        popup.findViewById(R.id.wheel_ok).performClick();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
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
}

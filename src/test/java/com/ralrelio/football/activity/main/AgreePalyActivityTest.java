/*
 * Robolectric tests of the match list screen, run through Jobs helpers against a backend. Each
 * test logs in a new captain, makes a team named with that captain's uid, launches matches, opens
 * the screen and waits for rows before acting. Because the list is shared by all tests, rows are
 * picked out by that unique team name. sort drives a filter popup. mine reads the formats of one
 * team's rows in list order.
 */
package com.ralrelio.football.activity.main;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ralrelio.football.Jobs;
import com.ralrelio.football.R;
import com.ralrelio.football.application.MyApplication;
import com.ralrelio.football.utils.Contants;
import com.ralrelio.football.view.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import cn.sharesdk.onekeyshare.OnekeyShare;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AgreePalyActivityTest extends Jobs {

    /** The match list pages and loads more, filters by format (several ticked) and by today, refreshes, shares. */
    @Test
    public void listPagesFiltersRefreshesAndShares() throws Exception {
        String cap = uid("list captain", "0.00");
        login(cap);
        String name = "列表队" + cap;
        String team = team(name, cap);
        // 00:01 today keeps the first match on today's date whatever hour the test runs. The other
        // ten fall on the following days at 01:01 (i * 86400 + 3600 seconds), so the date filter
        // can keep only the first.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 1);
        launch(team, "1", "3", today.getTimeInMillis() / 1000, "100", "");
        for (int i = 1; i <= 10; i++) {
            launch(team, i == 1 ? "2" : "1", i == 1 ? "7" : "5", today.getTimeInMillis() / 1000 + i * 86400 + 3600, null, "10");
        }
        AgreePalyActivity a = open(AgreePalyActivity.class, null);
        XListView list = (XListView) a.findViewById(R.id.list_yz);
        // Ten of this team's eleven rows show at first. The footer tap loads more, and the match
        // set for today arrives last, at index 10.
        until(() -> mine(list, name).size() == 10);
        list.findViewById(R.id.xlistview_footer_content).performClick();
        until(() -> mine(list, name).size() == 11);
        assertEquals("3人制", mine(list, name).get(10));
        // The 3人制 row must also show the fee 100 with its unit.
        assertTrue(rows(list).stream().map(Jobs::texts).anyMatch(row -> row.contains(name + "|") && row.contains("|3人制|100|元/队|")));

        // Ticking filter rows 0 and 3 keeps this team's 7人制 and 3人制 matches. With two rows ticked,
        // the tab label shows one format followed by "..".
        sort(a, R.id.rl_format, 0, 3);
        until(() -> mine(list, name).size() == 2);
        assertEquals("[7人制, 3人制]", mine(list, name).toString());
        assertEquals("3人制..", text(a, R.id.tv_screen_format));
        // Adding the first date row leaves only today's match.
        sort(a, R.id.rl_date, 0);
        until(() -> mine(list, name).size() == 1);
        assertEquals("[3人制]", mine(list, name).toString());
        // coming back from the launch screen reloads the first page once
        a.findViewById(R.id.tv_release).performClick();
        // Delivers RESULT_OK for the intent the release button started, as if the launch screen
        // had returned.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, null);
        until(() -> list.getCount() > 2);
        settle();
        // The filters still hold after the reload, so only the 3人制 row remains.
        assertEquals("[3人制]", mine(list, name).toString());

        // A pull-down drag from y 10 to 800 triggers a refresh. The refresh clears the date filter
        // back to its "日期" label and brings back ten rows.
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 800, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 800, 0));
        until(() -> mine(list, name).size() == 10);
        assertEquals("日期", text(a, R.id.tv_screen_date));

        // The share button must hand OnekeyShare a url.
        a.findViewById(R.id.iv_share_agree_play).performClick();
        assertNotNull(OnekeyShare.lastShown.url);
    }

    /** A row's 队内召集: pick the team, confirm, and the call-up is recorded for the team's schedule. */
    @Test
    public void teamCallUpFromARow() throws Exception {
        String host = uid("call host", "0.00");
        login(host);
        Map<String, Object> match = launch(team("召集主队" + host, host), "1", "7", System.currentTimeMillis() / 1000 + 86400, "90", "");
        String cap = uid("call captain", "0.00");
        String team = team("召集队" + cap, cap);
        login(cap);
        AgreePalyActivity a = open(AgreePalyActivity.class, null);
        ListView list = (ListView) a.findViewById(R.id.list_yz);
        until(() -> row(list, "召集主队" + host) != null);
        row(list, "召集主队" + host).findViewById(R.id.bt_investigation).performClick();
        // The team picker dialog fills asynchronously, so wait until it holds a team row.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_team_1) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_team_1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        until(() -> "召集成功，已生成到球队日程".equals(ShadowToast.getTextOfLatestToast()));
        // The call-up row is keyed by the caller's team and must carry the captain's uid and the
        // host's match id.
        assertEquals(cap, backend.filter("team_calls", r -> team.equals(r.get("team_id"))).get(0).get("uid"));
        assertEquals(match.get("match_id"), backend.filter("team_calls", r -> team.equals(r.get("team_id"))).get(0).get("match_id"));
    }

    /** A load-more that fails stops the footer's spinner and keeps the page for the next one. */
    @Test
    public void failedLoadMoreStopsAndKeepsPage() throws Exception {
        AgreePalyActivity a = listing("失败队");
        XListView list = (XListView) a.findViewById(R.id.list_yz);
        // The load-more tap is made inside answering, and the network-failure toast confirms it
        // failed.
        answering(Contants.MATCH_LIST, null, () -> {
            list.findViewById(R.id.xlistview_footer_content).performClick();
            until(() -> "网络连接失败！".equals(ShadowToast.getTextOfLatestToast()));
        });
        // Footer hint and page are joined so that one assertion covers both. Page staying 1 means
        // the next load-more asks for the same page again.
        assertEquals("查看更多|1", text(list, R.id.xlistview_footer_hint_textview) + "|" + field(AgreePalyActivity.class, a, "page"));
    }

    /** 报名 on a row of the user's own team refuses that team even before any 队内召集 tap. */
    @Test
    public void enrollRefusesOwnTeam() throws Exception {
        AgreePalyActivity a = listing("自己队");
        // listing logged this captain in, so the row named name + uid belongs to the user's own
        // team.
        row((ListView) a.findViewById(R.id.list_yz), "自己队" + MyApplication.uid).findViewById(R.id.bt_enroll).performClick();
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_team_1) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_team_1).performClick();
        // The toast is read without waiting, so the refusal must come synchronously on the team
        // tap.
        assertEquals("不能报名自己的球队发起的约球！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** Opens a filter window, ticks the given rows and confirms. */
    static void sort(Activity a, int tab, int... rows) {
        a.findViewById(tab).performClick();
        // The latest popup is the one the tab click just opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView lv = (ListView) popup.getContentView().findViewById(R.id.lv_sort);
        for (int row : rows) {
            // getView builds a fresh row for the index, and the click runs the listener it sets on
            // rl_screen.
            lv.getAdapter().getView(row, null, lv).findViewById(R.id.rl_screen).performClick();
        }
        ((Button) popup.getContentView().findViewById(R.id.bt_ok)).performClick();
    }

    /** The formats of the shown rows of the named team. */
    static List<String> mine(ListView list, String team) {
        List<String> out = new ArrayList<>();
        for (View row : rows(list)) {
            // Team names contain a uid, so only this test's rows match. Order follows the list's.
            if (texts(row).contains(team)) {
                out.add(text(row, R.id.tv_match_number));
            }
        }
        return out;
    }

    /** The match list of a new captain whose team (name + uid) has launched a match, once its row shows. */
    private static AgreePalyActivity listing(String name) {
        String cap = uid(name, "0.00");
        login(cap);
        // A 5人制 match set for tomorrow with fee 90.
        launch(team(name + cap, cap), "1", "5", System.currentTimeMillis() / 1000 + 86400, "90", "");
        AgreePalyActivity a = open(AgreePalyActivity.class, null);
        until(() -> row((ListView) a.findViewById(R.id.list_yz), name + cap) != null);
        return a;
    }
}

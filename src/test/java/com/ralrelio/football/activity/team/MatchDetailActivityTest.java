/*
 * Exercises MatchDetailActivity for a 约球队 match whose away side has paid by balance: the host
 * checks names, status and the sign-up, leave and goals tabs, the guest confirms arrival, and the
 * host closes the match. The map returned by launch is read again after the screens act and shows
 * their changes, and messageWithTwoNumbers edits it so that the detail loads the new message. The
 * static detail helper reaches the screen the way a captain does, through the team schedule's 详情
 * button, and ImportResultActivityTest uses it too.
 */
package com.ralrelio.football.activity.team;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.ralrelio.football.Jobs;
import com.ralrelio.football.R;
import com.ralrelio.football.activity.personal.ScheduleActivity;
import com.ralrelio.football.utils.Contants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MatchDetailActivityTest extends Jobs {

    /** From the team schedule: the match, sign-up, leave and goals tabs, arrival by the accepting side, closing; and from a shared link. */
    @Test
    public void detailTabsArrivalCloseAndLink() throws Exception {
        String host = uid("detail host", "0.00"), guest = uid("detail guest", "500.00");
        String home = "详情主队" + host, away = "详情客队" + guest, homeId = team(home, host), awayId = team(away, guest);
        login(host);
        // Launch type 1 gives a 约球队 match starting three days ahead.
        Map<String, Object> match = launch(homeId, "1", "5", System.currentTimeMillis() / 1000 + 3 * 86400, "100", "");
        String id = (String) match.get("match_id");
        login(guest);
        call(Contants.BALANCE_PAY, params("price", "100.0", "uid", guest, "match_id", id, "team_id", awayId, "order_type", "2"));

        login(host);
        MatchDetailActivity d = detail(homeId, id);
        // After the balance payment the home side sees 达成约球 and is prompted to confirm arrival.
        assertEquals(home + "|" + away + "|约球队|达成约球|点击确认到达", text(d, R.id.tv_team_name_home) + "|"
                + text(d, R.id.tv_team_name_visiting) + "|" + text(d, R.id.tv_launch_match_type) + "|" + text(d, R.id.tv_manage_2_1)
                + "|" + text(d, R.id.tv_manage_3_1));
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_match_manage_main).getVisibility());
        until(() -> text(d, R.id.tv_add).equals("报名\n(0人)"));
        // rl_add acts on the selected tab: a tap on sign-up raises 报名 from 0 to 1, and a tap on
        // leave raises 请假 from 0 to 1.
        tap(d, R.id.rl_add);
        until(() -> text(d, R.id.tv_add).equals("报名\n(1人)"));
        assertEquals(1, ((RadioGroup) d.findViewById(R.id.rd_member)).getChildCount());
        d.findViewById(R.id.iv_cb_qj).performClick();
        until(() -> text(d, R.id.tv_add).equals("请假\n(0人)"));
        tap(d, R.id.rl_add);
        until(() -> text(d, R.id.tv_add).equals("请假\n(1人)"));
        d.findViewById(R.id.iv_cb_jq).performClick();
        // With no result entered yet, the goals tab answers only with a toast.
        until(() -> "暂无比赛结果".equals(ShadowToast.getTextOfLatestToast()));
        d.findViewById(R.id.rl_match_manage3).performClick();
        // The home side may not confirm arrival, and this toast is read without waiting.
        assertEquals("只有应战方才能确认到达", ShadowToast.getTextOfLatestToast());

        login(guest);
        // Arrival goes through the guest's own detail, reached through the away team's schedule.
        MatchDetailActivity g = detail(awayId, id);
        g.findViewById(R.id.rl_match_manage3).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        until(() -> text(g, R.id.tv_manage_3_1).equals("已确认到达"));
        // The record returned by launch now carries status 确认到达.
        assertEquals("确认到达", match.get("status"));

        login(host);
        MatchDetailActivity c = detail(homeId, id);
        // Closing through the title delete icon and its confirm dialog finishes the screen and
        // sets is_close to 1.
        c.findViewById(R.id.iv_title_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        until(c::isFinishing);
        assertEquals("1", match.get("is_close"));

        // a shared link, opened as MainActivity opens it (scheme type 2)
        Intent link = new Intent().putExtra("match_id", id).putExtra("isScheme", true);
        // The scheme Intent holds only match_id, yet the private mteam_id, read by reflection, is
        // expected to end up as the home team.
        MatchDetailActivity s = open(MatchDetailActivity.class, link);
        until(() -> text(s, R.id.tv_team_name_home).equals(home));
        assertEquals(homeId, field(MatchDetailActivity.class, s, "mteam_id"));
    }

    /** A message naming two numbers shows the text before the first one. */
    @Test
    public void messageWithTwoNumbers() {
        String host = uid("two numbers", "0.00"), homeId = team("两个号码" + host, host);
        login(host);
        Map<String, Object> match = launch(homeId, "1", "5", System.currentTimeMillis() / 1000 + 3 * 86400, "100", "");
        // The message is written straight into the stored record before the detail loads it; it
        // holds two phone numbers, and only the text before the first one is expected on screen.
        match.put("message", "找张三13712345678或13812345678");
        MatchDetailActivity d = open(MatchDetailActivity.class, new Intent().putExtra("match_id", (String) match.get("match_id"))
                .putExtra("isScheme", true));
        until(() -> text(d, R.id.tv_launch_match_message).equals("找张三"));
        // without the call permission the number opens in the dialer
        tap(d, R.id.tv_launch_match_message_tel);
        assertEquals(Intent.ACTION_DIAL, shadowOf(d).getNextStartedActivity().getAction());
    }

    /** The captain's team schedule (as the team screen opens it), then the match's 详情. */
    static MatchDetailActivity detail(String team, String match) throws Exception {
        // Type 1 with team_role 队长 gives the captain's view, whose rows carry the button bar
        // checked below.
        ScheduleActivity schedule = open(ScheduleActivity.class, new Intent().putExtra("type", 1)
                .putExtra("team_id", team).putExtra("team_role", "队长"));
        ListView list = (ListView) schedule.findViewById(R.id.list_schedule);
        // Waits for at least one row to load before picking one.
        until(() -> list.getAdapter().getCount() > 0);
        View row = row(list, "");
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_button).getVisibility());
        row.findViewById(R.id.btn_detail).performClick();
        Intent intent = shadowOf(schedule).getNextStartedActivity();
        // The 详情 Intent must carry the match id the caller expects, so a row for another match
        // fails here.
        assertEquals(match, intent.getStringExtra("match_id"));
        MatchDetailActivity d = open(MatchDetailActivity.class, intent);
        // A non-empty match type shows that the detail has loaded, so callers can read its fields
        // at once.
        until(() -> text(d, R.id.tv_launch_match_type).length() > 0);
        return d;
    }
}

/*
 * Drives the schedule list through Robolectric: each test logs in a fresh captain, launches
 * matches for a new team with the Jobs helpers, then opens ScheduleActivity with an Intent and
 * polls with until for the asynchronous list or toast. The type extra picks the list: with 2 the
 * test expects the empty-schedule toast, while 1 with team_id and team_role 队长 gives the team's
 * rows with their action buttons. Rows are found by team name with row. Each screen the test moves
 * to is taken from the previous shadow's next started Intent and opened in turn, so clicks and
 * opens must keep this order.
 */
package com.ralrelio.football.activity.personal;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ralrelio.football.Jobs;
import com.ralrelio.football.R;
import com.ralrelio.football.activity.main.MeActivity;
import com.ralrelio.football.activity.match.LaunchMatchActivity;
import com.ralrelio.football.activity.match.OrderActivity;
import com.ralrelio.football.activity.team.MatchDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScheduleActivityTest extends Jobs {

    /** My schedule from the profile (none → the message; a row → the detail); the team's with sign-up, leave and launch again. */
    @Test
    public void mySchedulesAndTeamScheduleActions() throws Exception {
        // The captain id feeds login and the team's captain argument, and is joined to the team
        // name so row can pick out this team's match.
        String cap = uid("schedule captain", "0.00");
        login(cap);
        open(ScheduleActivity.class, new Intent().putExtra("type", 2));
        // Checked before any match exists, so the empty list is expected to answer with the 暂无日程
        // toast.
        until(() -> "暂无日程".equals(ShadowToast.getTextOfLatestToast()));
        String name = "日程队" + cap, team = team(name, cap);
        // Launch type 3 is what later shows as 队内赛; the start is two days ahead in epoch seconds,
        // now plus 172800.
        launch(team, "3", "5", System.currentTimeMillis() / 1000 + 2 * 86400, "30", "");

        MeActivity me = open(MeActivity.class, null);
        // The test waits for the profile's schedule entry to become visible before clicking it.
        until(() -> me.findViewById(R.id.ll_my_schedule).getVisibility() == View.VISIBLE);
        me.findViewById(R.id.ll_my_schedule).performClick();
        ScheduleActivity mine = open(ScheduleActivity.class, shadowOf(me).getNextStartedActivity());
        assertEquals("我的日程", text(mine, R.id.tv_title));
        ListView list = (ListView) mine.findViewById(R.id.list_schedule);
        until(() -> row(list, name) != null);
        row(list, name).findViewById(R.id.ll_main_my_schedule).performClick();
        MatchDetailActivity detail = open(MatchDetailActivity.class, shadowOf(mine).getNextStartedActivity());
        until(() -> text(detail, R.id.tv_launch_match_type).equals("队内赛"));
        // Opened from the personal schedule, the detail keeps the ll_my_schedule_hide section
        // gone.
        assertEquals(View.GONE, detail.findViewById(R.id.ll_my_schedule_hide).getVisibility());

        ScheduleActivity ours = open(ScheduleActivity.class, new Intent().putExtra("type", 1)
                .putExtra("team_id", team).putExtra("team_role", "队长"));
        ListView rows = (ListView) ours.findViewById(R.id.list_schedule);
        until(() -> row(rows, name) != null);
        // Sign-up and leave each need the confirm dialog's OK, and success is read from the toast,
        // not from the list.
        row(rows, name).findViewById(R.id.btn_sf).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        until(() -> "报名成功".equals(ShadowToast.getTextOfLatestToast()));
        row(rows, name).findViewById(R.id.btn_leave).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        until(() -> "请假成功".equals(ShadowToast.getTextOfLatestToast()));

        row(rows, name).findViewById(R.id.tv_launch_again).performClick();
        LaunchMatchActivity again = open(LaunchMatchActivity.class, shadowOf(ours).getNextStartedActivity());
        // Launching again carries over match type and regulation, which are read at once, while
        // the team name is polled for.
        assertEquals("队内赛|5人制", text(again, R.id.tv_launch_match_type) + "|" + text(again, R.id.tv_launch_match_regulation));
        until(() -> text(again, R.id.tv_launch_team_name).equals(name));
        // Picks a start time on the wheel before going on to the order screen.
        wheel(again, R.id.tv_launch_match_time, 5);
        tap(again, R.id.bt_next);
        OrderActivity order = open(OrderActivity.class, shadowOf(again).getNextStartedActivity());
        tap(order, R.id.bt_pay);
        until(order::isFinishing);
        // Paying finishes OrderActivity with RESULT_OK, read from its shadow.
        assertEquals(Activity.RESULT_OK, shadowOf(order).getResultCode());
        // Two in-team matches for the team: the one launched at the start and the one just
        // launched again.
        assertEquals(2, backend.filter("matches", r -> team.equals(r.get("launch_team_id")) && "队内赛".equals(r.get("match_system"))).size());
    }

    /** A team-schedule row that showed an in-team match drops 再次发起 when reused for a team match. */
    @Test
    public void reusedRowOffersLaunchAgainOnlyForInTeam() throws Exception {
        String cap = uid("reuse captain", "0.00");
        login(cap);
        String team = team("复用队" + cap, cap);
        launch(team, "3", "5", System.currentTimeMillis() / 1000 + 2 * 86400, "30", "");
        // Type 3 two days ahead and type 1 three days ahead, so the team list holds one in-team
        // match and one other.
        launch(team, "1", "5", System.currentTimeMillis() / 1000 + 3 * 86400, "100", "");
        ScheduleActivity s = open(ScheduleActivity.class, new Intent().putExtra("type", 1).putExtra("team_id", team).putExtra("team_role", "队长"));
        ListView list = (ListView) s.findViewById(R.id.list_schedule);
        until(() -> list.getAdapter().getCount() == 2);
        // The adapter's order is not assumed: position 0 is the in-team row when its 再次发起 view is
        // visible, otherwise position 1.
        int inTeam = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_launch_again).getVisibility() == View.VISIBLE ? 0 : 1;
        View row = list.getAdapter().getView(inTeam, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_launch_again).getVisibility());
        // Passing the in-team row as convertView for the other position checks that a reused row
        // hides 再次发起 again rather than keeping it visible.
        assertEquals(View.GONE, list.getAdapter().getView(1 - inTeam, row, list).findViewById(R.id.tv_launch_again).getVisibility());
    }
}

/*
 * Walks a 约球队 match (launch type 1) to result entry: the host and a mate sign up for the home
 * team, and the guest pays for the away side and confirms arrival, all through direct calls; then
 * the host enters scores from the detail screen. MatchDetailActivityTest.detail reaches the detail
 * through the captain's team schedule, and login must switch to the acting user before each call
 * or screen.
 */
package com.ralrelio.football.activity.team;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.ralrelio.football.Jobs;
import com.ralrelio.football.R;
import com.ralrelio.football.utils.Contants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.ralrelio.football.activity.team.MatchDetailActivityTest.detail;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImportResultActivityTest extends Jobs {

    /** After arrival the launching captain enters the scores and goals; the detail shows the new status and goals. */
    @Test
    public void enterResultsFromTheDetail() throws Exception {
        // Only the guest gets 500.00, being the one who pays the 100.0 fee by BALANCE_PAY; the
        // home team is built with both host and mate.
        String host = uid("result host", "0.00"), mate = uid("result mate", "0.00"), guest = uid("result guest", "500.00");
        String homeId = team("结果主队" + host, host, mate), awayId = team("结果客队" + guest, guest);
        login(host);
        String id = (String) launch(homeId, "1", "5", System.currentTimeMillis() / 1000 + 86400, "100", "").get("match_id");
        call(Contants.SIGN_UP, params("match_id", id, "team_id", homeId));
        login(mate);
        call(Contants.SIGN_UP, params("match_id", id, "team_id", homeId));
        login(guest);
        // Both calls run as the guest and for awayId, before the host opens the detail.
        call(Contants.BALANCE_PAY, params("price", "100.0", "uid", guest, "match_id", id, "team_id", awayId, "order_type", "2"));
        call(Contants.CONFIRM_ARRIVE, params("match_id", id, "team_id", awayId));

        login(host);
        MatchDetailActivity d = detail(homeId, id);
        d.findViewById(R.id.rl_match_manage4).performClick();
        Intent enter = shadowOf(d).getNextStartedActivity();
        ImportResultActivity r = open(ImportResultActivity.class, enter);
        LinearLayout rows = (LinearLayout) r.findViewById(R.id.ll_launch_member);
        // One score row for each signed-up member, so two: host and mate.
        until(() -> rows.getChildCount() == 2);
        assertEquals(View.VISIBLE, r.findViewById(R.id.rl_only_launch).getVisibility());
        for (int i = 0; i < 2; i++) {
            View row = rows.getChildAt(i);
            ((EditText) row.findViewById(R.id.et_launch_score)).setText(host.equals(row.getTag()) ? "2" : "1");
        }
        type(r, R.id.et_launch_team_score, "3");
        type(r, R.id.et_accept_team_score, "1");
        r.findViewById(R.id.bt_ok).performClick();
        until(r::isFinishing);
        // Robolectric does not hand the finished activity's result back on its own, so RESULT_OK
        // is delivered to the detail, which is then expected to show the new status.
        shadowOf(d).receiveResult(enter, Activity.RESULT_OK, null);
        until(() -> text(d, R.id.tv_manage_4_1).equals("结果确认"));
        assertEquals("3:1", text(d, R.id.tv_team_score));
        until(() -> text(d, R.id.tv_add).equals("报名\n(2人)"));
        d.findViewById(R.id.iv_cb_jq).performClick();
        RadioGroup goals = (RadioGroup) d.findViewById(R.id.rd_member);
        until(() -> goals.getChildCount() == 2);
        // Each goal entry reads the name given to uid, a newline and the goal count; texts joins
        // the entries with a trailing bar.
        assertEquals("result host\n2|result mate\n1|", texts(goals));
    }
}

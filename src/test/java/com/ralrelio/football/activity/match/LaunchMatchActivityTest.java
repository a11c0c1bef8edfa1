/*
 * Drives the match-launching form end to end under Robolectric. One test goes from the match list
 * through the form, the court picker and the order screen, back to the list, and then reads the
 * stored match from the backend. The other test checks that a user with no team is stopped. Each
 * screen is opened from the intent its parent started, and each result is handed back with
 * receiveResult. The calls therefore have to follow the order a real user would cause.
 */
package com.ralrelio.football.activity.match;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.ralrelio.football.Jobs;
import com.ralrelio.football.R;
import com.ralrelio.football.activity.main.AgreePalyActivity;
import com.ralrelio.football.activity.map.SearchAroundCourseActivity;
import com.ralrelio.football.activity.personal.UserAgreementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchMatchActivityTest extends Jobs {

    /** From the list: team, contact, pickers, court, price → order → LAUNCH → the list shows the new match. */
    @Test
    public void launchTeamMatchFromTheList() throws Exception {
        String cap = uid("launch captain", "0.00"), mate = uid("launch mate", "0.00");
        login(cap);
        String name = "发起队" + cap;
        // team returns the new team's id. The test uses it at the end to find the match by
        // launch_team_id.
        String team = team(name, cap, mate);
        // A second team, captained by a third user, gives the rival wheel an entry besides 不限.
        String rival = team("对手队" + cap, uid("rival", "0.00"));
        AgreePalyActivity list = open(AgreePalyActivity.class, null);
        list.findViewById(R.id.tv_release).performClick();
        // The release button only starts an intent. The test opens the form from it and keeps the
        // intent so the form's result can be delivered to the list at the end.
        Intent open = shadowOf(list).getNextStartedActivity();
        LaunchMatchActivity a = open(LaunchMatchActivity.class, open);
        // The team and contact fields fill from asynchronous replies. Waiting for the captain to
        // appear as the default contact shows the form has loaded before any wheel is turned.
        until(() -> text(a, R.id.tv_launch_match_contacts).startsWith("launch captain("));
        assertEquals(name, text(a, R.id.tv_launch_team_name));
        tap(a, R.id.tv_title_right);
        assertEquals(UserAgreementActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Time index 3 is the pick checked at the end: three days ahead at 18:00.
        wheel(a, R.id.tv_launch_match_time, 3);
        wheel(a, R.id.tv_launch_match_duration, 2);
        wheel(a, R.id.tv_launch_match_type, 0);
        wheel(a, R.id.tv_launch_match_regulation, 1);
        wheel(a, R.id.ll_shirt_color, 6);
        wheel(a, R.id.tv_launch_match_message, 1);
        wheel(a, R.id.ll_yz_team, 1); // the newest team comes first after 不限
        wheel(a, R.id.ll_match_contacts, 2);
        assertEquals("对手队" + cap, text(a, R.id.tv_launch_match_interview));
        assertEquals("launch mate(" + backend.find("users", "uid", mate).get("phone") + ")", text(a, R.id.tv_launch_match_contacts));
        type(a, R.id.et_launch_match_price, "150");

        a.findViewById(R.id.tv_launch_match_location).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        SearchAroundCourseActivity picker = open(SearchAroundCourseActivity.class, pick);
        until(() -> text(picker, R.id.tv_course_name).length() > 0);
        picker.findViewById(R.id.iv_ok).performClick();
        until(picker::isFinishing);
        // Robolectric does not pass a finished activity's result back by itself, so the picker's
        // result intent goes to the form under the same intent that started it.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("卢湾体育场", text(a, R.id.tv_launch_match_location));

        tap(a, R.id.bt_next);
        Intent toOrder = shadowOf(a).getNextStartedActivity();
        OrderActivity order = open(OrderActivity.class, toOrder);
        assertEquals("订单详情|" + name + "|", text(order, R.id.tv_title) + "|" + text(order, R.id.tv_team_name) + "|");
        assertEquals("150", text(order, R.id.tv_court_price));
        tap(order, R.id.bt_pay);
        until(order::isFinishing);
        shadowOf(a).receiveResult(toOrder, Activity.RESULT_OK, shadowOf(order).getResultIntent());
        // Paying on the order screen also finishes the form with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The list refreshes only when it gets the form's result, so the new match's row appears
        // after this call.
        shadowOf(list).receiveResult(open, Activity.RESULT_OK, null);
        ListView lv = (ListView) list.findViewById(R.id.list_yz);
        until(() -> row(lv, name) != null);

        // Matches are found by the launching team's id. Exactly one should exist.
        List<Map<String, Object>> made = backend.filter("matches", r -> team.equals(r.get("launch_team_id")));
        Map<String, Object> m = made.get(0);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 3);
        day.set(Calendar.HOUR_OF_DAY, 18);
        day.set(Calendar.MINUTE, 0);
        assertEquals(1, made.size());
        // match_time is stored as a string of seconds. The day keeps the current seconds, since
        // only hour and minute are set, so millis / 60000 * 60 drops them. For example, 18:00:37
        // becomes the seconds value of 18:00:00.
        assertEquals(day.getTimeInMillis() / 60000 * 60, Long.parseLong((String) m.get("match_time")));
        // Ten fields joined with "|" let one assertion show every field that differs.
        assertEquals("约球队|3|5|5|150|1|" + rival + "|" + mate + "|黄浦区|发起约战", m.get("match_system") + "|" + m.get("match_duration")
                + "|" + m.get("match_number") + "|" + m.get("launch_team_color") + "|" + m.get("match_price") + "|" + m.get("pay_type")
                + "|" + m.get("accept_team_id") + "|" + m.get("contact_uid") + "|" + m.get("match_zone") + "|" + m.get("status"));
        assertEquals("场地已订好，请准时到场。", m.get("message"));
    }

    /** Without a team the server's message shows and the form does not go on. */
    @Test
    public void noTeamNoLaunch() throws Exception {
        login(uid("no team", "0.00"));
        LaunchMatchActivity a = open(LaunchMatchActivity.class, null);
        // This toast comes from the reply to the form's team request when the form opens.
        until(() -> "你还没有球队，请先创建球队".equals(ShadowToast.getTextOfLatestToast()));
        tap(a, R.id.bt_next);
        // Tapping next with no team gives a different toast and starts nothing.
        assertEquals("你还没有球队，不能发起约球，请先创建球队！", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }
}

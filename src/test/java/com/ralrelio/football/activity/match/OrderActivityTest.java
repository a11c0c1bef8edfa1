/*
 * Tests the sign-up and payment screen that a match's 报名 opens. One test covers a team captain
 * signing up from the list and each payment path. The other covers 散客 sign-ups and the three
 * refusals. The static helpers are shared steps: loaded opens the screen and waits for its
 * asynchronous replies, pay taps 报名 and picks a way in the dialog, refused taps 报名 and reads the
 * toast, and dialogText reads the newest dialog. After each step the backend's charges, ledger,
 * users, matches and sms rows are checked.
 */
package com.ralrelio.football.activity.match;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrelio.football.Jobs;
import com.ralrelio.football.R;
import com.ralrelio.football.activity.main.AgreePalyActivity;
import com.ralrelio.football.activity.personal.RechargeActivity;
import com.ralrelio.football.utils.Contants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest extends Jobs {

    /** A captain signs a team up from the list: wx stays unpaid, too little balance offers a recharge, the balance pays. */
    @Test
    public void signUpTeamAndPay() throws Exception {
        String host = uid("host captain", "0.00");
        login(host);
        // The returned map is the stored match row. Its fields change in place, and the final
        // assertions read it again. The match time is four days ahead, in seconds.
        Map<String, Object> match = launch(team("主队" + host, host), "1", "5", System.currentTimeMillis() / 1000 + 4 * 86400, "100", "");
        String guest = uid("guest captain", "50.00");
        // Gives the guest a second team that someone else captains. The test can then check that
        // the dialog's first slot shows 客队 and that tapping it sends that team's id.
        team("旧队" + guest, uid("old captain", "0.00"), guest);
        String mine = team("客队" + guest, guest);
        login(guest);
        AgreePalyActivity list = open(AgreePalyActivity.class, null);
        ListView lv = (ListView) list.findViewById(R.id.list_yz);
        until(() -> row(lv, "主队" + host) != null);
        row(lv, "主队" + host).findViewById(R.id.bt_enroll).performClick();
        until(() -> dialogText(R.id.tv_team_1).equals("客队" + guest));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_team_1).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(mine, open.getStringExtra("team_id"));

        // The guest's 50.00 is below the 100 fee. That leads to the recharge prompt later.
        OrderActivity order = loaded(open, "50.00", false);
        assertEquals("确认报名|主队" + host + "|0/1队|100", text(order, R.id.tv_title) + "|" + text(order, R.id.tv_team_name) + "|"
                + text(order, R.id.tv_enroll_sanke) + "|" + text(order, R.id.tv_court_price));
        pay(order, R.id.ll_wx);
        // With no Ping++ plugin the wx path stops at this tip, but the charge row already exists
        // as pending. Its amount is 10000, the 100 fee in hundredths.
        until(() -> dialogText(R.id.tv_tip).equals("支付插件未安装!"));
        List<Map<String, Object>> charges = backend.filter("charges", r -> guest.equals(r.get("uid")));
        assertEquals("10000|pending|" + mine, charges.get(0).get("amount") + "|" + charges.get(0).get("status") + "|" + charges.get(0).get("team_id"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        pay(order, R.id.ll_account);
        until(() -> dialogText(R.id.tv_tip).equals("账户余额不足，请充值！"));
        // On the low-balance tip, btn_no is the button that leads to recharge. The recharge screen
        // is opened with isCZ true.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
        Intent recharge = shadowOf(order).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), recharge.getComponent().getClassName());
        assertTrue(recharge.getBooleanExtra("isCZ", false));

        // The balance is raised directly in the backend. A fresh screen is opened because
        // account_sum is read when the screen loads.
        backend.find("users", "uid", guest).put("balance", "500.00");
        OrderActivity again = loaded(open, "500.00", false);
        pay(again, R.id.ll_account);
        until(() -> dialogText(R.id.tv_tip).equals("报名费100元余额支付成功!"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertTrue(again.isFinishing() && shadowOf(again).getResultIntent().getBooleanExtra("isRefresh", false));
        // 500.00 minus the 100.00 fee leaves 400.00.
        assertEquals("400.00", backend.find("users", "uid", guest).get("balance"));
        Map<String, Object> ledger = backend.filter("ledger", r -> guest.equals(r.get("uid"))).get(0);
        assertEquals("2|10000|约球队", ledger.get("order_type") + "|" + ledger.get("amount") + "|" + ledger.get("match_system"));
        // The same match map now carries the guest's team, the paid state and the agreed status.
        assertEquals(mine + "|已支付|达成约球", match.get("accept_team_id") + "|" + match.get("pay_status") + "|" + match.get("status"));
        String phone = (String) backend.find("users", "uid", host).get("phone");
        // The host's sms row may arrive after the dialog, so the test waits for it.
        until(() -> !backend.filter("sms", r -> phone.equals(r.get("phone"))).isEmpty());
        assertEquals("你的球队发起的约球有球队报名", backend.filter("sms", r -> phone.equals(r.get("phone"))).get(0).get("content"));
    }

    /** A 散客 sign-up shows the avatars; signing up twice, a full match and a closed one are refused. */
    @Test
    public void sankeSignUpsAndRefusals() throws Exception {
        String host = uid("sanke host", "0.00"), one = uid("sanke one", "80.00"), two = uid("sanke two", "80.00");
        login(host);
        // A 散客 match with a 20 fee, five days ahead. Only its id is kept.
        String id = (String) launch(team("散客队" + host, host), "2", "5", System.currentTimeMillis() / 1000 + 5 * 86400, "20", "2").get("match_id");
        // Built by hand in place of the list: is_pay "2" and an empty team_id, since a single
        // player has no team.
        Intent open = new Intent().putExtra("match_id", id).putExtra("is_pay", "2").putExtra("team_id", "");
        // Each player starts with 80.00 and pays the 20 fee, leaving 60.00.
        for (String uid : new String[]{one, two}) {
            login(uid);
            OrderActivity order = loaded(open, "80.00", false);
            pay(order, R.id.ll_account);
            until(() -> dialogText(R.id.tv_tip).equals("报名费20元余额支付成功!"));
            assertEquals("60.00", backend.find("users", "uid", uid).get("balance"));
            if (uid.equals(one)) {
                // Reopening as the first player must load is_enrolled as true before the refusal
                // is checked.
                refused(loaded(open, "60.00", true), "您已报名，请不要重复报名！");
            }
        }
        login(uid("sanke three", "80.00"));
        // After the two sign-ups a third player is refused as full. The member strip lists both
        // earlier players in order.
        OrderActivity full = refused(loaded(open, "80.00", false), "该链接已报满，请选择其他链接！");
        until(() -> texts(full.findViewById(R.id.rd_order_member)).equals("sanke one|sanke two|"));
        login(host);
        // MODIFY_CLOSE is called as the host. The intent then carries is_pay "3" for the
        // closed-match refusal.
        call(Contants.MODIFY_CLOSE, params("match_id", id));
        refused(loaded(new Intent(open).putExtra("is_pay", "3"), "0.00", false), "该链接处于关闭状态，无法报名！");
    }

    /**
     * Opens the order screen and waits until it has handled its three replies, which come in any order: the match
     * shown, the balance taken and, for a user already signed up, the sign-up state.
     */
    static OrderActivity loaded(Intent open, String balance, boolean enrolled) throws Exception {
        // The screen's three replies can arrive in any order. The wait holds until all three are
        // seen: the rule text filled, account_sum equal to the expected balance, and is_enrolled
        // equal to the expected flag.
        OrderActivity order = open(OrderActivity.class, open);
        until(() -> !text(order, R.id.tv_match_regular).isEmpty() && balance.equals(field(OrderActivity.class, order, "account_sum"))
                && field(OrderActivity.class, order, "is_enrolled").equals(enrolled));
        return order;
    }

    /** Taps 报名 on a loaded order screen and expects the refusal. */
    static OrderActivity refused(OrderActivity order, String toast) throws Exception {
        // The refusal toast is shown straight away, so no wait is needed.
        tap(order, R.id.bt_pay);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        return order;
    }

    /** Taps 报名, waits for the pay dialog and picks a way to pay. */
    static void pay(OrderActivity order, int way) throws Exception {
        tap(order, R.id.bt_pay);
        // The pay dialog appears after a reply. The test waits until it is showing and contains
        // the chosen way.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(way) != null);
        tap(ShadowDialog.getLatestDialog().findViewById(way));
    }

    /** The text of a view in the latest dialog ("" when there is none). */
    static String dialogText(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns "" in place of null, so until conditions can call equals before any dialog
        // exists.
        return d == null || d.findViewById(id) == null ? "" : ((TextView) d.findViewById(id)).getText().toString();
    }
}

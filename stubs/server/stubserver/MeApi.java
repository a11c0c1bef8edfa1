/*
 * Registers handlers on the shared Backend that read and change the logged-in user's row and the
 * Backend's follows, members, ledger, withdraws, authentications, feedback and charges tables.
 * Every handler except feedback first resolves the user with needUser. Handlers answer through ok,
 * fail, a raw row or Backend.json.
 */
package stubserver;

import com.ralrelio.football.utils.Contants;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static stubserver.Backend.fail;
import static stubserver.Backend.needUser;
import static stubserver.Backend.ok;
import static stubserver.Backend.row;

/**
 * Stand-in for the backend's "me and money" endpoints: the profile (with follow counts and the teams joined),
 * its edits and avatar, real-name requests, feedback, the balance (yuan) and its ledger (fen), withdraw
 * requests, and the Ping++ charge endpoint, which records a pending order and answers a charge object that
 * nothing pays (the balance moves only through BALANCE_PAY and WITH_DRAW).
 */
public class MeApi {
    private static final String[] PROFILE = {"nickname", "gender", "birthday", "ball_age", "position", "height",
            "weight", "area", "skill"};

    static void register(final Backend b) {
        b.route(Contants.USER_INFO, req -> {
            Map<String, Object> user = needUser(req);
            Map<String, Object> info = row();
            for (String k : PROFILE) {
                info.put(k, user.get(k));
            }
            info.put("uid", user.get("uid"));
            info.put("phone", user.get("phone"));
            info.put("avatar", user.get("avatar"));
            Object uid = user.get("uid");
            int myFollow = b.filter("follows", r -> uid.equals(r.get("uid"))).size();
            int fans = b.filter("follows", r -> "user".equals(r.get("type")) && uid.equals(r.get("target"))).size();
            List<Map<String, Object>> teams = new ArrayList<>();
            for (Map<String, Object> m : b.filter("members", r -> uid.equals(r.get("uid")) && "1".equals(r.get("status")))) {
                Map<String, Object> team = b.find("teams", "team_id", m.get("team_id"));
                if (team != null) {
                    int total = b.filter("members", r -> team.get("team_id").equals(r.get("team_id")) && "1".equals(r.get("status"))).size();
                    teams.add(row("team_id", team.get("team_id"), "name", team.get("name"), "logo", team.get("logo"),
                            "total", String.valueOf(total), "role", m.get("role")));
                }
            }
            return ok("", row("userinfo", info, "follow", row("my_follow", String.valueOf(myFollow), "fans", String.valueOf(fans)),
                    "team_info", teams));
        });
        b.route(Contants.MODIFY_USER_INFO, req -> {
            Map<String, Object> user = needUser(req);
            for (String k : PROFILE) {
                if (req.params.containsKey(k)) {
                    user.put(k, "gender".equals(k) ? ("2".equals(req.p(k)) ? "女" : "男") : req.p(k));
                }
            }
            return ok("修改成功");
        });
        b.route(Contants.AVATAR, req -> {
            Map<String, Object> user = needUser(req);
            byte[] file = req.files.get("file");
            if (file == null) {
                return fail("请选择头像");
            }
            user.put("avatar", Backend.store(file, "avatar.png"));
            return ok("头像上传成功", user.get("avatar"));
        });
        b.route(Contants.AUTHENTICATION, req -> {
            Map<String, Object> user = needUser(req);
            Map<String, Object> auth = row("uid", user.get("uid"), "real_name", req.p("real_name"), "status", "0",
                    "create_time", now());
            for (String k : new String[]{"pic_front", "pic_back", "pic_hold"}) {
                if (req.files.get(k) == null) {
                    return fail("请上传身份证照片");
                }
                auth.put(k, Backend.store(req.files.get(k), k + ".png"));
            }
            if (req.p("real_name").isEmpty()) {
                return fail("输入姓名");
            }
            b.table("authentications").add(auth);
            return ok("已提交，请等待审核");
        });
        b.route(Contants.FEEDBACK, req -> {
            if (req.p("content").isEmpty() || req.p("mobile").isEmpty()) {
                return fail("请填写建议和手机号");
            }
            b.insert("feedback", "uid", req.uid() == null ? "" : req.uid(), "content", req.p("content"),
                    "mobile", req.p("mobile"), "create_time", now());
            return ok("感谢您的反馈");
        });
        b.route(Contants.GET_ACCOUT_BALANCE, req -> row("status", "y", "msg", "", "balance", needUser(req).get("balance")));
        b.route(Contants.GET_MY_ACCOUNT, req -> {
            Object uid = needUser(req).get("uid");
            List<Map<String, Object>> rows = b.filter("ledger", r -> uid.equals(r.get("uid")));
            Collections.reverse(rows);
            return ok("", Backend.page(rows, req.p("page"), 10));
        });
        b.route(Contants.WITH_DRAW, req -> {
            Map<String, Object> user = needUser(req);
            BigDecimal amount;
            try {
                amount = new BigDecimal(req.p("amount")).setScale(2, BigDecimal.ROUND_HALF_UP);
            } catch (NumberFormatException e) {
                return fail("请输入正确的金额");
            }
            BigDecimal balance = new BigDecimal((String) user.get("balance"));
            if (amount.signum() <= 0) {
                return fail("请输入正确的金额");
            }
            if (amount.compareTo(balance) > 0) {
                return fail("提现金额不能大于账户余额");
            }
            if (req.p("account").isEmpty() || ("alipay".equals(req.p("type")) && req.p("username").isEmpty())) {
                return fail("请填写提现账户");
            }
            user.put("balance", balance.subtract(amount).toPlainString());
            String fen = amount.movePointRight(2).toBigInteger().toString();
            b.insert("withdraws", "uid", user.get("uid"), "amount", fen, "account", req.p("account"),
                    "username", req.p("username"), "type", req.p("type"), "status", "0", "created_time", now());
            b.insert("ledger", "uid", user.get("uid"), "order_type", "4", "amount", fen, "created_time", now(),
                    "court_name", "", "match_system", "");
            return ok("提现申请已提交");
        });
        b.route(Contants.CHARGE, req -> {
            Map<String, Object> user = needUser(req);
            if (!req.p("amount").matches("[1-9][0-9]*") || !req.p("channel").matches("wx|alipay")) {
                return fail("参数错误");
            }
            String orderNo = System.currentTimeMillis() + b.nextId();
            // The credential holds only an empty object under the channel name, whereas a real
            // Ping++ charge carries the channel's payment parameters there for the client SDK, so
            // a client cannot complete a payment from this answer.
            Map<String, Object> charge = row("id", "ch_" + orderNo, "object", "charge", "created", now(),
                    "livemode", "false", "paid", "false", "channel", req.p("channel"), "order_no", orderNo,
                    "amount", req.p("amount"), "currency", "cny", "subject", subject(req.p("order_type")),
                    "body", subject(req.p("order_type")), "credential", row("object", "credential", req.p("channel"), row()));
            Map<String, Object> order = row();
            order.putAll(req.params);
            order.putAll(row("order_no", orderNo, "uid", user.get("uid"), "status", "pending", "created_time", now()));
            b.table("charges").add(order);
            return Backend.json(charge);
        });
    }

    private static String subject(String orderType) {
        return "1".equals(orderType) ? "发起费用" : "2".equals(orderType) ? "报名费用" : "充值费用";
    }

    static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}

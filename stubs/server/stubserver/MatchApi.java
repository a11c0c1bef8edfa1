/*
 * Matches are mutable maps in the matches table, and routes change them in place: balance,
 * signup_num, accept_num, is_close, scores and status. advance only moves status forward along
 * LADDER and stamps the given time field when it does. match throws Backend.Refused for an unknown
 * match_id, and every route that looks up a match goes through it. All times are Unix seconds kept
 * as strings, from now, and are compared as longs.
 */
package stubserver;

import com.ralrelio.football.utils.Contants;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static stubserver.Backend.fail;
import static stubserver.Backend.needUser;
import static stubserver.Backend.ok;
import static stubserver.Backend.row;

/**
 * Stand-in for the backend's match and court endpoints: the match list with its filters, schedules, launching,
 * sign-ups paid by balance (with the ledger), team call-ups, in-team attendance and leave, arrivals, results and
 * the status ladder 发起约战 → 达成约球 → 确认到达 → 结果确认 → 比赛结束, closing a link, notifications (recorded,
 * nothing is sent), and the courts users create.
 */
public class MatchApi {
    static final String PAID = "已支付";
    private static final List<String> LADDER = Arrays.asList("发起约战", "达成约球", "确认到达", "结果确认", "比赛结束");
    private static final String[] SYSTEMS = {"", "约球队", "约散客", "队内赛"};
    private static final String COLORS = "红橙黄绿蓝紫白黑灰";

    static void register(final Backend b) {
        b.route(Contants.MATCH_LIST, req -> {
            String team = req.p("team_id");
            List<Map<String, Object>> out = new ArrayList<>();
            if (!team.isEmpty()) {
                for (Map<String, Object> m : b.table("matches")) {
                    if (team.equals(m.get("launch_team_id")) || team.equals(m.get("accept_team_id"))) {
                        out.add(listRow(b, m, s(m.get("match_system"))));
                    } else if (has(b, "team_calls", m, team, null)) {
                        out.add(listRow(b, m, "队内召集"));
                    }
                }
                return ok("", upcomingFirst(out));
            }
            String day = req.p("match_time");
            for (Map<String, Object> m : b.table("matches")) {
                String matchDay = new SimpleDateFormat("yyyyMMdd").format(new Date(Long.parseLong(s(m.get("match_time"))) * 1000));
                int cmp = day.isEmpty() ? 0 : matchDay.compareTo(day);
                if (!"队内赛".equals(m.get("match_system"))
                        && anyOf(req.p("system"), "免费".equals(req.p("system")) ? ("1".equals(m.get("pay_type")) ? "" : "免费") : m.get("match_system"))
                        && anyOf(req.p("number"), m.get("match_number") + "人制") && anyOf(req.p("zone"), m.get("match_zone"))
                        && ("eq".equals(req.p("match_time_type")) ? cmp == 0 : "lt".equals(req.p("match_time_type")) ? cmp < 0
                        : !"gt".equals(req.p("match_time_type")) || cmp > 0)) {
                    out.add(0, listRow(b, m, s(m.get("match_system"))));
                }
            }
            out = Backend.page(out, req.p("page"), 10);
            return out.isEmpty() ? fail("没有更多约球了") : ok("", out);
        });
        b.route(Contants.GET_MY_SCHEDULE, req -> {
            Object uid = needUser(req).get("uid");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> m : b.table("matches")) {
                boolean mine = has(b, "enrolls", m, null, uid) || has(b, "signups", m, null, uid);
                boolean call = false;
                for (Map<String, Object> t : b.filter("members", r -> uid.equals(r.get("uid")) && "1".equals(r.get("status")))) {
                    mine |= t.get("team_id").equals(m.get("launch_team_id")) || t.get("team_id").equals(m.get("accept_team_id"));
                    call |= has(b, "team_calls", m, t.get("team_id"), null);
                }
                if (mine || call) {
                    out.add(listRow(b, m, mine ? s(m.get("match_system")) : "队内召集"));
                }
            }
            return out.isEmpty() ? fail("暂无日程") : ok("", upcomingFirst(out));
        });
        b.route(Contants.GET_MATCH_INFO, req -> {
            Map<String, Object> m = match(b, req);
            Map<String, Object> launch = team(b, m.get("launch_team_id")), accept = team(b, m.get("accept_team_id"));
            Map<String, Object> court = or(b.find("courts", "court_id", m.get("court_id")));
            Map<String, Object> contact = or(b.find("users", "uid", m.get("contact_uid")));
            Map<String, Object> info = row();
            info.putAll(m);
            info.putAll(row("launch_team_name", s(launch.get("name")), "launch_team_logo", s(launch.get("logo")),
                    "visiting_team_name", s(accept.get("name")), "visiting_team_logo", s(accept.get("logo")),
                    "logo", s(launch.get("logo")), "nickname", s(contact.get("nickname")), "mobile", s(contact.get("phone")),
                    "court_info", row("name", s(court.get("court_name")), "address", s(court.get("court_address")),
                            "longitude", s(court.get("longitude")), "latitude", s(court.get("latitude"))),
                    "match_manage", row("create_time", time(m.get("create_time")), "accept_time", time(m.get("accept_time")),
                            "confirm_time", time(m.get("confirm_time")))));
            return ok("", Collections.singletonList(info));
        });
        b.route(Contants.LAUNCH, req -> launch(b, req, SYSTEMS["2".equals(req.p("match_system")) ? 2 : 1]));
        b.route(Contants.LAUNCH_MATCH, req -> launch(b, req, "队内赛"));
        b.route(Contants.SANKE_SIGNUP, req -> {
            needUser(req);
            return has(b, "enrolls", match(b, req), null, req.uid()) ? ok("您已报名") : fail("未报名");
        });
        b.route(Contants.GET_SANKE_SIGNUP, req -> {
            Map<String, Object> m = match(b, req);
            return ok("", people(b, b.filter("enrolls", r -> m.get("match_id").equals(r.get("match_id")) && "".equals(r.get("team_id")))));
        });
        b.route(Contants.BALANCE_PAY, req -> {
            Map<String, Object> user = needUser(req);
            Map<String, Object> m = match(b, req);
            String team = req.p("team_id");
            boolean teamMatch = "约球队".equals(m.get("match_system"));
            BigDecimal price = new BigDecimal(req.p("price").isEmpty() ? "0" : req.p("price"));
            BigDecimal balance = new BigDecimal(s(user.get("balance")));
            if (!"2".equals(req.p("order_type"))) {
                return fail("参数错误");
            } else if ("1".equals(m.get("is_close"))) {
                return fail("该链接处于关闭状态，无法报名！");
            } else if (has(b, "enrolls", m, null, user.get("uid"))) {
                return fail("您已报名，请不要重复报名！");
            } else if (teamMatch ? PAID.equals(m.get("pay_status")) : s(m.get("sanke_num")).equals(s(m.get("signup_num")))) {
                return fail("该链接已报满，请选择其他链接！");
            } else if (teamMatch && !role(b, team, user.get("uid")).equals("队长")) {
                return fail("只有球队队长才能报名！");
            } else if (teamMatch && (team.equals(m.get("launch_team_id")) || !s(m.get("accept_team_id")).isEmpty() && !team.equals(m.get("accept_team_id")))) {
                return fail("不能报名该约球！");
            } else if (price.signum() <= 0 || price.compareTo(balance) > 0) {
                return fail("账户余额不足，请充值！");
            }
            user.put("balance", balance.subtract(price).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
            Map<String, Object> court = or(b.find("courts", "court_id", m.get("court_id")));
            b.insert("ledger", "uid", user.get("uid"), "order_type", "2", "amount", price.movePointRight(2).toBigInteger().toString(),
                    "created_time", now(), "court_name", s(court.get("court_name")), "match_system", m.get("match_system"));
            b.insert("enrolls", "match_id", m.get("match_id"), "uid", user.get("uid"), "team_id", teamMatch ? team : "",
                    "price", price.toPlainString(), "create_time", now());
            if (teamMatch) {
                m.put("accept_team_id", team);
                m.put("pay_status", PAID);
            } else {
                m.put("signup_num", String.valueOf(Integer.parseInt(s(m.get("signup_num"))) + 1));
            }
            advance(m, "达成约球", "accept_time");
            return ok("报名成功");
        });
        b.route(Contants.ACCOUNT_SMS_NOTIFICATION, req -> {
            needUser(req);
            for (Map<String, Object> c : b.filter("members", r -> req.p("team_id").equals(r.get("team_id")) && "队长".equals(r.get("role")))) {
                b.insert("sms", "phone", s(or(b.find("users", "uid", c.get("uid"))).get("phone")), "create_time", now(),
                        "match_id", req.p("match_id"), "content", "1".equals(req.p("order_type")) ? "你的球队已发起约球"
                                : "你的球队发起的约球有" + ("2".equals(req.p("type")) ? "球队" : "散客") + "报名");
            }
            return ok("通知已发送");
        });
        b.route(Contants.MATCH_TEAM_CALL, req -> {
            Map<String, Object> m = match(b, req);
            String team = req.p("team_id");
            if (role(b, team, needUser(req).get("uid")).isEmpty()) {
                return fail("你不是该球队成员");
            } else if (has(b, "team_calls", m, team, null)) {
                return fail("该球队已召集过此次约球");
            }
            b.insert("team_calls", "match_id", m.get("match_id"), "team_id", team, "uid", req.uid(), "create_time", now());
            return ok("召集成功，已生成到球队日程");
        });
        b.route(Contants.SIGN_UP, req -> {
            Map<String, Object> m = match(b, req);
            String team = req.p("team_id");
            Object uid = needUser(req).get("uid");
            if (role(b, team, uid).isEmpty() || !involved(b, m, team)) {
                return fail("你不是参赛球队的成员");
            } else if (has(b, "signups", m, team, uid)) {
                return fail("您已报名");
            }
            b.table("leaves").removeIf(r -> m.get("match_id").equals(r.get("match_id")) && uid.equals(r.get("uid")));
            b.insert("signups", "match_id", m.get("match_id"), "team_id", team, "uid", uid, "create_time", now());
            if ("队内赛".equals(m.get("match_system"))) {
                advance(m, "达成约球", "accept_time");
            }
            return ok("报名成功");
        });
        b.route(Contants.ASK_FOR_LEAVE, req -> {
            Map<String, Object> m = match(b, req);
            Object uid = needUser(req).get("uid");
            for (Map<String, Object> t : b.filter("members", r -> uid.equals(r.get("uid")) && "1".equals(r.get("status")))) {
                if (involved(b, m, t.get("team_id"))) {
                    if (has(b, "leaves", m, t.get("team_id"), uid)) {
                        return fail("您已请假");
                    }
                    b.table("signups").removeIf(r -> m.get("match_id").equals(r.get("match_id")) && uid.equals(r.get("uid")));
                    b.insert("leaves", "match_id", m.get("match_id"), "team_id", t.get("team_id"), "uid", uid, "create_time", now());
                    return ok("请假成功");
                }
            }
            return fail("你不是参赛球队的成员");
        });
        b.route(Contants.GET_SIGNUP, req -> ok("", people(b, rows(b, "signups", match(b, req), req.p("team_id")))));
        b.route(Contants.GET_ASKFOR_LEAVE, req -> ok("", people(b, rows(b, "leaves", match(b, req), req.p("team_id")))));
        b.route(Contants.MATCH_RESULTS, req -> ok("", people(b, rows(b, "goals", match(b, req), req.p("team_id")))));
        b.route(Contants.GET_MATCH_ARRIVE, req -> {
            needUser(req);
            return has(b, "arrivals", match(b, req), null, req.uid()) ? ok("您已确认到达") : fail("未确认到达");
        });
        b.route(Contants.CONFIRM_ARRIVE, req -> {
            Map<String, Object> m = match(b, req);
            Object uid = needUser(req).get("uid");
            String team = req.p("team_id");
            boolean teamLevel = "约球队".equals(m.get("match_system"));
            if (LADDER.indexOf(m.get("status")) < 1) {
                return fail("尚未达成约球");
            } else if (teamLevel ? !team.equals(m.get("accept_team_id")) || role(b, team, uid).isEmpty() : !involved(b, m, team) && !has(b, "enrolls", m, null, uid)) {
                return fail("您不能确认到达");
            } else if (teamLevel ? has(b, "arrivals", m, team, null) : has(b, "arrivals", m, null, uid)) {
                return fail("您已确认到达，请不要重复确认");
            }
            b.insert("arrivals", "match_id", m.get("match_id"), "team_id", team, "uid", uid, "create_time", now());
            m.put("accept_num", String.valueOf(Integer.parseInt(s(m.get("accept_num"))) + 1));
            advance(m, "确认到达", "confirm_time");
            return ok("确认到达成功");
        });
        b.route(Contants.MODIFY_CLOSE, req -> {
            Map<String, Object> m = match(b, req);
            Object uid = needUser(req).get("uid");
            if (!uid.equals(m.get("uid")) && !"队长".equals(role(b, m.get("launch_team_id"), uid))) {
                return fail("只有发起人或发起球队队长才能关闭链接");
            } else if (Long.parseLong(s(m.get("match_time"))) - Long.parseLong(now()) < 2 * 3600) {
                return fail("离比赛开始已不足两小时，不能关闭链接！");
            }
            m.put("is_close", "1");
            return ok("链接已关闭");
        });
        b.route(Contants.SAVE_MATCH_RESULTS, req -> {
            Map<String, Object> m = match(b, req);
            String team = req.p("team_id");
            boolean launcher = team.equals(m.get("launch_team_id"));
            if (!"队长".equals(role(b, team, needUser(req).get("uid"))) || !launcher && !team.equals(m.get("accept_team_id"))) {
                return fail("只有参赛球队队长才能输入结果");
            } else if (LADDER.indexOf(m.get("status")) < 2) {
                return fail("比赛尚未确认到达");
            }
            if (launcher) {
                m.put("home_score", req.p("home_score").isEmpty() ? "0" : req.p("home_score"));
                m.put("visiting_score", req.p("visiting_score").isEmpty() ? "0" : req.p("visiting_score"));
            }
            b.table("goals").removeIf(r -> m.get("match_id").equals(r.get("match_id")) && team.equals(r.get("team_id")));
            for (String entry : req.p("count_list").split("\\|")) {
                String[] g = entry.split("_");
                if (g.length == 2) {
                    b.insert("goals", "match_id", m.get("match_id"), "team_id", team, "uid", g[0], "goal", g[1]);
                }
            }
            advance(m, launcher && !s(m.get("accept_team_id")).isEmpty() ? "结果确认" : "比赛结束", null);
            return ok("比赛结果已保存");
        });
        b.route(Contants.SEARCH_COURT, req -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : b.filter("courts", r -> s(r.get("court_name")).contains(req.p("search"))
                    || s(r.get("court_address")).contains(req.p("search")))) {
                out.add(row("court_id", c.get("court_id"), "court_name", c.get("court_name"), "court_address", c.get("court_address"),
                        "latitude", c.get("latitude"), "longitude", c.get("longitude")));
            }
            return ok("", out);
        });
        b.route(Contants.CREATE_COURT, req -> {
            Object uid = needUser(req).get("uid");
            if (req.p("court_name").isEmpty() || !req.p("latitude").matches("-?[0-9.]+") || !req.p("longitude").matches("-?[0-9.]+")) {
                return fail("请选择场地");
            }
            for (Map<String, Object> c : b.filter("courts", r -> req.p("court_name").equals(r.get("court_name")))) {
                if (req.p("latitude").equals(c.get("latitude")) && req.p("longitude").equals(c.get("longitude"))) {
                    return ok("", row("court_id", c.get("court_id")));
                }
            }
            Map<String, Object> c = b.insert("courts", "court_id", b.nextId(), "court_name", req.p("court_name"),
                    "court_address", req.p("address"), "latitude", req.p("latitude"), "longitude", req.p("longitude"),
                    "court_area", "", "site_number", "", "phone", "", "indoor", "", "uid", uid);
            return ok("", row("court_id", c.get("court_id")));
        });
    }

    /** LAUNCH and LAUNCH_MATCH: a new match of the given format, launched by a member of launch_team_id. */
    private static Object launch(Backend b, Backend.Req req, String system) {
        Object uid = needUser(req).get("uid");
        String team = req.p("launch_team_id");
        if (role(b, team, uid).isEmpty()) {
            return fail("你还没有球队，不能发起约球，请先创建球队！");
        } else if (b.find("courts", "court_id", req.p("court_id")) == null || !req.p("match_time").matches("[0-9]+")
                || !req.p("match_duration").matches("[0-9]+") || !req.p("match_number").matches("[0-9]+")) {
            return fail("请填写完整的约球信息");
        }
        long start = Long.parseLong(req.p("match_time")), end = start + 3600 * Long.parseLong(req.p("match_duration"));
        for (Map<String, Object> m : b.filter("matches", r -> team.equals(r.get("launch_team_id")) && !"1".equals(r.get("is_close")))) {
            long s = Long.parseLong(s(m.get("match_time")));
            if (s < end && start < s + 3600 * Long.parseLong(s(m.get("match_duration")))) {
                return row("status", "n", "msg", "你的球队在该时间段已有约球，请查看球队日程", "order", "1");
            }
        }
        String id = b.nextId();
        b.insert("matches", "match_id", id, "launch_team_id", team, "accept_team_id", req.p("accept_team_id"),
                "court_id", req.p("court_id"), "match_zone", req.p("match_zone"), "match_time", req.p("match_time"),
                "match_duration", req.p("match_duration"), "match_system", system, "match_number", req.p("match_number"),
                "match_price", req.p("match_price").isEmpty() ? "0" : req.p("match_price"), "pay_type", req.p("pay_type"),
                "pay_status", "", "sanke_num", req.p("sanke_num"), "signup_num", "0",
                "accept_num", "0", "launch_team_color", req.p("launch_team_color"), "message", req.p("message"),
                "contact_uid", req.p("contact_uid").isEmpty() ? "0" : req.p("contact_uid"), "is_close", "0", "status", "发起约战",
                "order_no", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id, "home_score", "0",
                "visiting_score", "0", "create_time", now(), "accept_time", "", "confirm_time", "", "uid", uid);
        return ok("发起成功");
    }

    /** A row of the match list and of the schedules (both key sets). */
    private static Map<String, Object> listRow(Backend b, Map<String, Object> m, String system) {
        Map<String, Object> launch = team(b, m.get("launch_team_id")), accept = team(b, m.get("accept_team_id"));
        Map<String, Object> court = or(b.find("courts", "court_id", m.get("court_id")));
        String color = s(m.get("launch_team_color"));
        Map<String, Object> r = row("match_id", m.get("match_id"), "launch_team_id", m.get("launch_team_id"),
                "home_team_name", s(launch.get("name")), "home_team_logo", s(launch.get("logo")),
                "visiting_team_name", s(accept.get("name")), "visiting_team_logo", s(accept.get("logo")),
                "launch_team_color", color.matches("[1-9]") ? COLORS.substring(color.charAt(0) - '1', color.charAt(0) - '0') : color,
                "match_number", m.get("match_number") + "人制", "pay_type", "1".equals(m.get("pay_type")) ? "线上支付" : "免费",
                "match_system", system, "status", LADDER.indexOf(m.get("status")) < 3 ? "约战中" : m.get("status"),
                "court_name", s(court.get("court_name")), "court_address", s(court.get("court_address")),
                "longitude", s(court.get("longitude")), "latitude", s(court.get("latitude")));
        for (String k : new String[]{"match_time", "match_duration", "match_price", "pay_status", "signup_num", "sanke_num",
                "is_close", "home_score", "visiting_score", "court_id", "match_zone", "message"}) {
            r.put(k, m.get(k));
        }
        r.putAll(row("courts_name", r.get("court_name"), "launch_team_name", r.get("home_team_name"), "launch_team_logo",
                r.get("home_team_logo"), "accept_team_name", r.get("visiting_team_name"), "accept_team_logo", r.get("visiting_team_logo")));
        return r;
    }

    /** Coming matches first (soonest first), then past ones (latest first). */
    private static List<Map<String, Object>> upcomingFirst(List<Map<String, Object>> rows) {
        long now = Long.parseLong(now());
        rows.sort(Comparator.comparingLong(r -> {
            long t = Long.parseLong(s(r.get("match_time")));
            return t >= now ? t - now : Long.MAX_VALUE / 2 + now - t;
        }));
        return rows;
    }

    /** {uid, nickname, avatar} (plus goal for goals rows) of each row's user. */
    private static List<Map<String, Object>> people(Backend b, List<Map<String, Object>> rows) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : rows) {
            Map<String, Object> u = or(b.find("users", "uid", r.get("uid")));
            Map<String, Object> p = row("uid", r.get("uid"), "nickname", s(u.get("nickname")), "avatar", s(u.get("avatar")));
            if (r.containsKey("goal")) {
                p.put("goal", r.get("goal"));
            }
            out.add(p);
        }
        return out;
    }

    private static List<Map<String, Object>> rows(Backend b, String table, Map<String, Object> m, String team) {
        return b.filter(table, r -> m.get("match_id").equals(r.get("match_id")) && team.equals(r.get("team_id")));
    }

    /** whether the table has a row of this match for the team and/or user (null = any) */
    private static boolean has(Backend b, String table, Map<String, Object> m, Object team, Object uid) {
        return !b.filter(table, r -> m.get("match_id").equals(r.get("match_id")) && (team == null || team.equals(r.get("team_id")))
                && (uid == null || uid.equals(r.get("uid")))).isEmpty();
    }

    /** whether the team launched, accepted or called up the match */
    private static boolean involved(Backend b, Map<String, Object> m, Object team) {
        return team.equals(m.get("launch_team_id")) || team.equals(m.get("accept_team_id")) || has(b, "team_calls", m, team, null);
    }

    /** the user's role in the team ("" when not an approved member) */
    private static String role(Backend b, Object team, Object uid) {
        for (Map<String, Object> r : b.filter("members", r -> String.valueOf(team).equals(r.get("team_id")) && uid.equals(r.get("uid")))) {
            if ("1".equals(r.get("status"))) {
                return s(r.get("role"));
            }
        }
        return "";
    }

    /** Moves the match up the ladder (never back), stamping the time field when it moves. */
    private static void advance(Map<String, Object> m, String status, String timeField) {
        if (LADDER.indexOf(status) > LADDER.indexOf(m.get("status"))) {
            m.put("status", status);
            if (timeField != null) {
                m.put(timeField, now());
            }
        }
    }

    private static Map<String, Object> match(Backend b, Backend.Req req) {
        Map<String, Object> m = b.find("matches", "match_id", req.p("match_id"));
        if (m == null) {
            throw new Backend.Refused("该约球不存在");
        }
        return m;
    }

    private static Map<String, Object> team(Backend b, Object id) {
        return or(b.find("teams", "team_id", id));
    }

    private static Map<String, Object> or(Map<String, Object> r) {
        return r == null ? row() : r;
    }

    /** whether value is one of the "|"-separated choices (an empty filter takes all) */
    private static boolean anyOf(String choices, Object value) {
        return choices.isEmpty() || Arrays.asList(choices.split("\\|")).contains(s(value));
    }

    private static String time(Object seconds) {
        return s(seconds).isEmpty() ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(s(seconds)) * 1000));
    }

    private static String s(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}

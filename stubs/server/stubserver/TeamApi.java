/*
 * Registers team handlers on the shared Backend that keep team, member and follow rows in its
 * tables. A member row links a team_id and uid with a role, the captain being 队长, and a status of
 * "0" for a pending application or "1" for a joined member. captainTeam guards the captain-only
 * routes by throwing Backend.Refused.
 */
package stubserver;

import com.ralrelio.football.utils.Contants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Backend.fail;
import static stubserver.Backend.needUser;
import static stubserver.Backend.ok;
import static stubserver.Backend.row;

/**
 * Stand-in for the backend's team endpoints: create, edit and disband a team (the logo kept in the file store),
 * its info, its members and applications, approving, kicking and leaving, member edits, the user's teams,
 * following a team and applying to join one. Notifications are recorded in the "sms" table; nothing sends them.
 */
public class TeamApi {
    static final String CAPTAIN = "队长";
    private static final String[] FIELDS = {"name", "area", "found_time", "type", "is_recruit", "notice",
            "resident_time", "location", "location_address", "latitude", "longitude", "match_number"};

    static void register(final Backend b) {
        b.route(Contants.CREATE_TEAM, req -> {
            Map<String, Object> user = needUser(req);
            if (req.p("name").isEmpty()) {
                return fail("球队名称不能为空！");
            }
            Map<String, Object> team = b.insert("teams", "team_id", b.nextId(), "name", "", "logo", "", "found_time", "",
                    "type", "", "area", "", "notice", "", "location", "", "location_address", "", "latitude", "",
                    "longitude", "", "match_number", "0", "resident_time", "", "is_recruit", "1", "create_time", now());
            edit(req, team);
            join(b, team.get("team_id"), user, CAPTAIN, "1");
            return ok("创建成功");
        });
        b.route(Contants.MODIFY_TEAM, req -> {
            edit(req, captainTeam(b, req));
            return ok("修改成功");
        });
        b.route(Contants.GET_TEAM_INFO, req -> {
            Map<String, Object> team = team(b, req.p("team_id"));
            Map<String, Object> me = member(b, team.get("team_id"), req.uid());
            Map<String, Object> info = new LinkedHashMap<>(team);
            info.put("total", String.valueOf(members(b, team.get("team_id"), "1").size()));
            info.put("role", me == null ? "" : me.get("role"));
            info.put("status", me == null ? "" : me.get("status"));
            info.put("is_follow", follow(b, req.uid(), team.get("team_id")) == null ? "0" : "1");
            return ok("", Collections.singletonList(info));
        });
        b.route(Contants.DISBAND, req -> {
            Object id = captainTeam(b, req).get("team_id");
            b.table("teams").removeIf(t -> id.equals(t.get("team_id")));
            b.table("members").removeIf(m -> id.equals(m.get("team_id")));
            b.table("follows").removeIf(f -> "team".equals(f.get("type")) && id.equals(f.get("target")));
            return ok("球队已解散");
        });
        b.route(Contants.GET_TEAM_USERS, req -> {
            Object id = team(b, req.p("team_id")).get("team_id");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> m : members(b, id, null)) {
                Map<String, Object> u = b.find("users", "uid", m.get("uid"));
                rows.add(row("uid", m.get("uid"), "nickname", u.get("nickname"), "username", u.get("phone"),
                        "avatar", u.get("avatar"), "role", m.get("role"), "status", m.get("status"),
                        "position", m.get("position"), "number", m.get("number")));
            }
            return ok("", rows);
        });
        b.route(Contants.KICK, req -> {
            Map<String, Object> user = needUser(req);
            Map<String, Object> team = team(b, req.p("team_id"));
            Map<String, Object> m = member(b, team.get("team_id"), req.p("uid"));
            if (m == null) {
                return fail("该队员不在球队中");
            }
            if (CAPTAIN.equals(m.get("role"))) {
                return fail("队长不能退出球队");
            }
            if (!req.p("uid").equals(user.get("uid")) && !isCaptain(b, team, user)) {
                return fail("只有队长可以踢出队员");
            }
            b.table("members").remove(m);
            return ok("");
        });
        b.route(Contants.UPDATE_TEAM_USER_STATUS, req -> {
            Map<String, Object> m = member(b, captainTeam(b, req).get("team_id"), req.p("team_uid"));
            if (m == null || !"0".equals(m.get("status"))) {
                return fail("没有该入队申请");
            }
            if ("1".equals(req.p("status"))) {
                m.put("status", "1");
                return ok("已同意入队");
            }
            b.table("members").remove(m);
            return ok("已拒绝入队");
        });
        b.route(Contants.SMS_NOTIFICATION, req -> {
            Map<String, Object> team = captainTeam(b, req);
            Map<String, Object> u = b.find("users", "uid", req.p("team_uid"));
            if (u == null) {
                return fail("用户不存在");
            }
            Map<String, Object> m = member(b, team.get("team_id"), req.p("team_uid"));
            b.insert("sms", "phone", u.get("phone"), "create_time", now(), "content", "你申请加入球队" + team.get("name")
                    + (m != null && "1".equals(m.get("status")) ? "已通过" : "未通过"));
            return ok("已短信通知");
        });
        b.route(Contants.MODIFY_TEAM_USER, req -> {
            Map<String, Object> m = member(b, captainTeam(b, req).get("team_id"), req.p("uid"));
            if (m == null || !"1".equals(m.get("status"))) {
                return fail("该队员不在球队中");
            }
            m.put("position", req.p("position"));
            m.put("number", req.p("number"));
            if (!CAPTAIN.equals(m.get("role"))) {
                m.put("role", "2".equals(req.p("role")) ? "副队长" : "队员");
            }
            return ok("修改成功");
        });
        b.route(Contants.GET_MY_TEAM, req -> {
            Object uid = needUser(req).get("uid");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> m : b.filter("members", m -> uid.equals(m.get("uid")) && "1".equals(m.get("status")))) {
                Map<String, Object> t = b.find("teams", "team_id", m.get("team_id"));
                Map<String, Object> r = row("team_id", t.get("team_id"), "name", t.get("name"), "logo", t.get("logo"),
                        "team_name", t.get("name"), "area", t.get("area"), "is_recruit", t.get("is_recruit"),
                        "num", String.valueOf(members(b, t.get("team_id"), "1").size()), "role", m.get("role"));
                rows.add(CAPTAIN.equals(m.get("role")) ? 0 : rows.size(), r);
            }
            return rows.isEmpty() ? fail("你还没有球队，请先创建球队") : ok("", rows);
        });
        b.route(Contants.FOLLOW_TEAM, req -> {
            Object uid = needUser(req).get("uid");
            Object id = team(b, req.p("team_id")).get("team_id");
            Map<String, Object> f = follow(b, uid, id);
            if (f != null) {
                b.table("follows").remove(f);
                return row("status", "y", "msg", "已取消关注", "is_follow", "0");
            }
            b.insert("follows", "uid", uid, "type", "team", "target", id);
            return row("status", "y", "msg", "关注成功", "is_follow", "1");
        });
        b.route(Contants.APPLY_TEAM, req -> {
            Map<String, Object> user = needUser(req);
            Map<String, Object> team = team(b, req.p("team_id"));
            Map<String, Object> m = member(b, team.get("team_id"), user.get("uid"));
            if (m != null) {
                return fail("0".equals(m.get("status")) ? "已申请，请等待队长审核" : "你已是该球队队员");
            }
            if ("0".equals(team.get("is_recruit"))) {
                return fail("该球队暂不招募队员");
            }
            join(b, team.get("team_id"), user, "队员", "0");
            return ok("申请已提交，请等待队长审核");
        });
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /** Copies the sent team fields, and the uploaded logo, into the row. */
    private static void edit(Backend.Req req, Map<String, Object> team) {
        for (String f : FIELDS) {
            if (req.params.containsKey(f)) {
                team.put(f, req.p(f));
            }
        }
        byte[] logo = req.files.get("file");
        if (logo != null && logo.length > 0) {
            team.put("logo", Backend.store(logo, "team" + team.get("team_id") + ".png"));
        }
    }

    private static void join(Backend b, Object teamId, Map<String, Object> user, String role, String status) {
        b.insert("members", "team_id", teamId, "uid", user.get("uid"), "role", role, "status", status,
                "position", user.get("position"), "number", "");
    }

    private static Map<String, Object> team(Backend b, String id) {
        Map<String, Object> team = b.find("teams", "team_id", id);
        if (team == null) {
            throw new Backend.Refused("球队不存在");
        }
        return team;
    }

    /** The team of req's team_id when the logged-in user is its captain. */
    private static Map<String, Object> captainTeam(Backend b, Backend.Req req) {
        Map<String, Object> user = needUser(req);
        Map<String, Object> team = team(b, req.p("team_id"));
        if (!isCaptain(b, team, user)) {
            throw new Backend.Refused("只有队长可以操作");
        }
        return team;
    }

    private static boolean isCaptain(Backend b, Map<String, Object> team, Map<String, Object> user) {
        Map<String, Object> m = member(b, team.get("team_id"), user.get("uid"));
        return m != null && CAPTAIN.equals(m.get("role"));
    }

    private static Map<String, Object> member(Backend b, Object teamId, Object uid) {
        List<Map<String, Object>> rows = b.filter("members", m -> teamId.equals(m.get("team_id")) && String.valueOf(uid).equals(m.get("uid")));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The team's members with the given status (all when null): the captain first, then in joining order. */
    private static List<Map<String, Object>> members(Backend b, Object teamId, String status) {
        List<Map<String, Object>> rows = b.filter("members", m -> teamId.equals(m.get("team_id")) && (status == null || status.equals(m.get("status"))));
        rows.sort((x, y) -> Boolean.compare(!CAPTAIN.equals(x.get("role")), !CAPTAIN.equals(y.get("role"))));
        return rows;
    }

    private static Map<String, Object> follow(Backend b, Object uid, Object teamId) {
        List<Map<String, Object>> rows = b.filter("follows", f -> "team".equals(f.get("type")) && String.valueOf(uid).equals(f.get("uid")) && teamId.equals(f.get("target")));
        return rows.isEmpty() ? null : rows.get(0);
    }
}

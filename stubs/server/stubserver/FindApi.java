/*
 * Each route registered here reads the shared tables through filter and find and builds reply rows
 * with row. Rows are added at index 0, so a table's latest rows come first. page then cuts the
 * list into pages of 10 and turns an empty page into a failure. The urls map is created once per
 * register call and shared by the banner and article routes, so each data/find file goes to the
 * file store only once. A second FOLLOW on the same user removes the edge again, which is why that
 * route answers with is_follow.
 */
package stubserver;

import com.ralrelio.football.utils.Contants;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Backend.fail;
import static stubserver.Backend.needUser;
import static stubserver.Backend.ok;
import static stubserver.Backend.row;

/**
 * Stand-in for the backend's find and social endpoints: banners and articles read from
 * stubs/server/data/banners.txt and articles.txt (their images and pages, in data/find/, served by the file
 * store), search and the paged lists of ball friends, teams and courts from the shared tables, the user's own
 * courts, and follow edges user->user (FOLLOW) with the lists of my follows and my fans. Lists are newest first.
 */
public class FindApi {
    private static final int PAGE = 10;

    static void register(final Backend b) {
        final Map<String, String> urls = new HashMap<>();
        b.route(Contants.GETBANNERS, req -> {
            List<Object> list = new ArrayList<>();
            for (String[] f : lines(b, "banners.txt")) {
                list.add(row("title", f[0], "image", url(b, urls, f[1]), "url", url(b, urls, f[2])));
            }
            return ok("", list);
        });
        b.route(Contants.GET_ARTICLE_LIST, req -> {
            List<Object> list = new ArrayList<>();
            for (String[] f : lines(b, "articles.txt")) {
                list.add(row("title", f[0], "content", f[1], "created_time", f[2], "banner", url(b, urls, f[3]), "url", url(b, urls, f[4])));
            }
            return page(list, req.p("page"));
        });
        b.route(Contants.SEARCH, req -> {
            String me = (String) needUser(req).get("uid");
            String q = req.p("search").trim();
            List<Object> friends = new ArrayList<>(), teams = new ArrayList<>(), courts = new ArrayList<>();
            if (!q.isEmpty()) {
                friends = first(friends(b, me, q));
                teams = first(teams(b, me, q));
                courts = first(courts(b, r -> true, q));
            }
            return ok("", row("friends", row("list", friends), "teams", row("list", teams), "courts", row("list", courts)));
        });
        b.route(Contants.GET_BALL_FRIENDS, req -> page(friends(b, (String) needUser(req).get("uid"), req.p("search")), req.p("page")));
        b.route(Contants.GET_BALL_TEAMS, req -> page(teams(b, (String) needUser(req).get("uid"), req.p("search")), req.p("page")));
        b.route(Contants.GET_BALL_COURTS, req -> {
            String me = (String) needUser(req).get("uid");
            return page(courts(b, r -> !me.equals(r.get("uid")), req.p("search")), req.p("page"));
        });
        // 用户自己创建的球场（CREATE_COURT），没有时也答 "y"
        b.route(Contants.GET_USER_SITE_LIST, req -> {
            String me = (String) needUser(req).get("uid");
            return ok("", courts(b, r -> me.equals(r.get("uid")), ""));
        });
        b.route(Contants.FOLLOW, req -> {
            String me = (String) needUser(req).get("uid");
            String uid = req.p("uid");
            if (b.find("users", "uid", uid) == null || uid.equals(me)) {
                return fail("不能关注该用户");
            }
            Map<String, Object> edge = edge(b, me, "user", uid);
            if (edge != null) {
                b.table("follows").remove(edge);
                return row("status", "y", "msg", "已取消关注", "is_follow", "0");
            }
            b.insert("follows", "uid", me, "type", "user", "target", uid);
            return row("status", "y", "msg", "关注成功", "is_follow", "1");
        });
        b.route(Contants.MYFOLLOWS, req -> {
            String me = (String) needUser(req).get("uid");
            boolean team = "team".equals(req.p("type"));
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> e : b.filter("follows", r -> me.equals(r.get("uid")) && (team ? "team" : "user").equals(r.get("type")))) {
                Map<String, Object> t = b.find(team ? "teams" : "users", team ? "team_id" : "uid", e.get("target"));
                if (t != null) {
                    list.add(0, team ? team(b, me, t) : friend(b, me, t));
                }
            }
            return page(list, req.p("page"));
        });
        b.route(Contants.MYFANS, req -> {
            String me = (String) needUser(req).get("uid");
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> e : b.filter("follows", r -> "user".equals(r.get("type")) && me.equals(r.get("target")))) {
                Map<String, Object> u = b.find("users", "uid", e.get("uid"));
                if (u != null) {
                    list.add(0, friend(b, me, u));
                }
            }
            return page(list, req.p("page"));
        });
    }

    /** One page of rows; past the end (or nothing at all) answers "n" with the reason. */
    private static Object page(List<Object> rows, String page) {
        List<Object> list = Backend.page(rows, page, PAGE);
        if (list.isEmpty()) {
            return fail(rows.isEmpty() ? "暂无数据" : "没有更多数据了");
        }
        return ok("", list);
    }

    /** A search shows the first few of each kind; "more" opens the whole list. */
    private static List<Object> first(List<Object> rows) {
        return new ArrayList<>(rows.subList(0, Math.min(3, rows.size())));
    }

    private static List<Object> friends(Backend b, String me, String q) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> u : b.filter("users", r -> !me.equals(r.get("uid")) && s(r.get("nickname")).contains(q))) {
            list.add(0, friend(b, me, u));
        }
        return list;
    }

    private static List<Object> teams(Backend b, String me, String q) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> t : b.filter("teams", r -> s(r.get("name")).contains(q))) {
            list.add(0, team(b, me, t));
        }
        return list;
    }

    private static List<Object> courts(Backend b, java.util.function.Predicate<Map<String, Object>> whose, String q) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> c : b.filter("courts", r -> whose.test(r)
                && (s(r.get("court_name")).contains(q) || s(r.get("court_address")).contains(q)))) {
            list.add(0, row("court_id", s(c.get("court_id")), "court_name", s(c.get("court_name")),
                    "address", s(c.get("court_address")), "court_area", s(c.get("court_area")),
                    "site_number", s(c.get("site_number")), "phone", s(c.get("phone")), "indoor", s(c.get("indoor")),
                    "longitude", s(c.get("longitude")), "latitude", s(c.get("latitude"))));
        }
        return list;
    }

    /** A user row as the friend lists read it, with the first team the user belongs to. */
    private static Map<String, Object> friend(Backend b, String me, Map<String, Object> u) {
        String uid = s(u.get("uid"));
        Map<String, Object> team = null;
        for (Map<String, Object> m : b.filter("members", r -> uid.equals(r.get("uid")) && "1".equals(r.get("status")))) {
            team = b.find("teams", "team_id", m.get("team_id"));
            if (team != null) {
                break;
            }
        }
        return row("uid", uid, "nickname", s(u.get("nickname")), "area", s(u.get("area")),
                "position", s(u.get("position")), "avatar", s(u.get("avatar")),
                "team_name", team == null ? "" : s(team.get("name")), "team_logo", team == null ? "" : s(team.get("logo")),
                "follow", edge(b, me, "user", uid) == null ? "0" : "1");
    }

    /** A team row as TeamAdapter reads it. */
    private static Map<String, Object> team(Backend b, String me, Map<String, Object> t) {
        String id = s(t.get("team_id"));
        int num = b.filter("members", r -> id.equals(r.get("team_id")) && "1".equals(r.get("status"))).size();
        return row("team_id", id, "team_name", s(t.get("name")), "area", s(t.get("area")), "num", String.valueOf(num),
                "is_recruit", s(t.get("is_recruit")), "logo", s(t.get("logo")), "team_logo", s(t.get("logo")),
                "follow", edge(b, me, "team", id) == null ? "0" : "1");
    }

    private static Map<String, Object> edge(Backend b, String me, String type, String target) {
        List<Map<String, Object>> edges = b.filter("follows", r -> me.equals(r.get("uid")) && type.equals(r.get("type")) && target.equals(r.get("target")));
        return edges.isEmpty() ? null : edges.get(0);
    }

    /** The "|"-separated lines of a data file, comments (#) skipped. */
    private static List<String[]> lines(Backend b, String file) throws Exception {
        List<String[]> out = new ArrayList<>();
        for (String line : Files.readAllLines(new File(b.data, file).toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                out.add(line.split("\\|"));
            }
        }
        return out;
    }

    /** The file store URL of a file in data/find/, stored there once. */
    private static String url(Backend b, Map<String, String> urls, String name) throws Exception {
        String url = urls.get(name);
        if (url == null) {
            url = Backend.store(Files.readAllBytes(new File(b.data, "find/" + name).toPath()), name);
            urls.put(name, url);
        }
        return url;
    }

    private static String s(Object v) {
        return v == null ? "" : String.valueOf(v);
    }
}

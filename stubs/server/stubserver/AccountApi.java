/*
 * Registers the account routes on a Backend; they share state through the request's Session.
 * GET_VERIFYCODE stores a random six-digit code per phone (the phone must be 1 followed by ten
 * digits), and VERIFYCODE marks as verified whichever phone's stored code matches. REGISTER and
 * FORGOT_PSW then require that verified phone, while QUICK_LOGIN compares the code directly. Both
 * logins put the user's uid on the session, creating a session if the request had none.
 * CHECK_VERSION answers a copy of the last "versions" row, which starts out as version.txt's
 * key=value lines.
 */
package stubserver;

import com.ralrelio.football.utils.Contants;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static stubserver.Backend.fail;
import static stubserver.Backend.needUser;
import static stubserver.Backend.ok;
import static stubserver.Backend.row;

/**
 * Stand-in for the backend's account endpoints: session, register, verification codes (logged to the
 * server's stdout, nothing sends SMS), login, quick login, forgotten and changed passwords, logout, and the
 * latest app version: version.txt's row in the "versions" table, or a newer row test code adds (its file is
 * served from stubs/server/data/ under SERVER/app/).
 */
public class AccountApi {
    private static final Random random = new Random();

    static void register(final Backend b) throws java.io.IOException {
        b.route(Contants.SESSION, req -> {
            if (req.session == null) {
                req.session = new Backend.Session();
                b.sessions.put(req.session.id, req.session);
            }
            return row("status", "y", "session_id", req.session.id);
        });
        b.route(Contants.REGISTERED, req -> b.find("users", "phone", req.rsa("phone")) == null
                ? ok("该手机号未被注册") : fail("该手机号已被注册"));
        b.route(Contants.GET_VERIFYCODE, req -> {
            String phone = req.rsa("phone");
            if (req.session == null || !phone.matches("1[0-9]{10}")) {
                return fail("无法发送验证码");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            req.session.codes.put(phone, code);
            System.out.println("[backend] verification code for " + phone + ": " + code);
            return ok("验证码已经发送");
        });
        b.route(Contants.VERIFYCODE, req -> {
            if (req.session != null) {
                for (Map.Entry<String, String> e : req.session.codes.entrySet()) {
                    if (e.getValue().equals(req.p("code"))) {
                        req.session.verifiedPhone = e.getKey();
                        return ok("验证成功");
                    }
                }
            }
            return fail("验证码错误");
        });
        b.route(Contants.REGISTER, req -> {
            String phone = req.rsa("phone");
            if (req.session == null || !phone.equals(req.session.verifiedPhone)) {
                return fail("请先验证手机号");
            }
            if (b.find("users", "phone", phone) != null) {
                return fail("该手机号已被注册");
            }
            b.insert("users", "uid", b.nextId(), "phone", phone, "password", req.rsa("password"),
                    "nickname", req.p("nickname"), "gender", "2".equals(req.p("gender")) ? "女" : "男",
                    "birthday", req.p("birthday"), "ball_age", req.p("ball_age"), "position", req.p("position"),
                    "height", req.p("height"), "weight", req.p("weight"), "area", req.p("area"),
                    "skill", req.p("skill"), "avatar", "", "balance", "0.00");
            return ok("注册成功");
        });
        b.route(Contants.LOGIN, req -> {
            Map<String, Object> user = b.find("users", "phone", req.rsa("phone"));
            if (user == null || !req.rsa("password").equals(user.get("password"))) {
                return fail("手机号或密码错误");
            }
            return login(b, req, user);
        });
        b.route(Contants.QUICK_LOGIN, req -> {
            String phone = req.rsa("phone");
            Map<String, Object> user = b.find("users", "phone", phone);
            if (user == null) {
                return fail("该手机号未被注册");
            }
            if (req.session == null || !req.rsa("code").equals(req.session.codes.get(phone))) {
                return fail("验证码错误");
            }
            return login(b, req, user);
        });
        b.route(Contants.FORGOT_PSW, req -> {
            String phone = req.rsa("phone");
            Map<String, Object> user = b.find("users", "phone", phone);
            if (user == null || req.session == null || !phone.equals(req.session.verifiedPhone)) {
                return fail("请先验证手机号");
            }
            user.put("password", req.rsa("password"));
            return ok("密码修改成功");
        });
        b.route(Contants.MODIFY_PASSWORD, req -> {
            Map<String, Object> user = needUser(req);
            if (!req.rsa("password").equals(user.get("password"))) {
                return fail("原密码错误");
            }
            user.put("password", req.rsa("new_password"));
            return ok("密码修改成功");
        });
        b.route(Contants.LOGOUT, req -> {
            if (req.session != null) {
                b.sessions.remove(req.session.id);
                req.session = null;
            }
            return ok("已退出登录");
        });
        // the published version (version.txt) is the first row of "versions"; the newest row is answered
        Map<String, Object> published = row();
        for (String line : Files.readAllLines(new File(b.data, "version.txt").toPath(), StandardCharsets.UTF_8)) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                published.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
        b.table("versions").add(published);
        b.route(Contants.CHECK_VERSION, req -> {
            List<Map<String, Object>> versions = b.table("versions");
            Map<String, Object> version = new LinkedHashMap<>(versions.get(versions.size() - 1));
            version.put("path", Contants.SERVER + "app/" + version.get("file"));
            version.put("size", String.valueOf(new File(b.data, (String) version.get("file")).length()));
            return ok("", Collections.singletonList(version));
        });
    }

    private static Object login(Backend b, Backend.Req req, Map<String, Object> user) {
        if (req.session == null) {
            req.session = new Backend.Session();
            b.sessions.put(req.session.id, req.session);
        }
        req.session.uid = (String) user.get("uid");
        return ok("登录成功", row("uid", user.get("uid"), "auth_k", req.session.id, "auth_v", Integer.toHexString(req.session.id.hashCode())));
    }
}

/*
 * Runs one server per JVM. start builds it, loads the RSA private key from the data folder, and
 * lets each *Api register routes keyed by the URL path after Contants.SERVER. It then listens on
 * that URL's port. In serve, a path under app/ whose file is named in "versions" is sent as an APK
 * from the data folder. Any other path is looked up in the routes, and its cookie, query string
 * and form or multipart body are parsed into a Req. Handlers run one at a time under the Backend's
 * lock. A thrown Refused becomes a "n" reply, and any other exception becomes a 500 carrying its
 * text. Each reply that has a session sets the SESSIONID cookie again.
 */
package stubserver;

import com.ralrelio.football.utils.Contants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.crypto.Cipher;

/**
 * Stand-in for the app's own HTTP backend, which can't be had: a small working server on this machine
 * (Contants.SERVER, system property football.server). This is its core: routing, the session cookie, form and
 * multipart parameters, RSA decryption with the private half of the app's key, the reply envelope
 * {"status","msg","data"} with every scalar sent as a string, uploads stored and served back, and the
 * in-memory tables. The endpoints live in one *Api class per area, each registering its routes here.
 */
public class Backend {
    /** One endpoint: returns the reply (a Map, List or String, written as JSON; a String is sent raw). */
    public interface Api {
        Object handle(Req req) throws Exception;
    }

    /** A browser-like session: its id (the cookie), the logged-in user and the verification state. */
    public static class Session {
        public final String id = UUID.randomUUID().toString().replace("-", "");
        public String uid;
        /** phone -> code sent to it in this session */
        public final Map<String, String> codes = new HashMap<>();
        /** the phone whose code this session has confirmed (VERIFYCODE) */
        public String verifiedPhone;
    }

    /** One request: its parameters, uploaded files and session. */
    public class Req {
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public Session session;

        /** the parameter, "" when absent */
        public String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        /** the RSA-encoded parameter, decrypted */
        public String rsa(String name) throws Exception {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(p(name))), StandardCharsets.UTF_8);
        }

        /** the logged-in user's row, or null */
        public Map<String, Object> user() {
            return session == null || session.uid == null ? null : find("users", "uid", session.uid);
        }

        public String uid() {
            return session == null ? null : session.uid;
        }
    }

    /** Thrown by an endpoint to answer {"status":"n","msg":...}. */
    public static class Refused extends RuntimeException {
        public Refused(String msg) {
            super(msg);
        }
    }

    private static Backend instance;

    public final Map<String, Api> routes = new HashMap<>();
    public final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    private final PrivateKey privateKey;
    public final File data;
    private final String base;
    private HttpServer server;
    private int ids = 100;

    private Backend() throws Exception {
        data = new File(System.getProperty("football.data", "stubs/server/data"));
        byte[] key = Base64.getMimeDecoder().decode(new String(Files.readAllBytes(new File(data, "rsa_private_key.txt").toPath()), StandardCharsets.UTF_8).trim());
        privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key));
        base = new URL(Contants.SERVER).getPath();
    }

    /** Starts the backend once per JVM on Contants.SERVER's port and returns it. */
    public static synchronized Backend start() throws Exception {
        if (instance == null) {
            Backend b = new Backend();
            AccountApi.register(b);
            MeApi.register(b);
            TeamApi.register(b);
            MatchApi.register(b);
            FindApi.register(b);
            b.server = HttpServer.create(new InetSocketAddress("localhost", new URL(Contants.SERVER).getPort()), 0);
            b.server.createContext("/", b::serve);
            b.server.start();
            instance = b;
        }
        return instance;
    }

    public static Backend get() {
        return instance;
    }

    /** Registers an endpoint by its Contants URL. */
    public void route(String url, Api api) {
        routes.put(url.substring(Contants.SERVER.length()), api);
    }

    // ---------------------------------------------------------------- tables

    public synchronized List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public synchronized String nextId() {
        return String.valueOf(++ids);
    }

    /** Adds a row built from key, value pairs and returns it. */
    public Map<String, Object> insert(String table, Object... kv) {
        Map<String, Object> row = row(kv);
        table(table).add(row);
        return row;
    }

    public Map<String, Object> find(String table, String key, Object value) {
        for (Map<String, Object> row : table(table)) {
            if (String.valueOf(value).equals(String.valueOf(row.get(key)))) {
                return row;
            }
        }
        return null;
    }

    public List<Map<String, Object>> filter(String table, Predicate<Map<String, Object>> test) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : table(table)) {
            if (test.test(row)) {
                out.add(row);
            }
        }
        return out;
    }

    /** Rows of one page (1-based), size rows a page. */
    public static <T> List<T> page(List<T> rows, String page, int size) {
        int p = Math.max(1, page.isEmpty() ? 1 : Integer.parseInt(page));
        int from = Math.min(rows.size(), (p - 1) * size);
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    public static Map<String, Object> row(Object... kv) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            row.put((String) kv[i], kv[i + 1]);
        }
        return row;
    }

    // ---------------------------------------------------------------- replies

    public static Map<String, Object> ok(String msg, Object data) {
        return row("status", "y", "msg", msg, "data", data);
    }

    public static Map<String, Object> ok(String msg) {
        return row("status", "y", "msg", msg);
    }

    public static Map<String, Object> fail(String msg) {
        return row("status", "n", "msg", msg);
    }

    /** The logged-in user, or Refused("请先登录"). */
    public static Map<String, Object> needUser(Req req) {
        Map<String, Object> user = req.user();
        if (user == null) {
            throw new Refused("请先登录");
        }
        return user;
    }

    /** Stores an upload in the file store and returns the URL that serves it back. */
    public static String store(byte[] bytes, String name) {
        return FileStore.put(name, bytes);
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(base.length());
            if (path.startsWith("app/") && find("versions", "file", path.substring(4)) != null) {
                send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(new File(data, path.substring(4)).toPath()));
                return;
            }
            Api api = routes.get(path);
            if (api == null) {
                send(ex, 404, "text/plain", ("no such endpoint: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req req = new Req();
            parse(ex, req);
            Object reply;
            synchronized (this) {
                try {
                    reply = api.handle(req);
                } catch (Refused r) {
                    reply = fail(r.getMessage());
                }
            }
            if (req.session != null) {
                ex.getResponseHeaders().add("Set-Cookie", "SESSIONID=" + req.session.id + "; Path=/");
            }
            String body = reply instanceof String ? (String) reply : json(reply);
            send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private void parse(HttpExchange ex, Req req) throws IOException {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String c : cookie.split(";\\s*")) {
                if (c.startsWith("SESSIONID=")) {
                    req.session = sessions.get(c.substring(10));
                }
            }
        }
        form(ex.getRequestURI().getRawQuery(), req.params);
        byte[] body = FileStore.readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), req);
        } else {
            form(new String(body, StandardCharsets.UTF_8), req.params);
        }
    }

    private static void form(String s, Map<String, String> params) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static void multipart(byte[] body, String boundary, Req req) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) {
                continue;
            }
            String head = part.substring(0, end);
            String content = part.substring(end + 4, Math.max(end + 4, part.length() - 2));
            String name = attr(head, "name");
            if (name == null) {
                continue;
            }
            if (attr(head, "filename") != null) {
                req.files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                req.params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String attr(String head, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    /** JSON with every scalar as a string (null stays null). */
    public static String json(Object v) {
        StringBuilder sb = new StringBuilder();
        json(v, sb);
        return sb.toString();
    }

    private static void json(Object v, StringBuilder sb) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                json(String.valueOf(e.getKey()), sb);
                sb.append(':');
                json(e.getValue(), sb);
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object o : (List<?>) v) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                json(o, sb);
            }
            sb.append(']');
        } else {
            sb.append('"');
            for (char c : String.valueOf(v).toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
    }
}

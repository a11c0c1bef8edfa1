// Stand-in for the IM library's server (cn.bmob.newim): HTTP on the port of the setting football.im.server (default
// 8088) answers the socket address (GET /address -> "localhost:8089") and hands out and forgets a user's kept
// messages (GET /offline?uid= -> JSON array). TCP on the next port (8089) speaks the frames ReceiveDataHandler reads:
// [int len][short version][int type][int seq][UTF-8 JSON], len = bytes after it. AUTH binds a uid to the socket;
// HAND_SHAKE and SEND_MESSAGE need it. A sent message is pushed (RECEIVE_MESSAGE, seq 0) to the recipient's open
// socket, or kept for them unless transient. Every request gets its reply type with the same seq and
// {"code","msg"}, code 20000 = success. In memory only.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImServer {
    public static final int TCP_PORT = httpPort() + 1;
    static final int AUTH = 1, AUTH_REPLY = 2, HAND_SHAKE = 3, HAND_SHAKE_REPLY = 4, SEND_MESSAGE = 5,
            MESSAGE_REPLY = 6, RECEIVE_MESSAGE = 7;
    private static final Map<String, Connection> online = new ConcurrentHashMap<>();
    private static final Map<String, List<String>> offline = new HashMap<>();

    public static int httpPort() {
        return URI.create(System.getProperty("football.im.server", "http://localhost:8088/")).getPort();
    }

    static void start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("localhost", httpPort()), 0);
        http.createContext("/address", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                FileStore.send(ex, 200, ("localhost:" + TCP_PORT).getBytes(StandardCharsets.UTF_8));
            }
        });
        http.createContext("/offline", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String uid = query(ex.getRequestURI().getRawQuery(), "uid");
                List<String> kept;
                synchronized (offline) {
                    kept = offline.remove(uid);
                }
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                String body = "[" + (kept == null ? "" : String.join(",", kept)) + "]";
                FileStore.send(ex, 200, body.getBytes(StandardCharsets.UTF_8));
            }
        });
        http.start();
        final ServerSocket tcp = new ServerSocket(TCP_PORT, 50, InetAddress.getByName("localhost"));
        daemon(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Connection c = new Connection(tcp.accept());
                        daemon(c);
                    }
                } catch (IOException e) {
                    System.err.println("ImServer: " + e);
                }
            }
        });
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "im-server");
        t.setDaemon(true);
        t.start();
    }

    static String query(String rawQuery, String name) throws IOException {
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
                }
            }
        }
        return "";
    }

    /** Pushes to the recipient's open socket, or keeps the message for their next connect unless transient. */
    static void deliver(String toId, String message, boolean isTransient) {
        Connection c = online.get(toId);
        if (c != null && c.write(RECEIVE_MESSAGE, 0, message)) {
            return;
        }
        if (!isTransient) {
            synchronized (offline) {
                List<String> kept = offline.get(toId);
                if (kept == null) {
                    offline.put(toId, kept = new ArrayList<>());
                }
                kept.add(message);
            }
        }
    }

    static class Connection implements Runnable {
        private final Socket socket;
        private String uid;

        Connection(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    int len = in.readInt();
                    if (len < 10) {
                        break;
                    }
                    in.readShort();
                    int type = in.readInt();
                    int seq = in.readInt();
                    byte[] body = new byte[len - 10];
                    in.readFully(body);
                    handle(type, seq, new String(body, StandardCharsets.UTF_8));
                }
            } catch (IOException | RuntimeException e) {
                // closed or garbled: drop the connection
            } finally {
                if (uid != null) {
                    online.remove(uid, this);
                }
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }

        private void handle(int type, int seq, String body) {
            Map<String, Object> json = Json.object(body);
            if (type == AUTH) {
                String id = Json.string(json, "uid");
                // Any non-empty appKey is accepted, because the stub keeps no list of registered
                // apps and only binds the uid to this socket; the hosted Bmob IM service instead
                // checks the key against an app registered with it.
                if (id.isEmpty() || Json.string(json, "appKey").isEmpty()) {
                    reply(AUTH_REPLY, seq, 20304, "auth传入的参数有空值");
                    return;
                }
                uid = id;
                online.put(id, this);
                reply(AUTH_REPLY, seq, 20000, "ok");
            } else if (type == HAND_SHAKE) {
                reply(HAND_SHAKE_REPLY, seq, uid == null ? 20302 : 20000, uid == null ? "进行该操作前先进行auth操作" : "ok");
            } else if (type == SEND_MESSAGE) {
                String toId = Json.string(json, "toId");
                if (uid == null) {
                    reply(MESSAGE_REPLY, seq, 20302, "进行该操作前先进行auth操作");
                } else if (toId.isEmpty()) {
                    reply(MESSAGE_REPLY, seq, 20203, "发送消息参数错误");
                } else {
                    deliver(toId, body, Boolean.TRUE.equals(json.get("isTransient")));
                    reply(MESSAGE_REPLY, seq, 20000, "ok");
                }
            }
        }

        private void reply(int type, int seq, int code, String msg) {
            write(type, seq, "{\"code\":" + code + ",\"msg\":\"" + msg + "\"}");
        }

        /** One whole frame per write; false when the socket is gone. */
        synchronized boolean write(int type, int seq, String body) {
            byte[] data = body.getBytes(StandardCharsets.UTF_8);
            ByteBuffer frame = ByteBuffer.allocate(14 + data.length);
            frame.putInt(10 + data.length).putShort((short) 1).putInt(type).putInt(seq).put(data);
            try {
                OutputStream out = socket.getOutputStream();
                out.write(frame.array());
                out.flush();
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }

    /** Just enough JSON reading for the frames' bodies: objects, arrays, strings, numbers, true/false/null. */
    static class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        @SuppressWarnings("unchecked")
        static Map<String, Object> object(String text) {
            Object value = new Json(text).value();
            return value instanceof Map ? (Map<String, Object>) value : new HashMap<String, Object>();
        }

        static String string(Map<String, Object> json, String key) {
            Object value = json.get(key);
            return value instanceof String ? (String) value : "";
        }

        private char next() {
            while (Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            return s.charAt(i);
        }

        private Object value() {
            char c = next();
            if (c == '{') {
                Map<String, Object> map = new HashMap<>();
                i++;
                while (next() != '}') {
                    String key = (String) value();
                    next();
                    i++; // ':'
                    map.put(key, value());
                    if (next() == ',') {
                        i++;
                    }
                }
                i++;
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                while (next() != ']') {
                    list.add(value());
                    if (next() == ',') {
                        i++;
                    }
                }
                i++;
                return list;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char ch = s.charAt(i);
                    if (ch == '\\') {
                        ch = s.charAt(++i);
                        if (ch == 'u') {
                            ch = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                            i += 4;
                        } else if ("bfnrt".indexOf(ch) >= 0) {
                            ch = "\b\f\n\r\t".charAt("bfnrt".indexOf(ch));
                        }
                    }
                    b.append(ch);
                }
                i++;
                return b.toString();
            }
            int start = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) {
                i++;
            }
            String word = s.substring(start, i);
            return word.equals("true") ? Boolean.TRUE : word.equals("false") ? Boolean.FALSE
                    : word.equals("null") ? null : Double.valueOf(word);
        }
    }
}

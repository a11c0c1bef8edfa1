// Stand-in for the cloud file store behind cn.bmob.v3.BmobFile (and the place uploaded avatars, logos and photos
// are served from): POST /upload?name=<file name> stores the body and answers its URL as text;
// GET /files/<id>/<name> serves the bytes back. Files are kept in memory. Port 8087.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class FileStore {
    public static final int PORT = 8087;
    private static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private static final AtomicInteger nextId = new AtomicInteger(1);

    /** Keeps the bytes under a new id and returns the URL that serves them. */
    public static String put(String name, byte[] data) {
        String key = nextId.getAndIncrement() + "/" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(key, data);
        return "http://localhost:" + PORT + "/files/" + key;
    }

    static void start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext("/upload", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String query = ex.getRequestURI().getRawQuery();
                String name = query != null && query.startsWith("name=")
                        ? URLDecoder.decode(query.substring(5), "UTF-8") : "file";
                byte[] url = put(name, readAll(ex.getRequestBody())).getBytes("UTF-8");
                ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
                send(ex, 200, url);
            }
        });
        server.createContext("/files/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String key = ex.getRequestURI().getPath().substring(7);
                byte[] data = files.get(key);
                if (data == null) {
                    send(ex, 404, "not found".getBytes("UTF-8"));
                    return;
                }
                String type = URLConnection.guessContentTypeFromName(key);
                ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
                send(ex, 200, data);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}

// Stand-in for the "common internet" HTTP helper library (com.common.internet.FastHttp): real HTTP with
// HttpURLConnection on a background pool. No params map: GET; a params map: form-encoded UTF-8 POST; ajaxForm:
// multipart/form-data POST (files as image/png). Cookies are kept for the process, so the backend's session
// cookie follows every request. The callback runs on the main thread unless stop() returns true.
package com.common.internet;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Every overload that takes an InternetConfig ignores it in this stub, so whatever the config
 * holds, requests use the fixed timeouts set in request(): 15 s to connect, then 30 s to read, or
 * 60 s when files are sent.
 */
public class FastHttp {
    private static final CookieManager cookies = new CookieManager();
    private static final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "FastHttp");
            t.setDaemon(true);
            return t;
        }
    });

    public static void ajax(String url, AjaxCallBack cb) {
        request(url, null, null, cb);
    }

    public static void ajax(String url, HashMap<String, String> params, AjaxCallBack cb) {
        request(url, params, null, cb);
    }

    public static void ajax(String url, InternetConfig config, AjaxCallBack cb) {
        request(url, null, null, cb);
    }

    public static void ajax(String url, HashMap<String, String> params, InternetConfig config, AjaxCallBack cb) {
        request(url, params, null, cb);
    }

    public static void ajaxForm(String url, HashMap<String, String> params, HashMap<String, File> files,
                                InternetConfig config, AjaxCallBack cb) {
        request(url, params, files, cb);
    }

    private static void request(final String url, final Map<String, String> params, final Map<String, File> files,
                                final AjaxCallBack cb) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                int status;
                String content = null;
                try {
                    String type = null;
                    byte[] body = null;
                    if (files != null) {
                        String boundary = "----FastHttp" + System.nanoTime();
                        type = "multipart/form-data; boundary=" + boundary;
                        body = multipart(boundary, params, files);
                    } else if (params != null) {
                        type = "application/x-www-form-urlencoded; charset=UTF-8";
                        body = form(params);
                    }
                    URI uri = URI.create(url);
                    HttpURLConnection c = (HttpURLConnection) uri.toURL().openConnection();
                    c.setConnectTimeout(15000);
                    c.setReadTimeout(files != null ? 60000 : 30000);
                    List<String> kept = cookies.get(uri, new HashMap<String, List<String>>()).get("Cookie");
                    if (kept != null && !kept.isEmpty()) {
                        c.setRequestProperty("Cookie", TextUtils.join("; ", kept));
                    }
                    if (body != null) {
                        c.setDoOutput(true);
                        c.setRequestProperty("Content-Type", type);
                        c.setFixedLengthStreamingMode(body.length);
                        OutputStream out = c.getOutputStream();
                        out.write(body);
                        out.close();
                    }
                    int code = c.getResponseCode();
                    cookies.put(uri, c.getHeaderFields());
                    status = code / 100 == 2 ? 0 : code;
                    InputStream in = status == 0 ? c.getInputStream() : c.getErrorStream();
                    if (in != null) {
                        content = new String(readAll(in), "UTF-8");
                    }
                } catch (Exception e) {
                    status = -1;
                }
                final ResponseEntity entity = new ResponseEntity(status, content);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cb.stop()) {
                            cb.callBack(entity);
                        }
                    }
                });
            }
        });
    }

    private static byte[] form(Map<String, String> params) throws IOException {
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> p : params.entrySet()) {
            if (s.length() > 0) {
                s.append('&');
            }
            String v = p.getValue() == null ? "" : p.getValue();
            s.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(v, "UTF-8"));
        }
        return s.toString().getBytes("UTF-8");
    }

    private static byte[] multipart(String boundary, Map<String, String> params, Map<String, File> files)
            throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (params != null) {
            for (Map.Entry<String, String> p : params.entrySet()) {
                String v = p.getValue() == null ? "" : p.getValue();
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.getKey()
                        + "\"\r\n\r\n" + v + "\r\n").getBytes("UTF-8"));
            }
        }
        for (Map.Entry<String, File> f : files.entrySet()) {
            // 文件不存在时抛出 FileNotFoundException，回调得到非 0 状态
            InputStream in = new FileInputStream(f.getValue());
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.getKey()
                    + "\"; filename=\"" + f.getValue().getName() + "\"\r\nContent-Type: image/png\r\n\r\n")
                    .getBytes("UTF-8"));
            out.write(readAll(in));
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}

// Stand-in for the cloud library's file type (cn.bmob.v3.datatype.BmobFile): uploads the file to the file store
// named by the setting football.filestore (default http://localhost:8087/, stubs/server FileStore) and keeps the
// URL it answers.
package cn.bmob.v3.datatype;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UploadFileListener;

/**
 * One background thread streams the file in a single POST, posting each new whole percent and
 * finally done to the main looper; a non-2xx reply gives a BmobException with the HTTP code, any
 * thrown exception gives one with -1, and getFileUrl stays null until the body is read.
 */
public class BmobFile {
    private final File file;
    private String url;

    public BmobFile(File file) {
        this.file = file;
    }

    public String getFileUrl() {
        return url;
    }

    /** 后台线程把文件 POST 到文件服务，进度与结果回到主线程 */
    public void uploadblock(final UploadFileListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BmobException error = null;
                try {
                    String store = System.getProperty("football.filestore", "http://localhost:8087/");
                    HttpURLConnection c = (HttpURLConnection) new URL(store + "upload?name="
                            + URLEncoder.encode(file.getName(), "UTF-8")).openConnection();
                    c.setConnectTimeout(15000);
                    c.setReadTimeout(60000);
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", "application/octet-stream");
                    long total = file.length();
                    c.setFixedLengthStreamingMode(total);
                    InputStream in = new FileInputStream(file);
                    try {
                        OutputStream out = c.getOutputStream();
                        byte[] buf = new byte[8192];
                        long sent = 0;
                        int n, last = -1;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                            sent += n;
                            int percent = (int) (sent * 100 / total);
                            if (percent != last) {
                                progress(listener, last = percent);
                            }
                        }
                        out.close();
                    } finally {
                        in.close();
                    }
                    int code = c.getResponseCode();
                    if (code / 100 != 2) {
                        error = new BmobException(code, "upload failed: HTTP " + code);
                    } else {
                        InputStream body = c.getInputStream();
                        ByteArrayOutputStream text = new ByteArrayOutputStream();
                        byte[] buf = new byte[1024];
                        for (int n; (n = body.read(buf)) > 0; ) {
                            text.write(buf, 0, n);
                        }
                        body.close();
                        url = text.toString("UTF-8").trim();
                    }
                } catch (Exception e) {
                    error = new BmobException(-1, e.toString());
                }
                final BmobException result = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.done(result);
                    }
                });
            }
        }).start();
    }

    private static void progress(final UploadFileListener listener, final int percent) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(percent);
            }
        });
    }
}

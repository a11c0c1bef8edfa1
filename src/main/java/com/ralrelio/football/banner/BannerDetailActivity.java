/*
 * Shows one web page in a WebView, with a share button in the title bar. The page comes from one
 * of three sources, tried in order. The "weidian" extra loads a fixed shop address. The
 * "notification" extra fetches the banner list from the server and loads its first entry.
 * Otherwise the "url" and "title" extras are used. initData stores the loaded address in the url
 * field, and the share listeners read url and title only when clicked.
 */
package com.ralrelio.football.banner;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.common.internet.AjaxCallBack;
import com.common.internet.FastHttp;
import com.common.internet.ResponseEntity;
import com.ralrelio.football.BaseActivity;
import com.ralrelio.football.R;
import com.ralrelio.football.utils.Contants;
import com.ralrelio.football.utils.JsonUtil;
import com.ralrelio.football.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;

public class BannerDetailActivity extends BaseActivity {
    private WebView wv_news;
    private String url;
    private String title;
    private boolean notification;
    private boolean weidian;
    /**
     * Fixed address that is both loaded and shared when the "weidian" extra is true.
     */
    private String weidian_url = "https://shop.example/?userid=1000000000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner_detail);
        wv_news = (WebView) findViewById(R.id.wv_news);
        notification = getIntent().getBooleanExtra("notification", false);
        weidian=getIntent().getBooleanExtra("weidian",false);
        // The weidian branch is checked first, so if both flags are set, the notification flag is
        // ignored.
        if (weidian) {
            setRight(R.drawable.icon_share);
            title = "微店";
            setTitle(title);
            initData(weidian_url);
            findViewById(R.id.iv_title_right).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tools.showShare(BannerDetailActivity.this,
                            weidian_url, "随时随踢的微店", title);
                }
            });
        } else {
            setRight(R.drawable.icon_share);
            // The title and page arrive later from getBanner's reply; until then url and title
            // stay null.
            if (notification) {
                getBanner();
            } else {
                setTitle(getIntent().getStringExtra("title"));
                initData(getIntent().getStringExtra("url"));
                // title is assigned after initData; this is harmless because it is read only when
                // the share button is clicked.
                title = getIntent().getStringExtra("title");
            }

            findViewById(R.id.iv_title_right).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fields are read at click time, so a share before getBanner has loaded a page
                    // passes null for url and title.
                    Tools.showShare(BannerDetailActivity.this,
                            url, "随时随踢约球平台", title);
                }
            });
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initData(String url) {
        // Removes every "amp;" anywhere in the URL, so "a=1&amp;b=2" becomes "a=1&b=2". A null url
        // throws here.
        if (url.contains("amp;")) {
            url = url.replace("amp;", "");
        }
        // Share uses the form that is loaded.
        this.url = url;
        wv_news.loadUrl(url);
        wv_news.getSettings().setJavaScriptEnabled(true);
        wv_news.setVerticalScrollBarEnabled(false);
        // Returning false lets the WebView follow clicked links itself, inside this screen.
        wv_news.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        // Back goes to the previous page in the WebView history and consumes the key. With no
        // history it returns false, so the activity's own back handling runs.
        wv_news.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean onkey = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (wv_news.canGoBack()) {
                        wv_news.goBack();
                        return true;
                    }
                }
                return onkey;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // clearCache(true) also removes the disk cache, not only the memory cache.
        wv_news.clearCache(true);
        wv_news.destroy();
    }

    /**
     * Fetches the banner list asynchronously; only the reply callback changes the title and page.
     */
    private void getBanner() {
        FastHttp.ajax(Contants.GETBANNERS, new AjaxCallBack() {
            @Override
            public void callBack(ResponseEntity status) {
                // Status 0 means a response was received; any other value is reported as a
                // connection failure.
                switch (status.getStatus()) {
                    case 0:
                        HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(status.getContentAsString(), BannerDetailActivity.this);
                        // The "" + form turns a missing status into the text "null", which goes to
                        // the error toast branch.
                        String code = "" + http_data.get("status");
                        if ("y".equals(code)) {
                            ArrayList<HashMap<String, Object>> data = (ArrayList<HashMap<String, Object>>) http_data.get("data");
                            // Only the first banner is used; with none the page stays empty.
                            if (data != null && !data.isEmpty()) {
                                setTitle("" + data.get(0).get("title"));
                                // A missing url becomes the text "null", and that text is what
                                // gets loaded.
                                initData("" + data.get(0).get("url"));
                                title = "" + data.get(0).get("title");
                            }
                        } else {
                            Tools.Toast(BannerDetailActivity.this, "" + http_data.get("msg"));
                        }
                        break;
                    default:
                        Tools.Toast(BannerDetailActivity.this, "网络连接失败！");
                        break;
                }
            }

            @Override
            public boolean stop() {
                return false;
            }
        });
    }

}

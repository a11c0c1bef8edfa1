/*
 * Shows the web page from the intent's "url" extra, under the title from the "title" extra, in a
 * WebView with JavaScript on. Links open inside the same WebView. The back key steps back through
 * the page history before the screen handles back itself. The WebView's cache is cleared and the
 * view destroyed when the screen ends.
 */
package com.ralrelio.football.activity.find;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralrelio.football.BaseSwipeFinishActivity;
import com.ralrelio.football.R;

public class NewsDetailsActivity extends BaseSwipeFinishActivity implements View.OnClickListener {

    private String url;
    private String title;
    private WebView wv_news;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_details);
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        wv_news = (WebView) findViewById(R.id.wv_news);

        setTitle(title);
        initData(url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initData(String url) {
        // Removes every "amp;" so an HTML-escaped link works, e.g. "a?x=1&amp;y=2" becomes
        // "a?x=1&y=2"; the text "amp;" is removed anywhere it appears.
        String s = url;
        if (url.contains("amp;")) {
            s = url.replace("amp;", "");
        }
        wv_news.loadUrl(s);
        wv_news.getSettings().setJavaScriptEnabled(true);
        wv_news.setVerticalScrollBarEnabled(false);
        wv_news.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }
        });
        wv_news.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Only a back key press with page history behind it is consumed; otherwise
                // returning false leaves the normal back handling to close the screen.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && wv_news.canGoBack()) {
                    wv_news.goBack();
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * 销毁
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cache, including files on disk (true), is cleared before destroy, which must come
        // last because the WebView cannot be used after it.
        wv_news.clearCache(true);
        wv_news.destroy();
    }
}

// Stand-in for ShareSDK's OnekeyShare panel: keeps what it is given, shows no panel and shares nothing.
// The last one shown stays in lastShown.
package cn.sharesdk.onekeyshare;

import android.content.Context;

public class OnekeyShare {

    public static OnekeyShare lastShown;

    public boolean ssoDisabled;
    public String titleUrl, text, title, imageUrl, url;
    public ShareContentCustomizeCallback callback;

    public void disableSSOWhenAuthorize() {
        ssoDisabled = true;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        lastShown = this;
    }
}

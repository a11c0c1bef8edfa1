// Stand-in for ShareSDK's Platform (a share target such as "Wechat") and its ShareParams, which keep what they are given.
package cn.sharesdk.framework;

import android.graphics.Bitmap;

public abstract class Platform {

    public abstract String getName();

    public static class ShareParams {
        public Bitmap imageData;
        public String text;

        public void setImageData(Bitmap imageData) {
            this.imageData = imageData;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}

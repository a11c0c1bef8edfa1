/*
 * Plain data holder for one carousel entry, with a getter and setter per field; nothing checks the
 * values, so any field stays null until its setter runs.
 */
package com.ralrelio.football.bean;

/**
 * 轮播图一项：url 为图片地址，content 为点击打开的链接，type 为标题
 */
public class ADInfo {
    private String url;
    private String content;
    private String type;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

/*
 * Serializable user record holding a local key, the user's id, a display name and an avatar text.
 * The three-argument constructor fills everything except the key.
 */
package cn.bmob.newim.bean;

import java.io.Serializable;

/**
 * 用户信息，对应本地库的UserInfo表
 */
public class BmobIMUserInfo implements Serializable {

    /**
     * Left null by both constructors; only setId assigns it.
     */
    private Long id;
    private String userId;
    private String name;
    private String avatar;

    public BmobIMUserInfo() {
    }

    public BmobIMUserInfo(String userId, String name, String avatar) {
        this.userId = userId;
        this.name = name;
        this.avatar = avatar;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}

/*
 * Immutable group description: all four fields are final and set once by the constructor, with no
 * setters, so a changed group needs a new instance.
 */
package cn.bmob.newim.bean;

/**
 * 群组信息（只存于内存）
 */
public class BmobIMGroup {

    private final String groupId;
    private final String groupName;
    private final String groupUrl;
    private final String creater;

    public BmobIMGroup(String groupId, String groupName, String groupUrl, String creater) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupUrl = groupUrl;
        this.creater = creater;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupUrl() {
        return groupUrl;
    }

    public String getCreater() {
        return creater;
    }
}

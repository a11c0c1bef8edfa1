/*
 * Kind of conversation, stored as the int in a message's conversationType: 1 private, 2 group.
 */
package cn.bmob.newim.bean;

/**
 * 会话类型
 */
public enum BmobIMConversationType {
    PRIVATE(1), GROUP(2);

    private final int value;

    BmobIMConversationType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

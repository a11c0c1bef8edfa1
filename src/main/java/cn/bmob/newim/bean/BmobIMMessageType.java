/*
 * Built-in message types, each pairing the type text carried in msgType with a numeric value from
 * 1 to 5.
 */
package cn.bmob.newim.bean;

/**
 * 内置的消息类型，自定义类型的值小于1
 */
public enum BmobIMMessageType {
    TEXT("txt", 1), IMAGE("image", 2), VOICE("sound", 3), VIDEO("video", 4), LOCATION("location", 5);

    private final String type;
    private final int value;

    BmobIMMessageType(String type, int value) {
        this.type = type;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    /** 未知、自定义或为空的类型返回0 */
    public static int getMessageTypeValue(String type) {
        // Linear scan that compares with equals on the constant's text, so a null or unmatched
        // argument falls through to 0; for example "image" gives 2.
        for (BmobIMMessageType t : values()) {
            if (t.type.equals(type)) {
                return t.value;
            }
        }
        return 0;
    }
}

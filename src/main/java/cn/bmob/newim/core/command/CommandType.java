/*
 * Packet command codes 1 to 7 as carried in the frame header; each reply's code is its request's
 * code plus one.
 */
package cn.bmob.newim.core.command;

/**
 * 数据包的指令类型（帧头中的int值）
 */
public enum CommandType {
    AUTH(1), AUTH_REPLY(2), HAND_SHAKE(3), HAND_SHAKE_REPLY(4), SEND_MESSAGE(5), MESSAGE_REPLY(6), RECEIVE_MESSAGE(7);

    private final int value;

    CommandType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** 未知的值返回null */
    public static CommandType getCommandType(int value) {
        for (CommandType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        // CommandFactory.createCommand rejects a null type, so callers must handle this result.
        return null;
    }
}

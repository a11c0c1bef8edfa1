/*
 * Holder for an incoming packet. The fields are final, but the body array is stored and returned
 * by reference, so any change to it is shared.
 */
package cn.bmob.newim.core.packet;

import cn.bmob.newim.core.command.CommandType;

/**
 * 收到的数据包
 */
public class ReceivePacketData implements IDataPacket {

    private final short sequenceId;
    private final CommandType commandType;
    private final byte[] data;

    public ReceivePacketData(short sequenceId, CommandType commandType, byte[] data) {
        this.sequenceId = sequenceId;
        this.commandType = commandType;
        this.data = data;
    }

    @Override
    public short getSequenceId() {
        return sequenceId;
    }

    @Override
    public CommandType getCommandType() {
        return commandType;
    }

    @Override
    public byte[] getData() {
        return data;
    }
}

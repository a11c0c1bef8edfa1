/*
 * Read-only view of one packet: sequence number, command type and body bytes.
 */
package cn.bmob.newim.core.packet;

import cn.bmob.newim.core.command.CommandType;

/**
 * 一个数据包：序号、指令类型和包体
 */
public interface IDataPacket {

    short getSequenceId();

    CommandType getCommandType();

    byte[] getData();
}

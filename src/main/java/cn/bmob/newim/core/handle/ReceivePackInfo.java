/*
 * Mutable state for one packet still being read: how many bytes have arrived, the buffer holding
 * them and the expected total length.
 */
package cn.bmob.newim.core.handle;

/**
 * 未收完的数据包：已读字节数、已读内容和包长度
 */
public class ReceivePackInfo {

    private int readLen;
    private byte[] content;
    private int packetLen;

    public int getReadLen() {
        return readLen;
    }

    public void setReadLen(int readLen) {
        this.readLen = readLen;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public int getPacketLen() {
        return packetLen;
    }

    public void setPacketLen(int packetLen) {
        this.packetLen = packetLen;
    }

    public void clear() {
        // Returns to the state of a new instance: zero counts and no buffer.
        readLen = 0;
        content = null;
        packetLen = 0;
    }
}

/*
 * Reads the first four or two bytes of an array as a big-endian int or short. Masking with 0xff
 * keeps negative bytes from sign-extending, so {0,0,1,2} gives 258.
 */
package cn.bmob.newim.core.util;

/**
 * 大端字节序转换
 */
public class ByteUnits {

    public static int bytes2IntBE(byte[] b) {
        return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
    }

    public static short bytes2ShortBE(byte[] b) {
        return (short) (((b[0] & 0xff) << 8) | (b[1] & 0xff));
    }
}

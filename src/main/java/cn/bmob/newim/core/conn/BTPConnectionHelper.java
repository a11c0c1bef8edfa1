/*
 * Holds one BTPConnectionObjects created at class load and returns that same instance from every
 * call.
 */
package cn.bmob.newim.core.conn;

/**
 * 全进程共用的一份连接管理
 */
public class BTPConnectionHelper {

    private static final BTPConnectionObjects objects = new BTPConnectionObjects();

    public static IBTPHandlerConnection connectionObjects() {
        return objects;
    }
}

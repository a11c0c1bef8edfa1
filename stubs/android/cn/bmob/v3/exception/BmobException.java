// Stand-in for the cloud library's error type (cn.bmob.v3.exception.BmobException): a code and a message.
package cn.bmob.v3.exception;

public class BmobException extends Exception {
    private final int errorCode;

    public BmobException(int errorCode, String msg) {
        super(msg);
        this.errorCode = errorCode;
    }

    public BmobException(String msg) {
        this(-1, msg);
    }

    public int getErrorCode() {
        return errorCode;
    }
}

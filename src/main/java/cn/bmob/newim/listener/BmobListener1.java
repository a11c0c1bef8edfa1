/*
 * Lets the library report a result and an error through a single callback type. The library calls
 * internalDone, which runs done on the same thread.
 */
package cn.bmob.newim.listener;

import cn.bmob.v3.exception.BmobException;

/**
 * 回调基类：库内部调用internalDone，使用者实现done。回调在调用internalDone的线程上执行。
 */
public abstract class BmobListener1<T> {

    public void internalDone(BmobException e) {
        // The error-only form passes a null result to done.
        internalDone(null, e);
    }

    public void internalDone(T t, BmobException e) {
        done(t, e);
    }

    public abstract void done(T t, BmobException e);
}

/*
 * Generic result callback; the nested Result is a mutable holder whose field t carries a value
 * out.
 */
package cn.bmob.newim.listener;

/**
 * 同步操作的结果容器
 */
public abstract class OperationListener<T> extends BmobListener1<T> {

    public static class Result<T> {
        public T t;
    }
}

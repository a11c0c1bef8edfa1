/*
 * Callback for operations that return no value: the two-argument done drops the Void and passes
 * only the exception to the one-argument done that subclasses implement.
 */
package cn.bmob.newim.listener;

import cn.bmob.v3.exception.BmobException;

/**
 * 只关心成功与否的回调
 */
public abstract class MessageListener extends BmobListener1<Void> {

    @Override
    public void done(Void v, BmobException e) {
        done(e);
    }

    public abstract void done(BmobException e);
}

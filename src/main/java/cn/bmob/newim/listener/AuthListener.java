package cn.bmob.newim.listener;

import com.koushikdutta.async.AsyncSocket;

/**
 * socket认证的回调：成功时返回已认证的socket
 */
public abstract class AuthListener extends BmobListener1<AsyncSocket> {
}

package cn.bmob.newim.listener;

/**
 * 连接服务器的回调：成功时返回当前用户的uid
 */
public abstract class ConnectListener extends BmobListener1<String> {
}

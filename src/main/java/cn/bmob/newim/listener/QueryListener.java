package cn.bmob.newim.listener;

/**
 * 服务地址查询的回调：返回"host:port"
 */
public abstract class QueryListener extends BmobListener1<String> {
}

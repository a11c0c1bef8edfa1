package cn.bmob.newim.listener;

import cn.bmob.newim.bean.BmobIMMessage;

import java.util.List;

/**
 * 本地消息查询的回调
 */
public abstract class MessagesQueryListener extends BmobListener1<List<BmobIMMessage>> {
}

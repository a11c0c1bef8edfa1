package cn.bmob.newim.listener;

import cn.bmob.newim.event.MessageEvent;

import java.util.List;

/**
 * 离线消息查询的回调
 */
public abstract class OfflineMessagesQueryListener extends BmobListener1<List<MessageEvent>> {
}

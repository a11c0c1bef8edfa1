package cn.bmob.newim.listener;

import cn.bmob.newim.event.MessageEvent;
import cn.bmob.newim.event.OfflineMessageEvent;

/**
 * 收到消息的处理者，由应用通过BmobIM.setMessageHandler注册。在接收消息的线程上调用。
 */
public interface MessageHandler {

    /** 在线时收到的一条消息 */
    void onMessage(MessageEvent event);

    /** 连接成功后拉取到的离线消息，按会话分组 */
    void onOfflineMessages(OfflineMessageEvent event);
}

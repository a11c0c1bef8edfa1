package cn.bmob.newim.listener;

import cn.bmob.newim.bean.BmobIMConversation;

/**
 * 创建会话的回调
 */
public abstract class ConversationListener extends BmobListener1<BmobIMConversation> {
}

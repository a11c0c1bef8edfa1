/*
 * Send callback whose internal methods are what callers invoke; each forwards to an empty hook
 * (start, progress, finish) that subclasses may override, while the sent message arrives through
 * done.
 */
package cn.bmob.newim.listener;

import cn.bmob.newim.bean.BmobIMMessage;

/**
 * 发送消息的回调：开始、上传进度、结果和结束
 */
public abstract class MessageSendListener extends BmobListener1<BmobIMMessage> {

    public void internalStart(BmobIMMessage msg) {
        onStart(msg);
    }

    public void internalProgress(int progress) {
        onProgress(progress);
    }

    public void internalFinish() {
        onFinish();
    }

    public void onStart(BmobIMMessage msg) {
    }

    public void onProgress(int progress) {
    }

    public void onFinish() {
    }
}

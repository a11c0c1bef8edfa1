/*
 * Voice message built on BmobIMFileMessage; every constructor tags it with the VOICE type, whose
 * type text is "sound".
 */
package cn.bmob.newim.bean;

import java.io.File;

/**
 * 语音消息
 */
public class BmobIMAudioMessage extends BmobIMFileMessage {

    public BmobIMAudioMessage() {
        setMsgType(BmobIMMessageType.VOICE.getType());
    }

    public BmobIMAudioMessage(String localPath) {
        this(new File(localPath));
    }

    public BmobIMAudioMessage(File localFile) {
        // The type is set after the superclass constructor, so it holds whatever the superclass
        // sets.
        super(localFile);
        setMsgType(BmobIMMessageType.VOICE.getType());
    }
}

/*
 * Video message built on BmobIMFileMessage; every constructor tags it with the VIDEO type, whose
 * type text is "video".
 */
package cn.bmob.newim.bean;

import java.io.File;

/**
 * 视频消息
 */
public class BmobIMVideoMessage extends BmobIMFileMessage {

    public BmobIMVideoMessage() {
        setMsgType(BmobIMMessageType.VIDEO.getType());
    }

    public BmobIMVideoMessage(String localPath) {
        this(new File(localPath));
    }

    public BmobIMVideoMessage(File localFile) {
        // The type is set after the superclass constructor, so it holds whatever the superclass
        // sets.
        super(localFile);
        setMsgType(BmobIMMessageType.VIDEO.getType());
    }
}

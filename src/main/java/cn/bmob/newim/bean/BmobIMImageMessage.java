/*
 * Image message built on BmobIMFileMessage; every constructor tags it with the IMAGE type, whose
 * type text is "image".
 */
package cn.bmob.newim.bean;

import java.io.File;

/**
 * 图片消息
 */
public class BmobIMImageMessage extends BmobIMFileMessage {

    public BmobIMImageMessage() {
        setMsgType(BmobIMMessageType.IMAGE.getType());
    }

    public BmobIMImageMessage(String localPath) {
        this(new File(localPath));
    }

    public BmobIMImageMessage(File localFile) {
        // The type is set after the superclass constructor, so it holds whatever the superclass
        // sets.
        super(localFile);
        setMsgType(BmobIMMessageType.IMAGE.getType());
    }
}

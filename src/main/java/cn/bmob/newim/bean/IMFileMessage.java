/*
 * Abstract base for messages that carry a file. It keeps the local path, the remote address and a
 * metadata map, and leaves upload to subclasses, which report through the FileUploadListener they
 * are given.
 */
package cn.bmob.newim.bean;

import cn.bmob.newim.listener.FileUploadListener;

import java.io.File;
import java.util.Map;

/**
 * 文件类消息的基类：本地路径、上传后的地址和文件的附加信息
 */
public abstract class IMFileMessage extends BmobIMExtraMessage {

    private String localPath;
    private String remoteUrl;
    private Map<String, Object> fileMetaData;

    public IMFileMessage() {
    }

    public IMFileMessage(File localFile) {
        // The path is made absolute at construction, so a relative path resolves against the
        // working directory at that moment; a null file throws.
        this.localPath = localFile.getAbsolutePath();
    }

    public abstract void upload(FileUploadListener listener);

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    /** 文件的附加信息，其中"metaData"一项随消息发出 */
    public Map<String, Object> getFileMetaData() {
        return fileMetaData;
    }

    public void setFileMetaData(Map<String, Object> fileMetaData) {
        // The map is stored as given, not copied, so later changes by the caller show through.
        this.fileMetaData = fileMetaData;
    }
}

/*
 * A file message that uploads its local file with a BmobFile and reports progress, the uploaded
 * URL or an error to a FileUploadListener.
 */
package cn.bmob.newim.bean;

import cn.bmob.newim.core.config.ResponseCode;
import cn.bmob.newim.listener.FileUploadListener;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UploadFileListener;

import java.io.File;

/**
 * 文件类型（包含图片、语音、视频）消息
 * @see BmobIMImageMessage
 * @see BmobIMAudioMessage
 * @see BmobIMVideoMessage
 */
public class BmobIMFileMessage extends IMFileMessage{

    /**
     * Created only by the file-based constructors; with the no-argument constructor it stays null.
     */
    protected BmobFile bmobFile;

    public BmobIMFileMessage() {
    }

    public BmobIMFileMessage(String localPath) {
        this(new File(localPath));
    }

    public BmobIMFileMessage(File localFile) {
        super(localFile);
        bmobFile=new BmobFile(localFile);
    }

    @Override
    public void upload(final FileUploadListener listener) {
        // If there is no BmobFile, the listener gets an error and no upload is attempted.
        if (bmobFile == null) {
            listener.internalDone(new BmobException(ResponseCode.ERROR_SDK_PARAMS_NULL.getValue(), "bmobFile is null"));
        } else {
            try {
                bmobFile.uploadblock(new UploadFileListener() {
                    @Override
                    public void done(BmobException e) {
                        if (e == null) {
                            // On success, the file URL is passed on as the uploaded address.
                            listener.internalDone(bmobFile.getFileUrl(), null);
                        } else {
                            listener.internalDone(new BmobException(e.getErrorCode(), e.getMessage()));
                        }
                    }

                    @Override
                    public void onProgress(Integer value) {
                        listener.internalProgress(value);
                    }
                });
            } catch (Exception e) {
                // Exceptions thrown while starting the upload are reported as errors rather than
                // thrown.
                listener.internalDone(new BmobException(e.getMessage()));
            }
        }
    }

    public BmobFile getBmobFile() {
        return bmobFile;
    }
}

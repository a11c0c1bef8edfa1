// Stand-in for the cloud library's upload callback (cn.bmob.v3.listener.UploadFileListener).
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class UploadFileListener {
    /** 上传结束（主线程）：成功时 e 为 null */
    public abstract void done(BmobException e);

    /** 上传进度 0..100（主线程） */
    public void onProgress(Integer value) {
    }
}

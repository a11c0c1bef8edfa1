/*
 * Upload callback: the result is a String on success, and progress is forwarded from
 * internalProgress to the overridable onProgress.
 */
package cn.bmob.newim.listener;

/**
 * 文件上传的回调：成功时返回文件地址
 */
public abstract class FileUploadListener extends BmobListener1<String> {

    public void internalProgress(int progress) {
        onProgress(progress);
    }

    /** 上传进度 0..100 */
    public void onProgress(int progress) {
    }
}

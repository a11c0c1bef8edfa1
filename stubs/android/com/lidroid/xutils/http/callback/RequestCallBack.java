// Stand-in for the xUtils library's download callback (com.lidroid.xutils.http.callback.RequestCallBack);
// every method is called on the main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {
    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);

    /** 下载进度：total 为总字节数（未知时 -1），current 为已写入字节数 */
    public void onLoading(long total, long current, boolean isUploading) {
    }
}

// Stand-in for the "common internet" HTTP helper library's callback (com.common.internet.AjaxCallBack).
package com.common.internet;

public abstract class AjaxCallBack {
    /** 请求结束后在主线程回调 */
    public abstract void callBack(ResponseEntity status);

    /** 回调前询问：返回 true 则强制停止回调 */
    public abstract boolean stop();
}

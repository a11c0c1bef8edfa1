// Stand-in for the "common internet" HTTP helper library's result (com.common.internet.ResponseEntity).
package com.common.internet;

public class ResponseEntity {
    private final int status;
    private final String content;

    ResponseEntity(int status, String content) {
        this.status = status;
        this.content = content;
    }

    /** 0：收到 2xx 应答；其他：HTTP 状态码，或 -1 网络/IO 错误 */
    public int getStatus() {
        return status;
    }

    /** 应答正文（UTF-8），没有应答时为 null */
    public String getContentAsString() {
        return content;
    }
}

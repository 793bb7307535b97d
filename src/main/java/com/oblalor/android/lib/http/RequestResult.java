/*
 * An immutable pair of status code and content, both set once in the constructor.
 */
package com.oblalor.android.lib.http;

/**
 * 交给回调的请求结果
 */
public final class RequestResult {
    // 0 表示成功
    public final int statusCode;
    // 回答的 InputStream
    public final Object content;

    public RequestResult(int statusCode, Object content) {
        this.statusCode = statusCode;
        this.content = content;
    }
}

/*
 * Pairs an HTTP request with the status and content RequestManager fills in after running it. The
 * package-private listener is set through setListener and called once the request ends.
 */
package com.oblalor.android.lib.net;

import org.apache.http.client.methods.HttpUriRequest;

import java.io.InputStream;

/**
 * 一个排队的Http请求和它的结果
 */
public final class RequestTask {
    public final int type;
    public final HttpUriRequest request;
    // 0 表示成功，-1 表示没有发出或没有回答，其他为Http状态码
    public int status;
    // 回答的内容，只在回调期间可读
    public InputStream content;
    RequestListener listener;

    public RequestTask() {
        this(0, null);
    }

    public RequestTask(int type, HttpUriRequest request) {
        this.type = type;
        this.request = request;
    }

    public void setListener(RequestListener listener) {
        this.listener = listener;
    }
}

/*
 * Adapts a raw task listener: onComplete(task) wraps status and content in a RequestResult. The
 * default onResponse just calls the no-argument onComplete.
 */
package com.oblalor.android.lib.http;

import com.oblalor.android.lib.net.RequestListener;
import com.oblalor.android.lib.net.RequestTask;

/**
 * 把结束的请求交给 onResponse，最后调用 onComplete
 */
public abstract class RequestCallback implements RequestListener {

    public abstract void onComplete();

    public void onResponse(RequestResult response) {
        onComplete();
    }

    @Override
    public void onComplete(RequestTask task) {
        onResponse(new RequestResult(task.status, task.content));
    }
}

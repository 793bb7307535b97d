/*
 * Has a single method, so a lambda can serve as the listener.
 */
package com.oblalor.android.lib.net;

/**
 * 请求结束时的回调
 */
public interface RequestListener {
    void onComplete(RequestTask task);
}

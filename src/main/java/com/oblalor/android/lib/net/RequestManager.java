/*
 * A lazily made singleton owns one HttpClient and a single-thread executor, so queued tasks run
 * one at a time, in order, off the caller's thread. Each outcome is written into the task, its
 * listener is called on the worker thread, and the response entity is then consumed so the shared
 * client can take the next request.
 */
package com.oblalor.android.lib.net;

import com.oblalor.android.lib.util.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 请求队列：在一个后台线程上依次执行请求
 */
public final class RequestManager {
    private static RequestManager instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final HttpClient client = new DefaultHttpClient();

    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    public void addTask(final RequestTask task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                execute(task);
            }
        });
    }

    private void execute(RequestTask task) {
        HttpEntity entity = null;
        try {
            final HttpResponse response = client.execute(task.request);
            entity = response.getEntity();
            final int code = response.getStatusLine().getStatusCode();
            // Only 200 maps to 0. A 404 stays 404, and an I/O failure below sets -1 with content
            // unset.
            task.status = code == HttpStatus.SC_OK ? 0 : code;
            task.content = entity != null ? entity.getContent() : null;
        } catch (IOException e) {
            Logger.error("RequestManager", e.getMessage(), e);
            task.status = -1;
        }
        try {
            // The listener runs before the entity is consumed, which is why task.content can be
            // read only inside the callback.
            if (task.listener != null) {
                task.listener.onComplete(task);
            }
        } finally {
            // 释放连接，下一个请求才能使用
            if (entity != null) {
                try {
                    entity.consumeContent();
                } catch (IOException e) {
                    Logger.error("RequestManager", e.getMessage(), e);
                }
            }
        }
    }
}

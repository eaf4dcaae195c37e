package com.bradalin.cloudservice;

import android.os.Handler;
import android.os.Looper;

import com.bradalin.service.ACException;

/**
 * Part of the cloud SDK stand-in: hands the answers that the LAN manager's threads give on to the
 * caller's PayloadCallback or VoidCallback on the main thread.
 */
class MainThreadCallback<T> implements PayloadCallback<T>, VoidCallback {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BaseCallback callback;

    MainThreadCallback(BaseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void success(final T result) {
        handler.post(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                ((PayloadCallback<T>) callback).success(result);
            }
        });
    }

    @Override
    public void success() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ((VoidCallback) callback).success();
            }
        });
    }

    @Override
    public void error(final ACException e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.error(e);
            }
        });
    }
}

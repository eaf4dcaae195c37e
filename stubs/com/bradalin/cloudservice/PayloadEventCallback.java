package com.bradalin.cloudservice;

import android.util.Log;

import com.bradalin.service.ACException;

/**
 * Stand-in for the cloud SDK's PayloadEventCallback: finishes a ControlEvent with the answer (or
 * error) and hands that on to the caller's callback on the main thread.
 */
public class PayloadEventCallback<T> extends MainThreadCallback<T> {

    private final ControlEvent event;

    public PayloadEventCallback(ControlEvent event, PayloadCallback<T> callback) {
        super(callback);
        this.event = event;
    }

    @Override
    public void success(T result) {
        event.finish(0);
        Log.d("ControlEvent", event.toString());
        super.success(result);
    }

    @Override
    public void error(ACException e) {
        event.finish(e.getErrorCode());
        Log.d("ControlEvent", event.toString());
        super.error(e);
    }
}

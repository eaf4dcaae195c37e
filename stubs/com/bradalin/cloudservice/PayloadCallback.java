package com.bradalin.cloudservice;

/**
 * Stand-in for the cloud SDK's PayloadCallback: success carries the answer.
 */
public interface PayloadCallback<T> extends BaseCallback {
    void success(T result);
}

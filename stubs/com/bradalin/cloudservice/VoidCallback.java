package com.bradalin.cloudservice;

/**
 * Stand-in for the cloud SDK's VoidCallback: success carries nothing.
 */
public interface VoidCallback extends BaseCallback {
    void success();
}

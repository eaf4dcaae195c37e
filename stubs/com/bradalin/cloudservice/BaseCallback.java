package com.bradalin.cloudservice;

import com.bradalin.service.ACException;

/**
 * Stand-in for the cloud SDK's BaseCallback: every answer of the SDK arrives on the main thread.
 */
public interface BaseCallback {
    void error(ACException e);
}

package com.tencent.tauth;

/**
 * Stand-in for the Tencent open SDK's listener of a sign-in, told on the main thread.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}

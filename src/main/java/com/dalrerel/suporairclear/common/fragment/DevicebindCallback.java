/*
 * Declares four callbacks, three numbered and one for capture, each receiving a Bundle.
 */
package com.dalrerel.suporairclear.common.fragment;

import android.os.Bundle;

/**
 fragment 回调
 */
public interface DevicebindCallback {
    void callbackFun1(Bundle bundle);
    void callbackFun2(Bundle bundle);
    void callbackFun3(Bundle bundle);

    void callbackCapture(Bundle bundle);
}

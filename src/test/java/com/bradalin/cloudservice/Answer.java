package com.bradalin.cloudservice;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bradalin.service.ACException;
import com.bradalin.service.ACUserInfo;
import com.dalrerel.suporairclear.config.Config;

import org.robolectric.RuntimeEnvironment;

/**
 * Records the answer of one SDK call, checking that it came on the main thread.
 */
public class Answer<T> implements PayloadCallback<T>, VoidCallback {

    public T value;
    public ACException error;
    public boolean succeeded;

    @Override
    public void success(T result) {
        value = result;
        success();
    }

    @Override
    public void success() {
        assertTrue(Looper.myLooper() == Looper.getMainLooper());
        succeeded = true;
    }

    @Override
    public void error(ACException e) {
        assertTrue(Looper.myLooper() == Looper.getMainLooper());
        error = e;
    }

    /**
     * Runs the posted answers, then gives the value of a call that must have succeeded.
     */
    public T get() {
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(error == null ? null : error.getErrorCode() + " " + error.getMessage(), error);
        assertTrue(succeeded);
        return value;
    }

    /**
     * Runs the posted answers, then gives the error code of a call that must have failed.
     */
    public int errorCode() {
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(error);
        return error.getErrorCode();
    }

    /**
     * Starts the cloud afresh from its seed and signs in as the seeded demo user.
     */
    public static ACUserInfo startAsDemoUser() {
        AC.init(RuntimeEnvironment.getApplication(), "domain", Config.MAJORDOMAINID, AC.TEST_MODE);
        Answer<ACUserInfo> login = new Answer<>();
        AC.accountMgr().login("13800000001", "123456", login);
        return login.get();
    }
}

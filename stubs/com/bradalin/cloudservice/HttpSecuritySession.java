package com.bradalin.cloudservice;

import android.util.Base64;

import com.bradalin.service.ACException;

import java.security.GeneralSecurityException;

/**
 * Stand-in for the cloud SDK's HttpSecuritySession: a SecuritySession whose messages travel as
 * HTTP bodies, the sealed bytes in Base64 text.
 */
public class HttpSecuritySession extends SecuritySession {

    public HttpSecuritySession(String aesKey) {
        super(aesKey);
    }

    @Override
    public byte[] encrypt(LocalMessage message) throws GeneralSecurityException {
        return Base64.encode(super.encrypt(message), Base64.NO_WRAP);
    }

    @Override
    public LocalMessage decrypt(byte[] bytes) throws ACException, GeneralSecurityException {
        return super.decrypt(Base64.decode(bytes, Base64.NO_WRAP));
    }
}

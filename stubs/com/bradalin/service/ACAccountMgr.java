/*
 * Each account call wraps its arguments in an ACCloud.Call whose run forwards them to the matching
 * ACCloud method, and ACCloud.answer hands the result or the ACException to the given callback;
 * isLogin and logout instead call ACCloud.get() directly and return at once.
 */
package com.bradalin.service;

import com.bradalin.cloudservice.ACCloud;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;

/**
 * Stand-in for the cloud SDK's ACAccountMgr: accounts of the cloud. login checks the password;
 * register and resetPassword need the code that sendVerifyCode sent to the phone (3505 wrong,
 * 3506 expired) and sign in like login does; setUserProfile merges keys into the profile. The
 * session is kept in the app's preferences, so it survives a restart until logout.
 */
public class ACAccountMgr {

    public void login(final String account, final String password, PayloadCallback<ACUserInfo> callback) {
        ACCloud.answer(callback, new ACCloud.Call<ACUserInfo>() {
            @Override
            public ACUserInfo run(ACCloud cloud) throws ACException {
                return cloud.login(account, password);
            }
        });
    }

    public void loginWithOpenId(final ACThirdPlatform platform, final String openId, final String accessToken,
                                PayloadCallback<ACUserInfo> callback) {
        ACCloud.answer(callback, new ACCloud.Call<ACUserInfo>() {
            @Override
            public ACUserInfo run(ACCloud cloud) throws ACException {
                return cloud.loginWithOpenId(platform, openId, accessToken);
            }
        });
    }

    /**
     * email is not kept: accounts here are phone accounts.
     */
    public void register(String email, final String phone, final String password, final String name,
                         final String verifyCode, PayloadCallback<ACUserInfo> callback) {
        ACCloud.answer(callback, new ACCloud.Call<ACUserInfo>() {
            @Override
            public ACUserInfo run(ACCloud cloud) throws ACException {
                return cloud.register(phone, password, name, verifyCode);
            }
        });
    }

    public void checkExist(final String account, PayloadCallback<Boolean> callback) {
        ACCloud.answer(callback, new ACCloud.Call<Boolean>() {
            @Override
            public Boolean run(ACCloud cloud) throws ACException {
                return cloud.checkExist(account);
            }
        });
    }

    /**
     * template picks the SMS text in the cloud; the stand-in's SMS carries the code alone.
     */
    public void sendVerifyCode(final String account, int template, VoidCallback callback) {
        ACCloud.answer(callback, new ACCloud.Call<Void>() {
            @Override
            public Void run(ACCloud cloud) throws ACException {
                cloud.sendVerifyCode(account);
                return null;
            }
        });
    }

    public void checkVerifyCode(final String account, final String verifyCode, PayloadCallback<Boolean> callback) {
        ACCloud.answer(callback, new ACCloud.Call<Boolean>() {
            @Override
            public Boolean run(ACCloud cloud) {
                return cloud.checkVerifyCode(account, verifyCode);
            }
        });
    }

    public void resetPassword(final String account, final String password, final String verifyCode,
                              PayloadCallback<ACUserInfo> callback) {
        ACCloud.answer(callback, new ACCloud.Call<ACUserInfo>() {
            @Override
            public ACUserInfo run(ACCloud cloud) throws ACException {
                return cloud.resetPassword(account, password, verifyCode);
            }
        });
    }

    public void getUserProfile(PayloadCallback<ACObject> callback) {
        ACCloud.answer(callback, new ACCloud.Call<ACObject>() {
            @Override
            public ACObject run(ACCloud cloud) throws ACException {
                return cloud.getUserProfile();
            }
        });
    }

    public void setUserProfile(final ACObject profile, VoidCallback callback) {
        ACCloud.answer(callback, new ACCloud.Call<Void>() {
            @Override
            public Void run(ACCloud cloud) throws ACException {
                cloud.setUserProfile(profile);
                return null;
            }
        });
    }

    public void changeNickName(final String name, VoidCallback callback) {
        ACCloud.answer(callback, new ACCloud.Call<Void>() {
            @Override
            public Void run(ACCloud cloud) throws ACException {
                cloud.changeNickName(name);
                return null;
            }
        });
    }

    public boolean isLogin() {
        return ACCloud.get().isLogin();
    }

    public void logout() {
        ACCloud.get().logout();
    }
}

package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng share SDK's UMShareAPI (sign-in with Weibo, WeChat or QQ). There is no
 * platform app here: the identity a sign-in answers with is its setting, the system property
 * "umeng.login.sina", "umeng.login.weixin" or "umeng.login.qq" as "openid,access_token"; without
 * it the user cancels. The answer reaches the listener on the main thread, with the keys each
 * platform uses (Weibo: "uid" and "accessToken", the others "openid" and "access_token").
 */
public class UMShareAPI {

    public static final int ACTION_AUTHORIZE = 0;

    private static UMShareAPI instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SHARE_MEDIA pendingPlatform;
    private UMAuthListener pendingListener;

    private final Runnable answer = new Runnable() {
        @Override
        public void run() {
            deliver();
        }
    };

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        pendingPlatform = platform;
        pendingListener = listener;
        listener.onStart(platform);
        handler.post(answer);
    }

    /**
     * The real SDK finishes a sign-in from the platform app's result; here it delivers a pending
     * answer at once.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        handler.removeCallbacks(answer);
        deliver();
    }

    private void deliver() {
        SHARE_MEDIA platform = pendingPlatform;
        UMAuthListener listener = pendingListener;
        pendingPlatform = null;
        pendingListener = null;
        if (listener == null) {
            return;
        }
        String identity = System.getProperty("umeng.login." + platform.name().toLowerCase(), "");
        if (!identity.contains(",")) {
            listener.onCancel(platform, ACTION_AUTHORIZE);
            return;
        }
        String[] parts = identity.split(",", 2);
        Map<String, String> data = new HashMap<>();
        data.put(platform == SHARE_MEDIA.SINA ? "uid" : "openid", parts[0]);
        data.put(platform == SHARE_MEDIA.SINA ? "accessToken" : "access_token", parts[1]);
        listener.onComplete(platform, ACTION_AUTHORIZE, data);
    }
}

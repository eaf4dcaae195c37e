package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Tencent open SDK's Tencent (QQ sign-in). There is no QQ app here: the identity
 * a sign-in answers with is its setting, the system property "tencent.login" as
 * "openid,access_token"; without it the user cancels. The answer, a JSONObject like the SDK's,
 * reaches the listener given to login on the main thread.
 */
public class Tencent {

    public static final String SETTING = "tencent.login";

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static IUiListener pendingListener;
    private static final Runnable answer = new Runnable() {
        @Override
        public void run() {
            deliver();
        }
    };

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        pendingListener = listener;
        handler.post(answer);
    }

    /**
     * The real SDK finishes a sign-in from the QQ app's result; here it delivers a pending answer
     * at once, to the listener given here (else to the one given to login). Returns whether one
     * was pending.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        handler.removeCallbacks(answer);
        if (listener != null && pendingListener != null) {
            pendingListener = listener;
        }
        return deliver();
    }

    private static boolean deliver() {
        IUiListener listener = pendingListener;
        pendingListener = null;
        if (listener == null) {
            return false;
        }
        String identity = System.getProperty(SETTING, "");
        if (!identity.contains(",")) {
            listener.onCancel();
            return true;
        }
        String[] parts = identity.split(",", 2);
        try {
            JSONObject response = new JSONObject();
            response.put("ret", 0);
            response.put("openid", parts[0]);
            response.put("access_token", parts[1]);
            response.put("expires_in", 7776000);
            listener.onComplete(response);
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
        }
        return true;
    }
}

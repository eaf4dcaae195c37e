package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng push SDK's PushAgent. There is no push server here: the agent keeps the
 * alias of each alias type (the account the pushes are meant for) in the process and answers the
 * callbacks on the main thread.
 */
public class PushAgent {

    private static PushAgent instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> aliases = new HashMap<>();

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    /**
     * Sets the alias of this type, replacing the one it had.
     */
    public void addAlias(String alias, String aliasType, UTrack.ICallBack callBack) {
        synchronized (aliases) {
            aliases.put(aliasType, alias);
        }
        answer(callBack, true, "alias " + alias + " added");
    }

    /**
     * Removes the alias of this type if it is the one given.
     */
    public void removeAlias(String alias, String aliasType, UTrack.ICallBack callBack) {
        boolean removed;
        synchronized (aliases) {
            removed = alias.equals(aliases.get(aliasType));
            if (removed) {
                aliases.remove(aliasType);
            }
        }
        answer(callBack, removed, removed ? "alias " + alias + " removed" : "alias " + alias + " not set");
    }

    private void answer(final UTrack.ICallBack callBack, final boolean isSuccess, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onMessage(isSuccess, message);
            }
        });
    }
}

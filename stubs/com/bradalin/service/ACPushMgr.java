package com.bradalin.service;

import com.bradalin.cloudservice.ACCloud;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;

/**
 * Stand-in for the cloud SDK's ACPushMgr: a push connection to the cloud. After connect, watch a
 * row (class "DeviceInfoManager" keyed by deviceId) and each change of it reaches the onReceive
 * callback, on the main thread.
 */
public class ACPushMgr {

    public void connect(VoidCallback callback) {
        ACCloud.answer(callback, new ACCloud.Call<Void>() {
            @Override
            public Void run(ACCloud cloud) throws ACException {
                cloud.connect(ACPushMgr.this);
                return null;
            }
        });
    }

    public void watch(final ACPushTable table, VoidCallback callback) {
        ACCloud.answer(callback, new ACCloud.Call<Void>() {
            @Override
            public Void run(ACCloud cloud) throws ACException {
                cloud.watch(ACPushMgr.this, table);
                return null;
            }
        });
    }

    public void unwatch(final ACPushTable table, VoidCallback callback) {
        ACCloud.answer(callback, new ACCloud.Call<Void>() {
            @Override
            public Void run(ACCloud cloud) throws ACException {
                cloud.unwatch(ACPushMgr.this, table);
                return null;
            }
        });
    }

    public void onReceive(PayloadCallback<ACPushReceive> callback) {
        ACCloud.get().onReceive(this, callback);
    }

    public void disconnect() {
        ACCloud.get().disconnect(this);
    }
}

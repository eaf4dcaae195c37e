package com.bradalin.cloudservice;

import android.content.Context;

import com.bradalin.service.ACAccountMgr;
import com.bradalin.service.ACBindMgr;
import com.bradalin.service.ACDeviceFind;
import com.bradalin.service.ACDeviceMsg;
import com.bradalin.service.ACFileMgr;
import com.bradalin.service.ACPushMgr;
import com.bradalin.service.ACUserTimerMgr;
import com.bradalin.service.ACWifiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the cloud SDK's entry point AC. init starts the in-process cloud (ACCloud) for the
 * app's context; each manager call gives a fresh manager over it.
 */
public class AC {

    public static final int PRODUCTION_MODE = 0;
    public static final int TEST_MODE = 1;

    public static String majorDomain;
    public static long majorDomainId;
    /**
     * PRODUCTION_MODE or TEST_MODE: which cloud environment the app means; the stand-in has one.
     */
    public static int mode;
    public static Context context;
    private static ACDeviceLocalManager localMgr;
    private static final List<LocalDataReceiver> localDataReceivers = new ArrayList<>();

    public static void init(Context context, String majorDomain, long majorDomainId, int mode) {
        AC.context = context.getApplicationContext();
        AC.majorDomain = majorDomain;
        AC.majorDomainId = majorDomainId;
        AC.mode = mode;
        ACCloud.start(AC.context);
        if (localMgr != null) {
            // the manager of an earlier init lets its subscription and its port go
            for (LocalDataReceiver receiver : localDataReceivers) {
                localMgr.unregisterLocalDataReceiver(receiver);
            }
            localDataReceivers.clear();
        }
        localMgr = new ACDeviceLocalManager();
    }

    public static ACAccountMgr accountMgr() {
        return new ACAccountMgr();
    }

    public static ACBindMgr bindMgr() {
        return new ACBindManager();
    }

    public static ACUserTimerMgr userTimerMgr() {
        return new ACUserTimerMgr();
    }

    public static ACFileMgr fileMgr() {
        return new ACFileMgr();
    }

    public static ACPushMgr pushMgr() {
        return new ACPushMgr();
    }

    /* ---------------- local network (ACDeviceLocalManager); answers on the main thread ---------------- */

    public interface LocalDataReceiver {
        void onDataReceive(long subDomainId, String physicalDeviceId, ACDeviceMsg deviceMsg);
    }

    public interface LocalDeviceObserver {
        void onDeviceChanged(ACDeviceFind deviceFind, boolean online);
    }

    /**
     * The devices that answer on the local network within timeout_ms (at least 1000).
     */
    public static void findLocalDevice(int timeout_ms, PayloadCallback<List<ACDeviceFind>> callback) {
        localMgr.findDevice(timeout_ms, ACDeviceLocalManager.DEFAULT_INTERVAL_MS, new MainThreadCallback<List<ACDeviceFind>>(callback));
    }

    /**
     * Sends to a device that findLocalDevice found, in its LAN mode, and hands on its answer.
     */
    public static void sendToLocalDevice(String physicalDeviceId, ACDeviceMsg deviceMsg, int timeout_ms, PayloadCallback<ACDeviceMsg> callback) {
        localMgr.sendToDevice(physicalDeviceId, deviceMsg, timeout_ms, callback);
    }

    /**
     * Waits up to timeout_ms (at least 1000) for a device that reports being connected to the cloud.
     */
    public static void findLinkingDevice(int timeout_ms, PayloadCallback<ACDeviceFind> callback) {
        localMgr.findLinkingDevice(timeout_ms, ACDeviceLocalManager.DEFAULT_INTERVAL_MS, new MainThreadCallback<ACDeviceFind>(callback));
    }

    /**
     * The Wi-Fi networks that the device whose AP the phone is on sees.
     */
    public static void getWifiFromAP(final int timeout_ms, final PayloadCallback<List<ACWifiInfo>> callback) {
        new Thread() {
            @Override
            public void run() {
                localMgr.getWifiFromAP(timeout_ms, new MainThreadCallback<List<ACWifiInfo>>(callback));
            }
        }.start();
    }

    /**
     * Gives the device whose AP the phone is on the Wi-Fi network to join.
     */
    public static void setWifiToAP(final String ssid, final String password, final int timeout_ms, final VoidCallback callback) {
        new Thread() {
            @Override
            public void run() {
                localMgr.setWifiToAP(ssid, password, timeout_ms, new MainThreadCallback<Void>(callback));
            }
        }.start();
    }

    public static void registerLocalDataReceiver(LocalDataReceiver receiver) {
        localDataReceivers.add(receiver);
        localMgr.registerLocalDataReceiver(receiver);
    }

    public static void unregisterLocalDataReceiver(LocalDataReceiver receiver) {
        localDataReceivers.remove(receiver);
        localMgr.unregisterLocalDataReceiver(receiver);
    }

    public static void registerLocalDeviceObserver(LocalDeviceObserver observer) {
        localMgr.registerLocalDeviceObserver(observer);
    }

    public static void unregisterLocalDeviceObserver(LocalDeviceObserver observer) {
        localMgr.unregisterLocalDeviceObserver(observer);
    }
}

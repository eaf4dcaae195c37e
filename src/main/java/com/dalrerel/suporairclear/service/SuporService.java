/*
 * Sends named requests to a cloud service through a single ServiceApi instance configured from
 * Config. Each static method builds an ACMsg with a request name and parameters, sends it through
 * sInstance, and forwards the outcome to the caller's callback. Where a payload is expected, it
 * unwraps the "actionData" object. Command bundles the target sub-domain, device id, command key
 * and integer value for controlDevice.
 */
package com.dalrerel.suporairclear.service;

import com.ablecloud.api.ServiceApi;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;
import com.dalrerel.suporairclear.config.Config;
import com.tordalor.loginmode.utils.AppUtils;

import java.util.List;

public class SuporService extends ServiceApi {

    /**
     * Eagerly created singleton; the private constructor means every request goes through this one
     * instance.
     */
    public static final SuporService sInstance = new SuporService();

    private SuporService() {
        super(Config.SUBMAJORDOMAIN, Config.MYSERVICENAME, Config.serviceVersion);
    }

    public static void queryDeviceInfo(long deviceId, final PayloadCallback<ACObject> callback) {
        ACMsg req = new ACMsg();
        req.setName("queryDeviceInfo");
        req.put("deviceId", deviceId);
        // Only the reply's "actionData" object reaches the caller, while errors pass through
        // unchanged.
        sInstance.send(req, new PayloadCallback<ACMsg>() {
            @Override
            public void success(ACMsg acMsg) {
                callback.success(acMsg.getACObject("actionData"));
            }

            @Override
            public void error(ACException e) {
                callback.error(e);
            }
        });
    }

    public static void controlDevice(Command command, final VoidCallback callback) {
        ACMsg req = new ACMsg();
        req.setName("controlDeviceInfo");
        req.put("subDomain", command.subDomain);
        req.put("deviceId", command.deviceId);
        // The key is spelled "commend"; renaming it changes the request the service receives.
        req.put("commend", command.command);
        req.put("value", command.value);
        // Each control request carries a sequence number from AppUtils, cast to int before being
        // put.
        req.put("sn", (int) AppUtils.getCommendSN());
        sInstance.send(req, new PayloadCallback<ACMsg>() {
            @Override
            public void success(ACMsg acMsg) {
                // The reply message is discarded, so the VoidCallback only learns that the send
                // succeeded.
                callback.success();
            }

            @Override
            public void error(ACException e) {
                callback.error(e);
            }
        });
    }

    public static void queryMoreInfo(List<ACObject> deviceList, final PayloadCallback<ACObject> callback) {
        ACMsg req = new ACMsg();
        req.setName("queryMoreInfo");
        // The whole list goes in as one parameter, and the reply's "actionData" object is returned
        // as in queryDeviceInfo.
        req.put("deviceList", deviceList);
        sInstance.send(req, new PayloadCallback<ACMsg>() {
            @Override
            public void success(ACMsg acMsg) {
                callback.success(acMsg.getACObject("actionData"));
            }

            @Override
            public void error(ACException e) {
                callback.error(e);
            }
        });
    }

    /**
     * The String constants are candidate values for the command field, and value carries the
     * integer setting sent with them.
     */
    public static class Command {
        public static final String ON_OFF = "on_off";
        public static final String SPEED = "speed";
        public static final String ANION = "anion";
        public static final String MODEL = "model";
        public static final String FORBIDDEN = "forbidden";
        public static final String LIGHT = "light";
        public static final String UNBINDOWNERDEVICE = "unbindOwnerDevice";

        public final String subDomain;
        public final long deviceId;
        public final String command;
        public final int value;

        public Command(String subDomain, long deviceId, String command, int value) {
            this.subDomain = subDomain;
            this.deviceId = deviceId;
            this.command = command;
            this.value = value;
        }
    }
}

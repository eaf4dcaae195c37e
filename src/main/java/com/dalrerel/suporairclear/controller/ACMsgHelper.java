/*
 * Puts cloud service calls behind callback methods. Device control and queries are delegated to
 * static SuporService methods. updateWorkMode, LocalPM25 and LocalAQI each build a named ACMsg,
 * send it through one shared ServiceApi, and turn the reply or error into a call on the caller's
 * callback.
 */
package com.dalrerel.suporairclear.controller;

import com.ablecloud.api.ServiceApi;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;
import com.dalrerel.suporairclear.config.Config;
import com.dalrerel.suporairclear.model.CommendInfo;
import com.dalrerel.suporairclear.model.LocalPm25Info;
import com.dalrerel.suporairclear.service.SuporService;

import java.util.List;

/**
 * Cloud service calls of the screens. Device control and queries go through SuporService; the
 * work mode and the city readings are sent here.
 */
public class ACMsgHelper {

    /**
     * Built for each helper instance from the service domain, name and version in Config.
     */
    private ServiceApi serviceApi = new ServiceApi(Config.SUBMAJORDOMAIN, Config.MYSERVICENAME, Config.serviceVersion);

    public void controlDevice(CommendInfo commend, String subDomain, VoidCallback callback) {
        // subDomain is passed separately because CommendInfo carries only the device id, the field
        // and the value.
        SuporService.controlDevice(new SuporService.Command(subDomain, commend.getDeviceId(), commend.getCommend(),
                commend.getValue()), callback);
    }

    public void queryDeviceInfo(long deviceId, PayloadCallback<ACObject> callback) {
        SuporService.queryDeviceInfo(deviceId, callback);
    }

    public void queryMoreInfo(List<ACObject> deviceList, PayloadCallback<ACObject> callback) {
        SuporService.queryMoreInfo(deviceList, callback);
    }

    /**
     * Stores workMode (the work_model JSON) on each listed device as its work_mode.
     */
    public void updateWorkMode(List<ACObject> deviceList, String workMode, final VoidCallback callback) {
        ACMsg req = new ACMsg();
        req.setName("updateWorkMode");
        req.put("deviceList", deviceList);
        req.put("workMode", workMode);
        serviceApi.send(req, new PayloadCallback<ACMsg>() {
            @Override
            public void success(ACMsg acMsg) {
                // The reply body is not read; only the fact of success is passed on.
                callback.success();
            }

            @Override
            public void error(ACException e) {
                // Service errors reach the caller unchanged.
                callback.error(e);
            }
        });
    }

    /**
     * The city's reading of type (for example "pm2_5"); an unknown city is an error.
     */
    public void LocalPM25(String city, String type, final PayloadCallback<LocalPm25Info> callback) {
        ACMsg req = new ACMsg();
        req.setName("LocalPM25");
        req.put("city", city);
        req.put("type", type);
        serviceApi.send(req, new PayloadCallback<ACMsg>() {
            @Override
            public void success(ACMsg acMsg) {
                // The reading is the reply's actionData.value, read as an int.
                callback.success(new LocalPm25Info(acMsg.getACObject("actionData").getInt("value")));
            }

            @Override
            public void error(ACException e) {
                callback.error(e);
            }
        });
    }

    /**
     * The city's AQI, requested like LocalPM25 but with a "LocalAQI" message; the value is read as
     * a long and handed over unwrapped.
     */
    public void LocalAQI(String city, final PayloadCallback<Long> callback) {
        ACMsg req = new ACMsg();
        req.setName("LocalAQI");
        req.put("city", city);
        serviceApi.send(req, new PayloadCallback<ACMsg>() {
            @Override
            public void success(ACMsg acMsg) {
                callback.success(acMsg.getACObject("actionData").getLong("value"));
            }

            @Override
            public void error(ACException e) {
                callback.error(e);
            }
        });
    }
}

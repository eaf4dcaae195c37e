package com.ablecloud.api;

import com.bradalin.cloudservice.ACCloud;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;

/**
 * Stand-in for the cloud SDK's ServiceApi: sends a message to a cloud service (by subDomain,
 * service name and major version) as the signed-in user; the reply arrives on the main thread.
 */
public class ServiceApi {

    private final String subDomain;
    private final String serviceName;
    private final int version;

    public ServiceApi(String subDomain, String serviceName, int version) {
        this.subDomain = subDomain;
        this.serviceName = serviceName;
        this.version = version;
    }

    public void send(final ACMsg req, PayloadCallback<ACMsg> callback) {
        ACCloud.answer(callback, new ACCloud.Call<ACMsg>() {
            @Override
            public ACMsg run(ACCloud cloud) throws ACException {
                return cloud.callService(subDomain, serviceName, version, req);
            }
        });
    }
}

package com.bradalin.service;

/**
 * Stand-in for the cloud SDK's ACUserCommand: the message a timer task sends to a cloud service.
 */
public class ACUserCommand {

    private final String subDomain;
    private final String serviceName;
    private final ACMsg msg;

    public ACUserCommand(String subDomain, String serviceName, ACMsg msg) {
        this.subDomain = subDomain;
        this.serviceName = serviceName;
        this.msg = msg;
    }

    public String getSubDomain() {
        return subDomain;
    }

    public String getServiceName() {
        return serviceName;
    }

    public ACMsg getMsg() {
        return msg;
    }
}

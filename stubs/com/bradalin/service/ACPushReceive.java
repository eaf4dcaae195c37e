package com.bradalin.service;

/**
 * Stand-in for the cloud SDK's ACPushReceive: one change of a watched row, with the row as it now
 * is.
 */
public class ACPushReceive {

    private final String className;
    private final int opType;
    private final ACObject payload;

    public ACPushReceive(String className, int opType, ACObject payload) {
        this.className = className;
        this.opType = opType;
        this.payload = payload;
    }

    public String getClassName() {
        return className;
    }

    public int getOpType() {
        return opType;
    }

    public ACObject getPayload() {
        return payload;
    }
}

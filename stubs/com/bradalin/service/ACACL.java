package com.bradalin.service;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the cloud SDK's ACACL: who may read or write a stored file besides its owner.
 */
public class ACACL {

    public enum OpType {
        READ, WRITE
    }

    private boolean publicRead;
    private final List<Long> readers = new ArrayList<>();
    private final List<Long> writers = new ArrayList<>();

    public void setPublicReadAccess(boolean allow) {
        publicRead = allow;
    }

    public boolean isPublicReadAccess() {
        return publicRead;
    }

    public void setUserAccess(OpType opType, long userId) {
        (opType == OpType.READ ? readers : writers).add(userId);
    }

    public List<Long> getUserAccess(OpType opType) {
        return opType == OpType.READ ? readers : writers;
    }
}

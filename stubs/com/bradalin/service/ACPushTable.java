package com.bradalin.service;

/**
 * Stand-in for the cloud SDK's ACPushTable: which rows of a cloud data class to watch (class name,
 * primary key) and for which operations (a mask of the OPTYPE_ bits; all by default).
 */
public class ACPushTable {

    public static final int OPTYPE_CREATE = 1;
    public static final int OPTYPE_REPLACE = 2;
    public static final int OPTYPE_UPDATE = 4;
    public static final int OPTYPE_DELETE = 8;

    private String className;
    private ACObject primaryKey;
    private int opType = OPTYPE_CREATE | OPTYPE_REPLACE | OPTYPE_UPDATE | OPTYPE_DELETE;

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public void setPrimaryKey(ACObject primaryKey) {
        this.primaryKey = primaryKey;
    }

    public ACObject getPrimaryKey() {
        return primaryKey;
    }

    public void setOpType(int opType) {
        this.opType = opType;
    }

    public int getOpType() {
        return opType;
    }
}

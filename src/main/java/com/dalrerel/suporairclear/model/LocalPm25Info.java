/*
 * Immutable; ACMsgHelper.LocalPM25 fills it from the reply's actionData value.
 */
package com.dalrerel.suporairclear.model;

/**
 * A city's PM2.5 reading.
 */
public class LocalPm25Info {

    private final int value;

    public LocalPm25Info(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

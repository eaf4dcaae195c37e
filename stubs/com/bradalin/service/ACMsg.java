package com.bradalin.service;

/**
 * Stand-in for the cloud SDK's ACMsg: an ACObject with the name of the call it carries to or from a
 * cloud service.
 */
public class ACMsg extends ACObject {

    private String name;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

/*
 * Holds fixed domain and subdomain identifiers, a service name and version, request and response
 * codes and a hotline number as compile-time constants.
 */
package com.dalrerel.suporairclear.config;

public class Config {

    public final static long MAJORDOMAINID = 908;
    public final static int serviceVersion = 1;
    public final static String MYSERVICENAME = "Supor";
    public final static String MAJORDOAMIN = "supor";
    public final static String SUBMAJORDOMAIN = "";
    public final static int SUBDOMAINID = 916;
    public final static int REQ_CODE = 68;
    public final static int RESP_CODE = 210;
    public final static String CONSUMER_HOTLINE = "400-0000-000";
}

package com.umeng.socialize.handler;

/**
 * Stand-in for the Umeng share SDK's WeChat handler. The login screen only declares a field of
 * this type; WeChat sign-in goes through UMShareAPI.
 */
public class UMWXHandler {
}

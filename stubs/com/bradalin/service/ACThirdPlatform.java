package com.bradalin.service;

/**
 * Stand-in for the cloud SDK's ACThirdPlatform: the sign-in platforms an open id belongs to.
 */
public enum ACThirdPlatform {
    QQ, SINA, WEIXIN
}

package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng share SDK's platform list: the platforms the app signs in with.
 */
public enum SHARE_MEDIA {
    QQ, SINA, WEIXIN
}

package com.tordalor.loginmode.activity;

/**
 * The answer of a QQ sign-in, read by Gson from the SDK's JSON.
 */
public class QQLoginResult {
	private String openid;
	private String access_token;

	public String getOpenid() {
		return openid;
	}

	public String getAccess_token() {
		return access_token;
	}
}

package com.tordalor.loginmode.utils;

import android.content.Context;
import android.content.Intent;

import com.bradalin.cloudservice.AC;
import com.tordalor.loginmode.activity.LoginActivity;

public class AppUtils {
	private static long commendSN = 0;

	/**
	 * The session is no longer valid: log out, open the login screen and close the others.
	 */
	public static void reLogin(Context context) {
		try {
			AC.accountMgr().logout();
			Intent intent = new Intent(context, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			AppManager.getAppManager().finishAllActivity();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sequence number of a device command, one higher on each call.
	 */
	public static synchronized long getCommendSN() {
		return ++commendSN;
	}
}

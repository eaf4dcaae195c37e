/*
 * Sets up the app process before any screen runs: it starts the cloud SDK, loads the shared
 * typefaces and restores the logged-in account. Account data moves through mUser and the
 * preference keys "uid", "name" and "telephoneNo", which UserLogin writes and onCreate reads back.
 * initLocation fetches the location on request. Its listener stores the fix in ConstantCache and
 * sets the shown city, preferring a city saved under "city", unless set_city_flg is true.
 */
package com.dalrerel.suporairclear.application;

import android.app.Application;
import android.graphics.Typeface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.bradalin.cloudservice.AC;
import com.bradalin.utils.PreferencesUtils;
import com.dalrerel.suporairclear.BuildConfig;
import com.dalrerel.suporairclear.config.AppConstant;
import com.dalrerel.suporairclear.config.Config;
import com.dalrerel.suporairclear.config.ConstantCache;
import com.dalrerel.suporairclear.model.UserInfo;
import com.dalrerel.suporairclear.service.LocationService;
import com.tordalor.loginmode.utils.AppManager;

public class MainApplication extends Application {
	/**
	 * Set in onCreate; UserLogin uses it as the preferences context, so UserLogin must not run
	 * before that.
	 */
	private static MainApplication instance;

	public static UserInfo mUser;
	// The city the screens show: the located one, unless the user chose one.
	public static String location_province, location_city, location_district;
	/**
	 * When true, the location listener leaves the shown city fields untouched.
	 */
	public static boolean set_city_flg = false;

	private LocationService locationService;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Must come first, because activity fields such as TimerSetActivity.timerMgr call AC when
		// their activity is constructed.
		AC.init(this, Config.MAJORDOAMIN, Config.MAJORDOMAINID, BuildConfig.AC_MODE);

		AppConstant.pfRegular = Typeface.createFromAsset(getAssets(), "fonts/pfRegular.ttf");
		AppConstant.pfMedium = Typeface.createFromAsset(getAssets(), "fonts/pfMedium.ttf");
		AppConstant.notoscan = Typeface.createFromAsset(getAssets(), "fonts/notoscan.ttf");
		ConstantCache.appManager = AppManager.getAppManager();

		// A session kept from the last run: the account is the one UserLogin saved.
		if (AC.accountMgr().isLogin()) {
			// Missing keys give uid 0 and an empty name and phone.
			mUser = new UserInfo(PreferencesUtils.getLong(this, "uid", 0),
					PreferencesUtils.getString(this, "name", ""),
					PreferencesUtils.getString(this, "telephoneNo", ""));
		}
	}

	public static MainApplication getInstance() {
		return instance;
	}

	/**
	 * Keeps the account that has just logged in, here and in the preferences.
	 */
	public static void UserLogin(UserInfo user) {
		mUser = user;
		PreferencesUtils.putLong(instance, "uid", user.getUserId());
		PreferencesUtils.putString(instance, "name", user.getName());
		PreferencesUtils.putString(instance, "telephoneNo", user.getPhone());
	}

	/**
	 * Locates the phone once. The fix fills ConstantCache.location_*, and the shown city too unless
	 * the user chose one.
	 */
	public void initLocation() {
		try {
			// The service and its listener are created once; later calls only start it again.
			if (locationService == null) {
				locationService = new LocationService(getApplicationContext());
				locationService.registerListener(mListener);
			}
			locationService.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private BDLocationListener mListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}
			// Stopping on the first non-null fix makes each initLocation call yield one update.
			locationService.stop();
			ConstantCache.location_province = location.getProvince();
			ConstantCache.location_city = location.getCity();
			ConstantCache.location_latitude = location.getLatitude();
			ConstantCache.location_longitude = location.getLongitude();
			if (!set_city_flg) {
				String city = PreferencesUtils.getString(MainApplication.this, "city", "");
				// An empty value means no saved choice, so the fix's province, city and district
				// are shown; otherwise all three come from preferences, with "" for a missing
				// province or district.
				if (city.isEmpty()) {
					location_province = location.getProvince();
					location_city = location.getCity();
					location_district = location.getDistrict();
				} else {
					location_province = PreferencesUtils.getString(MainApplication.this, "province", "");
					location_city = city;
					location_district = PreferencesUtils.getString(MainApplication.this, "district", "");
				}
			}
		}
	};
}

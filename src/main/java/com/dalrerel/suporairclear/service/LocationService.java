/*
 * Wraps a Baidu LocationClient: the constructor builds it with default options, callers register
 * listeners, and then they start and stop it. setLocationOption swaps options on a stopped client
 * and remembers them for getOption. getDefaultLocationClientOption builds one default set on first
 * use and caches it. start and stop share a lock with the constructor and skip calls that would
 * not change the client's started state. Each public method except getOption catches and prints
 * exceptions instead of throwing, so failures show only as false returns or log output.
 */
package com.dalrerel.suporairclear.service;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationService {

	private LocationClient client = null;
	private LocationClientOption mOption, DIYoption;
	/**
	 * Guards client creation, start and stop; the listener and option methods do not take it.
	 */
	private Object objLock = new Object();

	public LocationService(Context locationContext) {
		synchronized (objLock) {
			try {
				if (client == null) {
					client = new LocationClient(locationContext);
					client.setLocOption(getDefaultLocationClientOption());
				}
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
	}

	public boolean registerListener(BDLocationListener listener) {
		boolean isSuccess = false;
		if (listener != null) {
			try {
				client.registerLocationListener(listener);
				isSuccess = true;
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
		return isSuccess;
	}

	public void unregisterListener(BDLocationListener listener) {
		if (listener != null) {
			try {
				client.unRegisterLocationListener(listener);
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
	}

	/**
	 * A started client is stopped first and is not restarted here, so callers must call start()
	 * again afterwards.
	 */
	public boolean setLocationOption(LocationClientOption option) {
		boolean isSuccess = false;
		if (option != null) {
			try {
				if (client.isStarted()) {
					client.stop();
				}
				DIYoption = option;
				client.setLocOption(option);
				isSuccess = true;
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
		return isSuccess;
	}

	public LocationClientOption getOption() {
		return DIYoption;
	}

	/**
	 * Builds the options only on the first call and returns the same instance afterwards. The
	 * defaults are high accuracy, bd09ll coordinates and a 3000 ms request interval, with address,
	 * description and POI results.
	 */
	public LocationClientOption getDefaultLocationClientOption() {
		try {
			if (mOption == null) {
				mOption = new LocationClientOption();
				mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 可选，设置定位模式
				// LocationMode.Hight_Accuracy：高精度；
				// LocationMode. Battery_Saving：低功耗；
				// LocationMode. Device_Sensors：仅使用设备；
				mOption.setCoorType("bd09ll");// 可选，设置返回经纬度坐标类型
				// gcj02：国测局坐标；
				// bd09ll：百度经纬度坐标；
				// bd09：百度墨卡托坐标；
				mOption.setScanSpan(3000);// 可选，设置发起定位请求的间隔，int类型，单位ms
				mOption.setIsNeedAddress(true);// 可选，设置是否需要地址信息
				mOption.setIsNeedLocationDescribe(true);// 可选，设置是否需要地址描述
				mOption.setNeedDeviceDirect(false);// 可选，设置是否需要设备方向结果
				mOption.setLocationNotify(false);// 可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果
				mOption.setIgnoreKillProcess(true);// 可选，设置是否在stop的时候不杀死定位进程
				mOption.setIsNeedLocationDescribe(true);// 可选，设置是否需要位置语义化结果
				mOption.setIsNeedLocationPoiList(true);// 可选，设置是否需要POI结果
				mOption.SetIgnoreCacheException(false);// 可选，设置是否忽略缓存异常
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return mOption;
	}

	public void start() {
		synchronized (objLock) {
			try {
				if (null != client && !client.isStarted()) {
					client.start();
				}
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
	}
	
	public void stop() {
		synchronized (objLock) {
			try {
				if (null != client && client.isStarted()) {
					client.stop();
				}
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
	}
}

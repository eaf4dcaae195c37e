/*
 * Shows a web page in a WebView and keeps it supplied with outdoor air readings for the current
 * city. onCreate shows a blocking progress dialog and calls initView, which reads url, city, pm25,
 * deviceId and page from the intent, configures the WebView and loads the page. Each finished page
 * load calls getLocalPm25, which asks msgHelper for PM2.5 and AQI and pushes them into the page
 * through setValues. The page calls back through the JavaScript bridge named "city" (cityChange,
 * locCityChange) to change the location kept in MainApplication and preferences, and page then
 * decides whether the activity finishes or reloads the bundled outdoor.html.
 */
package com.dalrerel.suporairclear.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.service.ACException;
import com.bradalin.utils.PreferencesUtils;
import com.tordalor.loginmode.utils.AppManager;
import com.tordalor.loginmode.utils.AppUtils;
import com.tordalor.loginmode.view.CustomProgressDialog;
import com.dalrerel.suporairclear.R;
import com.dalrerel.suporairclear.application.MainApplication;
import com.dalrerel.suporairclear.config.ConstantCache;
import com.dalrerel.suporairclear.controller.ACMsgHelper;
import com.dalrerel.suporairclear.model.LocalPm25Info;

public class OutSideActivity extends com.tordalor.loginmode.activity.BaseActivity {
	private static String TAG = "OutSideActivity";
	private WebView mWebView;
	private Handler mHandler;
	private String url;
	private WebSettings mWebSettings;
	private String city;
	/**
	 * Source of the LocalPM25 and LocalAQI callbacks that fill pm25 and aqi.
	 */
	private ACMsgHelper msgHelper = new ACMsgHelper();
	/**
	 * aqi and pm25 are pasted unquoted into setValues, so before a callback sets them a null field
	 * appears in the script as the text null.
	 */
	private String aqi;
	private String pm25;
	private LocalPm25Info localPm25;
	/**
	 * 1 reloads outdoor.html after a city change and exits sliding right; 2 finishes on a city
	 * change and exits sliding down; defaults to 1.
	 */
	private int page;
	private long deviceId;
	/**
	 * Last argument of setValues; see initView for how it is chosen.
	 */
	private int isOwner=0;

	/**
	 * Shown non-cancelable in onCreate and dismissed when a page finishes or the first PM2.5
	 * reading arrives.
	 */
	private CustomProgressDialog progressDialog = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any failure during setup is only printed, so the activity stays open with whatever was
		// set up.
		try {
			setContentView(R.layout.activity_outside);
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setCancelable(false);
			progressDialog.show();
			AppManager.getAppManager().addActivity(this);
			setNavBtn(R.drawable.ico_back, 0);
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
@SuppressLint("JavascriptInterface")
private void initView(){
	try {
		url=getIntent().getStringExtra("url");
		city=getIntent().getStringExtra("city");
		pm25=getIntent().getStringExtra("cityPm25");
		deviceId = getIntent().getLongExtra("deviceId",0);
		// Example: deviceId 0 gives isOwner 1; a positive deviceId whose cached device owner
		// differs from the logged-in user's id gives 0, and a matching owner gives 1.
		if(deviceId>0 && ConstantCache.deviceMap.get(deviceId).getOwner()!=MainApplication.mUser.getUserId()){
			isOwner=0;
		}else{
			isOwner=1;
		}
		page=getIntent().getIntExtra("page", 1);
		mHandler = new Handler();
		mWebView = (WebView) findViewById(R.id.wb_outside);
		mWebSettings = mWebView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setBuiltInZoomControls(true);
		mWebSettings.setLightTouchEnabled(true);
		mWebSettings.setSupportZoom(true);
		mWebView.setHapticFeedbackEnabled(false);
		// Exposes this activity's @JavascriptInterface methods to page script under the name city,
		// e.g. city.cityChange("P C D").
		mWebView.addJavascriptInterface(this, "city");
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onReceivedTitle(WebView view, String title) {
				setTitle(title);
			}
		});
		
		mWebView.setWebViewClient(new WebViewClient() {

			// Readings are fetched for MainApplication.location_city, while setValue receives
			// ConstantCache.location_city with one suffix character removed, so the two can name
			// different places.
			public void onPageFinished(WebView view, String url) {

				Log.d(TAG, view.getProgress() + ":" + view.getProgress() + "onPageFinished URL" + url);
				Log.e(TAG, "onPageFinished URL" + url);
				getLocalPm25(MainApplication.location_city);
				if (ConstantCache.location_city != null) {
					// escapeJs keeps the city from closing the single-quoted script literal.
					view.loadUrl("javascript:setValue('" + escapeJs(ConstantCache.location_city.replace("市", "")) + "')");
				}
				progressDialog.dismiss();
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.i(TAG, "onPageStarted URL" + url);
				Log.i(TAG, "onPageStarted view" + view.getUrl());
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				Log.i(TAG, "shouldOverrideUrlLoading URL" + url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		mWebView.loadUrl(url);
	} catch (Exception e) {
		e.printStackTrace();
	}
	
}

@JavascriptInterface
public void cityChange(final String city) {
	this.city = city;
	runOnUiThread(new Runnable() {
		@Override
		public void run() {
			try {
				String[] address = city.split(" ");
				if(address.length==1){
					MainApplication.location_province=address[0];
					MainApplication.location_city=address[0];
					MainApplication.location_district="";
				}else if(address.length==2){
					MainApplication.location_province=address[0];
					MainApplication.location_city=address[1];
					MainApplication.location_district="";
				}else{
					MainApplication.location_province=address[0];
					MainApplication.location_city=address[1];
					MainApplication.location_district=address[2];
				}
				// Persisting the three parts lets the chosen location survive a restart.
				PreferencesUtils.putString(MainApplication.getInstance(), "province", MainApplication.location_province);
				PreferencesUtils.putString(MainApplication.getInstance(), "city", MainApplication.location_city);
				PreferencesUtils.putString(MainApplication.getInstance(), "district", MainApplication.location_district);
				MainApplication.set_city_flg=true;
				// page 2 finishes here; page 1 reloads the bundled page instead.
				if(page==2) finish();
				if(page==1) mWebView.loadUrl("file:///android_asset/" + "outdoor.html");
				// After 100 ms the readings are refetched and history cleared, so canGoBack turns
				// false and the back key or left button finishes the activity rather than
				// returning to the previous page.
				mWebView.postDelayed(new Runnable() {
					@Override
					public void run() {
						getLocalPm25(MainApplication.location_city);
						mWebView.clearHistory();
					}
				}, 100);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	});
}

@JavascriptInterface
public void locCityChange() {
	this.city = ConstantCache.location_city;
	runOnUiThread(new Runnable() {
		@Override
		public void run() {
			try {
				MainApplication.location_province=ConstantCache.location_province;
				MainApplication.location_city=ConstantCache.location_city;
				MainApplication.location_district="";
				PreferencesUtils.putString(MainApplication.getInstance(), "province", MainApplication.location_province);
				PreferencesUtils.putString(MainApplication.getInstance(), "city", MainApplication.location_city);
				PreferencesUtils.putString(MainApplication.getInstance(), "district", MainApplication.location_district);
				MainApplication.set_city_flg=true;
				if(page==2) finish();
				if(page==1) mWebView.loadUrl("file:///android_asset/" + "outdoor.html");
				mWebView.postDelayed(new Runnable() {
					@Override
					public void run() {
						getLocalPm25(MainApplication.location_city);
						mWebView.clearHistory();
					}
				}, 1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	});
}


	/******************** AC interface ***************************/

	/*******************************************************************************************************
	 * @Title: getLocalPm25
	 * @param city
	 * @Return: void
	 * @Description: getLocalPm25
	 *******************************************************************************************************/
	private void getLocalPm25(String city) {

		// The two requests run independently; each success sends setValues with both current
		// values, so the page holds both fresh readings only after the later reply.
		msgHelper.LocalPM25(city, "pm2_5", new PayloadCallback<LocalPm25Info>() {

			@Override
			public void error(ACException e) {
				// These error codes send the user to log in again; every error is logged.
				if(e.getErrorCode()==3514||e.getErrorCode()==3515||e.getErrorCode()==3516||e.getErrorCode()==3014||e.getErrorCode()==3015){
					AppUtils.reLogin(OutSideActivity.this);
				}
				Log.e("LocalPM25","error:"+e.getErrorCode()+"-->"+e.getMessage());
			}

			@Override
			public void success(LocalPm25Info pm25Info) {

				localPm25 =pm25Info;
				try {
					// The fetched value replaces the pm25 string that came from the intent.
					pm25 = String.valueOf(localPm25.getValue());
					mWebView.loadUrl("javascript:setValues('" + escapeJs(MainApplication.location_city) + "','建议带口罩出门'," + pm25
							+ "," + aqi + "," + ConstantCache.location_latitude + "," + ConstantCache.location_longitude
							+","+isOwner+")");
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
		msgHelper.LocalAQI(city, new PayloadCallback<Long>() {

			@Override
			public void error(ACException e) {
				if(e.getErrorCode()==3514||e.getErrorCode()==3515||e.getErrorCode()==3516||e.getErrorCode()==3014||e.getErrorCode()==3015){
					AppUtils.reLogin(OutSideActivity.this);
				}
				Log.e("LocalAQI","error:"+e.getErrorCode()+"-->"+e.getMessage());
			}

			@Override
			public void success(Long aqi_val) {

				// A later AQI reply reuses whatever pm25 holds at that moment.
				aqi = String.valueOf(aqi_val);
				mWebView.loadUrl("javascript:setValues('" + escapeJs(MainApplication.location_city) + "','建议带口罩出门'," + pm25 + ","
						+ aqi + "," + ConstantCache.location_latitude + "," + ConstantCache.location_longitude
						+","+isOwner+")");
			}

		});

	}
	
	private static String escapeJs(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (Character.isLetterOrDigit(c)) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the web history first and only falls through to the default handling when
		// none is left.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void HandleTitleBarEvent(TitleBar component, View v) {
		try {
			switch (component) {

				case LEFT:
					if (mWebView.canGoBack()) {
						mWebView.goBack();
					} else {
						OutSideActivity.this.finish();
						if(page==1) overridePendingTransition(R.anim.no_anim, R.anim.anim_right_out);
						if(page==2) overridePendingTransition(R.anim.no_anim, R.anim.anim_bottom_out);
					}
					break;
				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

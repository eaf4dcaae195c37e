/*
 * Handles sign-in in two ways: phone number and password checked by the AC account manager, or
 * third-party login that trades an openid and access token for an account through loginWithOpenId
 * (QQ through the Tencent SDK, SINA and WEIXIN through UMShareAPI OAuth). After a successful
 * login, each path records the user, starts checkUserInfo, binds the user id as a push alias,
 * opens MainActivity2 and finishes this screen. onResume skips the screen when accountMgr already
 * reports a session. A TextWatcher keeps login_flg and the button background matched to whether
 * both fields hold text, and onActivityResult forwards results so the SDK callbacks fire.
 */
package com.tordalor.loginmode.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACAccountMgr;
import com.bradalin.service.ACException;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACThirdPlatform;
import com.bradalin.service.ACUserInfo;
import com.bradalin.utils.PreferencesUtils;
import com.google.gson.Gson;
import com.tordalor.loginmode.utils.AppManager;
import com.tordalor.loginmode.utils.StringUtils;
import com.tordalor.loginmode.view.CustomProgressDialog;
import com.dalrerel.suporairclear.R;
import com.dalrerel.suporairclear.activity.MainActivity2;
import com.dalrerel.suporairclear.application.MainApplication;
import com.dalrerel.suporairclear.config.AppConstant;
import com.dalrerel.suporairclear.model.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.handler.UMWXHandler;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
	private EditText phoneEditText;
	private EditText pwdEditText;
	private TextView forgetPwd, register,tv_select_others,tv_weibo,tv_weixin,tv_qq;
	private Button loginBtn;
	private ImageView iv_del_psd, iv_del_tel;
	private CustomProgressDialog progressDialog = null;
	/**
	 * True only while both the phone and password fields are non-empty; textWatcher writes it and
	 * onClick reads it. While it is false, a tap on the login button does nothing.
	 */
	private boolean login_flg=false;
	private ImageView qq;
	private ImageView weibo;
	private ImageView weixin;
	/**
	 * Used after each successful login to bind the user id as a push alias.
	 */
	PushAgent mPushAgent;

	private Tencent mTencent;
	private IUiListener uiListener;
	private UMShareAPI mShareAPI = null;
	private UMWXHandler wxHandler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_login);
			AppManager.getAppManager().addActivity(this);

			mPushAgent = PushAgent.getInstance(this);
			mShareAPI = UMShareAPI.get(this);
			// initView looks up views in the layout, so it must run after setContentView.
			initView();
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());

			// accountMgr is set here and then used by onResume, login, checkUserInfo and
			// setUserInfo; onResume runs after onCreate.
			accountMgr = AC.accountMgr();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initView() {
		qq = (ImageView) findViewById(R.id.qq);
		weibo = (ImageView) findViewById(R.id.weibo);
		weixin = (ImageView) findViewById(R.id.weixin);
		phoneEditText = (EditText) findViewById(R.id.login_edit_phone);
		pwdEditText = (EditText) findViewById(R.id.login_edit_pwd);
		forgetPwd = (TextView) findViewById(R.id.forgetPwd);
		register = (TextView) findViewById(R.id.register);
		loginBtn = (Button) findViewById(R.id.login);
		iv_del_psd = (ImageView) findViewById(R.id.iv_delete_psd);
		iv_del_tel = (ImageView) findViewById(R.id.iv_delete_tel);
		tv_select_others= (TextView) findViewById(R.id.tv_select_others);
		tv_weibo=(TextView) findViewById(R.id.tv_weibo);
		tv_weixin=(TextView) findViewById(R.id.tv_weixin);
		tv_qq=(TextView) findViewById(R.id.tv_qq);

		phoneEditText.setTypeface(AppConstant.pfRegular);
		pwdEditText.setTypeface(AppConstant.pfRegular);
		forgetPwd.setTypeface(AppConstant.notoscan);
		register.setTypeface(AppConstant.notoscan);
		loginBtn.setTypeface(AppConstant.pfRegular);
		tv_select_others.setTypeface(AppConstant.pfRegular);
		tv_weibo.setTypeface(AppConstant.pfMedium);
		tv_weixin.setTypeface(AppConstant.pfMedium);
		tv_qq.setTypeface(AppConstant.pfMedium);

		qq.setOnClickListener(this);
		weibo.setOnClickListener(this);
		weixin.setOnClickListener(this);
		forgetPwd.setOnClickListener(this);
		register.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		iv_del_psd.setOnClickListener(this);
		iv_del_tel.setOnClickListener(this);

		// One watcher serves both fields because afterTextChanged reads both fields directly
		// instead of using the Editable it is passed.
		phoneEditText.addTextChangedListener(textWatcher);
		pwdEditText.addTextChangedListener(textWatcher);
		loginBtn.setBackgroundResource(R.drawable.selectors_btn_disabled);
		// The watcher fires only on changes, so the starting visibility of the delete icons is set
		// here by hand with the same rule.
		if (phoneEditText.getText().toString().isEmpty()) {
			iv_del_tel.setVisibility(View.GONE);
		} else {
			iv_del_tel.setVisibility(View.VISIBLE);
		}

		if (pwdEditText.getText().toString().isEmpty()) {
			iv_del_psd.setVisibility(View.GONE);
		} else {
			iv_del_psd.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MainApplication.getInstance().initLocation();
		try {
			// Fills in the saved "telephoneNo" when there is one; setText fires textWatcher, so
			// the delete icon and login_flg update with it.
			if (!PreferencesUtils.getString(LoginActivity.this, "telephoneNo", "").equals(
					"")) {
				phoneEditText.setText(PreferencesUtils.getString(LoginActivity.this,
						"telephoneNo", ""));
			}
			// With a live session, the profile check starts and the activity finishes, so Back
			// from the main screen does not return here.
			if(accountMgr.isLogin()){
				checkUserInfo();

				Intent intent = new Intent(LoginActivity.this, MainActivity2.class);
				startActivity(intent);
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static fields that onClick fills right before login() reads them.
	 */
	private static String pwd, tel;
	ACAccountMgr accountMgr;

	/**
	 * ShowToast reuses this single Toast, so a new message replaces the one on screen instead of
	 * queuing behind it.
	 */
	private Toast mToast;

	/**
	 * Receives QQ SDK results after BaseUiListener has dropped null or empty responses. Gson maps
	 * the JSON onto QQLoginResult to get the openid and access token, which are then exchanged for
	 * an account.
	 */
	IUiListener loginListener = new BaseUiListener() {
		@Override
		protected void doComplete(JSONObject values) {
			String response = values.toString();
			Gson gson=new Gson();
			QQLoginResult qqLoginResult = gson.fromJson(response, QQLoginResult.class);

			AC.accountMgr().loginWithOpenId(ACThirdPlatform.QQ, qqLoginResult.getOpenid(), qqLoginResult.getAccess_token(), new PayloadCallback<ACUserInfo>() {
				@Override
				public void success(ACUserInfo userInfo) {
					// Third-party users get an empty phone number. The server name is replaced by
					// the default nickname only when it equals the empty string; a null name
					// passes through as it is.
					PreferencesUtils.putLong(MainApplication.getInstance(), "uid", userInfo.getUserId());
					//如果登录用户昵称为空，设置默认昵称
					PreferencesUtils.putString(MainApplication.getInstance(), "name", "".equals(userInfo.getName()) ? "新用户" : userInfo.getName());
					MainApplication.mUser = new UserInfo(userInfo.getUserId(),
							"".equals(userInfo.getName()) ? "新用户" : userInfo.getName(), "");
					checkUserInfo();

					// 添加别名
					mPushAgent.addAlias(String.valueOf(userInfo.getUserId()), "ablecloud", new UTrack.ICallBack() {

						@Override
						public void onMessage(boolean isSuccess, String message) {
							Log.i("umeng", "umeng addAlias :" + isSuccess + "  " + message);
						}
					});
					Intent intent = new Intent(LoginActivity.this, MainActivity2.class);
					startActivity(intent);
					finish();

				}

				@Override
				public void error(ACException e) {
					Log.e("error", "三方登录失败 e:" + e.getErrorCode() + "----->" + e.getMessage());
					// On failure the toast shows and the user stays on this screen to try again.
					Toast.makeText(getApplicationContext(), "三方登录失败", 1000).show();
				}
			});
		}
	};


	/**
	 * Receives the doOauthVerify results started in onClick; onComplete ignores a null data map.
	 */
	private UMAuthListener umAuthListener = new UMAuthListener() {
		@Override
		public void onStart(SHARE_MEDIA share_media) {

		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {

			try {
				if (data != null) {
					Log.d("auth callbacl", "getting data : " + data.keySet());

					String openId = null;
					String access_token = null;
					ACThirdPlatform mACThirdPlatform = null;
					// Each platform uses its own key names. QQ and WEIXIN use "openid" and
					// "access_token". SINA uses "uid" and puts the token under "accessToken", or
					// else "access_token". A missing openid key makes toString throw, and the
					// outer catch only prints it.
					if (platform == SHARE_MEDIA.QQ) {
						openId = data.get("openid").toString();
						access_token = data.get("access_token").toString();
						mACThirdPlatform = ACThirdPlatform.QQ;
					} else if (platform == SHARE_MEDIA.SINA) {
						openId = data.get("uid").toString();
						access_token = data.get("accessToken");
						if(access_token==null){
							access_token=data.get("access_token");
						}
						mACThirdPlatform = ACThirdPlatform.SINA;
					} else if (platform == SHARE_MEDIA.WEIXIN) {
						openId = data.get("openid").toString();
						access_token = data.get("access_token").toString();
						mACThirdPlatform = ACThirdPlatform.WEIXIN;
					}

					// Success and failure are handled the same way as in loginListener's QQ path.
					AC.accountMgr().loginWithOpenId(mACThirdPlatform, openId, access_token, new PayloadCallback<ACUserInfo>() {
						@Override
						public void success(ACUserInfo userInfo) {
							PreferencesUtils.putLong(MainApplication.getInstance(), "uid", userInfo.getUserId());
							//如果登录用户昵称为空，设置默认昵称
							PreferencesUtils.putString(MainApplication.getInstance(), "name", "".equals(userInfo.getName()) ? "新用户" : userInfo.getName());
							MainApplication.mUser = new UserInfo(userInfo.getUserId(),
									"".equals(userInfo.getName()) ? "新用户" : userInfo.getName(), "");
							checkUserInfo();

							// 添加别名
							mPushAgent.addAlias(String.valueOf(userInfo.getUserId()), "ablecloud", new UTrack.ICallBack() {

								@Override
								public void onMessage(boolean isSuccess, String message) {
									Log.i("umeng", "umeng addAlias :" + isSuccess + "  " + message);
								}
							});
							Intent intent = new Intent(LoginActivity.this, MainActivity2.class);
							startActivity(intent);
							finish();

						}

						@Override
						public void error(ACException e) {
							Log.e("error", "三方登录失败 e:" + e.getErrorCode() + "----->" + e.getMessage());
							Toast.makeText(getApplicationContext(), "三方登录失败", 1000).show();
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Errors and cancels are only logged, with no message shown on screen.
		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			Log.e("UMAuthListener", "get fail");
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			Log.i("UMAuthListener", "get cancel");
		}
	};


	/**
	 * Returns early on a null response or a JSON object with zero keys. Otherwise it casts the
	 * response to JSONObject and hands it to doComplete, which subclasses override. SDK errors and
	 * cancels are ignored.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			if (null == response) {
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				return;
			}
			doComplete(jsonResponse);
		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
		}

		@Override
		public void onCancel() {
		}
	}

	/**
	 * qq登录
	 */
	private void qqLogin() {
		// 开始qq登录
		mTencent.login(this, "all", loginListener);
	}

	@Override
	public void onClick(View v) {
		try {
			// platform is set only in the weibo and weixin branches; only a non-null value starts
			// UMShareAPI OAuth after the switch, so QQ goes through qqLogin instead.
			SHARE_MEDIA platform = null;
			Intent intent;
			switch (v.getId()) {
			case R.id.iv_delete_psd:
				pwdEditText.setText("");
				break;
			case R.id.iv_delete_tel:
				phoneEditText.setText("");
				break;
			case R.id.login:
				if(login_flg){
					// Checks run in this order: the phone must be exactly 11 characters, then pass
					// StringUtils.isNumeric, then the password must be at least 6 characters. For
					// example "12345" as the password stops at the last check with the
					// wrong-credentials toast.
					if (phoneEditText.getText().toString().length() != 11) {
						Toast.makeText(getApplicationContext(),
								"手机号无效", 1000).show();
						break;
					}
					try {
						tel = phoneEditText.getText().toString();
						pwd = pwdEditText.getText().toString();
						if (tel.length() == 0 || !StringUtils.isNumeric(tel)) {
							ShowToast("手机号无效");
							return;
						} else if (pwd.length() == 0 || pwd.length() < 6) {
							ShowToast("账号或密码不正确");
							return;
						}
						// A new dialog is created for each attempt and shown before login(); both
						// login callbacks dismiss it.
						progressDialog = CustomProgressDialog
								.createDialog(LoginActivity.this);
						progressDialog.setMessage("正在登录，请稍侯...");
						hideSoftInput(loginBtn);
						progressDialog.show();
						login();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case R.id.forgetPwd:
				try {
					intent = new Intent(this, Phone1Activity.class);
					intent.putExtra("flag", 1);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.register:
				try {
					intent = new Intent(this, AgreementActivity.class);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.weibo:
				platform = SHARE_MEDIA.SINA;
				break;
			case R.id.weixin:
				// WEIXIN needs the installed client; without it a toast shows and the method
				// returns before OAuth starts.
				if(isWeixinAvilible(this)){
					platform = SHARE_MEDIA.WEIXIN;
				}else{
					Toast.makeText(this, "请先安装微信", Toast.LENGTH_SHORT).show();
                    return;
				}
				break;
			case R.id.qq:
				qqLogin();
				break;
			}
			if (platform != null) {
				mShareAPI.doOauthVerify(this, platform, umAuthListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scans all installed packages for an exact package-name match; it returns false when the list
	 * is null or nothing matches.
	 */
	public boolean isWeixinAvilible(Context context) {
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.equals("com.tencent.mm")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Uses the same scan as isWeixinAvilible, looking for a different package name.
	 */
	public static boolean isQQClientAvailable(Context context) {
		final PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.equals("com.tencent.mobileqq")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Reads the server profile and writes defaults back only when a field is missing or work_model
	 * uses the old "wek[" spelling; flg records whether any repair happened.
	 */
	public void checkUserInfo(){
		try {

			accountMgr.getUserProfile(new PayloadCallback<ACObject>() {
				@Override
				public void success(ACObject payload) {
					try{
						boolean flg = false;

						// A missing work_model gets a default: workStatus 1, weekdays 1 to 5,
						// 08:00 to 17:00, and empty device lists. One that is present has "wek["
						// changed to "week["; for example "wek[1,2]" becomes "week[1,2]".
						String work_mode = (String) payload.get("work_model");
						if (work_mode == null) {
							flg = true;
							work_mode = "{\"workStatus\":\"1\",\"weekDay\":\"week[1,2,3,4,5]\"," +
									"\"startTime\":\"08:00\",\"endTime\":\"17:00\",\"selected\":\"device[]\",\"unselected\":\"device[]\"}";
						} else {
							if (work_mode.indexOf("wek[") >= 0) {
								flg = true;
								work_mode = work_mode.replace("wek[", "week[");
							}
						}

						// The getBoolean values are read first and then replaced by true for any
						// key whose raw get() is null, so a missing flag defaults to on.
						boolean notifyFlg1 = payload.getBoolean("notifyFlg1"), notifyFlg2 = payload.getBoolean("notifyFlg2"), notifyFlg3 = payload.getBoolean("notifyFlg3");
						String space = (String) payload.get("space");

						if (payload.get("notifyFlg1") == null) {
							flg = true;
							notifyFlg1 = true;
						}
						if (payload.get("notifyFlg2") == null) {
							flg = true;
							notifyFlg2 = true;
						}
						if (payload.get("notifyFlg3") == null) {
							flg = true;
							notifyFlg3 = true;
						}
						if (space == null) {
							flg = true;
							space = "0-10㎡";
						}
						// setUserInfo is called at most once and writes all five fields, so values
						// that already exist are sent back unchanged next to the defaults.
						if (flg) {
							setUserInfo(notifyFlg1, notifyFlg2, notifyFlg3, space, work_mode);
						}
					}catch(Exception e){
						e.printStackTrace();
					}

				}

				@Override
				public void error(ACException e) {
					// A failed read says nothing of what the server holds, so nothing is written;
					// the next login checks the profile again.
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Builds a new ACObject holding exactly these five keys and sends it with setUserProfile; the
	 * outcome is only logged.
	 */
	public void setUserInfo(boolean notifyFlg1,boolean notifyFlg2,boolean notifyFlg3,String space,String work_model){
		try {
			ACObject userProfile = new ACObject();
			userProfile.put("notifyFlg1", notifyFlg1);
			userProfile.put("notifyFlg2", notifyFlg2);
			userProfile.put("notifyFlg3", notifyFlg3);
			userProfile.put("space", space);
			userProfile.put("work_model", work_model);
			accountMgr.setUserProfile(userProfile, new VoidCallback() {
				@Override
				public void success() {
					Log.i("setUserInfo", "扩展属性设置成功");
				}

				@Override
				public void error(ACException e) {
					Log.e("setUserInfo", "error:" + e.getErrorCode() + "-->" + e.getMessage());
				}
			});
		}catch (Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Both SDKs need this forwarding: Tencent passes QQ results to loginListener and mShareAPI
	 * passes OAuth results to umAuthListener.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
			Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
			mShareAPI.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the static tel and pwd that onClick stored. On success the user is stored with the
	 * phone number, the alias is bound, the profile is checked and the main screen opens.
	 * ShowToast uses the application context, so its toast can still show after finish().
	 */
	public void login() {
		try {
			accountMgr.login(tel, pwd,
					new PayloadCallback<ACUserInfo>() {
						@Override
						public void success(ACUserInfo data) {
							MainApplication.UserLogin(new UserInfo(data.getUserId(),data.getName(),tel));
							mPushAgent.addAlias(String.valueOf(data.getUserId()), "ablecloud", new UTrack.ICallBack() {

								@Override
								public void onMessage(boolean isSuccess, String message) {
									Log.i("umeng", "umeng addAlias :" + isSuccess + "  " + message);
								}
							});

							checkUserInfo();
							Intent intent = new Intent(LoginActivity.this,
									MainActivity2.class);
							startActivity(intent);
							finish();
							progressDialog.dismiss();
							ShowToast("登录成功");
						}

						@Override
						public void error(ACException e) {
							Log.e("1sssssssss", e.getMessage());
							progressDialog.dismiss();
							// Error code 404 and INTERNET_ERROR are reported as network problems;
							// every other code is shown as a wrong account or password.
							if (e.getErrorCode() == 404
									|| e.getErrorCode() == ACException.INTERNET_ERROR) {
								ShowToast("网络错误");
							} else {
								ShowToast("账号或密码不正确");
							}
						}
					});
		} catch (Exception e) {
			Log.v("exception", e.getMessage());
		}
	}

	/**
	 * Time of the Back press that last showed the exit hint; it starts at 0.
	 */
	private long lastTime;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				// Because lastTime starts at 0, the first Back press always shows the hint. For
				// example, a press at t followed by one at t+1500 ms exits the process, while a
				// press at t+2500 ms shows the hint again and resets the time. The event is
				// consumed unless an exception falls through to super.
				if (System.currentTimeMillis() - lastTime > 2000) {
					Toast.makeText(this, "再按一次退出程序", 1000).show();
					lastTime = System.currentTimeMillis();
				} else {
					super.finish();
					System.exit(0);
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 关于删除手机按钮的响应事件
	 */
	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			try {
				// Both fields are read again on each change. Each empty field hides its delete
				// icon, sets the disabled background and clears login_flg.
				if (phoneEditText.getText().toString().isEmpty()) {
					iv_del_tel.setVisibility(View.GONE);
					loginBtn.setBackgroundResource(R.drawable.selectors_btn_disabled);
					login_flg=false;
				} else {
					iv_del_tel.setVisibility(View.VISIBLE);
				}

				if (pwdEditText.getText().toString().isEmpty()) {
					iv_del_psd.setVisibility(View.GONE);
					loginBtn.setBackgroundResource(R.drawable.selectors_btn_disabled);
					login_flg=false;
				} else {
					iv_del_psd.setVisibility(View.VISIBLE);
				}

				// The enabled background and login_flg=true are set only here, when both fields
				// have text.
				if (!phoneEditText.getText().toString().isEmpty()&&!pwdEditText.getText().toString().isEmpty()){
					loginBtn.setBackgroundResource(R.drawable.selectors_btn_button);
					login_flg=true;
				}else{
					login_flg=false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public void ShowToast(String text) {
		try {
			// TextUtils.isEmpty skips null and empty text, so no blank toast is shown.
			if (!TextUtils.isEmpty(text)) {

				if (mToast == null) {
					mToast = Toast.makeText(getApplicationContext(), text,
							1000);
				} else {
					mToast.setText(text);
				}
				mToast.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void hideSoftInput(View v) {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// The keyboard is closed through the window token of the view passed in, here the
			// login button.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Second step of phone registration or password reset: takes the flag and phone from the intent,
 * collects the verification code and a new password, then calls the account manager's register or
 * resetPassword. Both outcomes log the user into MainApplication and open LoginActivity;
 * registration also writes default profile fields with setUserInfo. A resend countdown shares time
 * and terminateCount between a background HandlerThread looper and uiHandler on the main thread.
 * oneSecondThread sleeps off-main, uiHandler updates the label and reposts, until time reaches 0
 * or onDestroy sets terminateCount.
 */
package com.tordalor.loginmode.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACAccountMgr;
import com.bradalin.service.ACException;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACUserInfo;
import com.tordalor.loginmode.utils.AppManager;
import com.tordalor.loginmode.utils.StringUtils;
import com.dalrerel.suporairclear.R;
import com.dalrerel.suporairclear.application.MainApplication;
import com.dalrerel.suporairclear.config.AppConstant;
import com.dalrerel.suporairclear.model.UserInfo;

public class PhoneActivity extends BaseActivity {
	private EditText phoneEditText, pwdEditText, et_vcode;
	private TextView getCode, tv_phone_lbl, tv_vcode, tv_psd_lbl;
	/**
	 * phone starts as the intent extra and is overwritten with the field text on each getCode or
	 * next click.
	 */
	private String code, password, phone;
	private Button next;
	ACAccountMgr acMgr;
	/**
	 * Kept by textWatcher; next ignores clicks while this is false.
	 */
	private boolean sign_up_flg = false;
	private int flag;
	private ToggleButton show_psd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			// Extras are read before super.onCreate; they depend only on the intent, so the order
			// does not matter.
			flag = getIntent().getIntExtra("flag", 0);
			phone = getIntent().getStringExtra("phone");

			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_phone);
			AppManager.getAppManager().addActivity(this);
			setNavBtn(R.drawable.ico_back, 0);

			acMgr = AC.accountMgr();

			// Background looper that runs the countdown sleeps so the main thread never blocks;
			// onDestroy quits it.
			HandlerThread mHandlerThread = new HandlerThread("count", 5);
			mHandlerThread.start();
			mHandler = new Handler(mHandlerThread.getLooper());
			if (flag == 0) {
				setTitle(getString(R.string.login_tv_register));
			} else {
				setTitle(getString(R.string.login_reset));
			}
			MainApplication.getInstance().initLocation();
			initView();
		} catch (Exception e) {
		}
	}

	// Enables the next button only when both password and code are entered
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			try {

				if (pwdEditText.getText().toString().isEmpty()) {
					next.setBackgroundResource(R.drawable.selectors_btn_disabled);
					sign_up_flg = false;
				}
				if (et_vcode.getText().toString().isEmpty()) {
					next.setBackgroundResource(R.drawable.selectors_btn_disabled);
					sign_up_flg = false;
				}
				// Only this final if/else decides the outcome, so the two checks above are
				// overridden: with a code typed and the password empty it lands in else, disabling
				// the button and clearing sign_up_flg.
				if (!pwdEditText.getText().toString().isEmpty()
						&& !et_vcode.getText().toString().isEmpty()) {
					next.setBackgroundResource(R.drawable.selectors_btn_button);
					sign_up_flg = true;
				} else {
					sign_up_flg = false;
					next.setBackgroundResource(R.drawable.selectors_btn_disabled);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public void initView() {
		getCode = (TextView) findViewById(R.id.get_passwd);

		try {
			// The phone extra must be present; the value "0" leaves the field editable and the
			// countdown idle, any other value is shown and locked.
			phoneEditText = (EditText) findViewById(R.id.phone);

			// A code was already sent for this number: lock the field and start the countdown
			if (!phone.equals("0")) {
				phoneEditText.setText(phone);
				phoneEditText.setEnabled(false);

				time=60;
				terminateCount = false;
				getCode.setEnabled(false);
				// The countdown starts without a new send, because the previous screen already
				// sent the code.
				mHandler.post(oneSecondThread);
			}
			pwdEditText = (EditText) findViewById(R.id.login_edit_pwd);
			et_vcode = (EditText) findViewById(R.id.et_vcode);

			tv_phone_lbl = (TextView) findViewById(R.id.tv_phone_lbl);

			tv_vcode = (TextView) findViewById(R.id.tv_vcode);
			tv_psd_lbl = (TextView) findViewById(R.id.tv_psd_lbl);

			next = (Button) findViewById(R.id.phone_next);

			next.setBackgroundResource(R.drawable.selectors_btn_disabled);

			tv_phone_lbl.setTypeface(AppConstant.notoscan);
			tv_vcode.setTypeface(AppConstant.notoscan);
			tv_psd_lbl.setTypeface(AppConstant.notoscan);
			getCode.setTypeface(AppConstant.notoscan);
			pwdEditText.setTypeface(AppConstant.pfMedium);
			phoneEditText.setTypeface(AppConstant.pfMedium);
			et_vcode.setTypeface(AppConstant.pfMedium);
			next.setTypeface(AppConstant.pfRegular);
			getCode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					phone = phoneEditText.getText().toString();

					// This path checks only that the number is non-empty and numeric, without the
					// 11-digit and leading-digit checks of the first screen.
					if (phone.length() == 0 || !StringUtils.isNumeric(phone)) {
						phoneEditText.startAnimation(shake);
						ShowToast("\u624b\u673a\u53f7\u65e0\u6548");
					} else {
						try {
							acMgr.checkExist(phone, new PayloadCallback<Boolean>() {
								@Override
								public void success(Boolean isExist) {
									// Same mode table as the first screen: registration needs an
									// unknown number, reset a known one, and other flag values do
									// nothing.
									if (flag == 0 && isExist) {
										ShowToast("\u7528\u6237\u5df2\u7ecf\u5b58\u5728");
									} else if (flag == 0 && !isExist) {
										sendVCode(phone);
									} else if (flag == 1 && isExist) {
										sendVCode(phone);
									} else if (flag == 1 && !isExist) {
										ShowToast("\u7528\u6237\u4e0d\u5b58\u5728");
									}
								}

								@Override
								public void error(ACException e) {
									ShowToast("\u9a8c\u8bc1\u7801\u53d6\u5f97\u5931\u8d25");
								}
							});
						} catch (Exception e) {
							Log.v("exception", e.getMessage());
						}
					}

				}
			});
			next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Clicks count only while textWatcher reports both password and code filled.
					if (sign_up_flg) {
						password = pwdEditText.getText().toString();
						phone = phoneEditText.getText().toString();
						code = et_vcode.getText().toString();
						if (!"".equals(code) && !"".equals(password)) {
							if (phone.length() == 0 || !StringUtils.isNumeric(phone)) {
								phoneEditText.startAnimation(shake);
								ShowToast("\u624b\u673a\u53f7\u65e0\u6548");
								return;
							}

							// Length must be 6 to 30 inclusive: a 5-character password shakes the
							// field, and a 6-character one proceeds.
							if (password.length() == 0 || password.length() < 6 || password.length() > 30) {
								pwdEditText.startAnimation(shake);
								ShowToast("\u8bf7\u8f93\u51656-30\u4f4d\u5bc6\u7801");
							} else {
								hideSoftInput(next);
								// Registration passes an empty mail and uses the phone as both
								// name and phone; reset needs only phone, password and code.
								if (flag == 0) {
									register("", phone, phone, password, code);
								} else {
									resetPsd(phone, password, code);
								}
							}
						} else {
							ShowToast("\u9a8c\u8bc1\u7801\u9519\u8bef");
						}
					}
				}
			});
			pwdEditText.addTextChangedListener(textWatcher);

			et_vcode.addTextChangedListener(textWatcher);

			show_psd = (ToggleButton) findViewById(R.id.show_password);
			show_psd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {

					// Checked masks the password; unchecked shows it as plain text.
					if (isChecked) {
						pwdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
					} else {
						pwdEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					}
					Editable etext = pwdEditText.getText();
					// Puts the cursor back at the end after the transformation swap, so typing
					// continues from the end.
					Selection.setSelection(etext, etext.length());
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void HandleTitleBarEvent(TitleBar component, View v) {
		try {

			switch (component) {
			case LEFT:
				finish();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a verification code and restarts the resend countdown.
	 *
	 * @param phone
	 */
	private void sendVCode(final String phone) {

		try {
			// Countdown state is reset and the button disabled before the request, so repeated
			// taps cannot fire a second send while one is pending.
			time=60;
			terminateCount = false;
			getCode.setEnabled(false);

			AC.accountMgr().sendVerifyCode(phone, 0, new VoidCallback() {
				@Override
				public void success() {
					// The countdown starts only once the server accepts the send; on error the
					// button is re-enabled and time is left at 60.
					mHandler.post(oneSecondThread);
				}

				@Override
				public void error(ACException e) {
					ShowToast("\u9a8c\u8bc1\u7801\u53d6\u5f97\u5931\u8d25");
					getCode.setEnabled(true);
				}
			});
		} catch (Exception e) {

		}
	}

	private void checkVerifyCode(final String verifyCode) {
		try {

			AC.accountMgr().checkVerifyCode(phone, verifyCode,
					new PayloadCallback<Boolean>() {

						@Override
						public void success(Boolean aBoolean) {
							if (aBoolean) {
								Intent intent = new Intent(PhoneActivity.this,
										PasswordSetActivity.class);
								intent.putExtra("phone", phone);
								intent.putExtra("verifyCode", verifyCode);
								intent.putExtra("flag", flag);
								startActivity(intent);
								finish();
							} else {
								ShowToast("\u9a8c\u8bc1\u7801\u9519\u8bef");
							}
						}

						@Override
						public void error(ACException e) {
							if (e.getErrorCode() == 404
									|| e.getErrorCode() == ACException.INTERNET_ERROR) {
								ShowToast("\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5");
							} else {
								ShowToast("\u9a8c\u8bc1\u7801\u9519\u8bef");
							}
						}
					});
		} catch (Exception e) {
			Log.v("exception", e.getMessage());
		}

	}

	/**
	 * @param mail
	 * @param name
	 * @param myPhone
	 * @param pwd
	 * @param verifyCode
	 */
	private void register(String mail, String name, final String myPhone,
			String pwd, String verifyCode) {

		// On success the new user is logged in locally, default profile fields are written, and
		// the screen is replaced by LoginActivity.
		AC.accountMgr().register(mail, myPhone, pwd, name, verifyCode,
				new PayloadCallback<ACUserInfo>() {
					@Override
					public void success(ACUserInfo payload) {
						try {

							MainApplication
									.getInstance()
									.UserLogin(
											new UserInfo(payload.getUserId(),
													payload.getName(), phone));
							ShowToast("\u6ce8\u518c\u6210\u529f");
							setUserInfo();
							Intent intent = new Intent(PhoneActivity.this,
									LoginActivity.class);
							startActivity(intent);
							finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void error(ACException e) {
						// 404 and network errors show the same toast as the final else; only codes
						// 3505 and 3506 get the separate code toast.
						if (e.getErrorCode() == 404
								|| e.getErrorCode() == ACException.INTERNET_ERROR) {
							ShowToast("\u6ce8\u518c\u5931\u8d25");
						} else if (e.getErrorCode() == 3505
								|| e.getErrorCode() == 3506) {
							ShowToast("\u9a8c\u8bc1\u7801\u9519\u8bef");
						} else {
							ShowToast("\u6ce8\u518c\u5931\u8d25");
						}
					}
				});
	}

	private void resetPsd(final String tel, final String psd,
			final String verifyCode) {
		// Success logs the user in and opens LoginActivity without writing profile defaults; codes
		// 3505 and 3506 get their own toast, and other failures are logged with code and message.
		AC.accountMgr().resetPassword(tel, psd, verifyCode,
				new PayloadCallback<ACUserInfo>() {
					@Override
					public void success(ACUserInfo acUserInfo) {
						try {

							ShowToast("\u5bc6\u7801\u4fee\u6539\u6210\u529f");
							MainApplication.getInstance().UserLogin(
									new UserInfo(acUserInfo
											.getUserId(), acUserInfo.getName(),
											phone));

							Intent intent = new Intent(PhoneActivity.this,
									LoginActivity.class);
							startActivity(intent);
							finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void error(ACException e) {
						if (e.getErrorCode() == 3505
								|| e.getErrorCode() == 3506) {
							ShowToast("\u9a8c\u8bc1\u7801\u9519\u8bef");
						} else {
							Log.e("resetPassword",
									"\u5bc6\u7801\u4fee\u6539\u5931\u8d25" + e.getErrorCode()
											+ e.getMessage());
							ShowToast("\u91cd\u7f6e\u5931\u8d25");
						}
					}
				});
	}

	/**
	 * Written on the main thread and read on the countdown thread, with no synchronization between
	 * them.
	 */
	boolean terminateCount = false;
	int time = 60;
	private Handler mHandler;
	// One countdown step: waits a second, then reports the remaining time to uiHandler
	Thread oneSecondThread = new Thread(new Runnable() {
		@Override
		public void run() {
			try {

				// time is decremented before the one-second sleep, so the message carries the
				// value left after this step: starting at 60, the first message shows 59.
				if (time > 0 && !terminateCount) {
					time--;
					Thread.sleep(1000);
					Message m = new Message();
					m.arg1 = time;
					uiHandler.sendMessage(m);
				}
			} catch (
			Exception e
			)

			{
			}

		}
	}

	);

	/**
	 * Built with the no-argument constructor during activity construction, so it runs on the main
	 * thread and may touch views. Each message reposts oneSecondThread while time remains, so the
	 * label goes 59s, 58s, down to 1s; when the step that makes time 0 arrives, the else branch
	 * restores the plain label and re-enables the button.
	 */
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {

				// Reads the shared time rather than msg.arg1; terminateCount set in onDestroy
				// sends the next message to the else branch.
				if (time > 0 && !terminateCount) {
					getCode.setText(getString(R.string.code_resend) + "(" + msg.arg1 + "s" + ")");
					mHandler.post(oneSecondThread);
				} else {
					getCode.setText(getString(R.string.code_resend));
					getCode.setEnabled(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// The countdown ends and its looper quits, so no tick touches the closed screen.
			terminateCount = true;
			mHandler.getLooper().quit();
		} catch (Exception e) {

		} finally {
			getCode.setEnabled(true);
		}
	}

	/**
	 * Writes default profile fields for the newly registered user; the outcome is only logged, so
	 * a failure does not stop the move to LoginActivity.
	 */
	public void setUserInfo() {
		try {
			ACObject acObject = new ACObject();
			acObject.put("notifyFlg1", true);
			acObject.put("notifyFlg2", true);
			acObject.put("notifyFlg3", true);
			acObject.put("space", "0-10\u33a1");

			// Default schedule stored as a JSON string: workStatus "1", weekdays 1 to 5, 08:00 to
			// 17:00, and empty selected and unselected device lists.
			acObject.put("work_model", "{\"workStatus\":\"1\",\"weekDay\":\"week[1,2,3,4,5]\",\"startTime\":\"08:00\",\"endTime\":\"17:00\",\"selected\":\"device[]\",\"unselected\":\"device[]\"}");

			acMgr.setUserProfile(acObject, new VoidCallback() {
				@Override
				public void success() {
					Log.i("setUserInfo", "\u6269\u5c55\u5c5e\u6027\u8bbe\u7f6e\u6210\u529f");
				}

				@Override
				public void error(com.bradalin.service.ACException e) {
					Log.e("setUserProfile",
							"error:" + e.getErrorCode() + "-->" + e.getMessage());
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}

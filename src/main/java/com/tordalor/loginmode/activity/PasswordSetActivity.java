/*
 * Lets a user set a new password for the phone number passed in the launching intent, along with
 * the verification code from the same intent. initView wires two toggles that mask or reveal each
 * password field, and a confirm button that checks the entry before calling resetPassword.
 * resetPassword sends the phone, new password and code to the cloud account manager. On success it
 * records the user in MainApplication and opens LoginActivity; a failure only shows a toast. The
 * title bar's left action also returns to LoginActivity.
 */
package com.tordalor.loginmode.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACUserInfo;
import com.tordalor.loginmode.utils.AppManager;
import com.dalrerel.suporairclear.R;
import com.dalrerel.suporairclear.application.MainApplication;
import com.dalrerel.suporairclear.model.UserInfo;

public class PasswordSetActivity extends BaseActivity  {
	private EditText et_pwd,et_pwdConfirm;
	private Button finish;
	private static String pwdStr,pwdConfirmStr;
	private ToggleButton tb_again,tb_new;
	private String phone;
	private String verifyCode;
	private int flag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			// Intent extras are read before the layout is built; phone and verifyCode stay null if
			// the caller did not supply them, and flag defaults to 0.
			phone = getIntent().getStringExtra("phone");
			verifyCode = getIntent().getStringExtra("verifyCode");
			flag = getIntent().getIntExtra("flag", 0);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_password_set);
			// Registers this screen in the shared AppManager activity list.
			AppManager.getAppManager().addActivity(this);
			setTitle(getString(R.string.change_passwd));
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initView(){
		try {
		et_pwd=(EditText) this.findViewById(R.id.edit_pwd);
		et_pwdConfirm=(EditText) this.findViewById(R.id.edit_pwd_agn);
		tb_again=(ToggleButton) this.findViewById(R.id.show_password_again);
		tb_new=(ToggleButton) this.findViewById(R.id.show_password_new);
		tb_again.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try {
					// Checked masks the confirmation field and unchecked shows it in plain text.
					if(tb_again.isChecked()){
						//隐藏密码
						et_pwdConfirm.setTransformationMethod(PasswordTransformationMethod.getInstance());
					}else{
						//显示密码
						et_pwdConfirm.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		tb_new.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try {
					// Same toggle rule as the confirmation field, applied to the new-password
					// field.
					if(tb_new.isChecked()){
					//隐藏密码
						et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
					}else{
					//显示密码
						et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		
		finish=(Button) this.findViewById(R.id.btn_ok);
		finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					pwdStr=et_pwd.getText().toString();
					pwdConfirmStr=et_pwdConfirm.getText().toString();
					// The length must be 6 to 30 characters inclusive, so "abc" (3) gets the
					// length toast while "abcdef" (6) moves on to the match check; the lower bound
					// already rules out an empty entry.
					if (pwdStr.length() != 0 && pwdStr.length() >= 6 && pwdStr.length() <= 30) {
						// The comparison is exact, so a trailing space in only one field counts as
						// a mismatch.
						if (!pwdStr.equals(pwdConfirmStr)) {
							ShowToast("两次密码不一致");
							return;
						} else {
							// Hides the keyboard before the network request starts.
							hideSoftInput(finish);
							//调用修改密码接口
							resetPassword(pwdStr);
						}
					} else {
						ShowToast("请输入6-30位密码");
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});		
		} catch (Exception e) {
			
		}

	}
	
	private void resetPassword(String newPwd) {
		try {
		    // The callback runs once the request completes; this method itself returns at once.
		    AC.accountMgr().resetPassword(phone, newPwd,verifyCode, new PayloadCallback<ACUserInfo>() {

			@Override
			public void success(ACUserInfo userInfo) {
				ShowToast("密码修改成功");
				// The stored user takes its id and name from the server reply and its phone number
				// from the intent.
				MainApplication.getInstance().UserLogin(new UserInfo(userInfo.getUserId(),userInfo.getName(),phone));
				Intent intent = new Intent(PasswordSetActivity.this, LoginActivity.class);
				startActivity(intent);
				// Closing this screen after opening login keeps it off the back stack.
				finish();
			}

			@Override
			public void error(ACException e) {
				// A 404 or the SDK's internet error shows the network message; any other code
				// shows the failure text followed by the code and the message.
				if(e.getErrorCode()==404||e.getErrorCode()==ACException.INTERNET_ERROR)
					ShowToast("网络异常");
				else
					ShowToast("密码修改失败"+e.getErrorCode()+e.getMessage());
			}
		});
		} catch (Exception e) {
			Log.v("exception", e.getMessage());
		}
	}	
	
	@Override
	protected void HandleTitleBarEvent(TitleBar component, View v) {
		try {
			switch (component) {
			case LEFT:
				// The left title action goes back to login without resetting the password and
				// closes this screen.
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				finish();				
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}

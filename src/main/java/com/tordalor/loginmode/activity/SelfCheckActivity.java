/*
 * A self-check screen whose single button flips its own label between the start and end texts on
 * each tap, tracking which one is showing in a boolean. onCreate inflates the layout, registers
 * the activity with AppManager and sets a back icon and title before initView wires the views. A
 * tap on the title bar's left button closes the screen.
 */
package com.tordalor.loginmode.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tordalor.loginmode.utils.AppManager;
import com.tordalor.loginmode.view.CustomProgressDialog;
import com.dalrerel.suporairclear.R;
import com.dalrerel.suporairclear.config.AppConstant;

public class SelfCheckActivity extends BaseActivity implements View.OnClickListener{
	private CustomProgressDialog  progressDialog = null;
	/**
	 * False until the first tap; each tap flips it after choosing the label, so the labels
	 * alternate.
	 */
	private boolean state=false;
	private Button btn_start;
	private TextView tv_check;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_selfcheck);
			AppManager.getAppManager().addActivity(this);
			setNavBtn(R.drawable.ico_back, 0);
			setTitle(getString(R.string.check_title));

			// Must follow setContentView, because findViewById only finds views once the layout is
			// inflated.
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initView() {
		tv_check=(TextView) findViewById(R.id.tv_check);
		tv_check.setTypeface(AppConstant.pfRegular);
		btn_start=(Button)findViewById(R.id.btn_check);
		btn_start.setTypeface(AppConstant.pfRegular);
		btn_start.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	public void onClick(View v) {
		try {
			// Tracing from the start: tap 1 sees false, shows the end text and sets true; tap 2
			// shows the start text and sets false again.
			if(state){
				((TextView)v).setText(getString(R.string.check_start));
			}else{
				((TextView)v).setText(getString(R.string.check_end));
			}
			state=!state;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void HandleTitleBarEvent(TitleBar component, View v) {
		try {
			switch (component) {
			// LEFT is the navigation button given the back icon in onCreate.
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
}

/*
 * Sets the agreement layout, fonts and back button. The agree button starts Phone1Activity with
 * flag 0 and finishes this screen, so Back from the next step does not return to the agreement.
 */
package com.tordalor.loginmode.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tordalor.loginmode.utils.AppManager;
import com.dalrerel.suporairclear.R;
import com.dalrerel.suporairclear.config.AppConstant;

/**
 * The user agreement shown before registration. Agreeing opens the first registration step.
 */
public class AgreementActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_agreement);
			AppManager.getAppManager().addActivity(this);
			setNavBtn(R.drawable.ico_back, 0);
			setTitle(getString(R.string.agreement_title));

			TextView tv_agreement = (TextView) findViewById(R.id.tv_agreement);
			// The agreement text uses the notoscan face that MainApplication loads at startup.
			tv_agreement.setTypeface(AppConstant.notoscan);
			Button btn_agree = (Button) findViewById(R.id.btn_agree);
			btn_agree.setTypeface(AppConstant.pfRegular);
			btn_agree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AgreementActivity.this, Phone1Activity.class);
					intent.putExtra("flag", 0);
					startActivity(intent);
					finish();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void HandleTitleBarEvent(TitleBar component, View v) {
		// Only the left button, set up as back by setNavBtn, closes the screen.
		switch (component) {
		case LEFT:
			finish();
			break;
		default:
			break;
		}
	}
}

package com.tordalor.loginmode.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrerel.suporairclear.R;

/**
 * Screens of the login module. Their title bar is the action bar: a centred title, a left and an
 * optional right button, whose taps reach HandleTitleBarEvent.
 */
public abstract class BaseActivity extends com.dalrerel.suporairclear.activity.BaseActivity {

	public enum TitleBar {
		LEFT, RIGHT
	}

	// Shakes a field whose input was refused.
	protected Animation shake;
	private Toast mToast;
	private Toolbar toolbar;
	private TextView leftBtn;
	private ImageView rightBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		toolbar = (Toolbar) findViewById(R.id.action_bar);
		shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		// Every screen has the back button until it sets its own.
		setNavBtn(R.drawable.ico_back, 0);
	}

	/**
	 * Shows the left and right title bar buttons with these images; 0 hides a button.
	 */
	protected void setNavBtn(int leftRes, int rightRes) {
		if (leftRes != 0) {
			if (leftBtn == null) {
				// The back button carries its word on its image.
				leftBtn = addButton(new TextView(this), Gravity.START, TitleBar.LEFT);
				leftBtn.setText(R.string.back);
				leftBtn.setTextColor(getResources().getColor(R.color.colorPrimary));
				leftBtn.setGravity(Gravity.CENTER);
				int padding = (int) (8 * getResources().getDisplayMetrics().density);
				leftBtn.setPadding(padding, 0, padding, 0);
			}
			leftBtn.setBackgroundResource(leftRes);
			leftBtn.setVisibility(View.VISIBLE);
		} else if (leftBtn != null) {
			leftBtn.setVisibility(View.GONE);
		}
		if (rightRes != 0) {
			if (rightBtn == null) {
				rightBtn = addButton(new ImageView(this), Gravity.END, TitleBar.RIGHT);
			}
			rightBtn.setImageResource(rightRes);
			rightBtn.setVisibility(View.VISIBLE);
		} else if (rightBtn != null) {
			rightBtn.setVisibility(View.GONE);
		}
	}

	private <T extends View> T addButton(T button, int gravity, final TitleBar component) {
		toolbar.addView(button, new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT,
				Toolbar.LayoutParams.WRAP_CONTENT, gravity | Gravity.CENTER_VERTICAL));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HandleTitleBarEvent(component, v);
			}
		});
		return button;
	}

	/**
	 * A title bar button was tapped.
	 */
	protected abstract void HandleTitleBarEvent(TitleBar component, View v);

	public void ShowToast(String text) {
		try {
			if (!TextUtils.isEmpty(text)) {
				// One Toast is reused, so a new message replaces the shown one.
				if (mToast == null) {
					mToast = Toast.makeText(getApplicationContext(), text,
							Toast.LENGTH_SHORT);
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
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

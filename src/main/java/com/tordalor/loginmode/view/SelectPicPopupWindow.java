/*
 * Each of the three buttons finishes the screen. Only the take and pick buttons set a RESULT_OK
 * result, whose mode extra tells the caller which source was chosen.
 */
package com.tordalor.loginmode.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalrerel.suporairclear.R;

/**
 * 头像来源选择: 返回 "mode", 1 拍照, 2 从相册选择; 取消不返回结果
 */
public class SelectPicPopupWindow extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectpic);
		findViewById(R.id.btn_take_photo).setOnClickListener(this);
		findViewById(R.id.btn_pick_photo).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			setResult(RESULT_OK, new Intent().putExtra("mode", 1));
			break;
		case R.id.btn_pick_photo:
			setResult(RESULT_OK, new Intent().putExtra("mode", 2));
			break;
		// Cancel sets no result, so the caller receives RESULT_CANCELED with no data.
		default:
			break;
		}
		finish();
	}
}

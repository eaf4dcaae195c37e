/*
 * Shows a 24-hour time picker with a start or end heading, preset from the time extra. OK returns
 * the picked time as a zero-padded string; cancel finishes without a result.
 */
package com.tordalor.loginmode.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dalrerel.suporairclear.R;

/**
 * 时间选择: extras title "s" 开始时间 / "e" 结束时间, time "HH:mm"; 确定时返回 "str_time"
 */
public class SelectTimePopWindow extends Activity implements View.OnClickListener {
	private TimePicker tp_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selecttime);
		TextView tv_title = (TextView) findViewById(R.id.tv_time_title);
		// Any title other than "s", including a missing title, shows the end-time heading.
		tv_title.setText("s".equals(getIntent().getStringExtra("title")) ? R.string.start_time
				: R.string.end_time);
		tp_time = (TimePicker) findViewById(R.id.tp_time);
		tp_time.setIs24HourView(true);
		try {
			// A missing or malformed time extra throws here, and the picker keeps its default
			// time.
			String[] time = getIntent().getStringExtra("time").split(":");
			tp_time.setCurrentHour(Integer.valueOf(time[0]));
			tp_time.setCurrentMinute(Integer.valueOf(time[1]));
		} catch (Exception e) {
			e.printStackTrace();
		}
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_ok) {
			// Hour 7 and minute 5 become "07:05", the same format that is read from the time
			// extra.
			String time = String.format("%02d:%02d", tp_time.getCurrentHour(), tp_time.getCurrentMinute());
			setResult(RESULT_OK, new Intent().putExtra("str_time", time));
		}
		finish();
	}
}

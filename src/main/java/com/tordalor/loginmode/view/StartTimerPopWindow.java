/*
 * A bottom popup where the user picks power on or off and a time. The constructor inflates and
 * configures it, and showPopupWindow toggles it open or closed. OK passes the choice to addTask,
 * which computes the next occurrence of that time and stores it through
 * TimerSetActivity.addAppointment as a "once" task. On success, the popup closes and the host
 * reloads its device list, which casts context to MainActivity, so the popup must be opened from
 * that screen.
 */
package com.tordalor.loginmode.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACUserTask;
import com.tordalor.loginmode.utils.AppUtils;
import com.dalrerel.suporairclear.R;
import com.dalrerel.suporairclear.activity.MainActivity;
import com.dalrerel.suporairclear.activity.TimerSetActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Sets a one-time power on or power off appointment of the device at the chosen time, today or,
 * once that time has passed, tomorrow. It joins the device's appointment list (TimerSetActivity),
 * where it can be cancelled.
 */
public class StartTimerPopWindow extends PopupWindow implements View.OnClickListener {
	private Activity context;
	private View conentView;
	private RadioGroup rg_timer;
	private TimePicker tp_timer;
	private Long deviceId;
	/**
	 * The due time is sent as text in this local-time pattern; addTask always sets the seconds to
	 * 00.
	 */
	private SimpleDateFormat sdf_full_local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public StartTimerPopWindow(Activity context, View v, Long deviceId, String deviceName) {
		try {
			this.context = context;
			this.deviceId = deviceId;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			conentView = inflater.inflate(R.layout.starttimer_popup_dialog, null);
			((TextView) conentView.findViewById(R.id.tv_timer_title)).setText(deviceName);
			rg_timer = (RadioGroup) conentView.findViewById(R.id.rg_timer);
			tp_timer = (TimePicker) conentView.findViewById(R.id.tp_timer);
			tp_timer.setIs24HourView(true);
			conentView.findViewById(R.id.btn_timer_ok).setOnClickListener(this);
			conentView.findViewById(R.id.btn_timer_cancel).setOnClickListener(this);

			this.setContentView(conentView);
			this.setWidth(LayoutParams.MATCH_PARENT);
			this.setHeight(LayoutParams.WRAP_CONTENT);
			this.setFocusable(true);
			// Being focusable and outside-touchable lets the popup take key input and close on a
			// tap outside it.
			this.setOutsideTouchable(true);
			this.update();
			this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			this.setAnimationStyle(R.style.AnimationPreview);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**显示popupWindow*/
	public void showPopupWindow(View parent) {
		try {
			// Calling this while the popup is shown closes it instead, so one control can both
			// open and close it.
			if (!this.isShowing()) {
				this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			} else {
				this.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_timer_ok) {
			// Any other checked button, or none, counts as off (0).
			addTask(rg_timer.getCheckedRadioButtonId() == R.id.rb_timer_on ? 1 : 0);
		} else {
			dismiss();
		}
	}

	/**
	 * on_off is the value sent to the device when the task is due: 1 powers it on, 0 off.
	 */
	private void addTask(int on_off) {
		// At 22:30, a choice of 07:15 gives today at 07:15:00, which is not after now, so one day
		// is added and the task is due tomorrow. A choice of 23:00 stays today. Only a strictly
		// later time stays on today.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, tp_timer.getCurrentHour());
		calendar.set(Calendar.MINUTE, tp_timer.getCurrentMinute());
		calendar.set(Calendar.SECOND, 0);
		if (!calendar.after(Calendar.getInstance())) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		TimerSetActivity.addAppointment(deviceId, sdf_full_local.format(calendar.getTime()), "once",
				on_off == 1 ? "0" : "1", new PayloadCallback<ACUserTask>() {

			@Override
			public void success(ACUserTask task) {
				Toast.makeText(context, "预约成功", 1000).show();
				dismiss();
				// The pages reload, so this device's page shows the new appointment.
				((MainActivity) context).getDeviceList();
			}

			@Override
			public void error(ACException e) {
				// These five codes re-log in without the failure toast; any other error shows the
				// toast. Every error is logged.
				if (e.getErrorCode() == 3514
						|| e.getErrorCode() == 3515
						|| e.getErrorCode() == 3516
						|| e.getErrorCode() == 3014
						|| e.getErrorCode() == 3015) {
					AppUtils.reLogin(context);
				} else {
					Toast.makeText(context, "预约失败", 1000).show();
				}
				Log.e("addTask", "error:" + e.getErrorCode() + "-->" + e.getMessage());
			}
		});
	}
}

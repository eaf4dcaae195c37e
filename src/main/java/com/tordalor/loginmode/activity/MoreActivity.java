/*
 * Builds the menu screen, whose rows open other screens, dial the hotline or unbind the current
 * device. onCreate copies MainActivity.deviceId once, and both the delete row's visibility and
 * deleteDevice use that copy. A tap on delete opens an AlertDialogUserDifine whose positive button
 * calls deleteDevice. deleteDevice looks up the device's subdomain in ConstantCache.deviceList and
 * sends an unbind command through SuporService. The screen registers with AppManager, so a
 * re-login can close it.
 */
package com.tordalor.loginmode.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACObject;
import com.tordalor.loginmode.utils.AppManager;
import com.tordalor.loginmode.utils.AppUtils;
import com.tordalor.loginmode.view.AlertDialogUserDifine;
import com.dalrerel.suporairclear.R;
import com.dalrerel.suporairclear.activity.AddDeviceActivity;
import com.dalrerel.suporairclear.activity.MainActivity;
import com.dalrerel.suporairclear.activity.WorkTimeActivity;
import com.dalrerel.suporairclear.config.Config;
import com.dalrerel.suporairclear.config.ConstantCache;
import com.dalrerel.suporairclear.event.DeleteDeviceEvent;
import com.dalrerel.suporairclear.service.SuporService;

import org.greenrobot.eventbus.EventBus;

/**
 * "Mine": personal info, work time, self check, adding a device, deleting the current device (MainActivity.deviceId,
 * set by the screen that opens this one) and the hotline.
 */
public class MoreActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_hotline;
	private long deviceId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_more);
			setTitle(getString(R.string.more_title));
			// Registering lets AppManager.finishAllActivity close this screen when
			// AppUtils.reLogin runs.
			AppManager.getAppManager().addActivity(this);
			// This is read only once, so a later change of MainActivity.deviceId does not reach
			// this screen's delete action.
			deviceId = MainActivity.deviceId;
			findViewById(R.id.tv_personal).setOnClickListener(this);
			findViewById(R.id.tv_worktime).setOnClickListener(this);
			findViewById(R.id.tv_selfcheck).setOnClickListener(this);
			findViewById(R.id.tv_add_device).setOnClickListener(this);
			// Without a device there is nothing to delete.
			findViewById(R.id.tv_delete).setVisibility(deviceId != 0 ? View.VISIBLE : View.GONE);
			findViewById(R.id.tv_delete).setOnClickListener(this);
			tv_hotline = (TextView) findViewById(R.id.tv_hotline);
			tv_hotline.setText(getString(R.string.hotline, Config.CONSUMER_HOTLINE));
			tv_hotline.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.tv_personal:
				startActivity(new Intent(this, PersonalInfoActivity.class));
				break;
			case R.id.tv_worktime:
				Intent intent = new Intent(this, WorkTimeActivity.class);
				intent.putExtra("url", "file:///android_asset/work-time.html");
				intent.putExtra("page", 1);
				startActivity(intent);
				break;
			case R.id.tv_selfcheck:
				startActivity(new Intent(this, SelfCheckActivity.class));
				break;
			case R.id.tv_add_device:
				startActivity(new Intent(this, AddDeviceActivity.class));
				break;
			case R.id.tv_delete:
				// Deleting needs confirmation: only the positive button calls deleteDevice. The
				// negative button has no listener, so it just closes the dialog.
				new AlertDialogUserDifine(this).builder().setMsg("确定删除当前设备吗？")
						.setPositiveButton("确定", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								deleteDevice();
							}
						}).setNegativeButton("取消", null).show();
				break;
			case R.id.tv_hotline:
				// ACTION_DIAL opens the dialer with the number filled in, but it does not place
				// the call.
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Config.CONSUMER_HOTLINE)));
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void deleteDevice() {
		// If no cached device has this id, the loop never assigns, and the command goes out with
		// this empty subdomain.
		String subDomain = "";
		for (ACObject device : ConstantCache.deviceList) {
			if (device.getLong("deviceId") == deviceId) {
				subDomain = device.getString("subDomain");
				break;
			}
		}
		// The unbind goes out as the UNBINDOWNERDEVICE command for this device. The callback then
		// either closes the screen or reports the failure.
		SuporService.controlDevice(new SuporService.Command(subDomain, deviceId,
				SuporService.Command.UNBINDOWNERDEVICE, 0), new VoidCallback() {
			@Override
			public void success() {
				ShowToast("设备已删除");
				// The main screen lists the devices again.
				EventBus.getDefault().post(new DeleteDeviceEvent(MoreActivity.class));
				finish();
			}

			@Override
			public void error(ACException e) {
				// Any of these five error codes calls AppUtils.reLogin, which logs out, opens the
				// login screen and finishes every registered screen. Every error is logged and
				// toasted, whether or not it triggers re-login.
				if (e.getErrorCode() == 3514 || e.getErrorCode() == 3515 || e.getErrorCode() == 3516 || e.getErrorCode() == 3014 || e.getErrorCode() == 3015) {
					AppUtils.reLogin(MoreActivity.this);
				}
				Log.e("unbindOwnerDevice", "error:" + e.getErrorCode() + "-->" + e.getMessage());
				ShowToast("删除设备失败");
			}
		});
	}

	@Override
	protected void HandleTitleBarEvent(TitleBar component, View v) {
		try {
			// Only the left button is handled; a right button tap does nothing here.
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
}

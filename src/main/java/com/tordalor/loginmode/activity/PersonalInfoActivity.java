/*
 * Personal-profile screen that loads the cloud user profile (area, avatar flag and a work-mode
 * JSON), shows nickname, area, start and end times and repeat days, and lets the user change them.
 * Time and weekday edits come back through onActivityResult, are written into the shared WorkMode
 * model, serialised to JSON, saved to the profile and pushed to the user's own devices. Once the
 * profile save succeeds, modifyUserTask creates, modifies or closes two cloud timers set 30 and 10
 * minutes before the end time. The avatar path runs picker, then camera or gallery, then crop,
 * then upload, then reload. The startFlg, endFlg and weekFlg fields are shared by getUserInfo,
 * setView and onActivityResult so that a profile refetch does not overwrite a value just picked
 * here.
 */
package com.tordalor.loginmode.activity;

import ablecloud.support.util.UiUtils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACACL;
import com.bradalin.service.ACAccountMgr;
import com.bradalin.service.ACException;
import com.bradalin.service.ACFileInfo;
import com.bradalin.service.ACFileMgr;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACUserCommand;
import com.bradalin.service.ACUserTask;
import com.bradalin.service.ACUserTimerMgr;
import com.bradalin.utils.PreferencesUtils;
import com.google.gson.Gson;
import com.tordalor.loginmode.crop.Crop;
import com.tordalor.loginmode.crop.util.FileUtils;
import com.tordalor.loginmode.utils.AppManager;
import com.tordalor.loginmode.utils.AppUtils;
import com.tordalor.loginmode.view.AlertDialogUserDifine;
import com.tordalor.loginmode.view.CustomProgressDialog;
import com.tordalor.loginmode.view.SelectPicPopupWindow;
import com.tordalor.loginmode.view.SelectTimePopWindow;
import com.dalrerel.suporairclear.R;
import com.dalrerel.suporairclear.activity.AreaListActivity;
import com.dalrerel.suporairclear.activity.ModifyNameActivity;
import com.dalrerel.suporairclear.activity.WorkTimeActivity;
import com.dalrerel.suporairclear.application.MainApplication;
import com.dalrerel.suporairclear.config.AppConstant;
import com.dalrerel.suporairclear.config.ConstantCache;
import com.dalrerel.suporairclear.controller.ACMsgHelper;
import com.dalrerel.suporairclear.model.WorkMode;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * One listener handles clicks on every row and on the logout button, switching on the view id.
 */
public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_avatar, tv_nickname, tv_area, tv_starttime,
			tv_endtime, tv_workday_val;
	private View rl_avatar, rl_nickname, rl_area, rl_start, rl_end, rl_workday;
	private Button btn_logout;
	private CustomProgressDialog progressDialog = null;
	private ImageView iv_userimg;
	/**
	 * Indexed by the day numbers in the repeat string, with index 0 as Sunday; for example
	 * "week[1,2]" is shown as "周一 周二", so those numbers must stay within 0 to 6.
	 */
	private String[] weekdays = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
	private String headerOn, space, work_model, repeat; // 远程是否有头像、
														// 区域、运行模式、重复信息
	private static final int REQUEST_CODE_CAPTURE_CAMEIA = 1458;
	private static final int REQUEST_CODE_SELECT_START = 1450;
	private static final int REQUEST_CODE_SELECT_END = 1451;
	private static final int REQUEST_CODE_SELECT_WEEK = 1452;
	private static final int REQUEST_CODE_SELECT_MODE = 1456;
	/**
	 * Each flag is set when the user picks that field on this screen and is never cleared in this
	 * class. After that, setView keeps the local value for the field, and getUserInfo stops
	 * re-parsing the model while any flag is set.
	 */
	private boolean startFlg = false, endFlg = false, weekFlg = false;
	private WorkMode model;
	private enum workmodel_key {
		START_TIME, END_TIME, REPEAT
	};

	private ACAccountMgr accountMgr;
	PushAgent mPushAgent;
	private String mCurrentPhotoPath;
	private ACMsgHelper msgHelper = new ACMsgHelper();
	private long userId;
	/**
	 * Filled once by getDeviceList in onCreate with the devices whose owner is the current user;
	 * only these receive work-mode updates and appear in the timer command.
	 */
	private List<ACObject> avaDeviceList = new ArrayList<ACObject>();
	private List<ACObject> unavaDeviceList = new ArrayList<ACObject>();
	private ACUserTimerMgr timerMgr = AC.userTimerMgr();
	
	/**
	 * Both formats use the device's default time zone and are used only to build the timer time
	 * points in modifyUserTask.
	 */
	private SimpleDateFormat sdf_ymd_local = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat sdf_full_local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Holds the thirteen labels only so that initView can apply the same typeface to each of them.
	 */
	private TextView[] tvs;
	/**
	 * 消息handle用来执行不同的网络请求返回后的UI变化操作
	 */
	private enum handler_key {
		GETUSERINFO_SUCCESS
	}

	/**
	 * msg.what carries a handler_key ordinal. The no-argument Handler binds to the main looper
	 * here, so setView runs on the UI thread even when the profile callback posts from another
	 * thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				// An unknown what value goes past the end of values(), and the catch below absorbs
				// that exception.
				handler_key key = handler_key.values()[msg.what];
				switch (key) {
				case GETUSERINFO_SUCCESS:
					setView();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_personalinfo);
			setTitle(getString(R.string.personal_title));
			AppManager.getAppManager().addActivity(this);
			mPushAgent = PushAgent.getInstance(this);
			accountMgr = AC.accountMgr();
			// Runs before initView so that avaDeviceList is filled before getUserInfo, called from
			// initView, can lead to any edit.
			getDeviceList();
			initView();
			setNavBtn(R.drawable.ico_back, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initView() {
		try {
			tvs = new TextView[13];
			tvs[0] = (TextView) findViewById(R.id.tv_avatar);
			tvs[1] = (TextView) findViewById(R.id.tv_nickname_tag);
			tvs[2] = (TextView) findViewById(R.id.tv_nickname);
			tvs[3] = (TextView) findViewById(R.id.tv_areatag);
			tvs[4] = (TextView) findViewById(R.id.tv_area);
			tvs[5] = (TextView) findViewById(R.id.tv_workdaytag);			
			tvs[6] = (TextView) findViewById(R.id.tv_start);
			tvs[7] = (TextView) findViewById(R.id.tv_starttime);
			tvs[8] = (TextView) findViewById(R.id.tv_end);
			tvs[9] = (TextView) findViewById(R.id.tv_endtime);
			tvs[10] = (TextView) findViewById(R.id.tv_workday);
			tvs[11] = (TextView) findViewById(R.id.tv_workday_val);
			tvs[12] = (TextView) findViewById(R.id.tv_explain);
			tv_avatar = (TextView) findViewById(R.id.tv_avatar);
			tv_nickname = (TextView) findViewById(R.id.tv_nickname);
			tv_area = (TextView) findViewById(R.id.tv_area);
			tv_starttime = (TextView) findViewById(R.id.tv_starttime);
			tv_endtime = (TextView) findViewById(R.id.tv_endtime);
			tv_workday_val = (TextView) findViewById(R.id.tv_workday_val);
			for(int i=0;i<tvs.length;i++){
				tvs[i].setTypeface(AppConstant.pfRegular);
			}
			btn_logout = (Button) findViewById(R.id.btn_logout);
			rl_area = findViewById(R.id.rl_area);
			rl_avatar = findViewById(R.id.rl_avatar);
			rl_nickname = findViewById(R.id.rl_nickname);
			rl_start = findViewById(R.id.rl_start);
			rl_end = findViewById(R.id.rl_end);
			rl_workday = findViewById(R.id.rl_workday);
			iv_userimg = (ImageView) findViewById(R.id.iv_pi_userimg);
			btn_logout.setTypeface(AppConstant.pfRegular);
			btn_logout.setOnClickListener(this);
			rl_area.setOnClickListener(this);
			rl_avatar.setOnClickListener(this);
			rl_nickname.setOnClickListener(this);
			rl_start.setOnClickListener(this);
			rl_end.setOnClickListener(this);
			rl_workday.setOnClickListener(this);
			// Camera captures and crop output are written into this folder on external storage,
			// and onDestroy deletes the whole folder.
			mTempDir = new File(Environment.getExternalStorageDirectory(),
					"suporAirClear_img");
			if (!mTempDir.exists()) {
				mTempDir.mkdirs();
			}
			// This preference id names the avatar file for download and upload and is used as the
			// ACL writer.
			userId = PreferencesUtils.getLong(this, "uid");
			getUserInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called from initView and again from onResume, so on first start the profile is fetched
	 * twice. On success it stores the raw strings in fields and hands UI updates to the handler.
	 */
	private void getUserInfo() {
		accountMgr.getUserProfile(new PayloadCallback<ACObject>() {
			@Override
			public void success(ACObject object) {
				try {
					headerOn = (String) object.get("headerOn");
					space = (String) object.get("space");
					work_model = (String) object.get("work_model");
					// With no stored work mode the defaults are Monday to Friday, 08:00 to 17:00.
					if (work_model == null) {
						work_model = "{\"workStatus\":\"1\",\"weekDay\":\"week[1,2,3,4,5]\",\"startTime\":\"08:00\",\"endTime\":\"17:00\",\"selected\":\"device[]\",\"unselected\":\"device[]\"}";
					}
					Gson gson = new Gson();
					// After a pick the model already holds the user's value, and a refetch that
					// may predate its save must not bring the old one back.
					if (!startFlg && !endFlg && !weekFlg) {
						model = new WorkMode();
						model = gson.fromJson(work_model, model.getClass());
					}
					// Only the ordinal is sent; the handler maps it back to the enum.
					handler.sendEmptyMessage(handler_key.GETUSERINFO_SUCCESS
							.ordinal());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void error(ACException e) {
				// On failure model keeps its previous value, which is null on first load, so
				// onActivityResult ignores time and weekday picks until a fetch succeeds.
				ShowToast("获取用户信息失败");
			}

		});
	}

	/**
	 * Saves one profile key. On success it passes value to modifyUserTask, which parses it as
	 * WorkMode JSON, so the only caller, updateWorkMode, passes the work_model JSON.
	 */
	public void setUserInfo(final String key, final String value) {
		try {
			ACObject userProfile = new ACObject();
			userProfile.put(key, value);
			accountMgr.setUserProfile(userProfile, new VoidCallback() {

				@Override
				public void success() {
					modifyUserTask(value);
				}

				@Override
				public void error(ACException e) {
					Log.e("PersonalInfoActivity-setUserProfile", "error:"
							+ e.getErrorCode() + "-->" + e.getMessage());
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Changes the model loaded by getUserInfo in place, and the caller then serialises it.
	 * onActivityResult calls it only once the profile has loaded and model is set.
	 */
	private void setWorkModelField(workmodel_key type, String param) {
		try {
			switch (type) {
			case START_TIME:
				model.setStartTime(param);
				break;
			case END_TIME:
				model.setEndTime(param);
				break;
			case REPEAT:
				model.setWeekDay(param);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetching here shows nickname and area changes made in ModifyNameActivity and
		// AreaListActivity, which are started without a result.
		getUserInfo();
	}
	private void setView() {
		try {
			tv_nickname.setText(PreferencesUtils
					.getString(this, "name", ""));
			tv_area.setText(space);
			// repeat comes from the model only while the user has not picked weekdays on this
			// screen; after that the picked value in the field is kept.
			if (!weekFlg)
				repeat = model.getWeekDay();
			if (!startFlg)
				tv_starttime.setText(model.getStartTime());
			if (!endFlg)
				tv_endtime.setText(model.getEndTime());
			// 时间规则 形式 "week[1,2,3,4]"
			String[] weeks = repeat.substring(repeat.indexOf("[") + 1,
					repeat.indexOf("]")).split(",");
			String weekday = "";
			for (int i = 0; i < weeks.length; i++) {
				if (weeks[i].length() == 0)
					continue;
				weekday += weekdays[Integer.parseInt(weeks[i])];
				// A space goes after every entry except the last.
				if (i != (weeks.length - 1))
					weekday += " ";
			}
			tv_workday_val.setText(weekday);
			// The avatar is requested again each time the view refreshes.
			NetWorkGetHeadIcomUrl(iv_userimg, userId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 网络请求用户头像Url地址
	 */
	protected void NetWorkGetHeadIcomUrl(final ImageView img, Long userid) {
		try {
			if (userid != null) {
				ACFileInfo fileInfo = new ACFileInfo(getResources().getString(
						R.string.app_name_img)
						+ "_img", "header_" + userid + ".jpg");
				AC.fileMgr().getDownloadUrl(fileInfo, 0,
						new PayloadCallback<String>() {

							@Override
							public void success(String url) {
								if (url != null && !"".equals(url)) {
									UiUtils.loadImage(img, url);
								} else {
									img.setImageResource(R.drawable.userimg3);
								}
							}

							@Override
							public void error(ACException e) {
								img.setImageResource(R.drawable.userimg3);
							}
						});
			} else {
				img.setImageResource(R.drawable.userimg3);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 修改用户定时
	private void modifyUserTask(final String mode_all) {
		// The time cycle comes from the repeat field, while the decision below and the end time
		// come from the JSON just saved.
		ACUserTask task = new ACUserTask();
		task.setTimeCycle(repeat);
		Gson gson = new Gson();
		WorkMode mode = gson.fromJson(mode_all, WorkMode.class);
		// With no repeat days the timers set before are closed. onActivityResult already turns
		// "once" into "week[]"; both forms are checked here.
		if(mode.getWeekDay().equals("week[]") || mode.getWeekDay().equals("once")){//判断无工作日时
			VoidCallback closed = new VoidCallback() {

				@Override
				public void success() {
					Log.i("mytask", "closeTask success");
				}

				@Override
				public void error(ACException e) {
					Log.i("mytask", "closeTask error e:" + e.getErrorCode());
				}
			};
			// A stored id of 0 means that timer was never created, so there is nothing to close.
			if (ConstantCache.userTaskId_30 != 0)
				timerMgr.closeTask(ConstantCache.userTaskId_30, closed);
			if (ConstantCache.userTaskId_10 != 0)
				timerMgr.closeTask(ConstantCache.userTaskId_10, closed);
		}else {//重复工作日
			try {
				Calendar calendar = Calendar.getInstance();
				// The picked HH:mm end time is joined to today's date and parsed. For an end of
				// 17:00 the time point becomes 16:30:00, and later 16:50:00. For an end of 00:20,
				// Calendar rolls back to 23:50:00 on the previous day.
				String endTimeString = sdf_ymd_local.format(new Date())+" "+mode.getEndTime()+":00";//获取当前年月日凑个完整的结束时间
				calendar.setTime(sdf_full_local.parse(endTimeString));
				calendar.add(Calendar.MINUTE, -30);
				task.setTimePoint(sdf_full_local.format(calendar.getTime()));
				task.setName("offDutyCheck30");
				task.setDescription("30");
				ACMsg req = new ACMsg();
				req.setName("offDutyCheck30");
				// The command carries the owned device list and the user id to the timer's
				// server-side handler.
				req.put("deviceList", avaDeviceList);
				req.put("userId", MainApplication.mUser.getUserId());
				ACUserCommand userCommand = new ACUserCommand("", "Supor", req);
				task.setUserCommand(userCommand);
				// A cached id of 0 means the timer has not been created yet. The id is stored when
				// the add succeeds, so later edits modify the same timer.
				if (ConstantCache.userTaskId_30 == 0) {
					timerMgr.addTask(task, new PayloadCallback<ACUserTask>() {

						@Override
						public void success(ACUserTask addedTask) {
							Log.i("mytask", "addTask success");
							ConstantCache.userTaskId_30 = addedTask.getTaskId();
						}

						@Override
						public void error(ACException e) {
							Log.i("mytask", "addTask error e:" + e.getErrorCode());
						}
					});
				} else {
					task.setTaskId(ConstantCache.userTaskId_30);
					timerMgr.modifyTask(task, new VoidCallback() {

						@Override
						public void success() {
							Log.d("mytask", "修改用户定时成功");
						}

						@Override
						public void error(ACException e) {
							Log.d("mytask", "修改用户定时失败 e:" + e.getErrorCode());
						}
					});
				}
				
				// The same task and message objects are reused for the 10-minute check. The time
				// point, name, description and command are replaced, while deviceList and userId
				// stay in the message.
				calendar.setTime(sdf_full_local.parse(endTimeString));
				calendar.add(Calendar.MINUTE, -10);
				task.setTimePoint(sdf_full_local.format(calendar.getTime()));
				task.setName("offDutyCheck10");
				task.setDescription("10");
				req.setName("offDutyCheck10");//需要定时做的事情
				ACUserCommand userCommand1 = new ACUserCommand("", "Supor", req);
				task.setUserCommand(userCommand1);
				if (ConstantCache.userTaskId_10 == 0) {//ConstantCache.userTaskId用来判断是否为首次创建
					timerMgr.addTask(task, new PayloadCallback<ACUserTask>() {

						@Override
						public void success(ACUserTask addedTask) {
							Log.i("mytask", "addTask success");
							ConstantCache.userTaskId_10 = addedTask.getTaskId();
						}

						@Override
						public void error(ACException e) {
							Log.i("mytask", "addTask error e:" + e.getErrorCode());
						}
					});
				} else {
					task.setTaskId(ConstantCache.userTaskId_10);
					timerMgr.modifyTask(task, new VoidCallback() {

						@Override
						public void success() {
							Log.d("mytask", "修改用户定时成功");
						}

						@Override
						public void error(ACException e) {
							Log.d("mytask", "修改用户定时失败 e:" + e.getErrorCode());
						}
					});
				}
			
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}

	}

	/**
	 * Starts two independent requests: saving the profile, whose success then updates the timers,
	 * and pushing the model to the given devices through msgHelper.
	 */
	private void updateWorkMode(final List<ACObject> deviceList,
			final String model) {
		try {
			setUserInfo("work_model", model);
			msgHelper.updateWorkMode(deviceList, model, new VoidCallback() {

				@Override
				public void success() {
					Log.d("updateWorkMode", "success");
				}

				@Override
				public void error(ACException e) {
					// Only these listed error codes send the user to log in again through
					// AppUtils.reLogin; any other device-update error is only logged.
					if (e.getErrorCode() == 3514 || e.getErrorCode() == 3515
							|| e.getErrorCode() == 3516
							|| e.getErrorCode() == 3014
							|| e.getErrorCode() == 3015) {
						AppUtils.reLogin(PersonalInfoActivity.this);
					}
					Log.d("updateWorkMode", "error");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		try {
			switch (view.getId()) {
			case R.id.rl_avatar:
				// The picker returns an extra "mode" that decides between camera and gallery in
				// onActivityResult.
				Intent modeIntent = new Intent(this, SelectPicPopupWindow.class);
				try {
					startActivityForResult(modeIntent, REQUEST_CODE_SELECT_MODE);
				} catch (Exception e) {
				}
				break;
			case R.id.rl_nickname:
				Intent intent = new Intent(PersonalInfoActivity.this,
						ModifyNameActivity.class);
				try {
					intent.putExtra("flag", 0);
					intent.putExtra("userName", tv_nickname.getText());
					startActivity(intent);
				} catch (Exception e) {
				}
				break;
			case R.id.rl_area:
				Intent areaIntent = new Intent(PersonalInfoActivity.this,
						AreaListActivity.class);
				try {
					areaIntent.putExtra("area", tv_area.getText());
					startActivity(areaIntent);
				} catch (Exception e) {
				}
				break;
			case R.id.rl_start:
				Intent startIntent = new Intent(this, SelectTimePopWindow.class);
				try {
					// "s" or "e" tells the shared time picker which end is being edited; the
					// current label text is passed in and the choice returns under "str_time".
					startIntent.putExtra("title", "s");
					startIntent.putExtra("time", tv_starttime.getText().toString());
					startActivityForResult(startIntent, REQUEST_CODE_SELECT_START);
				} catch (Exception e) {
				}
				break;
			case R.id.rl_end:
				Intent endIntent = new Intent(this, SelectTimePopWindow.class);
				try {
					endIntent.putExtra("title", "e");
					endIntent.putExtra("time", tv_endtime.getText().toString());
					startActivityForResult(endIntent, REQUEST_CODE_SELECT_END);
				} catch (Exception e) {
				}
				break;
			case R.id.rl_workday:
				Intent workdayIntent = new Intent(this, WorkTimeActivity.class);
				try {
					workdayIntent.putExtra("page", 2);
					// The current repeat string is passed in its "week[...]" form, and the choice
					// returns under "repeat".
					workdayIntent.putExtra("repeat", repeat);
					workdayIntent.putExtra("url", "file:///android_asset/repeat.html");
					startActivityForResult(workdayIntent, REQUEST_CODE_SELECT_WEEK);
				} catch (Exception e) {
				}
				break;
			case R.id.btn_logout:
				new AlertDialogUserDifine(this)
						.builder()
						.setMsg("你确定要退出吗？")
						.setPositiveButton(getString(R.string.sure),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// On confirm, the stored province, city and district are
										// cleared, the city flag is reset, the account is logged
										// out and the push alias is removed. The login screen is
										// started before every open activity is finished.
										PreferencesUtils.removeKey(PersonalInfoActivity.this, "province");
										PreferencesUtils.removeKey(PersonalInfoActivity.this, "city");
										PreferencesUtils.removeKey(PersonalInfoActivity.this, "district");
										MainApplication.set_city_flg = false;
										accountMgr.logout();
										// The alias removed is the stored uid as a string, with
										// alias type "ablecloud"; uid 0 is used if none is stored.
										mPushAgent.removeAlias(String.valueOf(PreferencesUtils.getLong(
														PersonalInfoActivity.this,
														"uid", 0)),"ablecloud", new UTrack.ICallBack() {
													@Override
													public void onMessage(
															boolean isSuccess,
															String message) {
														Log.i("umeng", "umeng removeAlias :" + isSuccess + "  " + message);
													}
												});
										Intent intent = new Intent();
										intent.setClass(
												PersonalInfoActivity.this,
												LoginActivity.class);
										startActivity(intent);
										ConstantCache.appManager
												.finishAllActivity();
									}
								})
						.setNegativeButton(getString(R.string.cancel),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
									}
								}).show();

				break;
			default:
				break;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 标题栏按钮事件
	 * 
	 * @param component
	 *            关联按钮
	 * @param v
	 *            点击的视图
	 */
	@Override
	protected void HandleTitleBarEvent(TitleBar component, View v) {
		try {
			switch (component) {
			case LEFT:
				// The left button was set to a back icon in onCreate, so it closes this screen.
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
	 * The camera writes the full image to mTempDir as "header_<id>.jpg". The path is kept in
	 * mCurrentPhotoPath because the capture result is read from that file, not from the returned
	 * intent.
	 */
	protected void getImageFromCamera() {
		try {
			Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			String fileName = "header_"+MainApplication.mUser.getUserId()+".jpg";
			File cropFile = new File(mTempDir, fileName);
			Uri fileUri = Uri.fromFile(cropFile);
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,fileUri);
			mCurrentPhotoPath = fileUri.getPath();
			startActivityForResult(getImageByCamera,REQUEST_CODE_CAPTURE_CAMEIA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {
		try {
			super.onActivityResult(requestCode, resultCode, result);

			System.out.println(" onActivityResult result.getData() "+(result==null?"null":result.getData()));
			Gson gson = new Gson();
			if (resultCode == RESULT_OK) {
				if (requestCode == Crop.REQUEST_PICK) {
					// A gallery pick or a camera capture goes to crop; a finished crop goes to
					// upload.
					beginCrop(result.getData());
				} else if (requestCode == Crop.REQUEST_CROP) {
					handleCrop(resultCode, result);
				} else if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA) {
					System.out.println(" REQUEST_CODE_CAPTURE_CAMEIA "+mCurrentPhotoPath);
					if (null != mCurrentPhotoPath) {
						beginCrop(Uri.fromFile(new File(mCurrentPhotoPath)));
					}

				} else if (requestCode == REQUEST_CODE_SELECT_MODE) {
					
					// A mode of 1 opens the camera; any other value opens the gallery picker.
					int mode = result.getExtras().getInt("mode");
					if (mode == 1) {
						getImageFromCamera();					
					}else {
						Crop.pickImage(this);
					}
				} else if (model == null) {
					// The profile has not loaded, so there is no work mode to change yet.
				} else if (requestCode == REQUEST_CODE_SELECT_START) {
					startFlg = true;
					String start = result.getExtras().getString("str_time");
					tv_starttime.setText(start);
					setWorkModelField(workmodel_key.START_TIME, start);
					// The whole model is serialised each time, so the saved JSON also keeps
					// earlier picks of the other fields.
					work_model = gson.toJson(model);

					updateWorkMode(avaDeviceList, work_model);
				} else if (requestCode == REQUEST_CODE_SELECT_END) {
					endFlg = true;
					String end = result.getExtras().getString("str_time");
					tv_endtime.setText(end);
					setWorkModelField(workmodel_key.END_TIME, end);
					work_model = gson.toJson(model);

					updateWorkMode(avaDeviceList, work_model);
				} else if (requestCode == REQUEST_CODE_SELECT_WEEK) {
					weekFlg = true;
					repeat = result.getExtras().getString("repeat");
					// "once" is stored as "week[]" so that setView's bracket parsing works and
					// modifyUserTask closes the timers.
					if (repeat.equals("once"))
						repeat = "week[]";
					setWorkModelField(workmodel_key.REPEAT, repeat);
					work_model = gson.toJson(model);

					updateWorkMode(avaDeviceList, work_model);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the cropped file's path from the crop result and uploads it.
	 */
	private void handleCrop(int resultCode, Intent result) {
		if (resultCode == RESULT_OK) {
			try {
				System.out.println(" handleCrop: Crop.getOutput(result) "+Crop.getOutput(result));
				fileOpload(Crop.getOutput(result).getPath());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Uploads to the same bucket and "header_<id>.jpg" name that NetWorkGetHeadIcomUrl downloads,
	 * so the new file takes the old avatar's place. The ACL gives public read and write only to
	 * this user.
	 */
	private void fileOpload(String path) {
		try {
			ACFileMgr fileMgr = AC.fileMgr();
			ACACL acl = new ACACL();
			acl.setPublicReadAccess(true);
			acl.setUserAccess(ACACL.OpType.WRITE, userId);
			final ACFileInfo fileInfo = new ACFileInfo(getResources().getString(
					R.string.app_name_img)
					+ "_img", "header_"+ String.valueOf(userId) +".jpg");
			fileInfo.setACL(acl);
			fileInfo.setFile(new File(path));
			fileMgr.uploadFile(fileInfo, null, new VoidCallback() {

				@Override
				public void success() {
					ShowToast("上传成功");
					// On success the local file is shown directly, with no second download.
					UiUtils.loadImage(iv_userimg, fileInfo.getFile());
				}

				@Override
				public void error(ACException e) {
					Log.e("uploadFile", "上传失败error:" + e.getErrorCode()
							+ "-->" + e.getMessage());
					ShowToast("上传失败");
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes the file, draws a circle of radius width/2 centred at (width/2, width/2), then draws
	 * the image with SRC_IN so only pixels inside the circle are kept. If decoding fails, src is
	 * null, the exception is caught before output is assigned, and null is returned.
	 */
	private Bitmap getCircleBitmap(Uri uri) {
		Bitmap output = null;
		try {
			Bitmap src = BitmapFactory.decodeFile(uri.getPath());
			output =  Bitmap
					.createBitmap(src.getWidth(), src.getHeight(),Bitmap.Config.RGB_565);

			Canvas canvas = new Canvas(output);

			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, src.getWidth(), src.getHeight());

			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setDither(true);

			canvas.drawARGB(0, 0, 0, 0);
			canvas.drawCircle(src.getWidth() / 2, src.getWidth() / 2,
					src.getWidth() / 2, paint);

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(src, rect, rect, paint);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return output;
	}

	/**
	 * 裁剪照片
	 * @param source
	 */
	private void beginCrop(Uri source) {
		try {
			String fileName = "header_"+MainApplication.mUser.getUserId()+".jpg";
			File cropFile = new File(mTempDir, fileName);
			Uri outputUri = Uri.fromFile(cropFile);
			boolean isCircleCrop = true;
			new Crop(source).output(outputUri).setCropType(isCircleCrop).start(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if(mTempDir.exists()){
				FileUtils.deleteFile(mTempDir);
			}
			handler.removeCallbacksAndMessages(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Splits the cached device list by owner: devices whose owner equals the logged-in user id go
	 * to avaDeviceList, and all others go to unavaDeviceList.
	 */
	private void getDeviceList() {
		try {
			for (int i = 0; i < ConstantCache.deviceList.size(); i++) {
				if (ConstantCache.deviceList.get(i)
						.getLong("owner") == MainApplication.mUser
						.getUserId()) {
					avaDeviceList.add(ConstantCache.deviceList.get(i));
				} else {
					unavaDeviceList.add(ConstantCache.deviceList.get(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Set in initView and read by getImageFromCamera, beginCrop and onDestroy.
	 */
	private File mTempDir;
}

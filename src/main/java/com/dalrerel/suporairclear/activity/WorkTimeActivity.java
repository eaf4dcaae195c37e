/*
 * Lets a user edit a work-time schedule in a WebView page and turns the saved schedule into cloud
 * timers. onCreate splits the cached device list into devices the signed-in user owns and all
 * others. It then reads the work_model JSON from the user profile, or builds a weekday 08:00 to
 * 17:00 default, and only after that builds the WebView and loads the page, which receives the
 * mode and device names when it finishes loading. The page calls back through the methods exposed
 * as timer: it can open a second instance of this activity as a repeat-day picker for a result, or
 * save, which joins its fields into JSON, sends them to the owned devices, stores them in the
 * profile and, once that store succeeds, adds, modifies or closes two timers set 30 and 10 minutes
 * before the end time. The fields repeat and avaDeviceList, and the task ids kept in
 * ConstantCache, carry state between these steps.
 */
package com.dalrerel.suporairclear.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACAccountMgr;
import com.bradalin.service.ACBindMgr;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACUserCommand;
import com.bradalin.service.ACUserTask;
import com.bradalin.service.ACUserTimerMgr;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.tordalor.loginmode.utils.AppManager;
import com.tordalor.loginmode.utils.AppUtils;
import com.dalrerel.suporairclear.R;
import com.dalrerel.suporairclear.application.MainApplication;
import com.dalrerel.suporairclear.config.ConstantCache;
import com.dalrerel.suporairclear.controller.ACMsgHelper;
import com.dalrerel.suporairclear.model.WorkMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class WorkTimeActivity extends com.tordalor.loginmode.activity.BaseActivity {

    private WebView mWebView;

    private static String TAG = WorkTimeActivity.class.getSimpleName();

    private Handler mHandler;

    private WebSettings mWebSettings;

    /**
     * 1 for the schedule page and 2 for the repeat-day picker that the schedule page opens;
     * onPageFinished, the back key and the title bar all branch on this value.
     */
    private int page = 1;

    /**
     * Page the WebView loads, taken from the starting intent; pageChange always starts the picker
     * with the bundled repeat.html.
     */
    private String url;

    private String work_model;

    /**
     * Repeat days in the week[...] form, such as week[1,2,3,4,5]; the saved mode and the picker's
     * result replace it, and it becomes the timer cycle, with week[] meaning no repeat day.
     */
    private String repeat = "week[1,2,3,4,5]";

    private ACAccountMgr accountMgr;

    private static final int REQUEST_CODE_REPEAT = 1234;

    /**
     * Readable day list that onActivityResult shows on the page through set_repeat; a picker
     * result of once empties it.
     */
    private String week_repeat = "周一 周二 周三 周四 周五";

    /**
     * Selected device ids from the saved mode, in the device[...] form, used only to pick the
     * names collected in deviceNames.
     */
    private String dids;

    private String unselecteds;

    /**
     * Names of the selected devices, each followed by a space, handed to the page together with
     * the mode.
     */
    private String deviceNames = "";

    /**
     * Cached devices whose owner is the signed-in user; they form the default selection, receive
     * mode updates and are listed in the timer messages.
     */
    private List<ACObject> avaDeviceList = new ArrayList<ACObject>();

    /**
     * Cached devices owned by someone else; they are used only to build the default unselected
     * list.
     */
    private List<ACObject> unavaDeviceList = new ArrayList<ACObject>();

    private HashMap<Long, String> deviceMap = new HashMap<Long, String>();

    /**
     * Mode JSON read from the profile or built as the default, later passed to the page as a
     * parsed JSON value.
     */
    private String work_mode;

    private ACMsgHelper msgHelper = new ACMsgHelper();

    private ACBindMgr bindMgr = AC.bindMgr();

    private ACUserTimerMgr timerMgr = AC.userTimerMgr();

    /**
     * sdf_full_local and sdf_ymd_local use the default locale and time zone, and together turn
     * today's date plus the end time into a timer point.
     */
    private SimpleDateFormat sdf_full_local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private SimpleDateFormat sdf_ymd_local = new SimpleDateFormat("yyyy-MM-dd");

    private SimpleDateFormat sdf_hm_local = new SimpleDateFormat("HH:mm:ss");

    private Gson gson = new Gson();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_worktime);
            AppManager.getAppManager().addActivity(this);
            accountMgr = AC.accountMgr();
            url = getIntent().getStringExtra("url");
            // page falls back to 1 when the extra is absent.
            page = getIntent().getIntExtra("page", 1);
            if (page == 2) {
                // The picker instance starts with the opener's repeat value; getWorkMode assigns
                // repeat again from the profile when its call succeeds.
                repeat = getIntent().getStringExtra("repeat");
                setNavBtn(R.drawable.ico_back, 0);
            } else {
                setNavBtn(R.drawable.ico_back, 0);
            }

            // Order matters: getWorkMode builds its default selection from avaDeviceList, so the
            // owned/other split must exist first, and the WebView itself is built only when the
            // profile call succeeds.
            getDeviceList();
            getWorkMode();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @SuppressLint({
        "JavascriptInterface", "NewApi"
    })
    private void initView() {
        try {
            mHandler = new Handler();
            mWebView = (WebView) findViewById(R.id.wb_worktime);
            mWebSettings = mWebView.getSettings();
            mWebSettings.setJavaScriptEnabled(true);
            mWebSettings.setBuiltInZoomControls(true);
            mWebSettings.setLightTouchEnabled(true);
            mWebSettings.setSupportZoom(true);
            mWebView.setHapticFeedbackEnabled(false);
            // Exposes this activity's @JavascriptInterface methods to page script under the object
            // name timer.
            mWebView.addJavascriptInterface(this, "timer");
            mWebView.setWebChromeClient(new WebChromeClient() {

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    // The page's document title becomes the activity title.
                    setTitle(title);
                }

            });
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    Log.d(TAG, view.getProgress() + ":" + view.getProgress() + "onPageFinished URL" + url);
                    Log.e(TAG, "onPageFinished URL" + url);

                    try {
                        // Only the schedule page is filled in. work_mode is parsed first so it
                        // reaches setValue as a JSON object rather than a quoted string, while the
                        // names go in as a string literal.
                        if (page == 1) {
                            view.loadUrl("javascript:setValue(" + toJsLiteral(gson.fromJson(work_mode, JsonElement.class)) + "," + toJsLiteral(deviceNames) + ")");
                            // The owned list is written with List.toString, which puts each
                            // ACObject's own toString between brackets.
                            view.loadUrl("javascript:setDevice(" + avaDeviceList.toString() + ")");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    super.onPageFinished(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    Log.i(TAG, "onPageStarted URL" + url);
                    Log.i(TAG, "onPageStarted view" + view.getUrl());

                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // 在same webview中打开内容有用
                    view.loadUrl(url);
                    Log.i(TAG, "shouldOverrideUrlLoading URL" + url);
                    // Returning true after loading the link here keeps every navigation inside
                    // this WebView.
                    return true;
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }

            });

            // Loading starts only after both clients are set, so the first page's onPageFinished
            // is seen.
            mWebView.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void getUserInfo() {
        accountMgr.getUserProfile(new PayloadCallback<ACObject>() {

            @Override
            public void success(ACObject object) {
                work_model = object.get("work_model").toString();
                // 测试数据
                work_model = "{\"workStatus\":\"1\",\"weekDay\":\"week[1,3]\",\"startTime\":\"10:20\",\"endTime\":\"16:20\",\"selected\":\"device[1,2]\",\"unselect\":\"device[3,4]\"}";
            }

            @Override
            public void error(ACException e) {
            }
        });
    }

    /**
     * Sends the mode JSON to the given devices through ACMsgHelper; success is only logged.
     */
    public void updateWorkMode(List<ACObject> deviceList, String workMode) {
        msgHelper.updateWorkMode(deviceList, workMode, new VoidCallback() {

            @Override
            public void success() {
                Log.d("updateWorkMode", "success");

            }

            @Override
            public void error(ACException e) {
                // These error codes send the user back to login through AppUtils.reLogin; any
                // other failure is only printed.
                if (e.getErrorCode() == 3514 || e.getErrorCode() == 3515 || e.getErrorCode() == 3516 || e.getErrorCode() == 3014 || e.getErrorCode() == 3015) {
                    AppUtils.reLogin(WorkTimeActivity.this);
                }
                e.printStackTrace();
                Log.d("updateWorkMode", "error");
            }
        });
    }

    /**
     * Stores one profile key. Only after the cloud accepts it does modifyUserTask rebuild the
     * timers from the same value, so a failed store leaves the timers as they were.
     */
    public void setUserInfo(String key, final String value) {
        ACObject userProfile = new ACObject();
        userProfile.put(key, value);

        accountMgr.setUserProfile(userProfile, new VoidCallback() {

            @Override
            public void success() {
                Log.d("updateWorkMode", "success");
                modifyUserTask(value);
            }

            @Override
            public void error(ACException e) {
                Log.e("setUserProfile", "error:" + e.getErrorCode() + "-->" + e.getMessage());
            }
        });
    }

    @JavascriptInterface
    public void getRepeat() {
        // Script interface calls arrive on a WebView background thread, so the work that touches
        // mWebView is moved to the UI thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Gives the page the current repeat string as a JS string literal.
                    mWebView.loadUrl("javascript:setValue(" + toJsLiteral(repeat) + ")");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @JavascriptInterface
    public void pageChange(final String str_page) {
        // A non-numeric str_page throws NumberFormatException here, outside the try, so this
        // method does not catch it.
        final int pageno = Integer.parseInt(str_page);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Starts a new instance of this activity as the picker, carrying page number,
                    // current repeat and the bundled repeat page; onActivityResult receives its
                    // answer.
                    Intent intent = new Intent(WorkTimeActivity.this, WorkTimeActivity.class);
                    intent.putExtra("page", pageno);
                    intent.putExtra("repeat", repeat);
                    intent.putExtra("url", "file:///android_asset/repeat.html");
                    startActivityForResult(intent, REQUEST_CODE_REPEAT);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @JavascriptInterface
    public void returnRepeat(String week, String repeat) {
        try {
            // Runs on the picker instance: the chosen label and week[...] value go back to the
            // opener and this instance closes. The parameter repeat shadows the field, so the
            // field is not changed here.
            Intent intent = new Intent();
            intent.putExtra("week", week);
            intent.putExtra("repeat", repeat);
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @JavascriptInterface
    public void modifySaved(String mode) {
        try {
            // mode holds the page's JSON members separated by &, without braces. The weekDay
            // member is built from the repeat field and placed before the second piece, so with a
            // single piece no weekDay is added.
            String[] modes = mode.split("&");
            String mode_all = "";
            for (int i = 0; i < modes.length; i++) {
                if (i == 1) {
                    mode_all += "\"weekDay\":\"" + repeat + "\",";
                }
                mode_all += modes[i];
                if (i != modes.length - 1) {
                    mode_all += ",";
                }
            }
            // For example "workStatus":"1"&"startTime":"08:00" with repeat week[1,3] becomes
            // {"workStatus":"1","weekDay":"week[1,3]","startTime":"08:00"}.
            mode_all = "{" + mode_all + "}";
            // The device update and the profile write run side by side; the timers are rebuilt
            // only from the profile write's success callback.
            updateWorkMode(avaDeviceList, mode_all);
            setUserInfo("work_model", mode_all);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @JavascriptInterface
    public void noDeviceToast() {
        Toast.makeText(WorkTimeActivity.this, "没有设备", 1000).show();
    }

    /**
     * Keeps two cloud timers in line with a saved mode. The ids in ConstantCache choose between
     * addTask and modifyTask, with zero meaning no timer is known yet.
     */
    private void modifyUserTask(final String mode_all) {
        ACUserTask task = new ACUserTask();
        // The cycle comes from the repeat field, not from the weekDay inside mode_all.
        task.setTimeCycle(repeat);
        WorkMode mode = gson.fromJson(mode_all, WorkMode.class);
        // Switched off, or no repeat days: the timers set before are closed.
        if (!mode.getWorkStatus().equals("1")
                || mode.getWeekDay().equals("week[]") || mode.getWeekDay().equals("once")) {
            // Only timers with a known id are closed, and the stored ids stay set afterwards.
            if (ConstantCache.userTaskId_30 != 0) {
                timerMgr.closeTask(ConstantCache.userTaskId_30, new VoidCallback() {
                    @Override
                    public void success() {
                        Log.i("mytask", "closeTask success");
                    }

                    @Override
                    public void error(ACException e) {

                        Log.i("mytask", "closeTask error e:" + e.getErrorCode());

                    }
                });
            }

            if (ConstantCache.userTaskId_10 != 0) {
                timerMgr.closeTask(ConstantCache.userTaskId_10, new VoidCallback() {
                    @Override
                    public void success() {
                        Log.i("mytask", "closeTask success");
                    }

                    @Override
                    public void error(ACException e) {
                        Log.i("mytask", "closeTask error e:" + e.getErrorCode());
                    }
                });
            }
        } else {
            try {

                Calendar calendar = Calendar.getInstance();
                // Today's date plus the HH:mm end time with seconds added, so endTime 17:00 gives
                // today at 17:00:00.
                String pointTime = sdf_ymd_local.format(new Date()) + " " + mode.getEndTime() + ":00";

                calendar.setTime(sdf_full_local.parse(pointTime));
                // Subtracting 30 minutes gives 16:30:00. Calendar rolls the date as needed, so an
                // end time of 00:10 yields 23:40 on the previous day.
                calendar.add(Calendar.MINUTE, -30);

                task.setTimePoint(sdf_full_local.format(calendar.getTime()));

                task.setName("offDutyCheck30");
                task.setDescription("30");
                ACMsg req = new ACMsg();
                req.setName("offDutyCheck30");
                // The command message carries the owned device list and the user id, and is named
                // like its task.
                req.put("deviceList", avaDeviceList);
                req.put("userId", MainApplication.mUser.getUserId());
                ACUserCommand command = new ACUserCommand("", "Supor", req);

                task.setUserCommand(command);
                // With no known id the task is created and the id the cloud returns is kept for
                // later saves; otherwise the task is replaced under the stored id.
                if (ConstantCache.userTaskId_30 == 0) {
                    timerMgr.addTask(task, new PayloadCallback<ACUserTask>() {

                        @Override
                        public void success(ACUserTask task) {
                            Log.i("mytask", "addTask success");
                            ConstantCache.userTaskId_30 = task.getTaskId();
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

                // The same task and message objects are reused for the second timer. The point is
                // recomputed from pointTime, so 17:00 gives 16:50:00, and only the name,
                // description and command change.
                calendar.setTime(sdf_full_local.parse(pointTime));
                calendar.add(Calendar.MINUTE, -10);
                task.setTimePoint(sdf_full_local.format(calendar.getTime()));

                task.setName("offDutyCheck10");
                task.setDescription("10");
                req.setName("offDutyCheck10");
                ACUserCommand command1 = new ACUserCommand("", "Supor", req);

                task.setUserCommand(command1);

                // Same add-or-modify choice as above, keyed on userTaskId_10.
                if (ConstantCache.userTaskId_10 == 0) {
                    timerMgr.addTask(task, new PayloadCallback<ACUserTask>() {

                        @Override
                        public void success(ACUserTask task) {
                            Log.i("mytask", "addTask success");
                            ConstantCache.userTaskId_10 = task.getTaskId();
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

            } catch (Exception e) {
                // An end time that does not parse in HH:mm form throws here before either timer
                // call is made.
                e.printStackTrace();
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Until the profile arrives there is no page yet, and back leaves the screen.
        if (mWebView == null) {
            return super.onKeyDown(keyCode, event);
        }
        // On the picker, back runs the page's get_week instead of leaving. On other pages, back
        // walks the WebView history before leaving the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && page == 2) {
            mWebView.loadUrl("javascript:get_week()");
            return true;
        } else if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_REPEAT) {
            try {
                // Every 每 character is removed from the label before it is shown.
                week_repeat = data.getExtras().getString("week").replace("每", "");
                repeat = data.getExtras().getString("repeat");
                // once becomes week[] with an empty label, which is the form modifyUserTask treats
                // as no repeat when it closes the timers.
                if (repeat.equals("once")) {
                    repeat = "week[]";
                    week_repeat = "";
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // Shows the new label on the schedule page; the new repeat value takes
                            // effect at the next save.
                            mWebView.loadUrl("javascript:set_repeat(" + toJsLiteral(week_repeat) + ")");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void HandleTitleBarEvent(TitleBar component, View v) {
        try {
            // Left on the picker runs get_week, as the back key does, and right on the schedule
            // page does nothing. Every other press finishes the activity, including left on the
            // schedule page and left before the WebView exists.
            if (component == TitleBar.LEFT && page == 2 && mWebView != null) {//返回事件
                try {
                    mWebView.loadUrl("javascript:get_week()");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (component == TitleBar.RIGHT && page == 1) {//保存事件
            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void getWorkMode() {
        accountMgr.getUserProfile(new PayloadCallback<ACObject>() {
            @Override
            public void success(ACObject obj) {
                try {
                    // A profile without work_model yields null here, and the default below is used
                    // instead.
                    work_mode = (String) obj.get("work_model");

                    if (work_mode == null) {
                        String slects = "";
                        String unselects = "";
                        // Default selection: owned device ids joined with commas, so ids 3 and 7
                        // give 3,7 and later device[3,7]; the other devices fill the unselected
                        // list.
                        for (int i = 0; i < avaDeviceList.size(); i++) {
                            slects += avaDeviceList.get(i).getLong("deviceId");
                            if (i != avaDeviceList.size() - 1) {
                                slects = slects + ",";
                            }

                        }
                        for (int i = 0; i < unavaDeviceList.size(); i++) {
                            unselects += unavaDeviceList.get(i).getLong("deviceId");
                            if (i != unavaDeviceList.size() - 1) {
                                unselects = unselects + ",";
                            }

                        }
                        // Default schedule: switched on, weekdays 1 to 5, from 08:00 to 17:00.
                        work_mode = "{\"workStatus\":\"1\",\"weekDay\":\"week[1,2,3,4,5]\",\"startTime\":\"08:00\",\"endTime\":\"17:00\",\"selected\":\"device[" + slects + "]\",\"unselected\":\"device[" + unselects + "]\"}";
                    }

                    WorkMode mode = gson.fromJson(work_mode, WorkMode.class);
                    repeat = mode.getWeekDay();
                    dids = mode.getSelected();
                    unselecteds = mode.getUnselected();
                    deviceNames = "";
                    for (int i = 0; i < ConstantCache.deviceList.size(); i++) {
                        // Turning the brackets into commas makes the match exact: device[1,12]
                        // becomes device,1,12, so id 1 matches ,1, while id 2 finds no ,2, inside
                        // 12.
                        if (dids.replace("[", ",").replace("]", ",").indexOf("," + ConstantCache.deviceList.get(i).getLong("deviceId") + ",") > -1) {//筛选出需要显示的设备
                            deviceNames += ConstantCache.deviceList.get(i).getString("deviceName") + " ";
                        }
                    }
                    // The page is built only now, so onPageFinished has the parsed mode and the
                    // names; if the profile call fails, no WebView is ever loaded.
                    initView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(ACException ex) {
                // On failure only a toast is shown and the page stays unloaded.
                Toast.makeText(WorkTimeActivity.this, "获取工作时间失败", 1000).show();
            }
        });
    }

    private String toJsLiteral(Object value) {
        return gson.toJson(value).replace("%", "\\u0025");
    }

    private void getDeviceList() {
        try {
            for (int i = 0; i < ConstantCache.deviceList.size(); i++) {
                //设置展示和隐藏信息
                if (ConstantCache.deviceList.get(i).getLong("owner") == MainApplication.mUser.getUserId()) {
                    avaDeviceList.add(ConstantCache.deviceList.get(i));//owner设备
                } else {
                    unavaDeviceList.add(ConstantCache.deviceList.get(i));//非owner设备
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

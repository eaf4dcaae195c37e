/*
 * Shows and edits one device's power appointments through a web page loaded from the intent's url,
 * with the activity itself exposed to the page's script as "timer". The stored list flows one way
 * into the page: getAppointments reads the user profile into the appointments field, and
 * showAppointments pushes that field to the page's setValue function as JSON. Calls from the page
 * move to the UI thread, change the cloud timer task first and the stored list second, then
 * refresh the page. The static helpers read and write the stored list without needing a screen
 * instance.
 */
package com.dalrerel.suporairclear.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACAccountMgr;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACUserCommand;
import com.bradalin.service.ACUserTask;
import com.bradalin.service.ACUserTimerMgr;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tordalor.loginmode.utils.AppManager;
import com.tordalor.loginmode.utils.AppUtils;
import com.dalrerel.suporairclear.R;
import com.dalrerel.suporairclear.config.Config;
import com.dalrerel.suporairclear.config.ConstantCache;
import com.dalrerel.suporairclear.service.SuporService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The power appointments of one device, shown by appointment-list.html. Each appointment is a
 * timer task that sends on_off to the device, daily (set here) or once (set from the power popup);
 * the list of them (task id, time, power on "0" / off "1", timeCycle "day" / "once") is kept in the
 * user profile under "appointment_" + deviceId.
 */
@SuppressLint("NewApi")
public class TimerSetActivity extends com.tordalor.loginmode.activity.BaseActivity {

    private static String TAG = TimerSetActivity.class.getSimpleName();

    private WebView mWebView;

    private String url;

    private long deviceId;

    /**
     * In-memory copy of the stored list; it starts empty, so a push before the profile arrives
     * sends "[]". getAppointments replaces it and removeAppointment edits it in place.
     */
    private List<Appointment> appointments = new ArrayList<Appointment>();

    private ACAccountMgr accountMgr;

    /**
     * Taken when the activity object is built, which happens after MainApplication.onCreate has
     * run AC.init.
     */
    private ACUserTimerMgr timerMgr = AC.userTimerMgr();

    /**
     * Uses the default locale and time zone, so it yields the phone's local date for an
     * appointment's first day.
     */
    private SimpleDateFormat sdf_ymd_local = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Shared by the static helpers; the field names of Appointment become the JSON keys, both in
     * the profile and in what the page receives.
     */
    private static Gson gson = new Gson();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_timerset);
            AppManager.getAppManager().addActivity(this);
            setTitle(getString(R.string.timer_title));
            accountMgr = AC.accountMgr();
            url = getIntent().getStringExtra("url");
            // A missing extra gives deviceId 0, and the list is then read and written under the
            // key "appointment_0".
            deviceId = getIntent().getLongExtra("deviceId", 0);
            initView();
            // The profile request and the page load run at the same time; whichever finishes last
            // pushes the list, see onPageFinished.
            getAppointments();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint({
        "JavascriptInterface", "NewApi"
    })
    private void initView() {
        mWebView = (WebView) findViewById(R.id.wb_timer);
        WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        // The page calls timer.addAppointment(time, description) and
        // timer.removeAppointment(taskId); only methods marked @JavascriptInterface are reachable
        // this way.
        mWebView.addJavascriptInterface(this, "timer");
        mWebView.setWebChromeClient(new WebChromeClient() {
            // The page's own title replaces the title set from resources in onCreate.
            @Override
            public void onReceivedTitle(WebView view, String title) {
                setTitle(title);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Covers the case where the profile arrived before the page could take setValue;
                // the push in getAppointments covers the reverse order.
                showAppointments();
                super.onPageFinished(view, url);
            }
        });
        mWebView.loadUrl(url);
    }

    private void getAppointments() {
        accountMgr.getUserProfile(new PayloadCallback<ACObject>() {
            @Override
            public void success(ACObject obj) {
                try {
                    // Replaces the whole list, so any local edit not yet saved is dropped.
                    appointments = readAppointments(obj, deviceId);
                    showAppointments();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(ACException e) {
                // For the listed error codes the activity is passed to AppUtils.reLogin; every
                // error is logged either way.
                if (e.getErrorCode() == 3514 || e.getErrorCode() == 3515 || e.getErrorCode() == 3516 || e.getErrorCode() == 3014 || e.getErrorCode() == 3015) {
                    AppUtils.reLogin(TimerSetActivity.this);
                }
                Log.e(TAG, "getUserProfile error:" + e.getErrorCode() + "-->" + e.getMessage());
            }
        });
    }

    /**
     * Writes the whole current list over the device's entry and refreshes the page once the write
     * succeeds; a failed write is only logged and the page is not refreshed.
     */
    private void saveAppointments() {
        saveAppointments(deviceId, appointments, new VoidCallback() {
            @Override
            public void success() {
                showAppointments();
            }

            @Override
            public void error(ACException e) {
                Log.e(TAG, "setUserProfile error:" + e.getErrorCode() + "-->" + e.getMessage());
            }
        });
    }

    /**
     * Parses the JSON string stored under "appointment_" + deviceId; no entry gives a new empty
     * list that callers can append to.
     */
    private static List<Appointment> readAppointments(ACObject userProfile, long deviceId) {
        String value = (String) userProfile.get("appointment_" + deviceId);
        if (value == null) {
            return new ArrayList<Appointment>();
        }
        return gson.fromJson(value, new TypeToken<List<Appointment>>() {
        }.getType());
    }

    /**
     * Builds a profile object holding only this device's key, for example "appointment_42" mapped
     * to the serialised list, and hands it to setUserProfile with the caller's callback.
     */
    private static void saveAppointments(long deviceId, List<Appointment> appointments, VoidCallback callback) {
        ACObject userProfile = new ACObject();
        userProfile.put("appointment_" + deviceId, gson.toJson(appointments));
        AC.accountMgr().setUserProfile(userProfile, callback);
    }

    /**
     * Adds a timer task that sends on_off to the device at timePoint ("yyyy-MM-dd HH:mm:ss"), every
     * day (timeCycle "day") or once ("once"), and records it in the device's appointment list, where
     * this screen shows it and can cancel it. description "0" powers the device on, "1" off.
     */
    public static void addAppointment(final long deviceId, final String timePoint, final String timeCycle,
                                      final String description, final PayloadCallback<ACUserTask> callback) {
        // subDomain comes from the cached device list; if the device is not listed it stays "".
        String subDomain = "";
        for (ACObject device : ConstantCache.deviceList) {
            if (device.getLong("deviceId") == deviceId) {
                subDomain = device.getString("subDomain");
                break;
            }
        }
        ACMsg req = new ACMsg();
        req.setName("controlDeviceInfo");
        req.put("subDomain", subDomain);
        req.put("deviceId", deviceId);
        req.put("commend", SuporService.Command.ON_OFF);
        // The command value is the reverse of description: "0" (power on) sends value 1, and any
        // other description sends 0.
        req.put("value", "0".equals(description) ? 1 : 0);
        ACUserTask task = new ACUserTask();
        task.setName("appointment");
        task.setDescription(description);
        task.setTimeCycle(timeCycle);
        task.setTimePoint(timePoint);
        // The timer fires this user command at the service named in Config, with the control
        // request as its payload.
        task.setUserCommand(new ACUserCommand(Config.SUBMAJORDOMAIN, Config.MYSERVICENAME, req));
        AC.userTimerMgr().addTask(task, new PayloadCallback<ACUserTask>() {
            @Override
            public void success(final ACUserTask task) {
                // Once the task exists, the stored list is re-read from the profile rather than
                // taken from a screen, so the new entry is appended to what is saved at that
                // moment.
                AC.accountMgr().getUserProfile(new PayloadCallback<ACObject>() {
                    @Override
                    public void success(ACObject obj) {
                        List<Appointment> appointments = readAppointments(obj, deviceId);
                        Appointment appointment = new Appointment();
                        appointment.taskId = task.getTaskId();
                        // Characters 11 to 15 of "yyyy-MM-dd HH:mm:ss" are the hour and minute, so
                        // a time point ending in " 07:30:00" is listed as "07:30".
                        appointment.time = timePoint.substring(11, 16);
                        appointment.description = description;
                        appointment.timeCycle = timeCycle;
                        appointments.add(appointment);
                        saveAppointments(deviceId, appointments, new VoidCallback() {
                            @Override
                            public void success() {
                                // The caller hears success only after the task, the profile read
                                // and the profile write have all succeeded; each failure along the
                                // way goes to callback.error.
                                callback.success(task);
                            }

                            @Override
                            public void error(ACException e) {
                                callback.error(e);
                            }
                        });
                    }

                    @Override
                    public void error(ACException e) {
                        callback.error(e);
                    }
                });
            }

            @Override
            public void error(ACException e) {
                callback.error(e);
            }
        });
    }

    private void showAppointments() {
        // Calls the page's setValue with the list as a JSON array literal, for example
        // setValue([{"taskId":5,"time":"07:30","description":"0","timeCycle":"day"}]).
        mWebView.loadUrl("javascript:setValue(" + gson.toJson(appointments) + ")");
    }

    /**
     * time is "HH:mm"; description "0" powers the device on, "1" off.
     */
    @JavascriptInterface
    public void addAppointment(final String time, final String description) {
        // Script calls arrive on a WebView background thread; the work moves to the UI thread,
        // where the WebView and the fields are used.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Starts from today's local date, so time "07:30" becomes today's date followed by
                // " 07:30:00", repeated daily.
                addAppointment(deviceId, sdf_ymd_local.format(new Date()) + " " + time + ":00", "day", description,
                        new PayloadCallback<ACUserTask>() {
                    @Override
                    public void success(ACUserTask task) {
                        // The static add saved a newer list to the profile, so the local copy is
                        // reloaded, which also refreshes the page.
                        getAppointments();
                    }

                    @Override
                    public void error(ACException e) {
                        Log.e(TAG, "addTask error:" + e.getErrorCode() + "-->" + e.getMessage());
                        ShowToast("预约失败");
                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void removeAppointment(final String taskId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // taskId arrives as text from the page and must parse as a long; otherwise
                // Long.parseLong throws before any request is made.
                timerMgr.closeTask(Long.parseLong(taskId), new VoidCallback() {
                    @Override
                    public void success() {
                        // Removes only the first entry with this task id; if none matches, the
                        // unchanged list is saved again.
                        for (int i = 0; i < appointments.size(); i++) {
                            if (appointments.get(i).taskId == Long.parseLong(taskId)) {
                                appointments.remove(i);
                                break;
                            }
                        }
                        // Saving the whole local list drops the entry from the profile and, on
                        // success, from the page.
                        saveAppointments();
                    }

                    @Override
                    public void error(ACException e) {
                        Log.e(TAG, "closeTask error:" + e.getErrorCode() + "-->" + e.getMessage());
                        ShowToast("取消预约失败");
                    }
                });
            }
        });
    }

    @Override
    protected void HandleTitleBarEvent(TitleBar component, View v) {
        // Any title bar button closes the screen.
        finish();
    }

    /**
     * Gson maps these fields by name to and from the stored JSON and the page's data, so renaming
     * one changes both formats.
     */
    private static class Appointment {
        long taskId;
        String time;
        String description;
        String timeCycle;
    }
}

/*
 * Shows one air purifier's live state on a home page and sends control commands for it. Device
 * data comes from a one-off cloud query in getDeviceInfo and, while the page is visible, from a
 * push subscription built by connectWatch, changeWatch and receiveChange. Both paths store the
 * record in deviceInfo and run setData, which copies its fields into state such as mode, switch_,
 * m_speed and pm_tvoc_level. Background callbacks post handler_key ordinals to the handler, which
 * redraws the controls through setView and setControlView. Taps in onClick change that state at
 * once and call controlDevice, which rolls the state back and redraws if the command fails.
 */
package com.dalrerel.suporairclear.common.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACBindMgr;
import com.bradalin.service.ACException;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACPushMgr;
import com.bradalin.service.ACPushReceive;
import com.bradalin.service.ACPushTable;
import com.bradalin.service.ACUserDevice;
import com.tordalor.loginmode.activity.MoreActivity;
import com.tordalor.loginmode.utils.AppUtils;
import com.tordalor.loginmode.view.AlertDialogUserDifine;
import com.tordalor.loginmode.view.GifView;
import com.tordalor.loginmode.view.StartTimerPopWindow;
import com.tordalor.loginmode.view.WindSpeedPopWindow;
import com.dalrerel.suporairclear.R;
import com.dalrerel.suporairclear.activity.FilterCheckActivity;
import com.dalrerel.suporairclear.activity.MainActivity;
import com.dalrerel.suporairclear.activity.OutSideActivity;
import com.dalrerel.suporairclear.activity.TimerSetActivity;
import com.dalrerel.suporairclear.application.MainApplication;
import com.dalrerel.suporairclear.config.AppConstant;
import com.dalrerel.suporairclear.config.ConstantCache;
import com.dalrerel.suporairclear.controller.ACMsgHelper;
import com.dalrerel.suporairclear.model.CommendInfo;
import com.dalrerel.suporairclear.model.LocalPm25Info;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fragment is its own click listener, so every tap on the buttons bound in onCreateView
 * arrives in onClick and is dispatched by view id. A new WindSpeedPopWindow is also handed this
 * fragment as its listener.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

    /**
     * Every cloud request goes through this helper: the device record, the city PM2.5, the extra
     * message info and each control command.
     */
    private ACMsgHelper msgHelper = new ACMsgHelper();
    private ACBindMgr bindMgr = AC.bindMgr();

    /**
     * Read from the "someInt" argument in onCreate, and read again on each visibility change and
     * on resume before the device is reloaded.
     */
    private Long deviceId;
    /**
     * True while the page is the visible one. It decides whether onResume reloads the device,
     * whether a push subscription is opened, and whether the offline toast is shown.
     */
    private Boolean pageVisiable = false;
    /**
     * The index order is fixed by onCreateView and used everywhere by number: 0 wind icon, 1 auto,
     * 2 sleep, 3 anion, 4 power switch, 5 light.
     */
    private ImageView[] iv_btns;
    private RelativeLayout rl_filter1, rl_filter2;
    /**
     * Stops showPop from stacking a second fault dialog while one is open; the dialog's button
     * clears it again.
     */
    public boolean popupFlg = false;

    /**
     * The four speed arrays are indexed by m_speed - 1, so they hold indices 0 to 3. In
     * offresources and onresources, index 0 is the auto button, 1 sleep, 3 the power switch and 4
     * the light, following the order of their drawables.
     */
    private int[] speedresources, speed_bg_resources, speed__disables,
            speed_bg_disables, offresources, onresources;
    /**
     * Room backgrounds: the row (0 to 2) comes from the ping-pong index in setData, and the column
     * is pm_tvoc_level - 1.
     */
    private int[][] airresources;
    /**
     * flowers_ holds one still image per air level and is used while the device is off. flowers is
     * indexed [pm_tvoc_level - 1][m_speed - 1] and is used while it is on.
     */
    private int[] flowers_;
    private int[][] flowers;
    /**
     * Quality labels indexed by smell_level - 1, so smell_level must stay within 1 to 5.
     */
    private String[] air_qs;

    /**
     * Null means no subscription is held. It is created in getDeviceInfo's success path when the
     * page is visible, replaced by retryWatch, and set back to null on pause, on hide, and at the
     * start of getDeviceInfo.
     */
    private ACPushMgr pushMgr = null;// 创建对象

    private ImageView iv_timerSet;
    /**
     * Index of this device in ConstantCache.deviceList. The scheduling screen uses it to fetch the
     * device id.
     */
    private int position = 0;
    private RelativeLayout rl_main, rl_maintitle, rl_wind;

    //GIF图
    private GifView gif;

    //设备信息
    private ACObject deviceInfo;

    /**
     * Messages carry ordinal() of these constants and handleMessage maps them back with
     * values()[msg.what]. Reordering the constants is harmless as long as every sender uses this
     * enum.
     */
    private enum handler_key {
        GETDEVICEINFO_SUCCESS,
        GETDEVICEINFO_FAIL,
        GETCITYPM25_SUCCESS,
        GETCITYPM25_FAIL,
        USER_OVERDUE,
        SET_CONTROLVIEW_TRUE,
        SET_CONTROLVIEW_FALSE,
        SET_VIEW
    }

    /**
     * 0 is auto, 1 is sleep and 2 is manual speed. The iv_auto, iv_sleep and ll_windN_ taps set
     * exactly these values, and setData reduces the "model" field modulo 3.
     */
    private int mode = 2;
    /**
     * Power state, 0 off and 1 on. It comes from "on_off" modulo 2 and is forced to 0 when the
     * device list reports the device offline.
     */
    private int switch_ = 0;
    private String deviceName;
    private String subDomain;
    /**
     * A value of 0 is shown as "--" rather than as a reading.
     */
    private int pm25_value = 0;
    private int smell_level = 1;
    /**
     * Air level from 1 to 5. It is the larger of the PM2.5 bucket and the hcho value, and it picks
     * the background column and the GIF row.
     */
    private int pm_tvoc_level = 1;
    /**
     * Fan speed from 1 to 4. The authoritative copy is rl_wind's tag, which onClick, changeFlower
     * and setControlView read back into this field.
     */
    private int m_speed = 1;
    /**
     * Raw filter counters. setData turns them into the percentages shown in tv_heap and tv_nano.
     */
    private long filter_time1 = 3600;
    private long filter_time2 = 3600;
    private int ionozier_switch = 0; //负离子发射状态  1开启,0关闭
    /**
     * The order 0, 1, 2 matters because the light button cycles with (level + 1) % 3, going from
     * strong to weak to off and back to strong.
     */
    private static int LIGHT_STRONG = 0;
    private static int LIGHT_WEAK = 1;
    private static int LIGHT_OFF = 2;
    private int bkLight_level = 0; //背光标识
    /**
     * Toggles ll_home_more_list between shown (1) and hidden (0).
     */
    private int more_state = 0;
    private boolean more_flg = false;
    /**
     * Number of control commands still in flight. receiveChange only schedules its delayed refresh
     * when this is 0.
     */
    private int control_count = 0;
    /**
     * Cleared by setIsFlushDelay and set again when the 3-second timer fires or a command fails.
     */
    private boolean isFlush = true;  //是否可以更新
    /**
     * Static, so it is shared by every HomeFragment instance: a new schedule or onPause in any
     * instance cancels the pending refresh of the others.
     */
    private static Timer fTimer;
    private TimerTask fTimerTask = null;

    /**
     * Total retries allowed for the push subscription over this fragment's life. It is only
     * decremented, never reset here.
     */
    private int watch_count = 3;

    private ImageView header_iv_mine;
    private LinearLayout ll_appointment, ll_city, ll_home_more_list, ll_home_deviceinfo, ll_layout;
    private TextView tv_room, tv_pm25, tv_time, tv_time_flg, tv_city_Pm25, tv_heap, tv_airq,
            tv_anion, tv_light, tv_nano, nowCity, tv_city_Pm25_lbl, tv_airq_lbl,
            tv_anion_lbl, tv_light_lbl, tv_nano_lbl, header_pm25_level,
            tv_heap_lebl, tv_pm25_lbl, tv_child_clock_state, tv_home_more;
    private RelativeLayout rl_more_flg;
    private WindSpeedPopWindow speedPopWindow;
    private ImageView iv_havemsg_state, iv_home_scheduling,
            home_more_state, iv_home_filter_net;
    private LinearLayout ll_home_scheduling, ll_home_filter_net,
            ll_home_child_clock;
    private Animation rotateAnimation;

    private LocalPm25Info localPm25;
    Bitmap bg = null;

    /**
     * 童锁状态，0:关，1:开
     */
    private int forbidden = 0;

    /**
     * Created without a Looper argument, so it runs on the looper of the thread that constructs
     * the fragment. Network callbacks post ordinals here rather than redrawing the controls
     * themselves.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // An out-of-range msg.what throws here and is swallowed by the catch below, so the
                // message does nothing.
                handler_key key = handler_key.values()[msg.what];
                switch (key) {
                    case GETDEVICEINFO_SUCCESS:
                        // timePoint must be a numeric string of epoch milliseconds for
                        // Long.valueOf. A non-numeric value throws, the catch below swallows it,
                        // and setView is skipped for this message.
                        String startTime = deviceInfo.getString("timePoint");
                        String description = deviceInfo.getString("description");
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                        // A missing or empty schedule hides the appointment row, the more-state
                        // marker and the scheduling icon.
                        if (description == null || description.isEmpty()
                                || startTime == null || startTime.isEmpty()) {
                            ll_appointment.setVisibility(View.GONE);
                            home_more_state.setVisibility(View.GONE);
                            iv_home_scheduling.setVisibility(View.INVISIBLE);
                        } else {
                            ll_appointment.setVisibility(View.VISIBLE);
                            home_more_state.setVisibility(View.VISIBLE);
                            iv_home_scheduling.setVisibility(View.VISIBLE);
                            tv_time.setText(sdf.format(Long.valueOf(startTime)));
                            // Only the first character of description matters: "0" shows "开" (on)
                            // and anything else shows "关" (off). Empty descriptions were already
                            // excluded, so substring(0, 1) cannot fail here.
                            if (description.substring(0, 1).equals("0")) {
                                tv_time_flg.setText("开");
                            } else {
                                tv_time_flg.setText("关");
                            }
                        }

                        setView();

                        break;

                    case USER_OVERDUE:
                        AppUtils.reLogin(getActivity());
                        break;

                    case GETCITYPM25_SUCCESS:
                        // Outdoor buckets: a value of 50 or less shows "优", 100 or less "良", 150
                        // or less and 200 or less show the two middle grades, and anything above
                        // shows the last. For example, 120 falls in the third bucket and gets the
                        // wider air_level_size_l width.
                        tv_city_Pm25.setText(localPm25.getValue()+"");
                        //当地pm2.5 等级
                        if (localPm25.getValue()<=50) {
                            header_pm25_level.setText("优");
                            header_pm25_level.setWidth((int) getActivity().getResources().getDimension(R.dimen.air_level_size));

                        } else if(localPm25.getValue()<=100) {
                            header_pm25_level.setText("良");
                            header_pm25_level.setWidth((int) getActivity().getResources().getDimension(R.dimen.air_level_size));
                        } else if(localPm25.getValue()<=150) {
                            header_pm25_level.setText("轻度污染");
                            header_pm25_level.setWidth((int) getActivity().getResources().getDimension(R.dimen.air_level_size_l));
                        } else if(localPm25.getValue()<=200) {
                            header_pm25_level.setText("中度污染");
                            header_pm25_level.setWidth((int) getActivity().getResources().getDimension(R.dimen.air_level_size_l));
                        } else {
                            header_pm25_level.setText("严重污染");
                            // This bucket uses a fixed width of 210 pixels instead of a dimension
                            // resource.
                            header_pm25_level.setWidth(210);
                        }
                        break;

                    case SET_CONTROLVIEW_TRUE:
                        setControlView(true);
                        break;

                    case SET_CONTROLVIEW_FALSE:
                        setControlView(false);
                        break;

                    case SET_VIEW:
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

    /**
     * 设置数据
     */
    private void setData() {
        // Each field is read only when its key is present, so a record without a key keeps the
        // previous value. The modulo reductions keep values in range; for example, a "model" of 4
        // gives mode 1.
        if(deviceInfo.get("forbidden") != null) {
            forbidden = deviceInfo.getInt("forbidden") % 2;
        }
        // An error value of 1 opens the fault dialog; popupFlg keeps repeated records from opening
        // another one.
        if (deviceInfo.get("error") != null) {
            if (deviceInfo.getInt("error") == 1) {
                showPop();
            }
        }

        if (deviceInfo.get("filter_HEPA") != null) {
            filter_time1 = deviceInfo.getInt("filter_HEPA");
        }
        if (deviceInfo.get("filter_nano") != null) {
            filter_time2 = deviceInfo.getInt("filter_nano");
        }
        if (deviceInfo.get("model") != null) {
            mode = deviceInfo.getInt("model") % 3;
        }
        if (deviceInfo.get("on_off") != null) {
            switch_ = deviceInfo.getInt("on_off") % 2;
        }
        if (deviceInfo.get("pm25") != null) {
            pm25_value = deviceInfo.getInt("pm25");
            // Bucket boundaries are inclusive: 50 gives level 1, 80 gives 2, 151 gives 4 and 201
            // gives 5.
            if (pm25_value <= 50) {
                pm_tvoc_level = 1;
            } else if (pm25_value <= 100) {
                pm_tvoc_level = 2;
            } else if (pm25_value <= 150) {
                pm_tvoc_level = 3;
            } else if (pm25_value <= 200) {
                pm_tvoc_level = 4;
            } else {
                pm_tvoc_level = 5;
            }
        }
        if (deviceInfo.get("hcho") != null) {
            // An hcho value of 0 is ignored. Otherwise it becomes smell_level and raises
            // pm_tvoc_level if it is higher. For example, PM2.5 80 (level 2) with hcho 4 gives
            // level 4.
            if (deviceInfo.getInt("hcho") != 0) {
                smell_level = deviceInfo.getInt("hcho");
                if (smell_level > pm_tvoc_level) {
                    pm_tvoc_level = smell_level;
                }
            }
        }
        if (deviceInfo.get("speed") != null) {
            // A speed of 0 is ignored, so m_speed keeps its last value. The GIF is then picked as
            // flowers[level - 1][speed - 1]; for example, level 4 at speed 2 uses level4_wind2.
            if (deviceInfo.getInt("speed") != 0) {
                m_speed = deviceInfo.getInt("speed");
                gif.setGifImage(flowers[pm_tvoc_level - 1][m_speed - 1]);
            }
        }

        // index ping-pongs 0, 1, 2, 1, 0, 1, 2 as the loop passes entries, and stops at the
        // matching device. A device at list position 3 therefore gets background row 1, and one at
        // position 4 gets row 0.
        int index = 0;
        int dlt = 1;
        for (int i = 0; i < ConstantCache.deviceList.size(); i++) {
            if (deviceId == ConstantCache.deviceList.get(i).getLong("deviceId")) {
                deviceName = ConstantCache.deviceList.get(i).getString("deviceName");
                subDomain = ConstantCache.deviceList.get(i).getString("subDomain");
                break;
            }
            index += dlt;

            if (index == 2) {
                dlt = -1;
            }
            if (index == 0) {
                dlt = 1;
            }
        }
        // If no list entry matches, deviceName and subDomain keep the values from the fragment
        // arguments.
        tv_room.setText(deviceName);
        // subDomain must not be null here. The two larger models show the second filter and the
        // air-quality text. The two 420 models hide them and enlarge the PM2.5 text instead. Any
        // other subDomain leaves these views as they were.
        if (subDomain.equals("airclear")) {
            rl_filter2.setVisibility(View.VISIBLE);
            tv_airq.setVisibility(View.VISIBLE);
            tv_airq_lbl.setVisibility(View.VISIBLE);
        } else if (subDomain.equals("airpurifier520g")) {
            rl_filter2.setVisibility(View.VISIBLE);
            tv_airq.setVisibility(View.VISIBLE);
            tv_airq_lbl.setVisibility(View.VISIBLE);
        } else if (subDomain.equals("airpurifier420g")) {
            rl_filter2.setVisibility(View.GONE);
            tv_airq.setVisibility(View.GONE);
            tv_airq_lbl.setVisibility(View.GONE);
            tv_pm25_lbl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
            tv_pm25.setTextSize(TypedValue.COMPLEX_UNIT_SP, 55f);
            tv_heap_lebl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            tv_heap.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            ll_home_deviceinfo.setPadding(0, 50, 0, 0);
        } else if (subDomain.equals("airpurifierg420x1")) {
            rl_filter2.setVisibility(View.GONE);
            tv_airq.setVisibility(View.GONE);
            tv_airq_lbl.setVisibility(View.GONE);
            tv_pm25_lbl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
            tv_pm25.setTextSize(TypedValue.COMPLEX_UNIT_SP, 55f);
            tv_heap_lebl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            tv_heap.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            ll_home_deviceinfo.setPadding(0, 50, 0, 0);
        }

        // Row index and column pm_tvoc_level - 1 pick the drawable; for example, row 1 at level 3
        // gives room1_quality2_bg.
        setAndRecycleBackground(rl_main, airresources[index][pm_tvoc_level - 1]);

        // The same drawable is decoded again and kept in the bg field as the background actually
        // shown.
        bg = readBitMap(getActivity(), airresources[index][pm_tvoc_level - 1]);
        rl_main.setBackgroundDrawable(new BitmapDrawable(getResources(), bg));

        if (deviceInfo.get("light") != null) {
            bkLight_level = deviceInfo.getInt("light") % 3;
        }
        if (deviceInfo.get("anion") != null) {
            ionozier_switch = deviceInfo.getInt("anion") % 2;
        }

        // A present flag greater than 0 sets more_flg, a present flag of 0 or less clears it, and
        // a missing flag leaves it unchanged.
        if (deviceInfo.get("flag") != null && deviceInfo.getLong("flag") > 0) {
            more_flg = true;
        } else if (deviceInfo.get("flag") != null) {
            more_flg = false;
        }

        if (pm25_value == 0) {
            tv_pm25.setText("--");
        } else if (pm25_value > 0) {
            tv_pm25.setText(String.valueOf(pm25_value));
        }

        // The text uses smell_level, the hcho value, rather than the combined level, and shows
        // "--" while the device is off.
        if (switch_ != 0) {
            tv_airq.setText(air_qs[smell_level - 1]);
        } else {
            tv_airq.setText("--");
        }
        // This "0%" only survives for subdomains whose branch below does not write tv_heap.
        if (filter_time1 > 60 * 1000) {
            tv_heap.setText("0%");
        }
        if (subDomain.equals("airpurifier520g")
                || subDomain.equals("airpurifier420g")
                || subDomain.equals("airpurifierg420x1")
                || subDomain.equals("airpurifierg500z6")
                || subDomain.equals("airpurifier700g")
                || subDomain.equals("airpurifier1600g")) {
            // For these models each counter unit is a tenth of a percent of wear. For example,
            // filter_time2 = 250 gives round(25.0) = 25, so the display shows "75%".
            tv_nano.setText(100 - Math.round(filter_time2 / 10.0) + "%");
            tv_heap.setText(100 - Math.round(filter_time1 / 10.0) + "%");
        } else {
            // Other models measure the nano filter against 3 * 24 * 60 = 4320 units and HEPA
            // against 60000. For example, filter_time2 = 2160 gives "50%", and filter_time1 =
            // 30000 also gives "50%". Math.max stops HEPA from going below 0%.
            if (filter_time2 > 3 * 24 * 60) {
                tv_nano.setText("0%");
            } else {
                tv_nano.setText(100 - Math.round(filter_time2 * 100 / (3 * 24 * 60.0)) + "%");
                tv_heap.setText(Math.max(0, 100 - Math.round(filter_time1 * 100 / (60 * 1000.0))) + "%");
            }
        }

        // Shows the unread-message dot when readFlag0 is greater than 0. Errors leave the dot as
        // it is.
        msgHelper.queryMoreInfo(ConstantCache.deviceList, new
                PayloadCallback<ACObject>() {
                    @Override
                    public void success(ACObject moreinfo) {
                        if (moreinfo.getLong("readFlag0") > 0) {
                            iv_havemsg_state.setVisibility(View.VISIBLE);
                        } else {
                            iv_havemsg_state.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void error(ACException e) {
                    }
                });

        try {
            // Any of the four change flags equal to 1 shows the filter warning icon. An exception
            // while reading them is caught, and the icon keeps its current visibility.
            if (deviceInfo.getInt("filter_change1") == 1
                    || deviceInfo.getInt("filter_change2") == 1
                    || deviceInfo
                    .getInt("filter_change3") == 1
                    || deviceInfo.getInt("filter_change4") == 1) {
                iv_home_filter_net.setVisibility(View.VISIBLE);
            } else {
                iv_home_filter_net.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置界面
     */
    private void setView() {
        // The tag is written first because setWind's callees and setControlView read m_speed back
        // from rl_wind's tag. Without it, the speed that setData loaded would be overwritten by
        // the old tag.
        try {
            rl_wind.setTag(m_speed);
            setWind();
            setControlView(false);
            if (MainApplication.location_city != null && !MainApplication.location_city.isEmpty()) {
                // The "市" character is stripped only for display; getLocalPm25 still receives the
                // full city name.
                nowCity.setText(MainApplication.location_city.replace("市", ""));
                getLocalPm25(MainApplication.location_city);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The keys written here must match those read in onCreate. Note that the device id travels
     * under "someInt".
     */
    public static HomeFragment newInstance(long deviceId, String deviceName, String title, String subDomainName, int position) {
        HomeFragment fragmentFirst = new HomeFragment();
        Log.i("HomeFragment", "!!!newInstance");
        try {
            Bundle args = new Bundle();
            args.putLong("someInt", deviceId);
            args.putString("someTitle", title);
            args.putString("someName", deviceName);
            args.putString("subDomainName", subDomainName);
            args.putInt("position", position);
            fragmentFirst.setArguments(args);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fragmentFirst;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // A missing id becomes 0.
            deviceId = getArguments().getLong("someInt", 0);
            deviceName = getArguments().getString("someName");
            subDomain = getArguments().getString("subDomainName");
            position = getArguments().getInt("position");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        Log.i("HomeFragment", "!!!onDestroy");
        super.onDestroy();

        // Drops queued handler messages, including SET_VIEW posted by the refresh timer, so none
        // of them touches views after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views and all resource tables are created here. setData and setControlView depend on
        // them, so calls that arrive before this point fail on nulls and end in their catch
        // blocks.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        try {
            iv_home_scheduling = (ImageView) view
                    .findViewById(R.id.iv_home_scheduling);

            rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_rotate);
            home_more_state = (ImageView) view.findViewById(R.id.home_more_state);
            ll_home_scheduling = (LinearLayout) view
                    .findViewById(R.id.ll_home_scheduling);
            ll_home_scheduling.setOnClickListener(this);
            ll_home_filter_net = (LinearLayout) view
                    .findViewById(R.id.ll_home_filter_net);
            ll_home_filter_net.setOnClickListener(this);
            ll_home_child_clock = (LinearLayout) view
                    .findViewById(R.id.ll_home_child_clock);
            ll_home_child_clock.setOnClickListener(this);
            ll_home_deviceinfo = (LinearLayout) view
                    .findViewById(R.id.ll_home_deviceinfo);

            ll_layout = (LinearLayout) view.findViewById(R.id.ll_layout);

            iv_home_filter_net = (ImageView) view
                    .findViewById(R.id.iv_home_filter_net);
            rl_main = ((RelativeLayout) view.findViewById(R.id.rl_main));
            iv_havemsg_state = (ImageView) view
                    .findViewById(R.id.iv_havemsg_state);

            speedresources = new int[]{R.drawable.wind_1, R.drawable.wind_2,
                    R.drawable.wind_3, R.drawable.wind_4};
            speed_bg_resources = new int[]{R.drawable.btn_speed1,
                    R.drawable.btn_speed2, R.drawable.btn_speed3,
                    R.drawable.btn_speed4};
            speed__disables = new int[]{R.drawable.wind_1_gray,
                    R.drawable.wind_2_gray, R.drawable.wind_3_gray,
                    R.drawable.wind_4_gray};
            speed_bg_disables = new int[]{R.drawable.btn_speed1_gray,
                    R.drawable.btn_speed2_gray, R.drawable.btn_speed3_gray,
                    R.drawable.btn_speed4_gray};
            offresources = new int[]{R.drawable.btn_auto_off,
                    R.drawable.btn_sleep, R.drawable.btn_anion_off,
                    R.drawable.btn_red, R.drawable.btn_light_weak};
            onresources = new int[]{R.drawable.btn_auto_on,
                    R.drawable.btn_sleep_on, R.drawable.btn_anion_on,
                    R.drawable.btn_green, R.drawable.btn_light_strong};
            airresources = new int[][]{
                    new int[]{R.drawable.room0_quality0_bg,
                            R.drawable.room0_quality1_bg,
                            R.drawable.room0_quality2_bg,
                            R.drawable.room0_quality3_bg,
                            R.drawable.room0_quality4_bg},
                    new int[]{R.drawable.room1_quality0_bg,
                            R.drawable.room1_quality1_bg,
                            R.drawable.room1_quality2_bg,
                            R.drawable.room1_quality3_bg,
                            R.drawable.room1_quality4_bg},
                    new int[]{R.drawable.room2_quality0_bg,
                            R.drawable.room2_quality1_bg,
                            R.drawable.room2_quality2_bg,
                            R.drawable.room2_quality3_bg,
                            R.drawable.room2_quality4_bg}};

            flowers = new int[][]{
                    new int[]{R.drawable.level1_wind1,
                            R.drawable.level1_wind2, R.drawable.level1_wind3,
                            R.drawable.level1_wind4},
                    new int[]{R.drawable.level2_wind1,
                            R.drawable.level2_wind2, R.drawable.level2_wind3,
                            R.drawable.level2_wind4},
                    new int[]{R.drawable.level3_wind1,
                            R.drawable.level3_wind2, R.drawable.level3_wind3,
                            R.drawable.level3_wind4},
                    new int[]{R.drawable.level4_wind1,
                            R.drawable.level4_wind2, R.drawable.level4_wind3,
                            R.drawable.level4_wind4},
                    new int[]{R.drawable.level5_wind1,
                            R.drawable.level5_wind2, R.drawable.level5_wind3,
                            R.drawable.level5_wind4}};
            flowers_ = new int[]{R.drawable.level1_wind,
                    R.drawable.level2_wind, R.drawable.level3_wind,
                    R.drawable.level4_wind, R.drawable.level5_wind};

            air_qs = new String[]{"优", "良", "轻度污染", "中度污染", "严重污染"};

            iv_btns = new ImageView[]{(ImageView) view.findViewById(R.id.iv_wind),
                    (ImageView) view.findViewById(R.id.iv_auto),
                    (ImageView) view.findViewById(R.id.iv_sleep),
                    (ImageView) view.findViewById(R.id.iv_anion),
                    (ImageView) view.findViewById(R.id.iv_switch),
                    (ImageView) view.findViewById(R.id.iv_light)};
            rl_more_flg = ((RelativeLayout) view.findViewById(R.id.rl_more_flg));
            rl_wind = ((RelativeLayout) view.findViewById(R.id.rl_wind));

            tv_anion = ((TextView) view.findViewById(R.id.tv_anion));
            tv_light = ((TextView) view.findViewById(R.id.tv_light));

            tv_room = (TextView) view.findViewById(R.id.tv_room);
            ll_appointment = (LinearLayout) view
                    .findViewById(R.id.ll_appointment);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_time_flg = (TextView) view.findViewById(R.id.tv_time_flg);

            nowCity = (TextView) view.findViewById(R.id.nowCity);
            tv_pm25 = (TextView) view.findViewById(R.id.tv_pm25);
            header_pm25_level = (TextView)view.findViewById(R.id.pm25);
            tv_city_Pm25 = (TextView) view.findViewById(R.id.tv_city_Pm25);
            tv_heap = (TextView) view.findViewById(R.id.tv_heap);
            tv_airq = (TextView) view.findViewById(R.id.tv_airq);
            tv_nano = (TextView) view.findViewById(R.id.tv_nano);
            ll_city = (LinearLayout) view.findViewById(R.id.ll_city);
            tv_home_more = (TextView) view.findViewById(R.id.tv_home_more);

            tv_city_Pm25_lbl = (TextView) view
                    .findViewById(R.id.tv_city_Pm25_lbl);
            tv_pm25_lbl = (TextView) view.findViewById(R.id.tv_pm25_lbl);
            tv_heap_lebl = (TextView) view.findViewById(R.id.tv_heap_lebl);
            tv_airq_lbl = (TextView) view.findViewById(R.id.tv_airq_lbl);
            tv_anion_lbl = (TextView) view.findViewById(R.id.tv_anion_lbl);
            tv_light_lbl = (TextView) view.findViewById(R.id.tv_light_lbl);
            tv_nano_lbl = (TextView) view.findViewById(R.id.tv_nano_lbl);
            ll_home_more_list = (LinearLayout) view
                    .findViewById(R.id.ll_home_more_list);

            nowCity.setTypeface(AppConstant.pfRegular);
            header_pm25_level.setTypeface(AppConstant.pfRegular);
            tv_city_Pm25_lbl.setTypeface(AppConstant.pfRegular);
            tv_city_Pm25.setTypeface(AppConstant.pfRegular);
            tv_room.setTypeface(AppConstant.pfRegular);
            tv_pm25_lbl.setTypeface(AppConstant.pfRegular);
            tv_pm25.setTypeface(AppConstant.pfRegular);
            tv_heap_lebl.setTypeface(AppConstant.pfRegular);
            tv_heap.setTypeface(AppConstant.pfRegular);
            tv_airq_lbl.setTypeface(AppConstant.pfRegular);
            tv_airq.setTypeface(AppConstant.pfRegular);
            tv_nano_lbl.setTypeface(AppConstant.pfRegular);
            tv_nano.setTypeface(AppConstant.pfRegular);
            tv_anion_lbl.setTypeface(AppConstant.pfRegular);
            tv_anion.setTypeface(AppConstant.pfRegular);
            tv_light_lbl.setTypeface(AppConstant.pfRegular);
            tv_light.setTypeface(AppConstant.pfRegular);

            header_iv_mine = (ImageView) view.findViewById(R.id.header_iv_mine);
            header_iv_mine.setVisibility(View.VISIBLE);
            header_iv_mine.setOnClickListener(this);

            tv_home_more.setOnClickListener(this);

            tv_child_clock_state = (TextView) view
                    .findViewById(R.id.tv_child_clock_state);
            ll_city.setOnClickListener(this);

            // The loop starts at 1, so the wind icon at index 0 gets no listener of its own; taps
            // on the wind area are handled through rl_wind.
            for (int i = 1; i < iv_btns.length; i++) {
                iv_btns[i].setOnClickListener(this);
            }
            rl_wind.setOnClickListener(this);
            rl_maintitle = ((RelativeLayout) view
                    .findViewById(R.id.rl_maintitle));
            rl_maintitle.setOnClickListener(this);
            rl_filter1 = ((RelativeLayout) view.findViewById(R.id.rl_filter1));
            rl_filter2 = ((RelativeLayout) view.findViewById(R.id.rl_filter2));
            rl_filter1.setOnClickListener(this);
            rl_filter2.setOnClickListener(this);

            iv_timerSet = (ImageView) view.findViewById(R.id.iv_switch);
            // Long-pressing the power switch opens the start-timer popup. Returning true consumes
            // the gesture, so no ordinary click toggles power afterwards.
            iv_timerSet.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    StartTimerPopWindow startTimerPopWindow = new StartTimerPopWindow(
                            getActivity(), iv_timerSet, deviceId, deviceName);
                    startTimerPopWindow.showPopupWindow(iv_timerSet);
                    return true;
                }
            });

            // Seeds the tag with the default speed 1, so the Integer casts in onClick and
            // changeFlower work before any device data has arrived.
            rl_wind.setTag(m_speed);
            rl_more_flg.setOnClickListener(this);
            tv_anion.setOnClickListener(this);
            tv_light.setOnClickListener(this);

            tv_room.setText(deviceName);

            gif = (GifView) view.findViewById(R.id.gif);

            // Alpha 0 makes the dimming overlay fully transparent on start.
            setBgLight(0f);


            if (MainApplication.location_city != null && !MainApplication.location_city.isEmpty()) {
                nowCity.setText(MainApplication.location_city.replace("市", ""));
                getLocalPm25(MainApplication.location_city);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * First step of the subscription chain: a successful connect moves on to changeWatch, and a
     * failure goes to retryWatch.
     */
    private void connectWatch(final Long deviceId) {
        try {
            pushMgr.connect(new VoidCallback() {
                @Override
                public void success() {
                    changeWatch(deviceId);
                }

                @Override
                public void error(ACException e) {
                    Log.e("connectWatch", "订阅失败error:" + e.getErrorCode() + "-->" + e.getMessage());
                    retryWatch();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each retry drops the old connection, gets a new pushMgr and starts over at connectWatch.
     * With watch_count at 3, the fourth failure in the fragment's life stops further retries.
     */
    private void retryWatch() {
        if (watch_count > 0) {
            pushMgr.disconnect();
            pushMgr = AC.pushMgr();// 创建对象
            connectWatch(deviceId);
            watch_count--;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
        // A resume reloads only the visible page, so hidden pages in the same pager do not each
        // query and subscribe.
        if (pageVisiable) {
            deviceId = getArguments().getLong("someInt", 0);
            getDeviceInfo();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        super.onPause();
        // Stops the shared refresh timer and the subscription. Nulling pushMgr means the next
        // getDeviceInfo builds a new connection.
        try {
            if (fTimer != null) {
                fTimer.cancel();
                fTimer = null;
            }
            if (pushMgr != null) {
                unWatch();
                pushMgr = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try {
            // Becoming visible re-reads the id and reloads, and the reload then opens the push
            // subscription. Being hidden drops the subscription and clears pageVisiable, so no
            // further subscriptions or toasts come from this page.
            if (isVisibleToUser) {
                deviceId = getArguments().getLong("someInt", 0);
                Log.e("sssss", "" + deviceId);
                pageVisiable = true;
                getDeviceInfo();
            } else {
                if (pushMgr != null) {
                    unWatch();
                    pushMgr = null;
                }
                pageVisiable = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询当地的PM2.5
     */
    private void getLocalPm25(String city) {
        // The result is stored in localPm25 before GETCITYPM25_SUCCESS is posted, because the
        // handler reads the field rather than the message. The listed error codes post
        // USER_OVERDUE, which calls AppUtils.reLogin.
        msgHelper.LocalPM25(city, "pm2_5", new PayloadCallback<LocalPm25Info>() {

            @Override
            public void error(ACException e) {
                if (e.getErrorCode() == 3514
                        || e.getErrorCode() == 3515
                        || e.getErrorCode() == 3516
                        || e.getErrorCode() == 3014
                        || e.getErrorCode() == 3015) {
                    handler.sendEmptyMessage(handler_key.USER_OVERDUE.ordinal());
                }
                Log.e("LocalPM25", "error:" + e.getErrorCode() + "-->" + e.getMessage());
            }

            @Override
            public void success(LocalPm25Info pm25Info) {
                localPm25 = pm25Info;
                handler.sendEmptyMessage(handler_key.GETCITYPM25_SUCCESS.ordinal());
            }
        });
    }

    private void receiveChange() {
        try {
            // Runs once the watch succeeds. A payload whose string form equals the current
            // deviceInfo is ignored, so only records that differ reach setData.
            pushMgr.onReceive(new PayloadCallback<ACPushReceive>() {

                @Override
                public void success(ACPushReceive pushReceive) {
                    try {
                        ACObject object = pushReceive.getPayload();
                        if (!object.toString().equals(deviceInfo.toString())) {
                            deviceInfo = object;
                            setData();
                            Log.i("receive", "deviceinfo control_count = "
                                    + control_count);
                            // While any command is in flight, setData still copies the new values,
                            // but the delayed SET_VIEW redraw of the controls is not scheduled by
                            // this path.
                            if (control_count == 0) {
                                setIsFlushDelay();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void error(ACException e) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void changeWatch(final Long deviceId) {
        try {
            // The subscription targets the "DeviceInfoManager" class entry keyed by this device
            // id, with the replace, update and delete operation types combined by bitwise OR.
            ACPushTable watchTable = new ACPushTable();
            watchTable.setClassName("DeviceInfoManager");
            ACObject primaryKey = new ACObject();
            primaryKey.put("deviceId", deviceId);
            watchTable.setPrimaryKey(primaryKey);
            watchTable.setOpType(ACPushTable.OPTYPE_REPLACE | ACPushTable.OPTYPE_UPDATE
                    | ACPushTable.OPTYPE_DELETE);
            Log.i("changeWatch", "start");
            pushMgr.watch(watchTable, new VoidCallback() {

                @Override
                public void success() {
                    Log.i("changeWatch", "success");
                    receiveChange();
                }

                @Override
                public void error(ACException e) {
                    Log.i("changeWatch", "error");
                    Log.e("watch", "设置订阅失败error:" + e.getErrorCode() + "-->" + e.getMessage());
                    retryWatch();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unWatch() {
        try {
            // Builds the same class name and key as changeWatch, without operation types. Success
            // and failure are both ignored.
            ACPushTable watchTable = new ACPushTable();
            watchTable.setClassName("DeviceInfoManager");
            ACObject primaryKey = new ACObject();
            primaryKey.put("deviceId", deviceId);
            watchTable.setPrimaryKey(primaryKey);
            pushMgr.unwatch(watchTable, new VoidCallback() {

                @Override
                public void success() {
                }

                @Override
                public void error(ACException e) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showPop() {
        // The flag is set before the dialog is built, so a second call while the dialog is open
        // returns at once.
        if (!popupFlg) {
            popupFlg = true;
            new AlertDialogUserDifine(getActivity()).builder().setTitle("设备故障")
                    .setMsg("您机器的左右盖板未关闭，请检查！")
                    .setPositiveButton("知道了", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupFlg = false;
                        }
                    }).show();
        }
    }

    /**
     * 获取设备信息
     */
    protected void getDeviceInfo() {
        try {
            // Drops the current pushMgr reference and resets offFlg before starting two
            // independent requests: a status listing and the device record query.
            pushMgr = null;
            offFlg = false;
            bindMgr.listDevicesWithStatus(new
                    PayloadCallback<List<ACUserDevice>>() {
                        @Override
                        public void success(List<ACUserDevice> devices) {
                            try {
                                for (ACUserDevice tmp : devices) {
                                    // A device whose status is neither 1 nor 3 is treated as
                                    // offline: offFlg is set, power is forced off, and a toast is
                                    // shown if the page is visible.
                                    if (tmp.getDeviceId() == deviceId && tmp.getStatus() != 1 && tmp.getStatus() != 3) {
                                        offFlg = true;
                                        switch_ = 0;
                                        if (pageVisiable) {
                                            Toast.makeText(getActivity(), "网络异常，连接已断开",
                                                    1000).show();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Log.e("listDevicesWithStatus", "error:" + e.getMessage() + "-->" + e.toString());
                            }
                        }

                        @Override
                        public void error(ACException e) {
                            Log.e("listDevicesWithStatus", "error:" + e.getMessage() + "-->" + e.toString());
                        }
                    });
            msgHelper.queryDeviceInfo(deviceId, new PayloadCallback<ACObject>() {

                @Override
                public void success(ACObject result) {
                    try {
                        Log.d("result", result.toString());
                        deviceInfo = result;
                        // offFlg is read when the record arrives, so it reflects whatever the
                        // status listing has set by that moment.
                        if (offFlg) {
                            deviceInfo.put("on_off", 0);
                        }
                        setData();
                        // A push subscription is opened only for the visible page. setData has
                        // already run, so the first push payload is compared against the fresh
                        // record.
                        if (pageVisiable) {
                            pushMgr = AC.pushMgr();// 创建对象
                            connectWatch(deviceId);
                        }
                        // Posted after setData so that the handler's schedule display and setView
                        // see the updated fields.
                        handler.sendEmptyMessage(handler_key.GETDEVICEINFO_SUCCESS
                                .ordinal());
                    } catch (Exception e) {
                        Log.e("error", e.toString());
                    }
                }

                @Override
                public void error(ACException e) {
                    try {
                        if (e.getErrorCode() == 3514
                                || e.getErrorCode() == 3515
                                || e.getErrorCode() == 3516
                                || e.getErrorCode() == 3014
                                || e.getErrorCode() == 3015) {
                            handler.sendEmptyMessage(handler_key.USER_OVERDUE.ordinal());
                        } else if (e.getErrorCode() == 3812) {
                            MainActivity activity = (MainActivity) getActivity();
                            activity.getDeviceList();
                        }
                        handler.sendEmptyMessage(handler_key.GETDEVICEINFO_FAIL.ordinal());
                        Log.e("queryDeviceInfo", "error:" + e.getErrorCode() + "-->" + e.getMessage());
                    } catch (Exception e1) {
                    }
                }
            });
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    private void changeFlower() {
        try {
            // The tag must already hold the new speed. The ll_windN_ cases in onClick set it just
            // before calling this.
            m_speed = (Integer) rl_wind.getTag();
            gif.setGifImage(flowers[pm_tvoc_level - 1][m_speed - 1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setIsFlushDelay() {
        // Each call cancels the shared timer and starts a new one, so a burst of push updates
        // yields a single redraw 3000 ms after the last one. The timer thread only posts SET_VIEW;
        // the redraw itself runs on the handler's thread.
        isFlush = false;
        Log.i("setIsFlushDelay", "isFlush = " + isFlush);
        if (fTimer != null) {
            fTimer.cancel();
        }
        fTimer = new Timer();
        fTimerTask = new TimerTask() {
            @Override
            public void run() {
                isFlush = true;
                handler.sendEmptyMessage(handler_key.SET_VIEW
                        .ordinal());// 更新界面
            }
        };
        fTimer.schedule(fTimerTask, 3000);
    }

    @Override
    public void onClick(View view) {
        try {
            // m_speed is refreshed from the tag and old_mode is captured before any case changes
            // them, so controlDevice can roll back to the pre-tap state.
            m_speed = (Integer) rl_wind.getTag();
            int old_mode = mode;
            int old_val;
            ImageView iv_wind = iv_btns[0];
            RelativeLayout btn_wind = rl_wind;

            // While the speed popup is showing, only the four popup speed ids and rl_wind get
            // through; every other tap is ignored until the popup closes.
            if (view.getId() == R.id.ll_wind1_
                    || view.getId() == R.id.ll_wind2_
                    || view.getId() == R.id.ll_wind3_
                    || view.getId() == R.id.ll_wind4_
                    || view.getId() == R.id.rl_wind || speedPopWindow == null
                    || !speedPopWindow.isShowing()) {
                switch (view.getId()) {
                    case R.id.iv_light:
                        // The light can be changed only while the device is on, and not in sleep
                        // mode (mode 1).
                        if (switch_ != 0) {
                            if (mode == 1) {
                                Toast.makeText(getActivity(), "睡眠模式下不可以调节灯光",
                                        1000).show();
                            } else {
                                old_val = bkLight_level;
                                // For example, strong (0) goes to weak (1), weak to off (2), and
                                // off back to strong (0).
                                bkLight_level = (bkLight_level + 1) % 3;
                                if (bkLight_level == LIGHT_STRONG) {
                                    ((ImageView) view)
                                            .setImageResource(R.drawable.btn_light_strong);
                                    tv_light.setText("强");
                                } else if (bkLight_level == LIGHT_WEAK) {
                                    ((ImageView) view)
                                            .setImageResource(R.drawable.btn_light_weak);
                                    tv_light.setText("弱");
                                    tv_light.setTextColor(Color.WHITE);
                                    tv_light_lbl.setTextColor(Color.WHITE);
                                } else if (bkLight_level == LIGHT_OFF) {
                                    ((ImageView) view)
                                            .setImageResource(R.drawable.btn_light_off);
                                    tv_light.setText("关");
                                }
                                CommendInfo commend = new CommendInfo();
                                commend.setDeviceId(deviceId);
                                commend.setCommend("light");
                                commend.setValue(bkLight_level);
                                controlDevice(commend, old_val, old_mode, subDomain);
                            }
                        }
                        break;

                    case R.id.rl_more_flg:
                        try {
                            Intent intent = new Intent(getActivity(),
                                    MoreActivity.class);
                            // Destination screens get the current device through the static
                            // MainActivity.deviceId, so it is set before each launch.
                            MainActivity.deviceId = deviceId;
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.tv_home_more:
                        if (more_state == 0) {
                            ll_home_more_list.setVisibility(View.VISIBLE);
                            more_state = 1;
                        } else {
                            ll_home_more_list.setVisibility(View.GONE);
                            more_state = 0;
                        }
                        break;

                    case R.id.ll_home_scheduling:
                        Intent intent = new Intent(getActivity(),
                                TimerSetActivity.class);
                        intent.putExtra("url", "file:///android_asset/appointment-list.html");
                        intent.putExtra("page", 1);
                        // The id sent comes from ConstantCache.deviceList at this page's position,
                        // not from the deviceId field.
                        intent.putExtra("deviceId", ConstantCache.deviceList.get(position).getLong("deviceId"));
                        intent.putExtra("src", 0);
                        intent.putExtra("position", position);
                        startActivity(intent);
                        break;
                    case R.id.ll_home_filter_net:
                        intent = new Intent(getActivity(), FilterCheckActivity.class);
                        MainActivity.deviceId = deviceId;
                        intent.putExtra("flag", 0);
                        intent.putExtra("subDomain", subDomain);
                        intent.putExtra("position", position);
                        startActivity(intent);
                        break;
                    case R.id.ll_home_child_clock:
                        old_val = forbidden;
                        // Flips 0 to 1 and 1 to 0. The command is sent whether the device is on or
                        // off.
                        forbidden = Math.abs(forbidden - 1) % 2;
                        if (forbidden != 0) {
                            tv_child_clock_state.setText("开");
                        } else {
                            tv_child_clock_state.setText("关");
                        }
                        CommendInfo commend = new CommendInfo();
                        commend.setDeviceId(deviceId);
                        commend.setCommend("forbidden");
                        commend.setValue(forbidden);
                        controlDevice(commend, old_val, old_mode, subDomain);
                        break;

                    case R.id.rl_filter1:
                        intent = new Intent(getActivity(), FilterCheckActivity.class);
                        MainActivity.deviceId = deviceId;
                        intent.putExtra("flag", 0);
                        intent.putExtra("subDomain", subDomain);
                        intent.putExtra("position", position);
                        startActivity(intent);
                        break;

                    case R.id.rl_filter2:
                        intent = new Intent(getActivity(), FilterCheckActivity.class);
                        MainActivity.deviceId = deviceId;
                        intent.putExtra("flag", 0);
                        intent.putExtra("subDomain", subDomain);
                        intent.putExtra("position", position);
                        startActivity(intent);
                        break;

                    case R.id.rl_wind:
                        if (switch_ != 0) {
                            // A tap while the popup is showing only sets click_type to 2 on it.
                            // Otherwise a new popup is created with this fragment as its listener;
                            // onClick handles the ll_wind1_ to ll_wind4_ ids, which are not bound
                            // anywhere in onCreateView.
                            if (speedPopWindow != null
                                    && speedPopWindow.isShowing()) {
                                speedPopWindow.click_type = 2;
                            } else {
                                speedPopWindow = new WindSpeedPopWindow(
                                        getActivity(), view, this);
                                speedPopWindow.click_type = 0;
                                speedPopWindow.showPopupWindow(view);
                            }
                        }

                        break;
                    case R.id.iv_auto:
                        if (switch_ != 0) {
                            old_val = mode;
                            // The command is sent only when the mode actually changes, so tapping
                            // auto while already in auto does nothing.
                            if (mode != 0) {
                                mode = 0;
                            }

                            if (mode != old_val) {
                                if (mode == 0) {
                                    setLight();
                                    ((ImageView) view)
                                            .setImageResource(R.drawable.btn_auto_on);
                                    iv_btns[2].setImageResource(R.drawable.btn_sleep);
                                    setBgLight(0f);
                                } else {
                                    ((ImageView) view)
                                            .setImageResource(R.drawable.btn_auto_off);
                                }

                                // Auto mode shows the current speed with the greyed wind images.
                                rl_wind.setBackgroundResource(speed_bg_disables[m_speed - 1]);
                                iv_btns[0].setImageResource(speed__disables[m_speed - 1]);

                                commend = new CommendInfo();
                                commend.setDeviceId(deviceId);
                                commend.setCommend("model");
                                commend.setValue(mode);

                                controlDevice(commend, old_val, old_mode, subDomain);
                            }
                        }

                        break;
                    case R.id.iv_sleep:
                        // Entering sleep dims the page to alpha 127 (255 * 0.5, truncated). It
                        // also shows the light as off without sending a light command, and greys
                        // the speed images.
                        if (switch_ != 0) {

                            old_val = mode;
                            if (mode != 1) {
                                mode = 1;
                            }

                            if (mode != old_val) {
                                if (mode == 1) {
                                    dimBackground(0f, 0.5f);
                                    iv_btns[2]
                                            .setImageResource(R.drawable.btn_sleep_on);
                                    iv_btns[1]
                                            .setImageResource(R.drawable.btn_auto_off);
                                    rl_wind.setBackgroundResource(speed_bg_disables[m_speed - 1]);
                                    iv_btns[0].setImageResource(speed__disables[m_speed - 1]);
                                    iv_btns[5]
                                            .setImageResource(R.drawable.btn_light_off);
                                    tv_light.setText("关");
                                } else {
                                    dimBackground(0.5f, 0f);
                                    iv_btns[2]
                                            .setImageResource(R.drawable.btn_sleep);
                                    rl_wind.setBackgroundResource(speed_bg_disables[m_speed - 1]);
                                    iv_btns[0].setImageResource(speed__disables[m_speed - 1]);
                                }
                                commend = new CommendInfo();
                                commend.setDeviceId(deviceId);
                                commend.setCommend("model");
                                commend.setValue(mode);

                                controlDevice(commend, old_val, old_mode, subDomain);
                            }
                        }
                        break;

                    case R.id.iv_anion:
                        if (switch_ != 0) {
                            old_val = ionozier_switch;
                            // Flips 0 and 1 and shows the matching label and icon before the anion
                            // command is sent.
                            ionozier_switch = Math.abs(ionozier_switch - 1) % 2;
                            if (ionozier_switch != 0) {
                                tv_anion.setText("开");
                                iv_btns[3]
                                        .setImageResource(R.drawable.btn_anion_on);
                            } else {
                                tv_anion.setText("关");
                                iv_btns[3]
                                        .setImageResource(R.drawable.btn_anion_off);
                            }
                            commend = new CommendInfo();
                            commend.setDeviceId(deviceId);
                            commend.setCommend("anion");
                            commend.setValue(ionozier_switch);

                            controlDevice(commend, old_val, old_mode, subDomain);
                        }
                        break;

                    case R.id.iv_switch:
                        // Power can be toggled in either state. setControlView(false) then redraws
                        // every control for the new power state before the command goes out.
                        old_val = switch_;

                        switch_ = Math.abs(switch_ - 1) % 2;
                        if (switch_ != 0) {
                            ((ImageView) view)
                                    .setImageResource(R.drawable.btn_green);
                        } else {
                            ((ImageView) view)
                                    .setImageResource(R.drawable.btn_red);
                        }

                        setControlView(false);

                        commend = new CommendInfo();
                        commend.setDeviceId(deviceId);
                        commend.setCommend("on_off");
                        commend.setValue(switch_);

                        controlDevice(commend, old_val, old_mode, subDomain);
                        break;

                    case R.id.rl_maintitle:
                        intent = new Intent(getActivity(),
                                OutSideActivity.class);
                        // Both outdoor entries pass the displayed city text and PM2.5 text; only
                        // the page URL, the page number and the entry animation differ.
                        intent.putExtra("city", nowCity.getText());
                        intent.putExtra("cityPm25", tv_city_Pm25.getText());
                        intent.putExtra("deviceId", deviceId);
                        MainActivity.deviceId = deviceId;
                        intent.putExtra("url", "file:///android_asset/outdoor.html");
                        intent.putExtra("page", 1);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.anim_right_in, R.anim.no_anim);
                        break;
                    case R.id.ll_city:
                        intent = new Intent(getActivity(),
                                OutSideActivity.class);
                        intent.putExtra("city", nowCity.getText());
                        intent.putExtra("cityPm25", tv_city_Pm25.getText());
                        intent.putExtra("deviceId", deviceId);
                        intent.putExtra("url", "file:///android_asset/province-list.html");
                        intent.putExtra("page", 2);
                        MainActivity.deviceId = deviceId;
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.anim_bottom_in, R.anim.no_anim);
                        break;
                    case R.id.header_iv_mine:
                        try {
                            intent = new Intent(getActivity(),
                                    MoreActivity.class);
                            MainActivity.deviceId = deviceId;
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    // Each speed entry sets the tag before changeFlower, because changeFlower
                    // reads the speed back from it. It then switches mode to manual (2). The
                    // previous speed and mode are passed so a failed command can restore both.
                    case R.id.ll_wind4_:
                        if (switch_ != 0) {
                            setLight();
                            old_val = m_speed;
                            old_mode = mode;
                            iv_wind.setImageResource(speedresources[3]);
                            btn_wind.setBackgroundResource(speed_bg_resources[3]);
                            btn_wind.setTag(4);
                            iv_wind.startAnimation(rotateAnimation);
                            changeFlower();
                            mode = 2;

                            iv_btns[1].setImageResource(R.drawable.btn_auto_off);
                            setBgLight(0f);
                            // 气流
                            commend = new CommendInfo();
                            commend.setDeviceId(deviceId);
                            commend.setCommend("speed");
                            commend.setValue(4);

                            controlDevice(commend, old_val, old_mode, subDomain);
                        }
                        break;

                    // Same steps as speed 4, with index 2 of the speed tables and tag 3.
                    case R.id.ll_wind3_:
                        if (switch_ != 0) {
                            setLight();
                            old_val = m_speed;
                            old_mode = mode;
                            iv_wind.setImageResource(speedresources[2]);
                            btn_wind.setBackgroundResource(speed_bg_resources[2]);
                            btn_wind.setTag(3);
                            iv_wind.startAnimation(rotateAnimation);
                            changeFlower();

                            mode = 2;
                            iv_btns[1].setImageResource(R.drawable.btn_auto_off);
                            setBgLight(0f);
                            // 气流
                            commend = new CommendInfo();
                            commend.setDeviceId(deviceId);
                            commend.setCommend("speed");
                            commend.setValue(3);

                            controlDevice(commend, old_val, old_mode, subDomain);
                        }
                        break;

                    // Same steps as speed 4, with index 1 of the speed tables and tag 2.
                    case R.id.ll_wind2_:
                        if (switch_ != 0) {
                            setLight();
                            old_val = m_speed;
                            old_mode = mode;
                            iv_wind.setImageResource(speedresources[1]);
                            btn_wind.setBackgroundResource(speed_bg_resources[1]);
                            btn_wind.setTag(2);
                            iv_wind.startAnimation(rotateAnimation);
                            changeFlower();

                            mode = 2;
                            iv_btns[1].setImageResource(R.drawable.btn_auto_off);
                            setBgLight(0f);
                            // 气流
                            commend = new CommendInfo();
                            commend.setDeviceId(deviceId);
                            commend.setCommend("speed");
                            commend.setValue(2);

                            controlDevice(commend, old_val, old_mode, subDomain);
                        }
                        break;

                    // Same steps as speed 4, with index 0 of the speed tables and tag 1.
                    case R.id.ll_wind1_:
                        if (switch_ != 0) {
                            setLight();
                            old_val = m_speed;
                            old_mode = mode;
                            iv_wind.setImageResource(speedresources[0]);
                            btn_wind.setBackgroundResource(speed_bg_resources[0]);
                            btn_wind.setTag(1);
                            iv_wind.startAnimation(rotateAnimation);
                            changeFlower();

                            mode = 2;
                            iv_btns[1].setImageResource(R.drawable.btn_auto_off);

                            setBgLight(0f);
                            // 气流
                            commend = new CommendInfo();
                            commend.setDeviceId(deviceId);
                            commend.setCommend("speed");
                            commend.setValue(1);

                            controlDevice(commend, old_val, old_mode, subDomain);
                        }
                        break;

                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Redraws the wind, auto and sleep buttons from switch_, mode and m_speed; m_speed must lie
     * between 1 and 4. When the device is off, only the wind control is set to its generic
     * disabled images.
     */
    public void setWind() {
        if (switch_ == 1) {
            if (mode == 0) {
                iv_btns[1].setImageResource(onresources[0]);
                iv_btns[2].setImageResource(offresources[1]);
                rl_wind.setBackgroundResource(speed_bg_disables[m_speed - 1]);
                iv_btns[0].setImageResource(speed__disables[m_speed - 1]);
            } else if (mode == 1) {
                iv_btns[1].setImageResource(offresources[0]);
                iv_btns[2].setImageResource(onresources[1]);
                rl_wind.setBackgroundResource(speed_bg_disables[m_speed - 1]);
                iv_btns[0].setImageResource(speed__disables[m_speed - 1]);
            } else {
                iv_btns[1].setImageResource(offresources[0]);
                iv_btns[2].setImageResource(offresources[1]);
                iv_btns[0].setImageResource(speedresources[m_speed - 1]);
                rl_wind.setBackgroundResource(speed_bg_resources[m_speed - 1]);
            }
            // In sleep mode the overlay goes to alpha 127 and the light is shown as off. In every
            // other mode the overlay is cleared.
            if (mode == 1) {
                setBgLight(0.5f);
                iv_btns[5].setImageResource(R.drawable.btn_light_off);
                tv_light.setText("关");
            } else {
                setBgLight(0f);
            }

        } else {
            rl_wind.setBackgroundResource(R.drawable.btn_wind);

            iv_btns[0].setImageResource(R.drawable.wind_disable);
        }

    }

    /**
     * Sets only the light label and icon from bkLight_level. It sends nothing and does not change
     * the overlay.
     */
    private void setLight() {
        if (bkLight_level == LIGHT_STRONG) {
            tv_light.setText("强");
            iv_btns[5].setImageResource(onresources[4]);
        } else if (bkLight_level == LIGHT_WEAK) {
            tv_light.setText("弱");
            iv_btns[5].setImageResource(offresources[4]);
        } else if (bkLight_level == LIGHT_OFF) {
            tv_light.setText("关");
            iv_btns[5].setImageResource(R.drawable.btn_light_off);
        }
    }

    /**
     * Full redraw of every control from the current fields. fail only chooses between
     * setLight(float) and setBgLight, and setLight(float) delegates to setBgLight, so both paths
     * set the same overlay alpha.
     */
    private void setControlView(boolean fail) {
        try {
            // The speed comes from the tag, which is why a failed speed command restores the tag
            // rather than m_speed.
            m_speed = (Integer) rl_wind.getTag();
            if (switch_ == 1) {
                gif.setGifImage(flowers[pm_tvoc_level - 1][m_speed - 1]);
                gif.setGifRunning(true);

                if (forbidden == 0) {
                    tv_child_clock_state.setText("关");
                } else {
                    tv_child_clock_state.setText("开");
                }

                if (mode == 0) {
                    iv_btns[1].setImageResource(onresources[0]);
                    iv_btns[2].setImageResource(offresources[1]);
                    rl_wind.setBackgroundResource(speed_bg_disables[m_speed - 1]);
                    iv_btns[0].setImageResource(speed__disables[m_speed - 1]);
                } else if (mode == 1) {
                    iv_btns[1].setImageResource(offresources[0]);
                    iv_btns[2].setImageResource(onresources[1]);
                    rl_wind.setBackgroundResource(speed_bg_disables[m_speed - 1]);
                    iv_btns[0].setImageResource(speed__disables[m_speed - 1]);
                } else {
                    iv_btns[1].setImageResource(offresources[0]);
                    iv_btns[2].setImageResource(offresources[1]);
                    iv_btns[0].setImageResource(speedresources[m_speed - 1]);
                    rl_wind.setBackgroundResource(speed_bg_resources[m_speed - 1]);
                }
                tv_anion.setTextColor(Color.WHITE);
                tv_anion_lbl.setTextColor(Color.WHITE);
                if (ionozier_switch == 1) {
                    tv_anion.setText("开");
                    iv_btns[3].setImageResource(R.drawable.btn_anion_on);
                } else if (ionozier_switch == 0) {
                    tv_anion.setText("关");
                    iv_btns[3].setImageResource(R.drawable.btn_anion_off);
                }
                // Index 3 of onresources is the green power icon, and index 3 of offresources is
                // the red one.
                iv_btns[4].setImageResource(onresources[3]);
                tv_light.setTextColor(Color.WHITE);
                tv_light_lbl.setTextColor(Color.WHITE);
                if (bkLight_level == LIGHT_STRONG) {
                    tv_light.setText("强");
                    iv_btns[5].setImageResource(onresources[4]);
                } else if (bkLight_level == LIGHT_WEAK) {
                    tv_light.setText("弱");
                    iv_btns[5].setImageResource(offresources[4]);
                } else if (bkLight_level == LIGHT_OFF) {
                    tv_light.setText("关");
                    iv_btns[5].setImageResource(R.drawable.btn_light_off);
                }
                if (mode == 1) {
                    if (fail) {
                        setLight(0.5f);
                    } else {
                        setBgLight(0.5f);
                    }
                    iv_btns[5].setImageResource(R.drawable.btn_light_off);
                    tv_light.setText("关");
                } else {
                    if (fail) {
                        setLight(0f);
                    } else {
                        setBgLight(0f);
                    }
                }
            } else {

                // When off, the still image for the current level replaces the animated one, the
                // GIF is stopped, and the text is greyed with rgb(192, 192, 192).
                tv_airq.setText("--");
                gif.setGifImage(flowers_[pm_tvoc_level - 1]);
                gif.setGifRunning(false);
                tv_child_clock_state.setText("关");

                rl_wind.setBackgroundResource(R.drawable.btn_wind);
                iv_btns[0].setImageResource(R.drawable.wind_disable);
                iv_btns[1].setImageResource(offresources[0]);
                iv_btns[2].setImageResource(offresources[1]);
                iv_btns[3].setImageResource(R.drawable.btn_anion_off);
                tv_anion.setText("关");
                tv_anion.setTextColor(Color.rgb(192,192,192));
                tv_anion_lbl.setTextColor(Color.rgb(192, 192, 192));
                iv_btns[4].setImageResource(offresources[3]);
                iv_btns[5]
                        .setImageResource(R.drawable.btn_light_off);
                tv_light.setText("关");
                tv_light.setTextColor(Color.rgb(192, 192, 192));
                tv_light_lbl.setTextColor(Color.rgb(192, 192, 192));
                if (fail) {
                    setLight(0f);
                } else {
                    setBgLight(0f);
                }
            }
        } catch (
                Exception e
                )

        {
            e.printStackTrace();
        }

    }

    private void setLight(float light) {
        setBgLight(light);
    }

    /**
     * Set by the status listing in getDeviceInfo when the device is reported offline. It makes the
     * next device record show power off.
     */
    private boolean offFlg = false;


    /**
     * old_val is the previous value of whichever field the command changed (the previous speed,
     * for speed commands). old_mode is the mode before the tap. The error path uses both to roll
     * back.
     */
    protected void controlDevice(final CommendInfo commend, final int old_val,
                                 final int old_mode, String subDomain) {
        // The counter is raised before the request, so a push arriving in the meantime does not
        // schedule the delayed redraw.
        control_count++;
        msgHelper.controlDevice(commend, subDomain, new VoidCallback() {

            @Override
            public void success() {
                if (control_count > 0) {
                    // The counter stays raised for 1500 ms after success, or 100 ms when the
                    // current mode is auto after a model command or the device is on after an
                    // on_off command. The delay reads the fields at callback time, not the command
                    // value; for example, switching power on gives 100 ms and switching it off
                    // gives 1500 ms.
                    int delay = 1500;
                    if (commend.getCommend().equals("model") && mode == 0) {
                        delay = 100;
                    }
                    if (commend.getCommend().equals("on_off") && switch_ == 1) {
                        delay = 100;
                    }
                    // A local Handler, separate from the field of the same name, used only for the
                    // delayed decrement.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            control_count--;
                        }
                    }, delay);
                }
                Log.i("success", "deviceinfo isFlush = " + isFlush
                        + ",control_count = " + control_count);
                try {
                    if (commend.getCommend().equals("speed")
                            && commend.getValue() == 2) {
                        setBgLight(0f);
                    }
                    // After a speed command succeeds, both the auto and sleep buttons are shown as
                    // off, matching the manual mode set in onClick.
                    if (commend.getCommend().equals("speed")) {
                        iv_btns[1].setImageResource(offresources[0]);
                        iv_btns[2].setImageResource(offresources[1]);
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }

            @Override
            public void error(ACException e) {
                try {
                    // On failure the counter drops at once instead of after a delay.
                    if (control_count > 0) {
                        control_count--;
                    }
                    // A pm25 command failure is ignored entirely: there is no rollback, no toast
                    // and no redraw.
                    if (commend.getCommend().equals("pm25")) {
                    } else {
                        if (e.getErrorCode() == 3514
                                || e.getErrorCode() == 3515
                                || e.getErrorCode() == 3516
                                || e.getErrorCode() == 3014
                                || e.getErrorCode() == 3015) {
                            handler.sendEmptyMessage(handler_key.USER_OVERDUE.ordinal());
                        } else if (e.getErrorCode() == 3807) {
                            // Code 3807 also marks the device as off and shows the disconnected
                            // toast. Other codes outside the listed ones show a generic failure
                            // toast.
                            switch_ = 0;
                            Toast.makeText(getActivity(), "网络异常，连接已断开。", 1000).show();
                        } else {
                            Toast.makeText(getActivity(), "控制失败", 1000).show();
                        }
                        // Restores the field that the failed command had changed. Power forced off
                        // by 3807 stays off unless the failed command was on_off itself.
                        if (commend.getCommend().equals("model")) {
                            mode = old_val;
                        } else if (commend.getCommend().equals("anion")) {
                            ionozier_switch = old_val;
                            if (e.getErrorCode() == 3807) {
                                switch_ = 0;
                            }
                        } else if (commend.getCommend().equals("on_off")) {
                            switch_ = old_val;
                        } else if (commend.getCommend().equals("light")) {
                            bkLight_level = old_val;
                        } else if (commend.getCommend().equals("forbidden")) {
                            forbidden = old_val;
                        } else {
                            // Speed restores both the old mode and the old speed tag.
                            // setControlView reads the speed back from rl_wind's tag.
                            mode = old_mode;
                            // Of the commands this class sends, only speed reaches this branch.
                            iv_btns[0].setTag(old_val);
                            rl_wind.setTag(old_val);
                        }
                        // The restored state is redrawn on the handler's thread through
                        // SET_CONTROLVIEW_TRUE.
                        isFlush = true;
                        handler.sendEmptyMessage(handler_key.SET_CONTROLVIEW_TRUE
                                .ordinal());
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        });

    }

    private void dimBackground(final float from, final float to) {
        // Jumps straight to the target alpha through setBgLight; for example, dimBackground(0f,
        // 0.5f) sets alpha 127.
        setBgLight(to);
    }

    private void setBgLight(float to) {
        // to is a fraction from 0 to 1: 0 gives alpha 0 and 0.5 gives 127 after truncation.
        // ll_layout must have a background drawable.
        ll_layout.getBackground().setAlpha((int) (255.0f * to));
    }

    /**
     * Decodes a resource at reduced quality to save memory. Decode failures and OutOfMemoryError
     * are caught, so callers can receive null.
     */
    public static Bitmap readBitMap(Context context, int resId) {
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888 and drops alpha.
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            // A sample size of 2 halves each dimension; for example, a 1080 x 1920 image decodes
            // to 540 x 960, a quarter of the pixels.
            opt.inSampleSize = 2;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            is = context.getResources().openRawResource(resId);
            bitmap = BitmapFactory.decodeStream(is, null, opt);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Runs after every decode, whether it succeeded or not.
            System.gc();
        }
        return bitmap;
    }

    /**
     * Replaces a view's background with a reduced-quality bitmap of resID. The old bitmap is only
     * read if the current background is a BitmapDrawable; any other drawable has its callback
     * cleared instead.
     */
    public void setAndRecycleBackground(View v, int resID) {
        Bitmap bitmap1 = null;
        if (v.getBackground() != null) {
            try {
                bitmap1 = ((BitmapDrawable) v.getBackground()).getBitmap();
            } catch (ClassCastException e) {
                v.getBackground().setCallback(null);
            }
        }
        // Clearing the background first detaches the old drawable from the view before the new one
        // is decoded.
        v.setBackgroundResource(0);
        Bitmap bg = HomeFragment.readBitMap(getActivity(), resID);
        v.setBackgroundDrawable(new BitmapDrawable(this.getResources(), bg));
        // A garbage collection is requested only when an old bitmap was found and has not been
        // recycled.
        if (bitmap1 != null && !bitmap1.isRecycled()) {
            System.gc();
        }
    }

}

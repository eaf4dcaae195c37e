/*
 * Shows one cloud device's live state on a data-bound page and sends control commands for it.
 * onCreate finds the device and its ProductInfo by the id in the arguments, then registers a push
 * receiver with MainActivity2 and with EventBus. onResume queries the full state, and both that
 * reply and pushed updates pass through updateView into the binding's DeviceData. Button clicks
 * reach control, which writes a value into DeviceData only after the service confirms it.
 * updateView also raises a cover-plate dialog for the current device, and a state snapshot is kept
 * in the arguments bundle across view rebuilds.
 */
package com.dalrerel.suporairclear.common.fragment;

import ablecloud.support.util.UiUtils;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACUserDevice;
import com.google.gson.Gson;
import com.tordalor.loginmode.view.AlertDialogUserDifine;
import com.dalrerel.suporairclear.BR;
import com.dalrerel.suporairclear.DeviceManager;
import com.dalrerel.suporairclear.R;
import com.dalrerel.suporairclear.activity.FilterCheckActivity;
import com.dalrerel.suporairclear.activity.MainActivity2;
import com.dalrerel.suporairclear.activity.TimerSetActivity;
import com.dalrerel.suporairclear.databinding.FragmentDeviceBinding;
import com.dalrerel.suporairclear.event.CoverPlateEvent;
import com.dalrerel.suporairclear.model.ProductInfo;
import com.dalrerel.suporairclear.service.SuporService;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceFragment extends Fragment {


    /**
     * Guards showPop so only one cover-plate dialog is open; set when it is shown and cleared only
     * by the dialog's button.
     */
    public boolean popupFlg = false;
    /**
     * Resolved in onCreate from DeviceManager; it stays null when the id is not listed, and the
     * lifecycle methods then skip their work.
     */
    private ACUserDevice device;
    private long deviceId;
    /**
     * Id of the device counted as current; updateView checks the cover plate only for data whose
     * deviceId matches it. Set on first start and on each CoverPlateEvent.
     */
    private long deviceIdNew;
    /**
     * Last data received from the query, the receiver or a restore, kept so a CoverPlateEvent can
     * rerun updateView without a new query.
     */
    private DeviceData mDeviceData;
    /**
     * Kept so that a second speed tap does not open another popup while one is showing.
     */
    private WindSpeedPopWindowNew windSpeedPopWindowNew;
    /**
     * Wind icons indexed by [quality level - 1][speed - 1]; the five rows match getQualityLevel's
     * 1–5 range and the four columns match getSpeed's 1–4 range.
     */
    public static final int[][] sWindIndicator = {
            {R.drawable.level1_wind1, R.drawable.level1_wind2, R.drawable.level1_wind3, R.drawable.level1_wind4},
            {R.drawable.level2_wind1, R.drawable.level2_wind2, R.drawable.level2_wind3, R.drawable.level2_wind4},
            {R.drawable.level3_wind1, R.drawable.level3_wind2, R.drawable.level3_wind3, R.drawable.level3_wind4},
            {R.drawable.level4_wind1, R.drawable.level4_wind2, R.drawable.level4_wind3, R.drawable.level4_wind4},
            {R.drawable.level5_wind1, R.drawable.level5_wind2, R.drawable.level5_wind3, R.drawable.level5_wind4},
    };
    private static final int[] sBackground = {
            R.drawable.room0_bg, R.drawable.room1_bg, R.drawable.room2_bg
    };

    private FragmentDeviceBinding binding;

    /**
     * Page index from the arguments; it picks the background and is passed on to the timer and
     * filter screens.
     */
    private long position;
    private ProductInfo product;
    private static final SimpleDateFormat sScheduleFormat = new SimpleDateFormat("HH:mm");
    /**
     * Snapshot of device and data, written into the arguments so it survives destruction of the
     * view.
     */
    private Bundle savedStateBundle;
    /**
     * Outer key for the snapshot in the arguments; the next two are the keys inside the snapshot.
     */
    private final String savedBundleString = "saveBundleString";
    private final String savedBundleDeviceString = "savedBundleDeviceString";
    private final String savedBundleDeviceDataString = "savedBundleDeviceDataString";

    /**
     * Needs arguments holding position and device_id, and a MainActivity2 host, since
     * getActivity() is cast to it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        position = getArguments().getLong("position");
        deviceId = getArguments().getLong("device_id");
        // Linear search by id; the first match wins.
        for (ACUserDevice device : DeviceManager.get().getDevices()) {
            if (device.deviceId == deviceId) {
                this.device = device;
                break;
            }
        }
        // The product is matched by subDomain; it stays null if no entry matches or the device is
        // absent.
        for (ProductInfo info : ProductInfo.values()) {
            if (device != null && info.subDomain.equals(device.subDomain)) {
                product = info;
                break;
            }
        }
        // The registration is keyed by device id; onDestroy unregisters the same receiver instance
        // under the same id.
        if (device != null) {
            ((MainActivity2) getActivity()).registerFragmentReceiver(device.getDeviceId(), receiver);
        }

        // 初次启动时以第一台设备作为当前设备
        if (((MainActivity2) getActivity()).getIsFirstStart() && DeviceManager.get().getDevices().size() > 0) {
            ((MainActivity2) getActivity()).setIsFirstStart(false);
            // Only the fragment created while the flag is still set gets this, because the flag is
            // cleared first; other pages keep deviceIdNew at 0 until a CoverPlateEvent arrives.
            deviceIdNew = DeviceManager.get().getDevices().get(0).getDeviceId();
        }

        // Pairs with the unregister in onDestroy; getPosition is the subscriber method.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Same guard as at registration, so unregister runs only when register did.
        if (device != null) {
            ((MainActivity2) getActivity()).unregisterFragmentReceiver(device.getDeviceId(), receiver);
        }
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // A page restored for a device that is not listed (yet) shows nothing; the main screen
        // builds the pages again when its list arrives.
        if (device == null) {
            return null;
        }
        binding = FragmentDeviceBinding.inflate(inflater, container, false);
        // Makes this fragment available to the layout's binding expressions.
        binding.setDeviceFragment(this);
        View rootview = binding.getRoot();
        // Adds the status bar and action bar heights to the top padding so the content starts
        // below both bars.
        rootview.setPadding(rootview.getPaddingLeft(),
                rootview.getPaddingTop() + UiUtils.getStatusBarHeight(getActivity()) + UiUtils.getActionBarSize(getActivity()),
                rootview.getPaddingRight(), rootview.getPaddingBottom());
        // Example: position 4 gives 4 % 3 = 1, so room1_bg.
        rootview.setBackgroundResource(sBackground[(int) (position % sBackground.length)]);

        binding.deviceName.setText(device.getName());
        // Default data shown until onResume's query or a restore replaces it; it carries the
        // product so the filter getters work.
        DeviceData deviceData = new DeviceData();
        deviceData.product = product;

        // The child-clock row is hidden only for the KJ800G_S60 product; updateView repeats this
        // check for later data.
        if (product.subDomain.equals(ProductInfo.KJ800G_S60.subDomain)) {
            binding.rlChildClock.setVisibility(View.GONE);
        } else {
            binding.rlChildClock.setVisibility(View.VISIBLE);
        }
        binding.setDevice(device);
        binding.setDeviceData(deviceData);
        return rootview;
    }

    /**
     * Example: quality level 3 and speed 2 give sWindIndicator[2][1], which is level3_wind2. Both
     * getters clamp, so the indices stay inside the table; binding and its data must already be
     * set.
     */
    public int getWindIndicator() {
        DeviceData deviceData = binding.getDeviceData();
        return sWindIndicator[deviceData.getQualityLevel() - 1][deviceData.getSpeed() - 1];
    }

    /* 底部数据属性的获取与转换 */
    @Override
    public void onResume() {
        super.onResume();
        if (device == null) {
            return;
        }
        // Queries the device's full state on every resume.
        SuporService.queryDeviceInfo(device.deviceId, new PayloadCallback<ACObject>() {
            @Override
            public void success(ACObject acObject) {
//            timePoint 预约时间
//             description  0  开机   1 关机
                long timePoint = acObject.getLong("timePoint");
                String description = acObject.getString("description");
                // An appointment is shown only when a positive time and a nonempty description are
                // both present; otherwise the text is cleared.
                if (timePoint > 0 && description != null && description.length() > 0) {
                    // Only the first character matters: '0' picks the power-on text and anything
                    // else the power-off text, followed by the time as HH:mm, such as 08:30.
                    int format = description.charAt(0) == '0' ? R.string.appointment_on : R.string.appointment_off;
                    binding.setAppointment(getString(format, sScheduleFormat.format(timePoint)));
                } else {
                    binding.setAppointment(null);
                }
                // Removes the work_mode key before the object is turned into JSON, so Gson does
                // not see it when filling DeviceData.
                acObject.delete("work_mode");
                // Gson fills DeviceData's fields by name. mDeviceData and the instance passed to
                // updateView are two separate parses, so the cache is not the object that control
                // later updates.
                mDeviceData = new Gson().fromJson(acObject.toString(), DeviceData.class);
                updateView(new Gson().fromJson(acObject.toString(), DeviceData.class));

            }

            // A failed query leaves the page as it was and shows no message.
            @Override
            public void error(ACException e) {
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // State lives in the arguments bundle, which outlives the view; restoring here works
        // because binding already exists after onCreateView, unless the device is not listed.
        restoreStateFromArguments();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveStateToArguments();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Saved here as well, because the fragment can outlive its view; onActivityCreated reads
        // the snapshot back when the view is built again.
        saveStateToArguments();
    }

    private void saveStateToArguments() {
        // Without a view there is no fresh binding to read, so the last snapshot is kept. A view
        // exists only when onCreateView got past its null check, so binding is set whenever
        // saveState runs.
        if (getView() != null)
            savedStateBundle = saveState();
        if (savedStateBundle != null) {
            Bundle args = getArguments();
            // putBundle replaces any earlier snapshot stored under the same key.
            args.putBundle(savedBundleString, savedStateBundle);
        }
    }

    private boolean restoreStateFromArguments() {
        // Returns true only when a snapshot existed and was applied.
        savedStateBundle = getArguments().getBundle(savedBundleString);
        boolean rest = false;
        if (savedStateBundle != null) {
            restoreState();
            rest = true;
        }
        return rest;
    }

    private void restoreState() {
        // binding is null when the device was not listed, and nothing is restored then.
        if (savedStateBundle != null && binding != null) {
            ACUserDevice device = (ACUserDevice) savedStateBundle.getSerializable(savedBundleDeviceString);
            DeviceData deviceData = (DeviceData) savedStateBundle.getSerializable(savedBundleDeviceDataString);
            // The restored device goes only to the binding; the device field set in onCreate is
            // not replaced.
            binding.setDevice(device);
            binding.setDeviceData(deviceData);
            // The restored data becomes the cache and is drawn at once, which includes the
            // cover-plate check in updateView.
            mDeviceData = deviceData;
            updateView(deviceData);
        }
    }

    private Bundle saveState() {
        Bundle state = new Bundle();
        // Both go in as Serializable; DeviceData implements it, and its product field travels with
        // it.
        state.putSerializable(savedBundleDeviceString, device);
        state.putSerializable(savedBundleDeviceDataString, binding.getDeviceData());
        return state;
    }

    /*设备故障弹窗*/
    private void showPop() {
        // A further fault report while the dialog is open is ignored.
        if (!popupFlg) {
            popupFlg = true;
            new AlertDialogUserDifine(getActivity()).builder().setTitle("设备故障").setMsg("您" + device.getName() + "机器的盖板未关闭，请检查！")
                    .setPositiveButton("知道了", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupFlg = false;
                        }
                    }).show();
        }

    }


    /* 更新view数据 */
    private void updateView(DeviceData deviceData) {

        // The cover-plate check runs only when bit 0 of the error code is set and the data belongs
        // to the current device. Example: error 5 (binary 101) sets the bit; error 4 (100) does
        // not.
        if (lowestBit(deviceData.getError()) == 1 && deviceData.deviceId == deviceIdNew) {
            ACUserDevice device = null;
            // Looks the device up again in DeviceManager by the current id instead of using this
            // page's device.
            List<ACUserDevice> deviceList = DeviceManager.get().getDevices();
            for (ACUserDevice acUserDevice : deviceList) {
                if (acUserDevice.deviceId == deviceIdNew) {
                    device = acUserDevice;
                    break;
                }
            }
            if (device != null) {
                getDeviceIsOnline(device);
            }

        }
        // The product is set on every incoming instance before binding, because the filter and
        // nano getters return -1 or false while it is null.
        deviceData.product = product;
        if (product.subDomain.equals(ProductInfo.KJ800G_S60.subDomain)) {
            binding.rlChildClock.setVisibility(View.GONE);
        } else {
            binding.rlChildClock.setVisibility(View.VISIBLE);
        }
        // Replaces the bound instance, so later control successes write into this one.
        binding.setDeviceData(deviceData);
        // Runs the pending bindings now instead of on the next frame.
        binding.executePendingBindings();
    }

    /* 获取设备是否在线 */
    private void getDeviceIsOnline(ACUserDevice device) {
        // The online query is asynchronous; the dialog appears only if the device reports online,
        // so an offline device with the error bit set shows nothing.
        AC.bindMgr().isDeviceOnline(device.getSubDomain(), device.getDeviceId(), device.physicalDeviceId, new PayloadCallback<Boolean>() {
            @Override
            public void success(Boolean aBoolean) {
                if (aBoolean) {
                    showPop();
                }
            }

            @Override
            public void error(ACException e) {
                Log.e("isDeviceOnline", e.getLocalizedMessage());
            }
        });
    }

    /* 取整数二进制的最低位 */
    private int lowestBit(int res) {
        // Stays 0 unless the last character is '1'.
        int retStatus = 0;
        // Example: 6 gives "110", whose last byte is '0', so the result is 0; 7 gives "111" and a
        // result of 1. Negative input uses two's complement, so the result always equals res & 1.
        String binaryStr = Integer.toBinaryString(res);
        try {
            byte[] bb = binaryStr.getBytes("utf-8");
            byte EndStatus = bb[bb.length - 1];
            if (EndStatus == 0x31) {
                retStatus = 1;
            } else if (EndStatus == 0x30) {
                retStatus = 0;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return retStatus;
    }

    /* 消息回调订阅 */
    private PayloadCallback<DeviceData> receiver = new PayloadCallback<DeviceData>() {
        // Pushed updates for this device id arrive here from MainActivity2; each one becomes the
        // cache and is drawn.
        @Override
        public void success(DeviceData deviceData) {
            mDeviceData = deviceData;
            updateView(deviceData);
        }

        @Override
        public void error(ACException e) {

        }
    };

    /* EventBus 刷新设备状态 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getPosition(CoverPlateEvent event) {
        if (event != null) {
            int position = event.position;
            List<ACUserDevice> acUserDeviceList = event.acUserDeviceList;
            // position indexes event.acUserDeviceList; the current device changes and the
            // cover-plate check reruns on the last known data, once a page built anew has any.
            deviceIdNew = acUserDeviceList.get(position).deviceId;
            if (mDeviceData != null) {
                updateView(mDeviceData);
            }
        }
    }

    /* 按钮点击方法 */
    public void onClick(View v) {
        // Dispatches by view id; every device command goes through control, so the shown state
        // changes only once the service accepts the command.
        switch (v.getId()) {
            case R.id.more:
                // Flips the menu according to whether it is shown right now.
                binding.moreMenu.setVisibility(binding.moreMenu.isShown() ? View.GONE : View.VISIBLE);
                break;
            case R.id.scheduling:
                // The timer screen gets a fixed asset page, this device's id and the page
                // position.
                startActivity(new Intent(getActivity(), TimerSetActivity.class)
                        .putExtra("url", "file:///android_asset/appointment-list.html")
                        .putExtra("page", 1).putExtra("deviceId", device.deviceId)
                        .putExtra("src", 0)
                        .putExtra("position", (int) position));
                break;
            case R.id.check_filter:
                startActivity(new Intent(getActivity(), FilterCheckActivity.class)
                        .putExtra("flag", 0)
                        .putExtra("subDomain", device.subDomain)
                        .putExtra("deviceId", device.deviceId)
                        .putExtra("position", (int) position));
                break;
            case R.id.child_lock:
                // Each what code is the binding id of the DeviceData field that the command sets.
                toggleNext("forbidden", BR.forbidden);
                break;
            case R.id.btn_speed:
                // Outside manual mode the current speed is sent again, since each case passes the
                // value it matched; in manual mode nothing is sent before the popup.
                if (binding.getDeviceData().getModel() != DeviceData.MODEL_MANUAL) {
                    switch (binding.getDeviceData().getSpeed()) {
                        case DeviceData.SPEED_1:
                            control("speed", BR.speed, DeviceData.SPEED_1);
                            break;
                        case DeviceData.SPEED_2:
                            control("speed", BR.speed, DeviceData.SPEED_2);
                            break;
                        case DeviceData.SPEED_3:
                            control("speed", BR.speed, DeviceData.SPEED_3);
                            break;
                        case DeviceData.SPEED_4:
                            control("speed", BR.speed, DeviceData.SPEED_4);
                            break;
                        default:
                            break;
                    }
                }
                // A tap while the popup is showing does nothing, so only one popup exists at a
                // time.
                if (windSpeedPopWindowNew != null && windSpeedPopWindowNew.isShowing()) {
                } else {
                    // The popup hides the option for the current speed; each remaining option
                    // sends its speed with the popup's callback, which closes the popup on success
                    // and on failure.
                    windSpeedPopWindowNew = new WindSpeedPopWindowNew(getActivity(), binding.btnSpeed, binding.getDeviceData().getSpeed(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.ll_wind4_:
                                    control("speed", BR.speed, DeviceData.SPEED_4, windSpeedPopWindowNew.callback);
                                    break;
                                case R.id.ll_wind3_:
                                    control("speed", BR.speed, DeviceData.SPEED_3, windSpeedPopWindowNew.callback);
                                    break;
                                case R.id.ll_wind2_:
                                    control("speed", BR.speed, DeviceData.SPEED_2, windSpeedPopWindowNew.callback);
                                    break;
                                case R.id.ll_wind1_:
                                    control("speed", BR.speed, DeviceData.SPEED_1, windSpeedPopWindowNew.callback);
                                    break;
                            }
                        }
                    });
                    windSpeedPopWindowNew.showPopupWindow(binding.btnSpeed);
                }
                break;
            case R.id.btn_auto:
                // The mode buttons send a command only when the mode would change.
                if (binding.getDeviceData().getModel() != DeviceData.MODEL_AUTO) {
                    control("model", BR.model, DeviceData.MODEL_AUTO);
                }
                break;
            case R.id.btn_zen:
                if (binding.getDeviceData().getModel() != DeviceData.MODEL_ZEN) {
                    control("model", BR.model, DeviceData.MODEL_ZEN);
                }
                break;
            case R.id.btn_power:
                // Power, anion and light use DeviceData.next to pick the value that follows the
                // current one.
                toggleNext("on_off", BR.on_off);
                break;
            case R.id.btn_anoin:
                toggleNext("anion", BR.anion);
                break;
            case R.id.btn_light:
                // Light changes are refused in zen mode with a toast.
                if(binding.getDeviceData().getModel()==DeviceData.MODEL_ZEN){
                    Toast.makeText(getActivity(), "睡眠模式灯光不可点", Toast.LENGTH_SHORT).show();
                }else{
                    toggleNext("light", BR.light);
                }


                break;
        }
    }

    /* 开关变量切换 */
    private void toggleNext(String command, int what) {
        // next gives the value after the current one for this field, so on_off 1 becomes 0; codes
        // without a rule give 0.
        control(command, what, binding.getDeviceData().next(what));
    }

    /* 控制设备 */
    private void control(String command, int what, int value) {
        control(command, what, value, null);
    }

    /* 控制设备 */
    private void control(String command, int what, int value, VoidCallback callback) {
        // The bound data changes only on success, so a failed command leaves the UI as it was and
        // shows a toast; the optional callback is told either way.
        SuporService.controlDevice(new SuporService.Command(device.subDomain, device.deviceId, command, value),
                new VoidCallback() {
                    @Override
                    public void success() {
                        // setValue notifies the binding for this field only, so only views bound
                        // to it update.
                        binding.getDeviceData().setValue(what, value);
                        if (callback != null) {
                            callback.success();
                        }
                    }

                    @Override
                    public void error(ACException e) {
                        Toast.makeText(getActivity(), "控制失败, 请重试", Toast.LENGTH_LONG).show();
                        if (callback != null) {
                            callback.error(e);
                        }
                    }
                });
    }

    /**
     * Bindable device state that Gson fills from the service reply by field name and the binding
     * reads; setValue and next are keyed by the generated BR ids of its bindable getters.
     */
    public static class DeviceData extends BaseObservable implements Serializable {
        public static final int TRUE = 1;
        public static final int LIGHT_STRONG = 0;
        public static final int LIGHT_WEAK = 1;
        public static final int LIGHT_OFF = 2;
        private static final int SPEED_1 = 0x01;
        private static final int SPEED_2 = 0x02;
        private static final int SPEED_3 = 0x03;
        private static final int SPEED_4 = 0x04;
        public static final int MODEL_MANUAL = 2;
        public static final int MODEL_AUTO = 0;
        public static final int MODEL_ZEN = 1;
        public static final int SWITCH_OFF = 0;
        public static final int SWITCH_ON = 1;

        public static final int QUALITY_1 = 1;
        public static final int QUALITY_5 = 5;


        /**
         * Inputs of getQualityLevel.
         */
        public int pm25;
        public int hcho;
        @Bindable
        public int getOn_off() {
            return on_off;
        }

        @Bindable
        public int getModel() {
            return model;
        }

        /**
         * Clamped to 1–4 so it can index sWindIndicator and the popup options; a stored 0 reads as
         * 1, and 9 reads as 4.
         */
        @Bindable
        public int getSpeed() {
            return Math.max(SPEED_1, Math.min(speed, SPEED_4));
        }

        @Bindable
        public int getAnion() {
            return anion;
        }

        @Bindable
        public int getLight() {
            return light;
        }
        @Bindable
        public int getForbidden(){
            return forbidden;
        }

        @Bindable
        public int getError() {
            return error;
        }

        /**
         * Takes the larger of ceil(pm25 / 50) and hcho, then clamps it to 1–5. Example: pm25 120
         * and hcho 1 give max(3, 1) = 3; pm25 0 and hcho 0 give 1.
         */
        public int getQualityLevel() {
            return Math.max(1, Math.min(Math.max((int) Math.ceil(pm25 / 50.0), hcho), 5));
        }

        /**
         * Returns -1 while no product is attached; otherwise ProductInfo computes the value from
         * the HEPA reading.
         */
        public int getHEPARemaining() {
            return product != null ? product.caculateRemaining(filter_HEPA, 60000.0) : -1;
        }

        public int getNanoRemaining() {
            return product != null ? product.caculateRemaining(filter_nano, 4320.0) : -1;
        }

        public boolean isSupportNano() {
            return product != null && product.supportNano;
        }

        /**
         * True when any of the four change flags equals 1.
         */
        public boolean isFilterChange() {
            return filter_change1 == 1 || filter_change2 == 1 || filter_change3 == 1 || filter_change4 == 1;
        }

        /**
         * Private, so changes made after parsing go through setValue, which notifies the binding.
         */
        private int on_off;
        private int model;
        private int speed;
        private int anion;
        private int light;
        private int forbidden;
        private int error;

        public int filter_change1;
        public int filter_change2;
        public int filter_change3;
        public int filter_change4;
        public int filter_HEPA;
        public int filter_nano;
        public ProductInfo product;

        /**
         * Compared with deviceIdNew in updateView to decide whether the cover-plate check applies.
         */
        public long deviceId;

        /**
         * Unknown codes return early without notifying; value must be an Integer, as the autoboxed
         * ints passed by control are.
         */
        public void setValue(int what, Object value) {
            switch (what) {
                case BR.on_off:
                    on_off = (Integer) value;
                    break;
                case BR.model:
                    model = (Integer) value;
                    break;
                case BR.speed:
                    speed = (Integer) value;
                    break;
                case BR.anion:
                    anion = (Integer) value;
                    break;
                case BR.light:
                    light = (Integer) value;
                    break;
                case BR.forbidden:
                    forbidden = (Integer)value;
                    break;
                default:
                    return;
            }
            notifyPropertyChanged(what);
        }

        /**
         * Example: light 2 (LIGHT_OFF) wraps to 0, and speed 4 wraps to 1.
         */
        public int next(int what) {
            switch (what) {
                case BR.on_off:
                    return toggle(on_off);
                case BR.anion:
                    return toggle(anion);
                case BR.speed:
                    return nextValue(speed, SPEED_1, SPEED_4);
                case BR.light:
                    return nextValue(light, LIGHT_STRONG, LIGHT_OFF);
                case BR.forbidden:
                    return toggle(forbidden);
            }
            // Codes with no toggle rule, including BR.model, yield 0.
            return 0;
        }

        /**
         * Any value other than SWITCH_ON, including out-of-range ones, becomes SWITCH_ON.
         */
        private int toggle(int switches) {
            return switches == SWITCH_ON ? SWITCH_OFF : SWITCH_ON;
        }

        /**
         * Steps up and wraps: min and below give min + 1, values under max add one, and max and
         * above give min. Example with 0..2: 0→1, 1→2, 2→0.
         */
        private int nextValue(int value, int min, int max) {
            if (value <= min) {
                return min + 1;
            } else if (value < max) {
                return value + 1;
            }
            return min;
        }
    }

    /**
     * Popup of speed choices shown above the speed button; clicks go to the fragment's listener,
     * which sends the command, and the fragment closes the popup through callback.
     */
    private static class WindSpeedPopWindowNew extends PopupWindow implements View.OnClickListener {
        private View conentView;
        private View.OnClickListener listener;
        private Animation mAnim_rotate;
        private LinearLayout[] lls;
        private TextView[] tvs;
        private ImageView[] ivs;

        /**
         * type is the current speed from 1 to 4; its option and one divider are hidden. Every step
         * runs inside a try, so an exception is only printed and construction still completes.
         */
        public WindSpeedPopWindowNew(Activity context, View v, int type, View.OnClickListener listener) {

            try {
                this.listener = listener;
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                conentView = inflater.inflate(R.layout.windspeed_popup_dialog, null);

                // Index i holds the option for speed i + 1, matching the switch below.
                lls = new LinearLayout[]{
                        (LinearLayout) conentView.findViewById(R.id.ll_wind1_),
                        (LinearLayout) conentView.findViewById(R.id.ll_wind2_),
                        (LinearLayout) conentView.findViewById(R.id.ll_wind3_),
                        (LinearLayout) conentView.findViewById(R.id.ll_wind4_)
                };
                ivs = new ImageView[]{
                        (ImageView) conentView.findViewById(R.id.iv_wind1),
                        (ImageView) conentView.findViewById(R.id.iv_wind2),
                        (ImageView) conentView.findViewById(R.id.iv_wind3),
                        (ImageView) conentView.findViewById(R.id.iv_wind4)
                };

                for (int i = 0; i < lls.length; i++) {
                    lls[i].setOnClickListener(this);
                }

                // Three divider views for four options; speeds 1 and 2 both hide the first one.
                tvs = new TextView[]{
                        (TextView) conentView.findViewById(R.id.tv_line1),
                        (TextView) conentView.findViewById(R.id.tv_line2),
                        (TextView) conentView.findViewById(R.id.tv_line3)
                };

                // 隐藏当前风速对应的选项
                switch (type) {
                    case DeviceData.SPEED_1:

                        lls[0].setVisibility(View.GONE);
                        tvs[0].setVisibility(View.GONE);
                        break;
                    case DeviceData.SPEED_2:

                        lls[1].setVisibility(View.GONE);
                        tvs[0].setVisibility(View.GONE);
                        break;
                    case DeviceData.SPEED_3:

                        lls[2].setVisibility(View.GONE);
                        tvs[1].setVisibility(View.GONE);
                        break;
                    case DeviceData.SPEED_4:

                        lls[3].setVisibility(View.GONE);
                        tvs[2].setVisibility(View.GONE);
                        break;
                }

                setContentView(conentView);
                // 设置宽度
                setWidth((int) (v.getMeasuredWidth() * 0.7));
                setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
                setFocusable(true);
                // Focusable together with outside-touchable lets a tap elsewhere close the popup.
                setOutsideTouchable(true);
                update();
                ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
                setBackgroundDrawable(dw);
                setAnimationStyle(R.style.AnimationPreview);

                mAnim_rotate = AnimationUtils.loadAnimation(context, R.anim.anim_rotate);

                // All four icons share one rotate animation instance.
                for (int i = 0; i < ivs.length; i++) {
                    ivs[i].startAnimation(mAnim_rotate);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void showPopupWindow(View parent) {
            try {
                // Calling this while the popup is shown closes it instead.
                if (!this.isShowing()) {
                    int[] location = new int[2];
                    parent.getLocationOnScreen(location);
                    // x moves right by 15% of the anchor width, which centers the 70%-wide popup:
                    // (1 − 0.7) / 2 = 0.15. y sits 2.8 anchor heights above the anchor's top.
                    showAtLocation(parent, Gravity.NO_GRAVITY, location[0] + (int) (parent.getMeasuredWidth() * 0.15), location[1] - (int) (parent.getMeasuredHeight() * 2.8));
                } else {
                    this.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        /**
         * Passed to control so the popup closes after the command finishes, whether it succeeded
         * or failed.
         */
        public VoidCallback callback = new VoidCallback() {
            @Override
            public void success() {
                dismiss();
            }

            @Override
            public void error(ACException e) {
                dismiss();
            }
        };

        @Override
        public void dismiss() {
            super.dismiss();
        }

        @Override
        public void onClick(final View v) {
            // Posting with zero delay runs the listener on a later pass of the creating thread's
            // looper, after this click dispatch has returned.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onClick(v);
                }
            }, 0);
        }
    }
}

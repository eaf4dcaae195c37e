/*
 * Builds the main screen with data binding: a DevicePagerAdapter gives one DeviceFragment per
 * listed device and exposes its count to the layout. getDeviceList runs on create, on restart and
 * on each DeleteDeviceEvent. It refreshes DeviceManager and the adapter, posts a CoverPlateEvent,
 * reconnects cloud push subscriptions and reloads the unread count. Device data arrives both as
 * cloud pushes and as local network reports; deliver parses either into DeviceData for the page
 * registered under that device id. onResume refreshes the header's PM2.5 and air quality for
 * MainApplication's located city.
 */
package com.dalrerel.suporairclear.activity;

import ablecloud.support.databinding.CountObservable;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.databinding.PropertyChangeRegistry;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACDeviceMsg;
import com.bradalin.service.ACException;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACPushMgr;
import com.bradalin.service.ACPushReceive;
import com.bradalin.service.ACPushTable;
import com.bradalin.service.ACUserDevice;
import com.google.gson.Gson;
import com.tordalor.loginmode.activity.MoreActivity;
import com.tordalor.loginmode.utils.AppManager;
import com.tordalor.loginmode.utils.AppUtils;
import com.dalrerel.suporairclear.BR;
import com.dalrerel.suporairclear.DeviceManager;
import com.dalrerel.suporairclear.R;
import com.dalrerel.suporairclear.application.MainApplication;
import com.dalrerel.suporairclear.common.fragment.DeviceFragment;
import com.dalrerel.suporairclear.config.ConstantCache;
import com.dalrerel.suporairclear.config.IntentExtra;
import com.dalrerel.suporairclear.controller.ACMsgHelper;
import com.dalrerel.suporairclear.databinding.ActivityMain2Binding;
import com.dalrerel.suporairclear.event.CoverPlateEvent;
import com.dalrerel.suporairclear.event.DeleteDeviceEvent;
import com.dalrerel.suporairclear.model.LocalPm25Info;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The main screen after login: a page per device of the account, under a header with the city,
 * its PM2.5 and air quality, and "mine" with its unread dot.
 */
public class MainActivity2 extends AppCompatActivity {

    private ActivityMain2Binding binding;
    private DevicePagerAdapter adapter;
    /**
     * Starts true and changes only through setIsFirstStart; this class itself never reads it.
     */
    private boolean isFirstStart = true;
    /**
     * One helper serves both the unread query and the air queries.
     */
    private ACMsgHelper msgHelper = new ACMsgHelper();
    /**
     * The current push connection, replaced on each device list reload and disconnected in
     * onDestroy.
     */
    private ACPushMgr pushMgr;
    /**
     * Reused by deliver for every incoming message.
     */
    private Gson gson = new Gson();
    // Each page's receiver, by the id of its device.
    private Map<Long, PayloadCallback<DeviceFragment.DeviceData>> receivers = new HashMap<Long, PayloadCallback<DeviceFragment.DeviceData>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The header stands in for the title bar.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Content is set only after the no-title request, which Android accepts only before
        // content is added.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main2);
        AppManager.getAppManager().addActivity(this);
        adapter = new DevicePagerAdapter(getFragmentManager());
        binding.pager.setAdapter(adapter);
        // Handing the adapter to the binding lets the layout follow its count through the
        // callbacks that notifyDataSetChanged fires.
        binding.setAdapter(adapter);
        binding.pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The shown device becomes the one whose cover plate is checked.
                EventBus.getDefault().post(new CoverPlateEvent(MainActivity2.class, position, DeviceManager.get().getDevices()));
            }
        });
        binding.mine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The device of the shown page is the one "mine" may delete.
                MainActivity.deviceId = adapter.getCount() == 0 ? 0 : adapter.devices.get(binding.pager.getCurrentItem()).deviceId;
                startActivity(new Intent(MainActivity2.this, MoreActivity.class));
            }
        });
        binding.location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The outdoor air of the located or chosen city, as the device pages open it.
                MainActivity.deviceId = adapter.getCount() == 0 ? 0 : adapter.devices.get(binding.pager.getCurrentItem()).deviceId;
                startActivity(new Intent(MainActivity2.this, OutSideActivity.class)
                        .putExtra("city", binding.location.getText())
                        .putExtra("deviceId", MainActivity.deviceId)
                        .putExtra("url", "file:///android_asset/outdoor.html")
                        .putExtra("page", 1));
            }
        });
        binding.button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add-device flow ends by bringing this activity back, whose onRestart reloads
                // the list.
                startActivity(new Intent(MainActivity2.this, AddDeviceActivity.class));
            }
        });
        // Both the EventBus registration and the local receiver are undone in onDestroy. Local
        // data arriving before any page registers is dropped by deliver.
        EventBus.getDefault().register(this);
        AC.registerLocalDataReceiver(localDataReceiver);
        getDeviceList();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A device may have been added meanwhile.
        getDeviceList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the header follows whatever MainApplication.location_city holds
        // at that moment.
        getLocalAir();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        AC.unregisterLocalDataReceiver(localDataReceiver);
        if (pushMgr != null) {
            // Nulled after disconnecting, so the next watchDevices call doesn't disconnect it
            // again.
            pushMgr.disconnect();
            pushMgr = null;
        }
    }

    public boolean getIsFirstStart() {
        return isFirstStart;
    }

    public void setIsFirstStart(boolean isFirstStart) {
        this.isFirstStart = isFirstStart;
    }

    public void registerFragmentReceiver(long deviceId, PayloadCallback<DeviceFragment.DeviceData> receiver) {
        // One receiver per device id; a later registration for the same id replaces the earlier
        // one.
        receivers.put(deviceId, receiver);
    }

    public void unregisterFragmentReceiver(long deviceId, PayloadCallback<DeviceFragment.DeviceData> receiver) {
        // A page built again for the same device may have registered already.
        if (receivers.get(deviceId) == receiver) {
            receivers.remove(deviceId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteDevice(DeleteDeviceEvent event) {
        // Reloading drops the pages of devices that are no longer listed, since getItemPosition
        // returns POSITION_NONE for them.
        getDeviceList();
    }

    private void getDeviceList() {
        AC.bindMgr().listDevicesWithStatus(new PayloadCallback<List<ACUserDevice>>() {
            @Override
            public void success(List<ACUserDevice> devices) {
                // DeviceManager is updated first because the CoverPlateEvent, watchDevices and the
                // local receiver all read its list.
                DeviceManager.get().setDevices(devices);
                adapter.setDevices(devices);
                if (!devices.isEmpty()) {
                    // Pages built again for the new list learn the shown device, as on a page change.
                    EventBus.getDefault().post(new CoverPlateEvent(MainActivity2.class, binding.pager.getCurrentItem(), devices));
                }
                // Subscriptions are rebuilt on each reload, so they cover exactly the devices just
                // listed.
                watchDevices();
                // The query reads ConstantCache.deviceList, which setDevices has just refilled.
                getUnread();
            }

            @Override
            public void error(ACException e) {
                // These error codes send the user to log in again; every error is logged, and the
                // pages keep their previous list.
                if (e.getErrorCode() == 3514 || e.getErrorCode() == 3515 || e.getErrorCode() == 3516 || e.getErrorCode() == 3014 || e.getErrorCode() == 3015) {
                    AppUtils.reLogin(MainActivity2.this);
                }
                Log.e("listDevicesWithStatus", "error:" + e.getErrorCode() + "-->" + e.getMessage());
            }
        });
    }

    private void getUnread() {
        msgHelper.queryMoreInfo(ConstantCache.deviceList, new PayloadCallback<ACObject>() {
            @Override
            public void success(ACObject moreinfo) {
                // The long readFlag0 value is narrowed to an int for the header's unread dot.
                binding.setUnread((int) moreinfo.getLong("readFlag0"));
            }

            @Override
            public void error(ACException e) {
                Log.e("queryMoreInfo", "error:" + e.getErrorCode() + "-->" + e.getMessage());
            }
        });
    }

    private void getLocalAir() {
        String city = MainApplication.location_city;
        // Without a located city the header keeps whatever it last showed.
        if (city == null || city.isEmpty()) {
            return;
        }
        // The 市 character is removed only for display; both queries use the full city name.
        binding.setLocation(city.replace("市", ""));
        msgHelper.LocalPM25(city, "pm2_5", new PayloadCallback<LocalPm25Info>() {
            @Override
            public void success(LocalPm25Info pm25Info) {
                binding.setPm25(pm25Info.getValue());
            }

            @Override
            public void error(ACException e) {
                // No reading for this city: the header shows none rather than the last city's.
                binding.setPm25(null);
                Log.e("LocalPM25", "error:" + e.getErrorCode() + "-->" + e.getMessage());
            }
        });
        msgHelper.LocalAQI(city, new PayloadCallback<Long>() {
            @Override
            public void success(Long aqi) {
                // Five levels of 50 AQI points each; the last also takes everything above 200.
                binding.setAirQuality(aqi <= 0 ? 0 : Math.min((int) Math.ceil(aqi / 50.0), 5));
            }

            @Override
            public void error(ACException e) {
                // A null level clears the header's air quality, as with PM2.5.
                binding.setAirQuality(null);
                Log.e("LocalAQI", "error:" + e.getErrorCode() + "-->" + e.getMessage());
            }
        });
    }

    /* 订阅各设备的数据推送 */
    private void watchDevices() {
        // The previous connection is closed before a new one is opened, so only one connection
        // delivers pushes.
        if (pushMgr != null) {
            pushMgr.disconnect();
        }
        pushMgr = AC.pushMgr();
        // The callbacks capture this local copy, so they keep using the manager they connected
        // even after a later reload replaces pushMgr.
        final ACPushMgr mgr = pushMgr;
        mgr.connect(new VoidCallback() {
            @Override
            public void success() {
                // Watching starts only once the connection succeeds, for the devices listed at
                // that moment.
                for (ACUserDevice device : DeviceManager.get().getDevices()) {
                    ACPushTable watchTable = new ACPushTable();
                    watchTable.setClassName("DeviceInfoManager");
                    ACObject primaryKey = new ACObject();
                    primaryKey.put("deviceId", device.getDeviceId());
                    watchTable.setPrimaryKey(primaryKey);
                    // Each watch covers the DeviceInfoManager row keyed by that device's id, for
                    // replace, update and delete operations.
                    watchTable.setOpType(ACPushTable.OPTYPE_REPLACE | ACPushTable.OPTYPE_UPDATE
                            | ACPushTable.OPTYPE_DELETE);
                    mgr.watch(watchTable, new VoidCallback() {
                        @Override
                        public void success() {
                        }

                        @Override
                        public void error(ACException e) {
                            // A failed watch is only logged; the other devices' watches still go
                            // ahead.
                            Log.e("watch", "设置订阅失败error:" + e.getErrorCode() + "-->" + e.getMessage());
                        }
                    });
                }
                mgr.onReceive(new PayloadCallback<ACPushReceive>() {
                    @Override
                    public void success(ACPushReceive pushReceive) {
                        ACObject row = pushReceive.getPayload();
                        // work_mode is removed before parsing; the row's own deviceId chooses
                        // which page receives it.
                        row.delete("work_mode");
                        deliver(row.getLong("deviceId"), row.toString());
                    }

                    @Override
                    public void error(ACException e) {
                    }
                });
            }

            @Override
            public void error(ACException e) {
                Log.e("connectWatch", "订阅失败error:" + e.getErrorCode() + "-->" + e.getMessage());
            }
        });
    }

    /* 局域网内设备上报的数据 */
    private AC.LocalDataReceiver localDataReceiver = new AC.LocalDataReceiver() {
        @Override
        public void onDataReceive(long subDomainId, String physicalDeviceId, ACDeviceMsg msg) {
            // Local reports name the device only by physical id, which is mapped to the cloud
            // device id through DeviceManager's list; unknown devices are ignored.
            for (ACUserDevice device : DeviceManager.get().getDevices()) {
                if (device.physicalDeviceId.equals(physicalDeviceId)) {
                    // The message bytes are decoded with the platform's default charset.
                    deliver(device.getDeviceId(), new String(msg.getContent()));
                    break;
                }
            }
        }
    };

    /* 把设备数据交给该设备的页面 */
    private void deliver(long deviceId, String json) {
        // Data for a device with no registered page is dropped.
        PayloadCallback<DeviceFragment.DeviceData> receiver = receivers.get(deviceId);
        if (receiver != null) {
            DeviceFragment.DeviceData deviceData = gson.fromJson(json, DeviceFragment.DeviceData.class);
            // The id from the lookup overrides any deviceId that Gson parsed from the JSON.
            deviceData.deviceId = deviceId;
            receiver.success(deviceData);
        }
    }

    /**
     * One DeviceFragment per device, keyed by the device's id and page position. Its count drives
     * the empty view.
     */
    private static class DevicePagerAdapter extends PagerAdapter implements CountObservable {
        private final FragmentManager fragmentManager;
        /**
         * A single open transaction gathers the adds and removes between pager callbacks until
         * finishUpdate commits it.
         */
        private FragmentTransaction transaction;
        /**
         * Holds the layout's observers of count, which notifyDataSetChanged notifies.
         */
        private final PropertyChangeRegistry callbacks = new PropertyChangeRegistry();
        // The devices as last shown; the pager must hear of every change.
        private final List<ACUserDevice> devices = new ArrayList<ACUserDevice>();
        // The device as each page was built for it.
        private final Map<Object, ACUserDevice> built = new HashMap<Object, ACUserDevice>();

        DevicePagerAdapter(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        void setDevices(List<ACUserDevice> devices) {
            this.devices.clear();
            // The list is copied, so changes to the caller's list reach the pager only through
            // another setDevices call.
            this.devices.addAll(devices);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (transaction == null) {
                transaction = fragmentManager.beginTransaction();
            }
            Bundle args = new Bundle();
            // The page's arguments carry its device id and its position, the position stored as a
            // long.
            args.putLong(IntentExtra.DEVICE_ID, devices.get(position).getDeviceId());
            args.putLong(IntentExtra.POSITION, position);
            Fragment fragment = new DeviceFragment();
            fragment.setArguments(args);
            // The fragment goes into the pager container; its view exists only after finishUpdate
            // executes the transaction.
            transaction.add(container.getId(), fragment);
            // Records the device object as it was when the page was built, which getItemPosition
            // compares against later.
            built.put(fragment, devices.get(position));
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (transaction == null) {
                transaction = fragmentManager.beginTransaction();
            }
            transaction.remove((Fragment) object);
            // Forgets the page, so getItemPosition is never asked about a removed fragment.
            built.remove(object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            if (transaction != null) {
                // The commit is allowed after the state is saved, and executing it at once ensures
                // the fragments' views exist when the pager matches them.
                transaction.commitAllowingStateLoss();
                transaction = null;
                fragmentManager.executePendingTransactions();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page is matched to its view by the identity of the fragment's root view.
            return ((Fragment) object).getView() == view;
        }

        @Override
        public int getItemPosition(Object object) {
            // A page stays while its device is listed unchanged, at the device's place in the list;
            // a page whose device changed (status, name) is built again, as the page reads its
            // device only when it is created.
            ACUserDevice shown = built.get(object);
            // With devices [A, B], a page built for an unchanged B returns 1. If B's status
            // changed it returns POSITION_NONE, and if B is gone the loop finds nothing and
            // POSITION_NONE is returned, so the pager destroys the page.
            for (int i = 0; i < devices.size(); i++) {
                ACUserDevice device = devices.get(i);
                if (device.deviceId == shown.deviceId) {
                    return device.getStatus() == shown.getStatus() && TextUtils.equals(device.getName(), shown.getName()) ? i : POSITION_NONE;
                }
            }
            return POSITION_NONE;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // Count observers hear of the change only after the pager has been notified.
            callbacks.notifyCallbacks(this, BR.count, null);
        }

        @Override
        public void addOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
            callbacks.remove(callback);
        }
    }
}

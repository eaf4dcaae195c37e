/*
 * Lists the account's devices through the bind manager and stores them through DeviceManager,
 * which also refills ConstantCache.deviceList. A FragmentStatePagerAdapter reads that shared list
 * directly for both its count and its pages, building each HomeFragment from the cached id, name
 * and subdomain plus its position. The static deviceId is shared with other screens, such as
 * FilterCheckActivity, which falls back to it.
 */
package com.dalrerel.suporairclear.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.Toast;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.service.ACBindMgr;
import com.bradalin.service.ACException;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACUserDevice;
import com.tordalor.loginmode.utils.AppManager;
import com.tordalor.loginmode.utils.AppUtils;
import com.dalrerel.suporairclear.DeviceManager;
import com.dalrerel.suporairclear.R;
import com.dalrerel.suporairclear.common.fragment.HomeFragment;
import com.dalrerel.suporairclear.config.ConstantCache;

import java.util.List;

/**
 * One HomeFragment page per device of the account.
 */
public class MainActivity extends FragmentActivity {

    /**
     * The device of the page that opened the outdoor, filter or "mine" screen.
     */
    public static long deviceId = 0;

    private ViewPager viewPager;
    private FragmentStatePagerAdapter adapter;
    /**
     * The bind manager is fetched once, when the activity is constructed.
     */
    private ACBindMgr bindMgr = AC.bindMgr();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_main);
            AppManager.getAppManager().addActivity(this);
            viewPager = (ViewPager) findViewById(R.id.vp_home);
            adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {

                @Override
                public Fragment getItem(int position) {
                    // Indexes the shared cache at call time, so pages follow the order the cloud
                    // listed the devices in; the device name is passed for both name parameters.
                    ACObject device = ConstantCache.deviceList.get(position);
                    return HomeFragment.newInstance(device.getLong("deviceId"), device.getString("deviceName"),
                            device.getString("deviceName"), device.getString("subDomain"), position);
                }

                @Override
                public int getCount() {
                    // Until the first list arrives the count is whatever ConstantCache already
                    // holds, possibly zero.
                    return ConstantCache.deviceList.size();
                }

                @Override
                public int getItemPosition(Object object) {
                    // A reloaded list rebuilds every page, so each one loads its device again.
                    return POSITION_NONE;
                }
            };
            viewPager.setAdapter(adapter);
            // Loading starts only after the adapter is attached, so the success callback can
            // notify it.
            getDeviceList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the account's devices into ConstantCache and rebuilds the pages.
     */
    public void getDeviceList() {
        bindMgr.listDevicesWithStatus(new PayloadCallback<List<ACUserDevice>>() {

            @Override
            public void success(List<ACUserDevice> devices) {
                // The cache is refilled before notifying, so getCount and getItem already see the
                // new list when the pager rebuilds.
                DeviceManager.get().setDevices(devices);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void error(ACException e) {
                // These error codes send the user to log in again; other errors show a toast, and
                // all are logged.
                if (e.getErrorCode() == 3514
                        || e.getErrorCode() == 3515
                        || e.getErrorCode() == 3516
                        || e.getErrorCode() == 3014
                        || e.getErrorCode() == 3015) {
                    AppUtils.reLogin(MainActivity.this);
                } else {
                    Toast.makeText(MainActivity.this, "获取设备列表失败", 1000).show();
                }
                Log.e("listDevicesWithStatus", "error:" + e.getErrorCode() + "-->" + e.getMessage());
            }
        });
    }
}

/*
 * Resolves the device id and its ProductInfo on create, then queries the device's info from
 * SuporService once and fills three text views. These show the main filter's remaining life under
 * a model-dependent label, the nano filter's remaining life when supported, and whether a change
 * is due. Query errors are only logged, or end in a fresh login.
 */
package com.dalrerel.suporairclear.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACObject;
import com.google.gson.Gson;
import com.tordalor.loginmode.utils.AppManager;
import com.tordalor.loginmode.utils.AppUtils;
import com.dalrerel.suporairclear.R;
import com.dalrerel.suporairclear.common.fragment.DeviceFragment;
import com.dalrerel.suporairclear.model.ProductInfo;
import com.dalrerel.suporairclear.service.SuporService;

/**
 * The filter life of one device and whether a filter needs changing. DeviceFragment passes the
 * device as the extra "deviceId"; HomeFragment leaves it in MainActivity.deviceId.
 */
public class FilterCheckActivity extends com.tordalor.loginmode.activity.BaseActivity {

    private TextView tv_hepa, tv_nano, tv_filter_change;

    private long deviceId;

    private ProductInfo product;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_filtercheck);
            AppManager.getAppManager().addActivity(this);
            setTitle(getString(R.string.filter_title));
            // MainActivity.deviceId is used only when the intent carries no "deviceId" extra.
            deviceId = getIntent().getLongExtra("deviceId", MainActivity.deviceId);
            String subDomain = getIntent().getStringExtra("subDomain");
            // product stays null when the "subDomain" extra is missing or matches no ProductInfo;
            // the label then falls back to the HEPA text.
            for (ProductInfo info : ProductInfo.values()) {
                if (info.subDomain.equals(subDomain)) {
                    product = info;
                    break;
                }
            }
            tv_hepa = (TextView) findViewById(R.id.tv_hepa);
            tv_nano = (TextView) findViewById(R.id.tv_nano);
            tv_filter_change = (TextView) findViewById(R.id.tv_filter_change);
            getFilterInfo();
        } catch (Exception e) {
            // Any exception during setup is only printed, so the screen may stay partly built.
            e.printStackTrace();
        }
    }

    private void getFilterInfo() {
        SuporService.queryDeviceInfo(deviceId, new PayloadCallback<ACObject>() {
            @Override
            public void success(ACObject acObject) {
                // work_mode is removed before Gson parsing, as MainActivity2 does with pushed rows
                // before the same conversion.
                acObject.delete("work_mode");
                DeviceFragment.DeviceData deviceData = new Gson().fromJson(acObject.toString(), DeviceFragment.DeviceData.class);
                // The product is set on the parsed data before its remaining-life and support
                // getters are called.
                deviceData.product = product;
                // The same filter name as the device page shows for the model.
                boolean fuhe = product == ProductInfo.KJ800G_S60 || product == ProductInfo.KJG500Z6
                        || product == ProductInfo.KJ520G || product == ProductInfo.KJ420G;
                tv_hepa.setText(getString(fuhe ? R.string.FUHE_remaining : R.string.HEPA_remaining, deviceData.getHEPARemaining()));
                if (deviceData.isSupportNano()) {
                    tv_nano.setText(getString(R.string.nano_remaining, deviceData.getNanoRemaining()));
                    tv_nano.setVisibility(View.VISIBLE);
                }
                tv_filter_change.setText(deviceData.isFilterChange() ? R.string.filter_change : R.string.filter_ok);
            }

            @Override
            public void error(ACException e) {
                // These error codes send the user to log in again. Every error is logged, and the
                // text views keep their layout contents.
                if (e.getErrorCode() == 3514 || e.getErrorCode() == 3515 || e.getErrorCode() == 3516 || e.getErrorCode() == 3014 || e.getErrorCode() == 3015) {
                    AppUtils.reLogin(FilterCheckActivity.this);
                }
                Log.e("queryDeviceInfo", "error:" + e.getErrorCode() + "-->" + e.getMessage());
            }
        });
    }

    @Override
    protected void HandleTitleBarEvent(TitleBar component, View v) {
        // Any title bar event closes the screen.
        finish();
    }
}

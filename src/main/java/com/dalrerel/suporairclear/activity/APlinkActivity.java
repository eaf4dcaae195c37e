package com.dalrerel.suporairclear.activity;

import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACWifiInfo;
import com.dalrerel.suporairclear.R;

import java.util.List;

/**
 * Links a device through its own hotspot: with the phone on the device's AP, the Wi-Fi step offers
 * the networks that the device sees. The rest is as in AblelinkActivity.
 */
public class APlinkActivity extends AblelinkActivity {

    @Override
    protected void loadWifi(final WifiFragment fragment) {
        fragment.mHint.setText(R.string.hint_aplink);
        AC.getWifiFromAP(sTimeoutMs, new PayloadCallback<List<ACWifiInfo>>() {
            @Override
            public void success(List<ACWifiInfo> wifiInfos) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(APlinkActivity.this, android.R.layout.simple_dropdown_item_1line);
                for (ACWifiInfo wifiInfo : wifiInfos) {
                    adapter.add(wifiInfo.getSsid());
                }
                fragment.mSsid.setAdapter(adapter);
                if (!wifiInfos.isEmpty()) {
                    fragment.mSsid.setText(wifiInfos.get(0).getSsid(), false);
                }
            }

            @Override
            public void error(ACException e) {
                Toast.makeText(APlinkActivity.this, R.string.hint_aplink, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

/*
 * Runs a two-step FlowFragmentActivity flow. WifiFragment copies the typed name and password into
 * the activity and calls next(). Creating LinkFragment then starts link(), which chains
 * setWifiToAP, findLinkingDevice and bindDevice callbacks, and each stage updates the status text.
 * A failure at any stage calls LinkFragment.fail, whose retry button pops back to the Wi-Fi step.
 * A successful bind returns to MainActivity2, and loadWifi is the hook subclasses override to
 * prefill the Wi-Fi step.
 */
package com.dalrerel.suporairclear.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACDeviceFind;
import com.bradalin.service.ACException;
import com.bradalin.service.ACUserDevice;
import com.dalrerel.suporairclear.R;
import com.dalrerel.suporairclear.model.ProductInfo;

/**
 * Links a device in link mode to the Wi-Fi the phone is on, in two steps: the Wi-Fi name and
 * password; then handing them to the device (setWifiToAP sends them to the local network, where a
 * device in link mode takes them), waiting until it reaches the cloud and binding it to the
 * account. The product's subdomain comes in the extra "subDomain".
 */
public class AblelinkActivity extends FlowFragmentActivity {

    /**
     * How long the device may take to answer, and then to reach the cloud.
     */
    static int sTimeoutMs = 60000;

    /**
     * Filled by WifiFragment's next button before LinkFragment exists. link reads them, so they
     * must be set before the second step starts; empty text is passed on as it is.
     */
    private String mWifiName;
    private String mWifiPassword;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_activity_add_device);
    }

    @Override
    protected FragmentInfo[] getFlow() {
        return new FragmentInfo[]{
                new FragmentInfo(WifiFragment.class, R.string.step_wifi, WifiFragment.TAG),
                new FragmentInfo(LinkFragment.class, R.string.step_link, LinkFragment.TAG)
        };
    }

    /**
     * Offers the Wi-Fi that the phone is on.
     */
    protected void loadWifi(WifiFragment fragment) {
        // The Wi-Fi service is taken from the application context rather than the activity.
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Android reports a UTF-8 SSID wrapped in double quotes, which are stripped. When the name
        // can't be read it reports "<unknown ssid>", which is skipped so the field stays empty for
        // typing.
        String ssid = wifiManager.getConnectionInfo().getSSID().replace("\"", "");
        if (!ssid.equals("<unknown ssid>")) {
            fragment.mSsid.setText(ssid);
        }
    }

    private void link(final LinkFragment fragment) {
        fragment.mStatus.setText(R.string.link_configuring);
        // The same sTimeoutMs applies to each stage separately, so sending the Wi-Fi and finding
        // the device can together take up to twice it.
        AC.setWifiToAP(mWifiName, mWifiPassword, sTimeoutMs, new VoidCallback() {
            @Override
            public void success() {
                fragment.mStatus.setText(R.string.link_waiting);
                // Searching for the device starts only after the credentials were sent
                // successfully.
                AC.findLinkingDevice(sTimeoutMs, new PayloadCallback<ACDeviceFind>() {
                    @Override
                    public void success(ACDeviceFind deviceFind) {
                        fragment.mStatus.setText(R.string.link_binding);
                        bind(deviceFind.getPhysicalDeviceId(), fragment);
                    }

                    @Override
                    public void error(ACException e) {
                        // Any error while finding the device is shown as a timeout, whatever its
                        // cause.
                        fragment.fail(getString(R.string.link_timeout));
                    }
                });
            }

            @Override
            public void error(ACException e) {
                fragment.fail(getString(R.string.link_config_failed));
            }
        });
    }

    private void bind(String physicalDeviceId, final LinkFragment fragment) {
        // The display name defaults to the subdomain itself. Each matching ProductInfo replaces it
        // and the loop doesn't break, so the last match wins; an unlisted subdomain is used as the
        // name unchanged.
        String subDomain = getIntent().getStringExtra("subDomain");
        String name = subDomain;
        for (ProductInfo product : ProductInfo.values()) {
            if (product.subDomain.equals(subDomain)) {
                name = product.name;
            }
        }
        AC.bindMgr().bindDevice(subDomain, physicalDeviceId, name, new PayloadCallback<ACUserDevice>() {
            @Override
            public void success(ACUserDevice device) {
                // The CLEAR_TOP and SINGLE_TOP flags reuse the existing MainActivity2 instance and
                // drop the activities above it rather than stacking a new one.
                Toast.makeText(AblelinkActivity.this, R.string.link_success, Toast.LENGTH_SHORT).show();
                // Back to the main screen, which lists the devices again.
                startActivity(new Intent(AblelinkActivity.this, MainActivity2.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                finish();
            }

            @Override
            public void error(ACException e) {
                // The cloud's error message is formatted into the link_failed text.
                fragment.fail(getString(R.string.link_failed, e.getMessage()));
            }
        });
    }

    public static class WifiFragment extends Fragment {
        public static final String TAG = "WifiFragment";
        TextView mHint;
        AutoCompleteTextView mSsid;
        EditText mPassword;

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_link_wifi, container, false);
            mHint = (TextView) view.findViewById(R.id.hint);
            mSsid = (AutoCompleteTextView) view.findViewById(R.id.ssid);
            mPassword = (EditText) view.findViewById(R.id.password);
            // Copies whatever is typed, empty included, into the activity before advancing,
            // because link() reads only those fields.
            view.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AblelinkActivity activity = (AblelinkActivity) getActivity();
                    activity.mWifiName = mSsid.getText().toString();
                    activity.mWifiPassword = mPassword.getText().toString();
                    activity.next();
                }
            });
            ((AblelinkActivity) getActivity()).loadWifi(this);
            return view;
        }
    }

    public static class LinkFragment extends Fragment {
        public static final String TAG = "LinkFragment";
        TextView mStatus;
        View mRetry;

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_link_progress, container, false);
            mStatus = (TextView) view.findViewById(R.id.status);
            mRetry = view.findViewById(R.id.retry);
            mRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back to the Wi-Fi step, to check the name and password and start again.
                    ((FlowFragmentActivity) getActivity()).popBackStack();
                }
            });
            ((AblelinkActivity) getActivity()).link(this);
            return view;
        }

        /**
         * Leaves the failure message in place of the progress text and shows the retry button.
         */
        void fail(String message) {
            mStatus.setText(message);
            mRetry.setVisibility(View.VISIBLE);
        }
    }
}

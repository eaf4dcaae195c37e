/*
 * Adds a device, either by tapping a product in a grid or by scanning a code. The entry fragment
 * lists every ProductInfo and has a scan button. That button asks for camera permission if needed,
 * then replaces the entry with a ScanBarcodeFragment on the back stack. As a BarcodeCallback, the
 * activity takes the decoded text. Text containing '#' is bound as a share code through the cloud
 * bind manager. Other text is matched against product barcodes. Grid taps and matched barcodes
 * both go through configLink, which starts the setup activity for that product's subdomain.
 */
package com.dalrerel.suporairclear.activity;

import static android.Manifest.permission.CAMERA;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACUserDevice;
import com.flyco.dialog.widget.NormalDialog;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.dalrerel.suporairclear.R;
import com.dalrerel.suporairclear.common.fragment.ScanBarcodeFragment;
import com.dalrerel.suporairclear.model.ProductInfo;
import com.dalrerel.suporairclear.util.NetworkUtils;

import java.util.List;

public class AddDeviceActivity extends BaseFragmentActivity implements BarcodeCallback {


    private static final String TAG = "AddDeviceActivity";
    /**
     * The fragment passes this code to requestPermissions, and onRequestPermissionsResult uses it
     * to tell the camera request from others.
     */
    private static final int REQUEST_CAMERA = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_activity_add_device);
        ButterKnife.bind(this);
        addFragment(new ChooseEntryFragment(), ChooseEntryFragment.TAG);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CAMERA) {
            // An empty grantResults, as when the request is interrupted, counts as a denial and
            // closes the whole activity.
            if (grantResults.length > 0 && grantResults[0] == PERMISSION_GRANTED) {
                // The tag and back-stack flag match onClickScanQRCode, so both routes leave the
                // same state: back returns to the entry grid.
                replaceFragment(new ScanBarcodeFragment(), "ScanarcodeFragment", true);
            } else {
                finish();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void possibleResultPoints(List<ResultPoint> resultPoints) {


    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        final String rawResult=result.getText();

        // A '#' anywhere marks a share code, checked before product barcodes, so a product barcode
        // containing '#' would never reach the loop below.
        if (rawResult.contains("#")) {

            AC.bindMgr().bindDeviceWithShareCode(rawResult, new PayloadCallback<ACUserDevice>() {
                @Override
                public void success(ACUserDevice acUserDevice) {
                    Toast.makeText(AddDeviceActivity.this,"添加分享的设备成功",Toast.LENGTH_SHORT).show();
                    finish();
                }

                @Override
                public void error(ACException e) {
                    Toast.makeText(AddDeviceActivity.this,"添加分享的设备失败",Toast.LENGTH_SHORT).show();
                    // On failure, back pops the scanner fragment and returns to the entry grid
                    // instead of closing the activity.
                    onBackPressed();
                }
            });

        } else {


            for (ProductInfo product : ProductInfo.values()) {
                // A product also matches when the scan merely ends with its barcode: text
                // "prefix/ABC" matches barcode "ABC". Products are tried in enum order, and the
                // first match wins.
                if (product.barcode.equals(rawResult) || rawResult.endsWith(product.barcode)) {
                    configLink(this, product.subDomain);
                    // Pops the scanner after starting setup, so finishing setup lands back on the
                    // entry grid.
                    onBackPressed();
                    return;
                }
            }

            Toast.makeText(this, "Unknown QRCode", Toast.LENGTH_SHORT).show();
            onBackPressed();
        }

    }

    private static void configLink(Context context, String subdomain) {
        // Only the exact subdomain "airclear" selects AblelinkActivity; every other value,
        // including an unknown one, goes to APlinkActivity.
        Class<?> cls = subdomain.equals("airclear") ? AblelinkActivity.class : APlinkActivity.class;
        // The setup activity receives the subdomain under the extra key "subDomain".
        context.startActivity(new Intent(context, cls).putExtra("subDomain", subdomain));
    }

    /**
     * Shows the product grid and the scan entry point. It must be hosted by AddDeviceActivity,
     * because the click handler casts getActivity() to it.
     */
    public static class ChooseEntryFragment extends Fragment {
        public static final String TAG = "ChooseEntryFragment";
        @BindView(R.id.grid)
        RecyclerView grid;

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_choose_entry, container, false);

            ButterKnife.bind(this, view);
            grid.setAdapter(new DeviceGridAdapter());
            return view;
        }

        @Override
        public void onStart() {
            super.onStart();
            // The Wi-Fi notice only informs and does not block the screen; it appears again on
            // every onStart while Wi-Fi is off.
            if (!NetworkUtils.isWifiConnected(getActivity())) {
                new NormalDialog(getActivity())
                        .isTitleShow(false)
                        .content(getString(R.string.require_wifi_connection))
                        .btnNum(1)
                        .btnText(getString(R.string.understood))
                        .btnTextColor(ContextCompat.getColor(getActivity(), R.color.btn_orange))
                        .show();
            }

        }

        @OnClick(R.id.scan_qrcode)
        public void onClickScanQRCode() {
            AddDeviceActivity activity = (AddDeviceActivity) getActivity();
            // With permission already granted, the scanner opens at once; otherwise the result
            // arrives in AddDeviceActivity.onRequestPermissionsResult under REQUEST_CAMERA.
            if (ActivityCompat.checkSelfPermission(activity, CAMERA) == PERMISSION_GRANTED) {
                activity.replaceFragment(new ScanBarcodeFragment(), "ScanarcodeFragment", true);
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{CAMERA}, REQUEST_CAMERA);
            }
        }
    }

    /**
     * Shows one cell per ProductInfo constant, in declaration order, fixed when the adapter is
     * built.
     */
    private static class DeviceGridAdapter extends RecyclerView.Adapter<DeviceViewHolder> {
        private ProductInfo[] entries;

        public DeviceGridAdapter() {
            entries = ProductInfo.values();
        }

        @Override
        public DeviceViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            return new DeviceViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(DeviceViewHolder holder, int position) {
            final ProductInfo entry = entries[position];
            holder.title.setText(entry.name);
            holder.icon.setImageResource(entry.iconRes);
            // The listener is set again on every bind, so a recycled holder always opens setup for
            // the entry it now shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    configLink(v.getContext(), entry.subDomain);
                }
            });
        }

        @Override
        public int getItemCount() {
            return entries.length;
        }
    }

    private static class DeviceViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final ImageView icon;

        public DeviceViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.grid_item_device_entry, parent, false));
            // The item layout must use the framework ids title and icon; a missing one leaves the
            // field null and binding fails.
            title = (TextView) itemView.findViewById(android.R.id.title);
            icon = (ImageView) itemView.findViewById(android.R.id.icon);
        }
    }
}

/*
 * Shows a barcode scanner that decodes a single barcode and hands every scan event to the host
 * activity, which is expected to implement BarcodeCallback. A decoded text also triggers a beep
 * and vibration. onCreate builds the BeepManager before onCreateView binds the view and starts
 * decoding. The onResume and onPause overrides start and stop the scanner in step with the
 * fragment.
 */
package com.dalrerel.suporairclear.common.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.dalrerel.suporairclear.R;

import java.util.List;

public class ScanBarcodeFragment extends Fragment {

    public static final String TAG = "ScanarcodeFragment";


    @BindView(R.id.scanner)
    DecoratedBarcodeView mBarcodeScanner;

    BeepManager mBeepManager;

    /**
     * Relays scanner events to the activity; if the activity does not implement BarcodeCallback,
     * the cast throws ClassCastException.
     */
    private BarcodeCallback mBarcodeCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // Beeps only when text was decoded, but the result is forwarded to the activity either
            // way.
            if (result.getText() != null) {
                mBeepManager.playBeepSoundAndVibrate();
            }
            // getActivity() is null once the fragment is detached, so the event is dropped instead
            // of cast.
            Activity activity = getActivity();
            if (activity != null) {
                ((BarcodeCallback) getActivity()).barcodeResult(result);
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
            Activity activity = getActivity();
            if (activity != null) {
                ((BarcodeCallback) activity).possibleResultPoints(resultPoints);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because onCreate runs before onCreateView, where decoding starts and the
        // callback can first fire.
        mBeepManager = new BeepManager(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan_barcode, container, false);
        ButterKnife.bind(this, view);
        // decodeSingle delivers one result to the callback and then stops decoding.
        mBarcodeScanner.decodeSingle(mBarcodeCallback);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The scanner must be resumed and paused with the fragment, or the camera stays idle or
        // stays held in the background.
        mBarcodeScanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mBarcodeScanner.pause();
    }
}

/*
 * Fills the fragment's scanner field from the inflated view and clears it again in unbind,
 * following ButterKnife's generated binding pattern.
 */
package com.dalrerel.suporairclear.common.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.dalrerel.suporairclear.R;

public class ScanBarcodeFragment_ViewBinding<T extends ScanBarcodeFragment> implements Unbinder {
    protected T target;

    @UiThread
    public ScanBarcodeFragment_ViewBinding(T target, View source) {
        this.target = target;

        // Throws if the view with id scanner is absent or is not a DecoratedBarcodeView.
        target.mBarcodeScanner = Utils.findRequiredViewAsType(source, R.id.scanner, "field 'mBarcodeScanner'", DecoratedBarcodeView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because the first one nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mBarcodeScanner = null;

        this.target = null;
    }
}

/*
 * Connects a ChooseEntryFragment to its inflated view: the constructor looks up the required grid
 * RecyclerView and the scan button, and routes scan clicks to onClickScanQRCode. unbind later
 * undoes each step and must run only once per binding.
 */
package com.dalrerel.suporairclear.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalrerel.suporairclear.R;

public class AddDeviceActivity$ChooseEntryFragment_ViewBinding<T extends AddDeviceActivity.ChooseEntryFragment> implements Unbinder {
  protected T target;

  private View scanQrcodeView;

  @UiThread
  public AddDeviceActivity$ChooseEntryFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.grid = Utils.findRequiredViewAsType(source, R.id.grid, "field 'grid'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.scan_qrcode, "method 'onClickScanQRCode'");
    scanQrcodeView = view;
    // The debouncing listener drops repeated clicks that arrive before the current one has been
    // handled, so a double tap does not open the scanner twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickScanQRCode();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.grid = null;

    // Clearing the listener stops the view from keeping a reference to the fragment once it is
    // unbound.
    scanQrcodeView.setOnClickListener(null);
    scanQrcodeView = null;

    this.target = null;
  }
}

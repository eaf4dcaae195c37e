/*
 * The constructor finds the required tab layout in the source view and stores it in the activity's
 * mTabLayout; the source is the decor view when none is given. unbind clears that field and the
 * target, so calling it a second time throws.
 */
package com.dalrerel.suporairclear.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalrerel.suporairclear.R;

/**
 * ButterKnife output for FlowFragmentActivity: fills the bound tab layout from the content view.
 * It may be unbound only once.
 */
public class FlowFragmentActivity_ViewBinding<T extends FlowFragmentActivity> implements Unbinder {
    protected T target;

    @UiThread
    public FlowFragmentActivity_ViewBinding(T target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public FlowFragmentActivity_ViewBinding(T target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the view is missing or isn't a TabLayout; the quoted
        // field name is used in that error.
        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tablayout, "field 'mTabLayout'", TabLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mTabLayout = null;

        this.target = null;
    }
}

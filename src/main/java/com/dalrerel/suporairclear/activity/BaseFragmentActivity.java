/*
 * Fragment-hosting base activity. It sets the layout chosen by getContentViewRes and listens to
 * the framework back stack from create to destroy. Its helpers put fragments into the
 * android.R.id.custom container and commit with state loss allowed, so a commit after state is
 * saved is not rejected. Each helper returns the commit's id, which is a back-stack entry id only
 * when the transaction was added to the back stack, and negative otherwise.
 */
package com.dalrerel.suporairclear.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dalrerel.suporairclear.R;

public class BaseFragmentActivity extends BaseActivity implements FragmentManager.OnBackStackChangedListener{

    private FragmentTransaction transaction;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses may swap the layout, but it must still contain android.R.id.custom, the
        // target of every helper.
        setContentView(getContentViewRes());
        getFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getFragmentManager().removeOnBackStackChangedListener(this);
    }

    @Override
    public void onBackStackChanged() {

    }

    protected int getContentViewRes(){
        return R.layout.activity_content;
    }

    protected int addFragment(Fragment fragment, String tag){
        return getFragmentManager()
                .beginTransaction()
                .add(android.R.id.custom, fragment, tag)
                .commitAllowingStateLoss();
    }
    /**
     * This goes through the support fragment manager, whose back stack the listener registered in
     * onCreate does not watch.
     */
    protected int addSupportFragment(android.support.v4.app.Fragment fragment, String tag){
        return getSupportFragmentManager()
                .beginTransaction()
                .add(android.R.id.custom, fragment, tag)
                .commitAllowingStateLoss();
    }
    /**
     * The two-argument form always adds to the back stack.
     */
    protected int replaceFragment(Fragment fragment,String tag) {
        return replaceFragment(fragment,tag,true);
    }

    protected int replaceFragment(Fragment fragment,String tag,boolean addToBackStack){
        transaction=getFragmentManager()
                .beginTransaction()
                .replace(android.R.id.custom, fragment, tag);
        if (addToBackStack) {
            // The tag doubles as the back-stack entry name, which lets popBackStack(name, flags)
            // find it later.
            transaction.addToBackStack(tag);
        }
        return transaction.commitAllowingStateLoss();
    }



}

/*
 * Abstract multi-step flow. A subclass supplies its steps as FragmentInfo entries; each step gets
 * a tab, and the steps are shown one at a time by replacing the fragment and pushing it on the
 * back stack. The back-stack depth decides which tab is selected, so next(), back presses and
 * popBackStack all update the tabs through onBackStackChanged.
 */
package com.dalrerel.suporairclear.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalrerel.suporairclear.R;

public abstract class FlowFragmentActivity extends BaseFragmentActivity {

    private FragmentInfo[] mFlow;

    @BindView(R.id.tablayout) TabLayout mTabLayout;

    @Override
    protected int getContentViewRes() {
        return R.layout.activity_flow;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        mFlow=getFlow();
        for (int i = 0; i < mFlow.length; i++) {
            // Every tab except the first gets a divider drawable on its left side.
            TabLayout.Tab tab=mTabLayout.newTab()
                    .setText(mFlow[i].titleRes)
                    .setCustomView(R.layout.tab_item);
            TextView view=((TextView) tab.getCustomView().findViewById(android.R.id.text1));
            view.setCompoundDrawablesWithIntrinsicBounds(i==0 ? 0: R.drawable.ico_divider,0,0,0);
            mTabLayout.addTab(tab);
        }
        // The first step also goes on the back stack, so a depth of N means tab N-1 is selected. A
        // recreated flow keeps its restored back stack and selects that depth's tab.
        if (savedInstanceState == null) {
            select(mFlow[0],true);
        } else {
            onBackStackChanged();
        }
    }

    protected abstract FragmentInfo[] getFlow();

    public void next(){
        // The next step is taken from the selected tab, so next() must be called only while a
        // later step exists; on the last step the index passes the array's end.
        int next = mTabLayout.getSelectedTabPosition() + 1;
        FragmentInfo fragmentInfo = mFlow[next];
        select(fragmentInfo, true);
    }

    private void select(FragmentInfo fragmentInfo, boolean addToBackstack) {
        try {
            // Each step class needs an accessible no-argument constructor; if creation fails the
            // error is only printed and the current step stays shown.
            Fragment fragment=fragmentInfo.fragmentClass.newInstance();
            replaceFragment(fragment,fragmentInfo.tag,addToBackstack);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public void popBackStack(){
        // Pops back to the first step's entry and keeps it, leaving a depth of 1, so tab 0 is
        // selected.
        getFragmentManager().popBackStack(mFlow[0].tag,0);
    }

    @Override
    public void onBackStackChanged() {
        FragmentManager fm = getFragmentManager();
        int count=fm.getBackStackEntryCount();
        if (count==0) {
            // Back on the first step popped it: the flow is left.
            finish();
            return;
        }
        // After two next() calls the depth is 3, so tab 2 is selected.
        mTabLayout.getTabAt(count-1).select();
    }

    public static class FragmentInfo {
        /**
         * The tag is also the back-stack name, and popBackStack relies on the first step's tag to
         * find it.
         */
        public String tag;
        public final int titleRes;
        public final Class<? extends Fragment> fragmentClass;

        public FragmentInfo(Class<? extends Fragment> fragmentClass, int titleRes, String tag) {
            this.fragmentClass = fragmentClass;
            this.titleRes = titleRes;
            this.tag = tag;
        }
    }
}

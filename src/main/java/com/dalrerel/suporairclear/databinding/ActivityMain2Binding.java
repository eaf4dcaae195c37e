/*
 * Binds the activity_main2 layout to five variables: adapter, pm25, unread, location and
 * airQuality. Each setter stores its value, sets a dirty bit and requests a rebind.
 * executeBindings later takes and clears those bits under a lock and updates only the views whose
 * inputs changed. The adapter is also observed, so a change in its count reaches onFieldChange and
 * schedules a rebind. bind accepts only a view tagged as the root of this layout.
 */
package com.dalrerel.suporairclear.databinding;

import ablecloud.support.databinding.CountObservable;
import ablecloud.support.util.UiUtils;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.DynamicUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrerel.suporairclear.BR;
import com.dalrerel.suporairclear.R;

public class ActivityMain2Binding extends ViewDataBinding {
    /**
     * The layout has no included sub-layouts.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Views that have ids but no binding expressions take indices 7 to 10, after the bound
        // views at 0 to 6.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.pager, 7);
        sViewsWithIds.put(R.id.toolbarPanel, 8);
        sViewsWithIds.put(R.id.empty_indicator, 9);
        sViewsWithIds.put(android.R.id.button1, 10);
    }

    public final TextView airQualityLabel;
    public final Button button1;
    public final LinearLayout empty;
    public final TextView emptyIndicator;
    public final TextView location;
    private CountObservable mAdapter;
    /**
     * Bit set of pending updates; executeBindings documents the meaning of each bit.
     */
    private long mDirtyFlags;
    private Integer mAirQuality;
    private String mLocation;
    private Integer mPm25;
    private Integer mUnread;
    private final RelativeLayout mboundView0;
    private final ImageView mboundView5;
    public final ImageView mine;
    public final ViewPager pager;
    public final TextView pm25Label;
    public final FrameLayout toolbarPanel;

    public ActivityMain2Binding(DataBindingComponent bindingComponent, View root) {
        // One observed local field, slot 0, which holds the adapter.
        super(bindingComponent, root, 1);
        this.mDirtyFlags = -1L;
        // Collects 11 views: indices 0 to 6 come from binding tags in the layout, and 7 to 10 come
        // from sViewsWithIds.
        Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.airQualityLabel = (TextView) bindings[2];
        // Clears the tag that was used to locate this view while mapping.
        this.airQualityLabel.setTag(null);
        this.button1 = (Button) bindings[10];
        this.empty = (LinearLayout) bindings[6];
        this.empty.setTag(null);
        this.emptyIndicator = (TextView) bindings[9];
        this.location = (TextView) bindings[1];
        this.location.setTag(null);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView5 = (ImageView) bindings[5];
        this.mboundView5.setTag(null);
        this.mine = (ImageView) bindings[4];
        this.mine.setTag(null);
        this.pager = (ViewPager) bindings[7];
        this.pm25Label = (TextView) bindings[3];
        this.pm25Label.setTag(null);
        this.toolbarPanel = (FrameLayout) bindings[8];
        // Associates this binding with the root view.
        setRootTag(root);
        // Marks everything dirty, so the first executeBindings pass fills in every view.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 64 is part of every mask tested in executeBindings (66, 97, 68, 80 and 72), so
            // this one bit refreshes all bound views.
            this.mDirtyFlags = 64L;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        boolean pending = false;
        synchronized (this) {
            // Any bit still set means a change has not yet reached the views.
            if (this.mDirtyFlags != 0) {
                pending = true;
            }
        }
        return pending;
    }

    /**
     * fieldId BR._all means the adapter as a whole changed, and BR.count maps to the count bit 32.
     * Other properties return false and cause no rebind.
     */
    private boolean onChangeAdapter(CountObservable Adapter, int fieldId) {
        switch (fieldId) {
            case BR._all:
                synchronized (this) {
                    // A whole-adapter change sets the same bit as setAdapter, so the count is read
                    // again.
                    this.mDirtyFlags |= 1;
                }
                return true;
            case BR.count:
                synchronized (this) {
                    this.mDirtyFlags |= 32;
                }
                return true;
            default:
                return false;
        }
    }

    public boolean setVariable(int variableId, Object variable) {
        // An unknown id returns false, which tells the caller the variable is not in this layout;
        // a value of the wrong type throws ClassCastException.
        boolean variableSet = true;
        switch (variableId) {
            case BR.adapter:
                setAdapter((CountObservable) variable);
                break;
            case BR.airQuality:
                setAirQuality((Integer) variable);
                break;
            case BR.location:
                setLocation((String) variable);
                break;
            case BR.pm25:
                setPm25((Integer) variable);
                break;
            case BR.unread:
                setUnread((Integer) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setPm25(Integer Pm25) {
        this.mPm25 = Pm25;
        synchronized (this) {
            // Bit 2 marks pm25 as changed.
            this.mDirtyFlags |= 2;
        }
        notifyPropertyChanged(BR.pm25);
        super.requestRebind();
    }

    public Integer getPm25() {
        return this.mPm25;
    }

    public void setAdapter(CountObservable Adapter) {
        // Moves the change listener in slot 0 to the new adapter, so later count changes arrive
        // through onFieldChange.
        updateRegistration(0, Adapter);
        this.mAdapter = Adapter;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(BR.adapter);
        super.requestRebind();
    }

    public CountObservable getAdapter() {
        return this.mAdapter;
    }

    public void setUnread(Integer Unread) {
        this.mUnread = Unread;
        synchronized (this) {
            this.mDirtyFlags |= 4;
        }
        notifyPropertyChanged(BR.unread);
        super.requestRebind();
    }

    public Integer getUnread() {
        return this.mUnread;
    }

    public void setLocation(String Location) {
        this.mLocation = Location;
        synchronized (this) {
            this.mDirtyFlags |= 8;
        }
        notifyPropertyChanged(BR.location);
        super.requestRebind();
    }

    public String getLocation() {
        return this.mLocation;
    }

    public void setAirQuality(Integer AirQuality) {
        this.mAirQuality = AirQuality;
        synchronized (this) {
            this.mDirtyFlags |= 16;
        }
        notifyPropertyChanged(BR.airQuality);
        super.requestRebind();
    }

    public Integer getAirQuality() {
        return this.mAirQuality;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            // Slot 0 is the one registered by setAdapter.
            case 0:
                return onChangeAdapter((CountObservable) object, fieldId);
            default:
                return false;
        }
    }

    // Dirty bits: 1 adapter, 2 pm25, 4 unread, 8 location, 16 airQuality, 32 adapter count, 64 all
    protected void executeBindings() {
        long dirtyFlags;
        // Reading and clearing under one lock means a setter that runs during this pass sets its
        // bit for the next pass and is not lost.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        int emptyVisibility = 0;
        int unreadVisibility = 0;
        boolean pm25Int0 = false;
        String pm25Text = null;
        int adapterCount = 0;
        String pm25LabelAndroidStringLocalPm25 = null;
        boolean unreadInt0 = false;
        Integer pm25 = getPm25();
        Drawable adapterRoomRoom0Bg = null;
        int airQualityLevel = 0;
        CountObservable adapter = getAdapter();
        Integer unread = getUnread();
        String location = getLocation();
        Integer airQuality = getAirQuality();
        // 66 is 64 plus 2, so this runs when pm25 or everything changed.
        if ((dirtyFlags & 66) != 0) {
            // safeUnbox turns null into 0, so a missing pm25 takes the empty branch.
            if (DynamicUtil.safeUnbox(pm25) > 0) {
                pm25Int0 = true;
            } else {
                pm25Int0 = false;
            }
            if ((dirtyFlags & 66) != 0) {
                if (pm25Int0) {
                    // 4096 records the positive branch so the local_pm25 string is formatted only
                    // then; for pm25 = 35, 4096 is set and the label shows local_pm25 formatted
                    // with 35, while 0 or null gives empty_value.
                    dirtyFlags |= 4096;
                } else {
                    dirtyFlags |= 2048;
                }
            }
        }
        // 97 is 64 plus 32 plus 1, so this runs on a new adapter, a new count or a full refresh.
        if ((dirtyFlags & 97) != 0) {
            // A null adapter counts as zero items, so the empty panel is shown.
            if (adapter != null) {
                adapterCount = adapter.getCount();
            }
            boolean adapterCountInt0;
            if (adapterCount > 0) {
                adapterCountInt0 = true;
            } else {
                adapterCountInt0 = false;
            }
            if ((dirtyFlags & 97) != 0) {
                if (adapterCountInt0) {
                    // Like 128 and 8192 below, these branch bits are not tested again in this
                    // method.
                    dirtyFlags |= 256;
                    dirtyFlags |= 16384;
                } else {
                    dirtyFlags |= 128;
                    dirtyFlags |= 8192;
                }
            }
            if (adapterCountInt0) {
                // The empty panel and the room0_bg background show only when the adapter has no
                // items.
                emptyVisibility = View.GONE;
            } else {
                emptyVisibility = View.VISIBLE;
            }
            if (adapterCountInt0) {
                adapterRoomRoom0Bg = null;
            } else {
                // Example: with 0 items the empty panel is VISIBLE and the root gets room0_bg;
                // with 3 items the panel is GONE and the background is null.
                adapterRoomRoom0Bg = getDrawableFromResource(this.mboundView0, R.drawable.room0_bg);
            }
        }
        // 68 is 64 plus 4, so this runs when unread or everything changed.
        if ((dirtyFlags & 68) != 0) {
            if (DynamicUtil.safeUnbox(unread) > 0) {
                unreadInt0 = true;
            } else {
                unreadInt0 = false;
            }
            if ((dirtyFlags & 68) != 0) {
                if (unreadInt0) {
                    dirtyFlags |= 1024;
                } else {
                    dirtyFlags |= 512;
                }
            }
            // unread above 0, for example 2, shows the badge image and activates mine; 0 or null
            // hides the badge and deactivates mine.
            if (unreadInt0) {
                unreadVisibility = View.VISIBLE;
            } else {
                unreadVisibility = View.GONE;
            }
        }
        // 80 is 64 plus 16; a null airQuality becomes level 0.
        if ((dirtyFlags & 80) != 0) {
            airQualityLevel = DynamicUtil.safeUnbox(airQuality);
        }
        if ((dirtyFlags & 4096) != 0) {
            pm25LabelAndroidStringLocalPm25 = this.pm25Label.getResources().getString(R.string.local_pm25, pm25);
        }
        if ((dirtyFlags & 66) != 0) {
            if (pm25Int0) {
                pm25Text = pm25LabelAndroidStringLocalPm25;
            } else {
                pm25Text = this.pm25Label.getResources().getString(R.string.empty_value);
            }
        }
        if ((dirtyFlags & 80) != 0) {
            // Passes the air_quality string array and the level to UiUtils.setStringLevel.
            UiUtils.setStringLevel(this.airQualityLabel, this.airQualityLabel.getResources().getStringArray(R.array.air_quality), airQualityLevel);
        }
        if ((dirtyFlags & 97) != 0) {
            this.empty.setVisibility(emptyVisibility);
            // Views are written only after all values are computed, each under the same mask that
            // guarded its value.
            ViewBindingAdapter.setBackground(this.mboundView0, adapterRoomRoom0Bg);
        }
        // 72 is 64 plus 8, so location is written only when it or everything changed.
        if ((dirtyFlags & 72) != 0) {
            TextViewBindingAdapter.setText(this.location, location);
        }
        if ((dirtyFlags & 68) != 0) {
            this.mboundView5.setVisibility(unreadVisibility);
            // setActivated exists only from API level 11, so older builds skip it.
            if (getBuildSdkInt() >= 11) {
                this.mine.setActivated(unreadInt0);
            }
        }
        if ((dirtyFlags & 66) != 0) {
            TextViewBindingAdapter.setText(this.pm25Label, pm25Text);
        }
    }

    public static ActivityMain2Binding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and returns the binding created for it.
        return DataBindingUtil.inflate(inflater, R.layout.activity_main2, root, attachToRoot, bindingComponent);
    }

    public static ActivityMain2Binding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityMain2Binding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityMain2Binding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates without a parent and then binds, so the root is not attached to any container.
        return bind(inflater.inflate(R.layout.activity_main2, null, false), bindingComponent);
    }

    public static ActivityMain2Binding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityMain2Binding bind(View view, DataBindingComponent bindingComponent) {
        // The tag check ensures the view is the root of activity_main2; any other view throws.
        if ("layout/activity_main2_0".equals(view.getTag())) {
            return new ActivityMain2Binding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}

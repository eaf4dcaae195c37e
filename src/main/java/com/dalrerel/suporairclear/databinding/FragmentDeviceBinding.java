/*
 * Binds the fragment_device layout to an air purifier's state. Setters store a device, its live
 * DeviceData, the owning DeviceFragment, an appointment string and product info; most of them set
 * a bit in mDirtyFlags and request a rebind. DeviceData is also observed, so changes to its
 * properties arrive through onFieldChange and set finer bits. executeBindings takes and clears the
 * flags, reads only the values those bits need, and pushes text, visibility, activation, text
 * sizes, image levels and click handlers into the views. It records intermediate choices as extra
 * high bits in a local copy of the flags, so later reads run only on the branch that uses them.
 */
package com.dalrerel.suporairclear.databinding;

import ablecloud.support.util.UiUtils;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.Converters;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradalin.service.ACUserDevice;
import com.dalrerel.suporairclear.BR;
import com.dalrerel.suporairclear.R;
import com.dalrerel.suporairclear.common.fragment.DeviceFragment;
import com.dalrerel.suporairclear.model.ProductInfo;

public class FragmentDeviceBinding extends ViewDataBinding {
    /**
     * No other layouts are included, so mapBindings has no include slots to fill.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * These views have an id but no binding expression. Each maps to a slot after the 26 bound
     * views (slots 0 to 25), giving 34 slots in total.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.device_name, 26);
        sViewsWithIds.put(R.id.rl_more, 27);
        sViewsWithIds.put(R.id.more_menu, 28);
        sViewsWithIds.put(R.id.rl_child_clock, 29);
        sViewsWithIds.put(R.id.pm25, 30);
        sViewsWithIds.put(android.R.id.title, 31);
        sViewsWithIds.put(R.id.mode_control, 32);
        sViewsWithIds.put(R.id.status_control, 33);
    }

    /**
     * Public views in the layout. Those at slots 26 to 33 are only located by id; the rest receive
     * values in executeBindings.
     */
    public final TextView appointment;
    public final LinearLayout btnAnoin;
    public final ImageButton btnAuto;
    public final LinearLayout btnLight;
    public final ImageView btnPower;
    public final ImageButton btnSpeed;
    public final ImageButton btnZen;
    public final TextView checkFilter;
    public final TextView childLock;
    public final TextView deviceName;
    public final FrameLayout frameLayout;
    public final ImageView ivLight;
    public final LinearLayout modeControl;
    public final TextView more;
    public final LinearLayout moreMenu;
    public final RelativeLayout pm25;
    public final RelativeLayout rlChildClock;
    public final RelativeLayout rlMore;
    public final TextView scheduling;
    public final RelativeLayout statusControl;
    public final TextView text1;
    public final TextView text11;
    public final TextView text2;
    public final TextView text21;
    public final TextView title;
    public final TextView title1;
    /**
     * Starts with every bit set, but the constructor's invalidateAll replaces it with 0x800 before
     * any pass runs. Bits 0x1 to 0x400 record which input changed and 0x800 forces a full refresh.
     * Every read and write of this field is done while holding this object's lock.
     */
    private long mDirtyFlags = -1L;
    private ProductInfo mProductInfo;
    private ACUserDevice mDevice;

    private String mAppointment;

    private DeviceFragment.DeviceData mDeviceData;

    private DeviceFragment mDeviceFragment;

    /**
     * Created on first need and then reused; setValue swaps the fragment it forwards to.
     */
    private OnClickListenerImpl mOnClickListener;

    /**
     * Bound views that receive values but are not exposed publicly.
     */
    private final ImageView windIndicator;
    private final ImageView filterIcon;
    private final ImageView anionIcon;
    private final TextView anionText;
    private final TextView lightText;
    private final ImageView appointmentIcon;
    private final ImageView filterChangeIcon;
    public final RelativeLayout tvoc;
    /**
     * The last super argument is 1 because one observable is tracked: DeviceData, at local field
     * id 0.
     */
    public FragmentDeviceBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // mapBindings walks the view tree and fills 34 slots. Bound views are found by their
        // binding tags, and the id-only views by the sViewsWithIds table.
        final Object[] bindings = mapBindings(bindingComponent, root, 34, sIncludes, sViewsWithIds);
        this.appointment = (TextView) bindings[1];
        // Each bound view's binding tag is cleared once the view has been located. Views found
        // only by id, such as deviceName and pm25, keep whatever tag they have.
        this.appointment.setTag(null);
        this.btnAnoin = (LinearLayout) bindings[20];
        this.btnAnoin.setTag(null);
        this.btnAuto = (ImageButton) bindings[17];
        this.btnAuto.setTag(null);
        this.btnLight = (LinearLayout) bindings[23];
        this.btnLight.setTag(null);
        this.btnPower = (ImageView) bindings[19];
        this.btnPower.setTag(null);
        this.btnSpeed = (ImageButton) bindings[16];
        this.btnSpeed.setTag(null);
        this.btnZen = (ImageButton) bindings[18];
        this.btnZen.setTag(null);
        this.checkFilter = (TextView) bindings[7];
        this.checkFilter.setTag(null);
        this.childLock = (TextView) bindings[8];
        this.childLock.setTag(null);
        this.deviceName = (TextView) bindings[26];
        this.frameLayout = (FrameLayout) bindings[0];
        this.frameLayout.setTag(null);
        this.ivLight = (ImageView) bindings[24];
        this.ivLight.setTag(null);
        this.windIndicator = (ImageView) bindings[15];
        this.windIndicator.setTag(null);
        this.filterIcon = (ImageView) bindings[2];
        this.filterIcon.setTag(null);
        this.anionIcon = (ImageView) bindings[21];
        this.anionIcon.setTag(null);
        this.anionText = (TextView) bindings[22];
        this.anionText.setTag(null);
        this.lightText = (TextView) bindings[25];
        this.lightText.setTag(null);
        this.appointmentIcon = (ImageView) bindings[4];
        this.appointmentIcon.setTag(null);
        this.filterChangeIcon = (ImageView) bindings[6];
        this.filterChangeIcon.setTag(null);
        this.modeControl = (LinearLayout) bindings[32];
        this.more = (TextView) bindings[3];
        this.more.setTag(null);
        this.moreMenu = (LinearLayout) bindings[28];
        this.pm25 = (RelativeLayout) bindings[30];
        this.rlChildClock = (RelativeLayout) bindings[29];
        this.rlMore = (RelativeLayout) bindings[27];
        this.scheduling = (TextView) bindings[5];
        this.scheduling.setTag(null);
        this.statusControl = (RelativeLayout) bindings[33];
        this.text1 = (TextView) bindings[10];
        this.text1.setTag(null);
        this.text11 = (TextView) bindings[13];
        this.text11.setTag(null);
        this.text2 = (TextView) bindings[11];
        this.text2.setTag(null);
        this.text21 = (TextView) bindings[14];
        this.text21.setTag(null);
        this.title = (TextView) bindings[9];
        this.title.setTag(null);
        this.title1 = (TextView) bindings[31];
        this.tvoc = (RelativeLayout) bindings[12];
        this.tvoc.setTag(null);
        // setRootTag links the root view to this binding. invalidateAll then schedules the first
        // full pass, so the views are filled even if no setter is ever called.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Replaces any pending bits with 0x800. That bit is part of every mask guarding the view
     * writes at the end of executeBindings, so the next pass rewrites every bound view.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x800L;
        }
        requestRebind();
    }

    /**
     * Any remaining bit, including the 0x800 full-refresh bit, means a binding pass is still owed.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Dispatches a BR variable id to its typed setter. An unknown id returns false and changes
     * nothing, and a value of the wrong type fails its cast with ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        switch (variableId) {
            case BR.appointment :
                setAppointment((String) variable);
                break;
            case BR.device :
                setDevice((ACUserDevice) variable);
                break;
            case BR.deviceData :
                setDeviceData((DeviceFragment.DeviceData) variable);
                break;
            case BR.deviceFragment :
                setDeviceFragment((DeviceFragment) variable);
                break;
            case BR.productInfo :
                setProductInfo((ProductInfo) variable);
                break;
            default:
                variableSet = false;
                break;
            }
        return variableSet;
    }

    /**
     * Takes the live DeviceData whose property changes drive most of the screen.
     */
    public void setDeviceData(DeviceFragment.DeviceData DeviceData) {
        // updateRegistration moves the property listener at slot 0 from the old object to the new
        // one. Later changes inside DeviceData therefore reach onFieldChange without calling this
        // setter again.
        updateRegistration(0, DeviceData);
        this.mDeviceData = DeviceData;
        synchronized(this) {
            // Bit 0x1 marks the whole DeviceData as changed. Every mask over DeviceData values
            // includes it, so all of them are recomputed.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.deviceData);
        super.requestRebind();
    }
    public DeviceFragment.DeviceData getDeviceData() {
        return mDeviceData;
    }

    /**
     * Sets bit 0x2, which feeds the online status, the PM2.5 text and the filter label. The device
     * object is not observed, so changes made inside it are picked up only when a later pass runs.
     */
    public void setDevice(ACUserDevice Device) {
        this.mDevice = Device;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.device);
        super.requestRebind();
    }
    public ACUserDevice getDevice() {
        return mDevice;
    }

    /**
     * Bit 0x4 refreshes the click listeners, because the fragment is the click target for every
     * control.
     */
    public void setDeviceFragment(DeviceFragment DeviceFragment) {
        this.mDeviceFragment = DeviceFragment;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.deviceFragment);
        super.requestRebind();
    }
    public DeviceFragment getDeviceFragment() {
        return mDeviceFragment;
    }

    /**
     * Only stores the value. No dirty bit is set and executeBindings never reads mProductInfo, so
     * the views do not change.
     */
    public void setProductInfo(ProductInfo ProductInfo) {
        this.mProductInfo = ProductInfo;
    }
    public ProductInfo getProductInfo() {
        return mProductInfo;
    }

    /**
     * Bit 0x10 drives the appointment text, its icon and the filter icon. A null value later hides
     * the first two.
     */
    public void setAppointment(String Appointment) {
        this.mAppointment = Appointment;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.appointment);
        super.requestRebind();
    }
    public String getAppointment() {
        return mAppointment;
    }


    /**
     * Only local field 0, DeviceData, is registered, so any other id reports no change. Returning
     * true tells the framework to schedule a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeDeviceData((DeviceFragment.DeviceData) object, fieldId);
        }
        return false;
    }
    // Maps a changed property of the observed DeviceData to its dirty flag
    private boolean onChangeDeviceData(DeviceFragment.DeviceData DeviceData, int fieldId) {
        // Property ids map to bits whose masks show their use: model to 0x20, on_off to 0x40,
        // forbidden to 0x80, speed to 0x100 (speed and quality), anion to 0x200 and light to
        // 0x400. _all marks the whole object dirty.
        switch (fieldId) {
            case BR._all: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
            case BR.anion: {
                synchronized(this) {
                        mDirtyFlags |= 0x200L;
                }
                return true;
            }
            case BR.forbidden: {
                synchronized(this) {
                        mDirtyFlags |= 0x80L;
                }
                return true;
            }
            case BR.light: {
                synchronized(this) {
                        mDirtyFlags |= 0x400L;
                }
                return true;
            }
            case BR.model: {
                synchronized(this) {
                        mDirtyFlags |= 0x20L;
                }
                return true;
            }
            case BR.on_off: {
                synchronized(this) {
                        mDirtyFlags |= 0x40L;
                }
                return true;
            }
            case BR.speed: {
                synchronized(this) {
                        mDirtyFlags |= 0x100L;
                }
                return true;
            }
        }
        // A property this layout does not use returns false, so no rebind is requested for it.
        return false;
    }

    /**
     * Runs each pass in two stages. First it computes values from the input bits, then it writes
     * only the views whose input bits are set.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are taken and cleared under the lock. A setter that runs during this pass sets
        // fresh bits and schedules another pass, so its change is not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Locals default to 0, false or null, and these defaults flow through when deviceData or
        // device is null. For example, a status of 0 makes the device count as offline, and a
        // qualityLevel of 0 gives index -1 in the wind lookup.
        boolean modelManual = false;
        int anion = 0;
        View.OnClickListener deviceFragmentOnClick = null;
        int onOff = 0;
        int zenForegroundColor = 0;
        DeviceFragment.DeviceData deviceData = mDeviceData;
        int nanoRemaining = 0;
        int displayedHcho = 0;
        boolean isKJG500Z6 = false;
        String fuheRemainingText = null;
        boolean isKJ520G = false;
        String[] lightTexts = null;
        boolean modelZen = false;
        int deviceStatus = 0;
        int tvocVisibility = 0;
        String childLockText = null;
        boolean autoActivated = false;
        String filterRemainingText = null;
        boolean anionOn = false;
        boolean switchOn = false;
        boolean modelAuto = false;
        String anionLabel = null;
        int light = 0;
        float text2Size = 0.0F;
        boolean manualActivated = false;
        boolean filterChange = false;
        boolean isKJ800GS60 = false;
        boolean isS60OrZ6 = false;
        int appointmentVisibility = 0;
        boolean isS60OrZ6OrKJ520G = false;
        ACUserDevice device = mDevice;
        int pm25Value = 0;
        int speed = 0;
        boolean usesFuheFilter = false;
        int hcho = 0;
        boolean hasAppointment = false;
        boolean buttonsEnabled = false;
        String hepaRemainingText = null;
        int filterIconVisibility = 0;
        int hepaRemaining = 0;
        int model = 0;
        String nanoRemainingText = null;
        DeviceFragment deviceFragment = mDeviceFragment;
        float titleSize = 0.0F;
        boolean zenActivated = false;
        String subDomain = null;
        int qualityLevel = 0;
        float text1Size = 0.0F;
        int filterChangeVisibility = 0;
        boolean supportNano = false;
        int windIndicatorRes = 0;
        String pm25Text = null;
        int forbidden = 0;
        String pm25String = null;
        boolean offline = false;
        boolean anionActivated = false;
        boolean isKJ420G = false;
        boolean switchOff = false;
        String appointment = mAppointment;

        // The mask 0xfe5 joins the DeviceData, fragment, property and full-refresh bits.
        // DeviceData is read only when one of them is set.
        if ((dirtyFlags & 0xfe5L) != 0) {
            if ((dirtyFlags & 0xa41L) != 0) {
                if (deviceData != null) {
                    // read deviceData.anion
                    anion = deviceData.getAnion();
                }
                // read deviceData.anion == 1
                anionOn = anion == 1;
                // Bits from 0x1000 upward are set only in this local copy. Each records which way
                // a condition went, and later blocks test them so that values are read only when
                // the branch that shows them was taken.
                if ((dirtyFlags & 0xa41L) != 0) {
                    if (anionOn) {
                        dirtyFlags |= 0x200000000000000L;
                    }
                    else {
                        dirtyFlags |= 0x100000000000000L;
                    }
                }
            }
            // The mask 0xc45 includes the fragment bit because the power state decides whether
            // control buttons are clickable when new listeners are attached.
            if ((dirtyFlags & 0xc45L) != 0) {
                if (deviceData != null) {
                    // read deviceData.on_off
                    onOff = deviceData.getOn_off();
                }
                // read deviceData.on_off == 1
                switchOn = onOff == 1;
                if ((dirtyFlags & 0xc41L) != 0) {
                    if (switchOn) {
                        dirtyFlags |= 0x20000L;
                    }
                    else {
                        dirtyFlags |= 0x10000L;
                    }
                }
                if ((dirtyFlags & 0x845L) != 0) {
                    if (switchOn) {
                        dirtyFlags |= 0x80000000000L;
                    }
                    else {
                        dirtyFlags |= 0x40000000000L;
                    }
                }
                // The light caption array depends on power: one array while on, another while off.
                // The light level picks the entry in the write stage.
                if ((dirtyFlags & 0xc41L) != 0) {
                    // read deviceData.on_off == 1 ? @array/device_light_on : @array/device_light_off
                    if (switchOn) {
                        lightTexts = lightText.getResources().getStringArray(R.array.device_light_on);
                    }
                    else {
                        lightTexts = lightText.getResources().getStringArray(R.array.device_light_off);
                    }
                }
                if ((dirtyFlags & 0x845L) != 0) {
                    // Control buttons are clickable only while the purifier is on.
                    buttonsEnabled = switchOn;
                }
                // switchOff is the exact test on_off == 0, not the negation of switchOn. For
                // example, on_off 2 gives switchOn false and switchOff false, so hcho is still
                // shown and ivLight is not activated.
                if ((dirtyFlags & 0x841L) != 0) {
                    // read deviceData.on_off == 0
                    switchOff = onOff == 0;
                    if ((dirtyFlags & 0x841L) != 0) {
                        if (switchOff) {
                            dirtyFlags |= 0x8000L;
                        }
                        else {
                            dirtyFlags |= 0x4000L;
                        }
                    }
                }
            }
            // This filter, nano and TVOC block runs only on a whole-object change or a full
            // refresh, because no single DeviceData property bit maps to these values.
            if ((dirtyFlags & 0x801L) != 0) {
                if (deviceData != null) {
                    // read deviceData.nanoRemaining
                    nanoRemaining = deviceData.getNanoRemaining();
                    // read deviceData.isFilterChange
                    filterChange = deviceData.isFilterChange();
                    // read deviceData.isSupportNano
                    supportNano = deviceData.isSupportNano();
                }
                if ((dirtyFlags & 0x801L) != 0) {
                    if (filterChange) {
                        dirtyFlags |= 0x20000000000000L;
                    }
                    else {
                        dirtyFlags |= 0x10000000000000L;
                    }
                }
                if ((dirtyFlags & 0x801L) != 0) {
                    if (supportNano) {
                        dirtyFlags |= 0x80000L;
                        dirtyFlags |= 0x20000000L;
                        dirtyFlags |= 0x800000000000L;
                        dirtyFlags |= 0x8000000000000L;
                    }
                    else {
                        dirtyFlags |= 0x40000L;
                        dirtyFlags |= 0x10000000L;
                        dirtyFlags |= 0x400000000000L;
                        dirtyFlags |= 0x4000000000000L;
                    }
                }

                // read @string/nano_remaining
                nanoRemainingText = text21.getResources().getString(R.string.nano_remaining, nanoRemaining);
                // read deviceData.isFilterChange ? View.VISIBLE : View.GONE
                filterChangeVisibility = filterChange ? View.VISIBLE : View.GONE;
                // read deviceData.isSupportNano ? View.VISIBLE : View.GONE
                tvocVisibility = supportNano ? View.VISIBLE : View.GONE;

                // nano_remaining is formatted with the remaining value as its one argument.
                // Without nano support the TVOC row is hidden and text1, text2 and title use the
                // large sizes; with it they use the normal sizes.
                if (supportNano) {
                    // read @dimen/pm_text2_normal
                    text2Size = text2.getResources().getDimension(R.dimen.pm_text2_normal);
                }
                else {
                    // read @dimen/pm_text2_large
                    text2Size = text2.getResources().getDimension(R.dimen.pm_text2_large);
                }
                if (supportNano) {
                    // read @dimen/pm_text2_normal
                    titleSize = title.getResources().getDimension(R.dimen.pm_text2_normal);
                }
                else {
                    // read @dimen/pm_text2_large
                    titleSize = title.getResources().getDimension(R.dimen.pm_text2_large);
                }
                if (supportNano) {
                    // read @dimen/pm_text1_normal
                    text1Size = text1.getResources().getDimension(R.dimen.pm_text1_normal);
                }
                else {
                    // read @dimen/pm_text1_large
                    text1Size = text1.getResources().getDimension(R.dimen.pm_text1_large);
                }
            }
            // The light level is read when light or power changes, because both the caption and
            // the icon level use it.
            if ((dirtyFlags & 0xc41L) != 0) {
                if (deviceData != null) {
                    // read deviceData.light
                    light = deviceData.getLight();
                }
            }
            if ((dirtyFlags & 0x901L) != 0) {
                if (deviceData != null) {
                    // read deviceData.speed
                    speed = deviceData.getSpeed();
                    // read deviceData.qualityLevel
                    qualityLevel = deviceData.getQualityLevel();
                }

                // Speed and quality level are both 1-based. A value of 0, such as from a null
                // DeviceData, becomes index -1.
                int speedIndex = speed - 1;
                int qualityIndex = qualityLevel - 1;

                // read DeviceFragment.sWindIndicator[deviceData.qualityLevel - 1]
                int[] windIndicatorRow = getFromArray(DeviceFragment.sWindIndicator, qualityIndex);
                // getFromArray gives null for a row index outside sWindIndicator and 0 for a
                // column outside the row, so windIndicatorRes stays 0. For example, quality 2 and
                // speed 3 pick sWindIndicator[1][2].
                if (windIndicatorRow != null) {
                    windIndicatorRes = getFromArray(windIndicatorRow, speedIndex);
                }
            }
            if ((dirtyFlags & 0x861L) != 0) {
                if (deviceData != null) {
                    // read deviceData.model
                    model = deviceData.getModel();
                }

                // read deviceData.model == 2
                modelManual = model == 2;
                // read deviceData.model == 1
                modelZen = model == 1;
                // read deviceData.model == 0
                modelAuto = model == 0;
                // Models 0, 1 and 2 each match one mode button. Any other value activates none of
                // them.
                if ((dirtyFlags & 0x861L) != 0) {
                    if (modelManual) {
                        dirtyFlags |= 0x80000000L;
                    }
                    else {
                        dirtyFlags |= 0x40000000L;
                    }
                }
                if ((dirtyFlags & 0x821L) != 0) {
                    if (modelZen) {
                        dirtyFlags |= 0x2000L;
                    }
                    else {
                        dirtyFlags |= 0x1000L;
                    }
                }
                if ((dirtyFlags & 0x861L) != 0) {
                    if (modelZen) {
                        dirtyFlags |= 0x2000000000000L;
                    }
                    else {
                        dirtyFlags |= 0x1000000000000L;
                    }
                }
                if ((dirtyFlags & 0x861L) != 0) {
                    if (modelAuto) {
                        dirtyFlags |= 0x800000L;
                    }
                    else {
                        dirtyFlags |= 0x400000L;
                    }
                }
                // Zen mode (model 1) dims the whole layout with the color_88000000 foreground;
                // every other model uses a transparent one.
                if ((dirtyFlags & 0x821L) != 0) {
                    if (modelZen) {
                        // read @color/color_88000000
                        zenForegroundColor = getColorFromResource(frameLayout, R.color.color_88000000);
                    }
                    else {
                        // read @android:color/transparent
                        zenForegroundColor = getColorFromResource(frameLayout, android.R.color.transparent);
                    }
                }
            }
            if ((dirtyFlags & 0x881L) != 0) {
                if (deviceData != null) {
                    // read deviceData.forbidden
                    forbidden = deviceData.getForbidden();
                }

                // read deviceData.forbidden == 1
                boolean childLockOn = forbidden == 1;
                // Only forbidden == 1 counts as locked. Any other value shows the child_lock_off
                // text.
                if ((dirtyFlags & 0x881L) != 0) {
                    if (childLockOn) {
                        dirtyFlags |= 0x200000L;
                    }
                    else {
                        dirtyFlags |= 0x100000L;
                    }
                }

                // read deviceData.forbidden == 1 ? @string/child_lock_on : @string/child_lock_off
                if (childLockOn) {
                    childLockText = childLock.getResources().getString(R.string.child_lock_on);
                }
                else {
                    childLockText = childLock.getResources().getString(R.string.child_lock_off);
                }
            }
        }
        // The mask 0x803 covers the device, DeviceData and full refresh. The PM2.5 text and filter
        // label need the device's status and subdomain as well as DeviceData values.
        if ((dirtyFlags & 0x803L) != 0) {
            if (device != null) {
                // read device.getStatus()
                deviceStatus = device.getStatus();
                // read device.subDomain
                subDomain = device.getSubDomain();
            }

            // read device.status == 0
            offline = deviceStatus == 0;
            // Status 0 is treated as offline, and a null device also reads as status 0. The
            // recorded online bit later decides whether pm25 is read at all.
            if ((dirtyFlags & 0x803L) != 0) {
                if (offline) {
                    dirtyFlags |= 0x80000000000000L;
                }
                else {
                    dirtyFlags |= 0x40000000000000L;
                }
            }

            // Product checks form a chain: KJ800G_S60, then KJG500Z6, then KJ520G, then KJ420G.
            // Each is tested only when all earlier ones failed, and a null subdomain matches none
            // of them.
            if (subDomain != null) {
                // read device.subDomain.equals(ProductInfo.KJ800G_S60.subDomain)
                isKJ800GS60 = subDomain.equals(ProductInfo.KJ800G_S60.subDomain);
            }
            if ((dirtyFlags & 0x803L) != 0) {
                if (isKJ800GS60) {
                    dirtyFlags |= 0x200000000L;
                }
                else {
                    dirtyFlags |= 0x100000000L;
                }
            }
        }
        // The listener is built only when a fragment is set. Otherwise deviceFragmentOnClick stays
        // null and the views get no handler.
        if ((dirtyFlags & 0x845L) != 0) {
            if (deviceFragment != null) {
                // read deviceFragment::onClick
                if (mOnClickListener == null) {
                    mOnClickListener = new OnClickListenerImpl();
                }
                // setValue returns null for a null fragment, so a view is never given a listener
                // without a target.
                deviceFragmentOnClick = mOnClickListener.setValue(deviceFragment);
            }
        }
        // The mask 0x811 also covers DeviceData because the filter icon mixes the appointment with
        // the filter-change flag.
        if ((dirtyFlags & 0x811L) != 0) {
            // read appointment != null
            hasAppointment = appointment != null;
            if ((dirtyFlags & 0x810L) != 0) {
                if (hasAppointment) {
                    dirtyFlags |= 0x800000000L;
                }
                else {
                    dirtyFlags |= 0x400000000L;
                }
            }
            if ((dirtyFlags & 0x811L) != 0) {
                if (hasAppointment) {
                    dirtyFlags |= 0x2000000000L;
                }
                else {
                    dirtyFlags |= 0x1000000000L;
                }
            }
            // A null appointment hides both the text and its icon.
            if ((dirtyFlags & 0x810L) != 0) {
                if (hasAppointment) {
                    appointmentVisibility = View.VISIBLE;
                }
                else {
                    appointmentVisibility = View.GONE;
                }
            }
        }
        // Second stage: it reads values needed only on branches recorded above. The mask joins the
        // bits for anion on, device online, zen, manual and auto mode, no appointment, and power
        // not off.
        if ((dirtyFlags & 0x242001080804000L) != 0) {
            // When only model or anion changed, the earlier on_off read was skipped. Power is read
            // again here because mode and anion activation depend on it.
            if ((dirtyFlags & 0x202000080800000L) != 0) {
                if (deviceData != null) {
                    // read deviceData.on_off
                    onOff = deviceData.getOn_off();
                }

                // read deviceData.on_off == 1
                switchOn = onOff == 1;
                if ((dirtyFlags & 0xc41L) != 0) {
                    if (switchOn) {
                        dirtyFlags |= 0x20000L;
                    }
                    else {
                        dirtyFlags |= 0x10000L;
                    }
                }
                if ((dirtyFlags & 0x845L) != 0) {
                    if (switchOn) {
                        dirtyFlags |= 0x80000000000L;
                    }
                    else {
                        dirtyFlags |= 0x40000000000L;
                    }
                }
            }
            // Bit 0x1000000000 is set when there is no appointment. The filter-change flag is then
            // read because it alone decides the filter icon.
            if ((dirtyFlags & 0x1000000000L) != 0) {
                if (deviceData != null) {
                    // read deviceData.isFilterChange
                    filterChange = deviceData.isFilterChange();
                }
                if ((dirtyFlags & 0x801L) != 0) {
                    if (filterChange) {
                        dirtyFlags |= 0x20000000000000L;
                    }
                    else {
                        dirtyFlags |= 0x10000000000000L;
                    }
                }
            }
            // PM2.5 is read only while the device is online; offline shows a fixed string instead.
            if ((dirtyFlags & 0x40000000000000L) != 0) {
                if (deviceData != null) {
                    // read deviceData.pm25
                    pm25Value = deviceData.pm25;
                }

                // read String.valueOf(deviceData.pm25)
                pm25String = String.valueOf(pm25Value);
            }
            // hcho is read only when power is not exactly off, because off shows 0 regardless of
            // its value.
            if ((dirtyFlags & 0x4000L) != 0) {
                if (deviceData != null) {
                    // read deviceData.hcho
                    hcho = deviceData.hcho;
                }
            }
        }

        // KJG500Z6 is checked only after KJ800G_S60 failed to match, which makes the combined test
        // a short-circuit or.
        if ((dirtyFlags & 0x100000000L) != 0) {
            if (subDomain != null) {
                // read device.subDomain.equals(ProductInfo.KJG500Z6.subDomain)
                isKJG500Z6 = subDomain.equals(ProductInfo.KJG500Z6.subDomain);
            }
        }
        // While power is off the level shown is 0; otherwise it is the hcho value read above.
        if ((dirtyFlags & 0x841L) != 0) {
            // read deviceData.on_off == 0 ? 0 : deviceData.hcho
            displayedHcho = switchOff ? 0 : hcho;
        }
        // A mode button is activated only while its mode is selected and power is on. For example,
        // model 1 with on_off 1 activates btnZen alone, and the same model with on_off 0 activates
        // none.
        if ((dirtyFlags & 0x861L) != 0) {
            if (modelAuto) {
                autoActivated = switchOn;
            }
            else {
                autoActivated = false;
            }
            if (modelManual) {
                manualActivated = switchOn;
            }
            else {
                manualActivated = false;
            }
            if (modelZen) {
                zenActivated = switchOn;
            }
            else {
                zenActivated = false;
            }
        }
        if ((dirtyFlags & 0x803L) != 0) {
            // read device.subDomain.equals(ProductInfo.KJ800G_S60.subDomain) || device.subDomain.equals(ProductInfo.KJG500Z6.subDomain)
            isS60OrZ6 = isKJ800GS60 ? true : isKJG500Z6;
            // Example: status 1 with pm25 35 gives text1 "35", while status 0 gives the
            // local_pm25_offline string whatever pm25 holds.
            if (offline) {
                pm25Text = text1.getResources().getString(R.string.local_pm25_offline);
            }
            else {
                pm25Text = pm25String;
            }
            if ((dirtyFlags & 0x803L) != 0) {
                if (isS60OrZ6) {
                    dirtyFlags |= 0x8000000000L;
                }
                else {
                    dirtyFlags |= 0x4000000000L;
                }
            }
        }
        // The filter icon shows when an appointment exists or a filter change is due. For example,
        // a null appointment with filterChange true is visible, and a null appointment with
        // filterChange false is gone.
        if ((dirtyFlags & 0x811L) != 0) {
            // read appointment != null ? true : deviceData.isFilterChange
            boolean showFilterIcon = hasAppointment ? true : filterChange;
            if ((dirtyFlags & 0x811L) != 0) {
                if (showFilterIcon) {
                    dirtyFlags |= 0x200000000000L;
                }
                else {
                    dirtyFlags |= 0x100000000000L;
                }
            }
            filterIconVisibility = showFilterIcon ? View.VISIBLE : View.GONE;
        }
        // Anion counts as active only when anion == 1 and power is on. The icon and the label
        // follow this combined state, not the raw setting.
        if ((dirtyFlags & 0xa41L) != 0) {
            if (anionOn) {
                anionActivated = switchOn;
            }
            else {
                anionActivated = false;
            }
            if ((dirtyFlags & 0xa41L) != 0) {
                if (anionActivated) {
                    dirtyFlags |= 0x8000000L;
                }
                else {
                    dirtyFlags |= 0x4000000L;
                }
            }
            if (anionActivated) {
                // read @string/anion_on
                anionLabel = anionText.getResources().getString(R.string.anion_on);
            }
            else {
                // read @string/anion_off
                anionLabel = anionText.getResources().getString(R.string.anion_off);
            }
        }
        // Reached only when neither KJ800G_S60 nor KJG500Z6 matched.
        if ((dirtyFlags & 0x4000000000L) != 0) {
            if (subDomain != null) {
                // read device.subDomain.equals(ProductInfo.KJ520G.subDomain)
                isKJ520G = subDomain.equals(ProductInfo.KJ520G.subDomain);
            }
        }
        if ((dirtyFlags & 0x803L) != 0) {
            if (isS60OrZ6) {
                isS60OrZ6OrKJ520G = true;
            }
            else {
                isS60OrZ6OrKJ520G = isKJ520G;
            }
            if ((dirtyFlags & 0x803L) != 0) {
                if (isS60OrZ6OrKJ520G) {
                    dirtyFlags |= 0x20000000000L;
                }
                else {
                    dirtyFlags |= 0x10000000000L;
                }
            }
        }
        // Reached only when the first three products all failed to match.
        if ((dirtyFlags & 0x10000000000L) != 0) {
            if (subDomain != null) {
                // read device.subDomain.equals(ProductInfo.KJ420G.subDomain)
                isKJ420G = subDomain.equals(ProductInfo.KJ420G.subDomain);
            }
        }
        // Devices matching any of the four products show the FUHE label; all others show the HEPA
        // label.
        if ((dirtyFlags & 0x803L) != 0) {
            if (isS60OrZ6OrKJ520G) {
                usesFuheFilter = true;
            }
            else {
                usesFuheFilter = isKJ420G;
            }
            if ((dirtyFlags & 0x803L) != 0) {
                if (usesFuheFilter) {
                    dirtyFlags |= 0x2000000L;
                }
                else {
                    dirtyFlags |= 0x1000000L;
                }
            }
        }
        // HEPARemaining is read when either label branch was recorded. Bit 0x2000000 selects the
        // FUHE_remaining format and bit 0x1000000 selects HEPA_remaining.
        if ((dirtyFlags & 0x3000000L) != 0) {
            if (deviceData != null) {
                // read deviceData.HEPARemaining
                hepaRemaining = deviceData.getHEPARemaining();
            }
            if ((dirtyFlags & 0x2000000L) != 0) {
                // read @string/FUHE_remaining
                fuheRemainingText = text2.getResources().getString(R.string.FUHE_remaining, hepaRemaining);
            }
            if ((dirtyFlags & 0x1000000L) != 0) {
                // read @string/HEPA_remaining
                hepaRemainingText = text2.getResources().getString(R.string.HEPA_remaining, hepaRemaining);
            }
        }
        // Example: a KJ520G device with HEPARemaining 40 gets FUHE_remaining formatted with 40. A
        // device matching none of the four gets HEPA_remaining formatted with 40.
        if ((dirtyFlags & 0x803L) != 0) {
            if (usesFuheFilter) {
                filterRemainingText = fuheRemainingText;
            }
            else {
                filterRemainingText = hepaRemainingText;
            }
        }
        // From here on, each block is guarded by the bits of the inputs it depends on, so views
        // whose inputs did not change are left untouched.
        if ((dirtyFlags & 0x810L) != 0) {
            TextViewBindingAdapter.setText(this.appointment, appointment);
            this.appointment.setVisibility(appointmentVisibility);
            this.appointmentIcon.setVisibility(appointmentVisibility);
        }
        // setOnClick sets the listener and clickability together, so these five controls ignore
        // taps while the purifier is off.
        if ((dirtyFlags & 0x845L) != 0) {
            ViewBindingAdapter.setOnClick(this.btnAnoin, deviceFragmentOnClick, buttonsEnabled);
            ViewBindingAdapter.setOnClick(this.btnAuto, deviceFragmentOnClick, buttonsEnabled);
            ViewBindingAdapter.setOnClick(this.btnLight, deviceFragmentOnClick, buttonsEnabled);
            ViewBindingAdapter.setOnClick(this.btnSpeed, deviceFragmentOnClick, buttonsEnabled);
            ViewBindingAdapter.setOnClick(this.btnZen, deviceFragmentOnClick, buttonsEnabled);
        }
        if ((dirtyFlags & 0x861L) != 0) {
            // setActivated is called only on API 11 and later; older platforms skip the activated
            // state.
            if (getBuildSdkInt() >= 11) {
                this.btnAuto.setActivated(autoActivated);
                this.btnSpeed.setActivated(manualActivated);
                this.btnZen.setActivated(zenActivated);
            }
        }
        // These views get their listener only on fragment changes or a full refresh, independent
        // of power. childLock is instead enabled or disabled further down.
        if ((dirtyFlags & 0x804L) != 0) {
            this.btnPower.setOnClickListener(deviceFragmentOnClick);
            this.checkFilter.setOnClickListener(deviceFragmentOnClick);
            this.childLock.setOnClickListener(deviceFragmentOnClick);
            this.more.setOnClickListener(deviceFragmentOnClick);
            this.scheduling.setOnClickListener(deviceFragmentOnClick);
        }
        if ((dirtyFlags & 0x841L) != 0) {
            if (getBuildSdkInt() >= 11) {
                this.btnPower.setActivated(switchOn);
                this.ivLight.setActivated(switchOff);
            }
            this.childLock.setEnabled(buttonsEnabled);
            // The hcho level indexes the air_quality array through UiUtils.setStringLevel. While
            // off, level 0 is passed.
            UiUtils.setStringLevel(this.text11, this.text11.getResources().getStringArray(R.array.air_quality), displayedHcho);
        }
        if ((dirtyFlags & 0x901L) != 0) {
            // The raw speed value becomes the button's image level. The wind indicator resource
            // comes from the two-level lookup above.
            this.btnSpeed.setImageLevel(speed);
            UiUtils.loadImage(this.windIndicator, windIndicatorRes);
        }
        if ((dirtyFlags & 0x881L) != 0) {
            TextViewBindingAdapter.setText(this.childLock, childLockText);
        }
        if ((dirtyFlags & 0x821L) != 0) {
            // The zen foreground is applied only on API 23 and later; earlier platforms leave it
            // unchanged.
            if (getBuildSdkInt() >= 23) {
                this.frameLayout.setForeground(Converters.convertColorToDrawable(zenForegroundColor));
            }
        }
        // The background level follows qualityLevel, and the filter-change icon, text sizes, nano
        // text and TVOC row follow the nano and filter values computed in the first stage.
        if ((dirtyFlags & 0x801L) != 0) {
            UiUtils.setBackgroundLevel(this.frameLayout, qualityLevel);
            this.filterChangeIcon.setVisibility(filterChangeVisibility);
            TextViewBindingAdapter.setTextSize(this.text1, text1Size);
            TextViewBindingAdapter.setTextSize(this.text2, text2Size);
            TextViewBindingAdapter.setText(this.text21, nanoRemainingText);
            TextViewBindingAdapter.setTextSize(this.title, titleSize);
            this.tvoc.setVisibility(tvocVisibility);
        }
        // The light icon level changes with light, a whole-object change or a full refresh; a
        // power change alone leaves it as is.
        if ((dirtyFlags & 0xc01L) != 0) {
            this.ivLight.setImageLevel(light);
        }
        if ((dirtyFlags & 0x811L) != 0) {
            this.filterIcon.setVisibility(filterIconVisibility);
        }
        if ((dirtyFlags & 0xa41L) != 0) {
            if (getBuildSdkInt() >= 11) {
                this.anionIcon.setActivated(anionActivated);
            }
            TextViewBindingAdapter.setText(this.anionText, anionLabel);
        }
        // The caption comes from the power-dependent array, indexed by the light level.
        if ((dirtyFlags & 0xc41L) != 0) {
            UiUtils.setStringLevel(this.lightText, lightTexts, light);
        }
        // text1 and text2 are rewritten whenever the device or DeviceData changes, since both
        // depend on online status, subdomain and DeviceData values.
        if ((dirtyFlags & 0x803L) != 0) {
            TextViewBindingAdapter.setText(this.text1, pm25Text);
            TextViewBindingAdapter.setText(this.text2, filterRemainingText);
        }
    }

    /**
     * These overloads use the default binding component. With a parent, the parent supplies the
     * layout params and attachToRoot decides whether the view is attached.
     */
    public static FragmentDeviceBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentDeviceBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<FragmentDeviceBinding>inflate(inflater, com.dalrerel.suporairclear.R.layout.fragment_device, root, attachToRoot, bindingComponent);
    }
    public static FragmentDeviceBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates with no parent and without attaching, then hands the root to bind, which checks its
     * tag.
     */
    public static FragmentDeviceBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.dalrerel.suporairclear.R.layout.fragment_device, null, false), bindingComponent);
    }
    public static FragmentDeviceBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentDeviceBinding bind(View view, DataBindingComponent bindingComponent) {
        // The layout's root carries this tag. Any other view, including one with a null tag, is
        // rejected with a RuntimeException before any field is mapped.
        if (!"layout/fragment_device_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentDeviceBinding(bindingComponent, view);
    }

    /**
     * Holds the current fragment and forwards each click to its onClick with the clicked view. One
     * instance serves every bound control.
     */
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private DeviceFragment value;
        /**
         * Returning this only for a non-null fragment lets the caller pass the result straight to
         * the views, leaving them without a handler when there is no fragment.
         */
        public OnClickListenerImpl setValue(DeviceFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onClick(arg0); 
        }
    }
}

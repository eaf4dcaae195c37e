/*
 * Drives the main device screen under Robolectric against the cloud service classes, checking the
 * pager of device pages, the header's city and air reading, each control's command, and the
 * screens reached from the page and from "mine". Each test signs in and resets shared static state
 * in signIn, then calls start, which builds the activity and drains the main looper so posted work
 * has run before any assertion. The helpers read state back in two ways: through the data bindings
 * (main, page) and through the device row the cloud holds (row). change pushes a row update and
 * idles so the page can react. close tears down whichever activity the controller holds and drops
 * the EventBus subscription a test may have made.
 */
package com.dalrerel.suporairclear.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.ACCloud;
import com.bradalin.cloudservice.ACDeviceLocalManager;
import com.bradalin.cloudservice.Answer;
import com.bradalin.common.ACConstant;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACUserDevice;
import com.dalrerel.suporairclear.DeviceManager;
import com.dalrerel.suporairclear.R;
import com.dalrerel.suporairclear.Screens;
import com.dalrerel.suporairclear.application.MainApplication;
import com.dalrerel.suporairclear.common.fragment.DeviceFragment;
import com.dalrerel.suporairclear.config.Config;
import com.dalrerel.suporairclear.config.IntentExtra;
import com.dalrerel.suporairclear.databinding.ActivityMain2Binding;
import com.dalrerel.suporairclear.databinding.FragmentDeviceBinding;
import com.dalrerel.suporairclear.event.CoverPlateEvent;
import com.dalrerel.suporairclear.service.SuporService;
import com.tordalor.loginmode.activity.LoginActivity;
import com.tordalor.loginmode.activity.MoreActivity;
import com.tordalor.loginmode.activity.PersonalInfoActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class MainActivity2Test {

    /**
     * Set by start, and reassigned by tests that recreate or relaunch the screen; close tears down
     * whatever it holds at the end, so a test that swaps screens must update both this and
     * activity.
     */
    private ActivityController<MainActivity2> controller;
    private MainActivity2 activity;
    /**
     * Filled by onCoverPlate only while this instance is registered on the EventBus; JUnit builds
     * a new instance for each test, so it starts empty each time.
     */
    private final List<CoverPlateEvent> coverPlateEvents = new ArrayList<>();

    @Before
    public void signIn() {
        // Set as a system property before signing in and before any screen starts, so the local
        // device manager finds it when the screen begins listening.
        System.setProperty(ACDeviceLocalManager.HOST_BROADCAST_SETTING, "127.0.0.1");
        Screens.signIn();
        // deviceFinds is static, so devices found by an earlier test would otherwise carry over
        // into this one.
        ACConstant.deviceFinds.clear();
        // The header takes its city from this static; devicesShowOnePageEachUnderTheHeader expects
        // it shown as 杭州, without the trailing 市.
        MainApplication.location_city = "杭州市";
        // Clears Robolectric's record of shown dialogs, so getShownDialogs counts only this test's
        // dialogs, as coverPlateDialogFollowsTheShownPage relies on.
        ShadowDialog.reset();
    }

    @After
    public void close() {
        if (controller != null) {
            // Takes the screen down through the lifecycle in order, so its destroy work runs
            // before the next test starts.
            controller.pause().stop().destroy();
        }
        // Only coverPlateDialogFollowsTheShownPage registers; unregistering keeps the default bus
        // from holding this instance after its test.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * The main screen keeps a LAN listener until it is destroyed; let its port go for the next class.
     */
    @AfterClass
    public static void awaitLanPortFree() throws InterruptedException {
        // Polls for at most 1.5 seconds. Binding UDP port 8690 succeeds only once the listener has
        // let it go. With 50 ms between tries that allows about 30 attempts, and if the port never
        // frees, the method simply returns at the deadline.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            try {
                // Binding and closing at once is only a probe; a SocketException means the port is
                // still held.
                new DatagramSocket(8690).close();
                return;
            } catch (SocketException e) {
                Thread.sleep(50);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCoverPlate(CoverPlateEvent event) {
        coverPlateEvents.add(event);
    }

    private static void idle() {
        // Runs every task queued on the paused main looper, so callbacks the app posted take
        // effect before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void start() {
        // setup runs create, start, postCreate and resume and makes the window visible.
        controller = Robolectric.buildActivity(MainActivity2.class).setup();
        activity = controller.get();
        idle();
    }

    private ActivityMain2Binding main() {
        // findBinding walks up from the pager to the root of the activity's bound layout and
        // returns its ActivityMain2Binding.
        return DataBindingUtil.findBinding(activity.findViewById(R.id.pager));
    }

    /* The binding of the device's page. */
    private FragmentDeviceBinding page(long deviceId) {
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            // Fragments without a view are skipped, so a page whose view isn't built yet returns
            // null just like a missing one. mineDeletesTheCurrentDeviceAndTheMainScreenReloads
            // uses that null to show the deleted device has no page.
            if (fragment instanceof DeviceFragment && fragment.getView() != null && fragment.getArguments().getLong(IntentExtra.DEVICE_ID) == deviceId) {
                return DataBindingUtil.getBinding(fragment.getView());
            }
        }
        return null;
    }

    private static ACObject row(long deviceId) {
        // Reads the device's row as the cloud holds it, so the control tests check what was sent
        // rather than only what the page shows.
        Answer<ACObject> info = new Answer<>();
        SuporService.queryDeviceInfo(deviceId, info);
        return info.get();
    }

    private static void change(long deviceId, String json) throws Exception {
        // Merges the JSON fields into the device's row, as a live report does; the idle lets the
        // page react before the caller asserts.
        ACCloud.get().updateDeviceRow(deviceId, ACCloud.parse(json));
        idle();
    }

    private static void click(View view) {
        // performClick runs the listener at once; the idle afterwards runs whatever the listener
        // posted.
        view.performClick();
        idle();
    }

    private Intent next() {
        // Robolectric removes the intent it returns, so each call consumes the most recent unread
        // start.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void devicesShowOnePageEachUnderTheHeader() {
        start();
        ActivityMain2Binding main = main();
        // The signed-in account has two devices, so the pager has one page for each and the empty
        // view is hidden.
        assertEquals(2, main.pager.getAdapter().getCount());
        assertEquals(View.GONE, main.empty.getVisibility());
        assertEquals("客厅", text(page(1).deviceName));
        assertEquals("86", text(page(1).text1));
        assertEquals("复合滤网剩余98%", text(page(1).text2));
        assertEquals("纳米滤网剩余86%", text(page(1).text21));
        assertEquals("卧室", text(page(2).deviceName));
        assertEquals("杭州", text(main.location));
        assertEquals("PM2.5 58", text(main.pm25Label));
        assertEquals("良", text(main.airQualityLabel));
        // One unread message of the account lights "mine".
        assertTrue(main.mine.isActivated());
    }

    @Test
    public void withoutDevicesTheEmptyViewOffersAddingOne() {
        // Unbinds both of the account's devices through the app's own command path before the
        // screen starts, so the screen loads an empty list.
        for (long deviceId = 1; deviceId <= 2; deviceId++) {
            Answer<Void> unbound = new Answer<>();
            SuporService.controlDevice(new SuporService.Command("", deviceId, SuporService.Command.UNBINDOWNERDEVICE, 0), unbound);
            unbound.get();
        }
        start();
        ActivityMain2Binding main = main();
        assertEquals(0, main.pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, main.empty.getVisibility());
        assertFalse(main.mine.isActivated());
        click(main.button1);
        assertEquals(AddDeviceActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void eachControlSendsItsCommandAndThePageShowsTheNewState() {
        start();
        FragmentDeviceBinding page = page(1);
        // Device 1 starts on, so the first click sends on_off 0. While the device is off, the
        // light label shows 灯光 --; a second click turns it back on.
        assertTrue(page.btnPower.isActivated());
        click(page.btnPower);
        assertEquals(0, row(1).getInt("on_off"));
        assertFalse(page.btnPower.isActivated());
        assertEquals("灯光 --", text((TextView) page.btnLight.getChildAt(1)));
        click(page.btnPower);
        assertEquals(1, row(1).getInt("on_off"));
        assertTrue(page.btnPower.isActivated());

        // Anion starts on, so one click sends 0 and the label reads 关.
        click(page.btnAnoin);
        assertEquals(0, row(1).getInt("anion"));
        assertEquals("负离子 关", text((TextView) page.btnAnoin.getChildAt(1)));

        // Light steps from 0 to 1 (弱), and the icon's drawable level follows the value.
        click(page.btnLight);
        assertEquals(1, row(1).getInt("light"));
        assertEquals("灯光 弱", text((TextView) page.btnLight.getChildAt(1)));
        assertEquals(1, page.ivLight.getDrawable().getLevel());

        // The speed picker: the current speed goes out first, then the one picked.
        click(page.btnSpeed);
        // Robolectric records each popup window the app shows; the latest one is the speed picker
        // opened by the click.
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(picker.isShowing());
        // The speed-2 row is hidden for this device, so only speeds 1, 3 and 4 can be picked.
        assertEquals(View.GONE, picker.getContentView().findViewById(R.id.ll_wind2_).getVisibility());
        click(picker.getContentView().findViewById(R.id.ll_wind4_));
        // Picking speed 4 leaves the row at speed 4 and model 2, the icon level at 4, and the
        // picker closed.
        assertEquals(4, row(1).getInt("speed"));
        assertEquals(2, row(1).getInt("model"));
        assertEquals(4, page.btnSpeed.getDrawable().getLevel());
        assertFalse(picker.isShowing());

        // Zen sends model 1 and turns auto off. While in that mode, the next light click is
        // refused with a toast and light stays at 1.
        click(page.btnZen);
        assertEquals(1, row(1).getInt("model"));
        assertTrue(page.btnZen.isActivated());
        assertFalse(page.btnAuto.isActivated());
        // Sleep mode keeps the light as it is.
        click(page.btnLight);
        assertEquals("睡眠模式灯光不可点", ShadowToast.getTextOfLatestToast());
        assertEquals(1, row(1).getInt("light"));
        click(page.btnAuto);
        assertEquals(0, row(1).getInt("model"));
        assertTrue(page.btnAuto.isActivated());

        // Child lock: hidden for the KJ800G-S60 in the living room, shown for the bedroom one.
        assertEquals(View.GONE, page.rlChildClock.getVisibility());
        // The lock still responds to clicks while its row is hidden: a click sends forbidden 1 and
        // the label reads 开.
        click(page.childLock);
        assertEquals(1, row(1).getInt("forbidden"));
        assertEquals("童锁 开", text(page.childLock));
        assertEquals(View.VISIBLE, page(2).rlChildClock.getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSpeedPickerLeavesEachWordItsWidth() {
        // Native graphics mode makes Paint measure text with real fonts, so the measured widths
        // below can be compared.
        start();
        click(page(1).btnSpeed);
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = picker.getContentView();
        // The width is exact at the popup's own width and the height spec is 0 (unspecified), so
        // each word is laid out as on screen. A word laid out narrower than its text would be
        // clipped.
        content.measure(View.MeasureSpec.makeMeasureSpec(picker.getWidth(), View.MeasureSpec.EXACTLY), 0);
        // Speed 2 is left out because its row is hidden for this device.
        for (int id : new int[]{R.id.ll_wind1_, R.id.ll_wind3_, R.id.ll_wind4_}) {
            // The second child of each speed row is its label.
            TextView word = (TextView) ((ViewGroup) content.findViewById(id)).getChildAt(1);
            assertTrue(word.getMeasuredWidth() >= word.getPaint().measureText(text(word)));
        }
    }

    @Test
    public void anOfflineDeviceShowsOfflineAndRefusesCommands() {
        start();
        FragmentDeviceBinding page = page(2);
        // Device 2 starts offline, so its page shows 离线. A power click then gets a failure toast,
        // and the row keeps on_off 0.
        assertEquals("离线", text(page.text1));
        click(page.btnPower);
        assertEquals("控制失败, 请重试", ShadowToast.getTextOfLatestToast());
        assertEquals(0, row(2).getInt("on_off"));
        assertFalse(page.btnPower.isActivated());
    }

    @Test
    public void aPageFollowsItsDevicesStatusWhenTheListReloads() throws Exception {
        start();
        assertEquals("离线", text(page(2).text1));
        // Showing device 2's page first makes it the current page when the screen comes back.
        main().pager.setCurrentItem(1);
        idle();
        // Swaps the two devices' online states, then runs the activity through stop and restart so
        // it reloads the list. Each page must then show its own device's state, with device 2
        // reading 35.
        ACCloud.get().setDeviceOnline(1, false);
        ACCloud.get().setDeviceOnline(2, true);
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals("离线", text(page(1).text1));
        assertEquals("35", text(page(2).text1));
        // The shown page, built again, still warns of its open cover plate.
        change(2, "{\"error\":1}");
        // dialogText reads the latest dialog, so the warning must name 卧室, the page now shown.
        assertTrue(dialogText().contains("卧室"));
    }

    @Test
    public void pagesRestoredInANewProcessWaitForTheList() {
        start();
        // A new process has listed no devices yet when the saved pages come back.
        DeviceManager.get().setDevices(new ArrayList<ACUserDevice>());
        // recreate saves and restores the fragments. The restored pages first see the emptied list
        // and must still show 客厅 once the list is reloaded.
        controller.recreate();
        activity = controller.get();
        idle();
        assertEquals("客厅", text(page(1).deviceName));
    }

    /* The header's location, then a city from the outdoor screen's list, back on the main screen. */
    private void chooseCity(String city) {
        // The header click starts the outdoor screen. That screen is built from the started intent
        // and handed the city as its city list would hand it. The main screen is only paused and
        // resumed, so the header is read again on resume.
        click(main().location);
        Robolectric.buildActivity(OutSideActivity.class, next()).setup().get().cityChange(city);
        controller.pause().resume();
        idle();
    }

    @Test
    public void aCityWithoutAReadingShowsNoneInTheHeader() {
        start();
        // 北京市 has a reading of 120. 宁波市, picked with its province, has none: the header shows 宁波
        // without the province or 市, and -- for both readings.
        chooseCity("北京市");
        assertEquals("PM2.5 120", text(main().pm25Label));
        chooseCity("浙江省 宁波市");
        assertEquals("宁波", text(main().location));
        assertEquals("--", text(main().pm25Label));
        assertEquals("--", text(main().airQualityLabel));
    }

    @Test
    public void theNextAccountsHeaderFollowsTheLocation() {
        start();
        chooseCity("江苏省 南京市");
        assertEquals("南京", text(main().location));
        // Logs out from the personal screen, confirms, and logs in as a second account. The new
        // main screen must show 杭州 again rather than the 南京 chosen before.
        PersonalInfoActivity personal = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        click(personal.findViewById(R.id.btn_logout));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos));
        LoginActivity login = Screens.next(personal, LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_edit_phone)).setText("13800000002");
        ((EditText) login.findViewById(R.id.login_edit_pwd)).setText("654321");
        click(login.findViewById(R.id.login));
        // The old main screen is torn down before the new one starts, so close only has the new
        // controller left to handle.
        controller.pause().stop().destroy();
        controller = Screens.start(login, MainActivity2.class);
        activity = controller.get();
        assertEquals("杭州", text(main().location));
    }

    @Test
    public void liveReportsReachTheirPage() throws Exception {
        start();
        // A row update with pm25 and speed reaches page 1 without a reload: the reading becomes
        // 180 and the speed icon level 3.
        change(1, "{\"pm25\":180,\"speed\":3}");
        assertEquals("180", text(page(1).text1));
        assertEquals(3, page(1).btnSpeed.getDrawable().getLevel());
    }

    @Test
    public void coverPlateDialogFollowsTheShownPage() throws Exception {
        // Both devices report cover-plate errors before the screen starts, with device 2 online so
        // it is not shown as offline.
        ACCloud.get().setDeviceOnline(2, true);
        change(1, "{\"error\":1}");
        change(2, "{\"error\":3}");
        start();
        // Registered after start, so only the event raised by the page change is recorded.
        EventBus.getDefault().register(this);
        // At start, only the shown page, 客厅, gets a dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(dialogText().contains("客厅"));

        main().pager.setCurrentItem(1);
        idle();
        // Turning to page 1 raises one CoverPlateEvent. It carries position 1 and the device list,
        // whose second entry is device 2, and a second dialog then names 卧室.
        assertEquals(1, coverPlateEvents.size());
        assertEquals(1, coverPlateEvents.get(0).position);
        assertEquals(2, coverPlateEvents.get(0).acUserDeviceList.get(1).deviceId);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertTrue(dialogText().contains("卧室"));
    }

    private static String dialogText() {
        // Reads txt_msg of the most recent dialog Robolectric recorded; it fails if no dialog has
        // been shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return text((TextView) dialog.findViewById(R.id.txt_msg));
    }

    @Test
    public void anAppointmentSetInSchedulingShowsOnThePage() throws Exception {
        start();
        FragmentDeviceBinding page = page(1);
        assertEquals(View.GONE, page.appointment.getVisibility());
        // The more button opens the menu. Scheduling in that menu starts a screen whose intent
        // carries the appointment-list page URL.
        click(page.more);
        assertEquals(View.VISIBLE, page.moreMenu.getVisibility());
        click(page.scheduling);
        Intent intent = next();
        assertEquals("file:///android_asset/appointment-list.html", intent.getStringExtra("url"));

        // The main screen is stopped while the timer screen runs, so restarting it later makes
        // page 1 load its data again.
        controller.pause().stop();
        TimerSetActivity timer = Robolectric.buildActivity(TimerSetActivity.class, intent).setup().get();
        idle();
        WebView web = (WebView) timer.findViewById(R.id.wb_timer);
        // With no tasks, the screen passes an empty array to the page's setValue.
        assertEquals("javascript:setValue([])", shadowOf(web).getLastLoadedUrl());
        // What the page's "add" button calls.
        TimerSetActivity bridge = (TimerSetActivity) shadowOf(web).getJavascriptInterface("timer");
        // Calls the object registered under the JavaScript name timer, as the page would: an
        // appointment at 07:30 with description 0.
        bridge.addAppointment("07:30", "0");
        idle();
        // The task id comes from the cloud, so the pattern captures it as group 1 for the removal
        // below. The rest of the entry, including the daily cycle, is fixed.
        Matcher listed = Pattern.compile("javascript:setValue\\(\\[\\{\"taskId\":(\\d+),\"time\":\"07:30\",\"description\":\"0\",\"timeCycle\":\"day\"\\}\\]\\)")
                .matcher(shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getLastLoadedUrl(), listed.matches());

        // Back on the main screen, page 1 shows the new appointment as 07:30 预约开机.
        controller.restart().start().resume();
        idle();
        assertEquals(View.VISIBLE, page(1).appointment.getVisibility());
        assertEquals("07:30 预约开机", text(page(1).appointment));

        // Opened again, the screen lists it; removing it clears the page's line.
        controller.pause().stop();
        timer = Robolectric.buildActivity(TimerSetActivity.class, intent).setup().get();
        idle();
        web = (WebView) timer.findViewById(R.id.wb_timer);
        // reset points the same pattern at the new URL; matches must succeed before group(1) can
        // be read for the removal.
        assertTrue(listed.reset(shadowOf(web).getLastLoadedUrl()).matches());
        ((TimerSetActivity) shadowOf(web).getJavascriptInterface("timer")).removeAppointment(listed.group(1));
        idle();
        // After the removal the list is empty again, and once the main screen restarts the page
        // hides its appointment line.
        assertEquals("javascript:setValue([])", shadowOf(web).getLastLoadedUrl());
        controller.restart().start().resume();
        idle();
        assertEquals(View.GONE, page(1).appointment.getVisibility());
    }

    @Test
    public void checkFilterShowsTheFilterLife() throws Exception {
        start();
        // The check-filter screen gets its device from the intent page 1 built, and shows the same
        // filter lives as the page.
        click(page(1).checkFilter);
        FilterCheckActivity filter = Robolectric.buildActivity(FilterCheckActivity.class, next()).setup().get();
        idle();
        assertEquals("复合滤网剩余98%", text((TextView) filter.findViewById(R.id.tv_hepa)));
        assertEquals("纳米滤网剩余86%", text((TextView) filter.findViewById(R.id.tv_nano)));
        assertEquals("滤网正常", text((TextView) filter.findViewById(R.id.tv_filter_change)));

        // From a legacy page: the device comes in MainActivity.deviceId.
        change(2, "{\"filter_change3\":1}");
        // A legacy caller passes flag and subDomain but no device id, so the screen reads the
        // static MainActivity.deviceId. With filter_change3 set to 1, device 2 reads 70% and 100%,
        // and the status says the filter needs changing.
        MainActivity.deviceId = 2;
        Intent legacy = new Intent(activity, FilterCheckActivity.class).putExtra("flag", 0).putExtra("subDomain", "airpurifier520g");
        filter = Robolectric.buildActivity(FilterCheckActivity.class, legacy).setup().get();
        idle();
        assertEquals("复合滤网剩余70%", text((TextView) filter.findViewById(R.id.tv_hepa)));
        assertEquals("纳米滤网剩余100%", text((TextView) filter.findViewById(R.id.tv_nano)));
        assertEquals("滤网需要更换", text((TextView) filter.findViewById(R.id.tv_filter_change)));
    }

    @Test
    public void mineDeletesTheCurrentDeviceAndTheMainScreenReloads() {
        start();
        click(main().mine);
        // Opening mine stores the current page's device, 1, in MainActivity.deviceId; the more
        // screen acts on that device.
        Intent intent = next();
        assertEquals(MoreActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, MainActivity.deviceId);
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class, intent).setup().get();
        assertTrue(text((TextView) more.findViewById(R.id.tv_hotline)).contains(Config.CONSUMER_HOTLINE));
        // Deleting asks for confirmation first. After btn_pos the more screen finishes, the main
        // screen keeps only device 2's page, and the cloud lists one device.
        click(more.findViewById(R.id.tv_delete));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos));
        assertTrue(more.isFinishing());

        assertEquals(1, main().pager.getAdapter().getCount());
        assertNull(page(1));
        assertEquals("卧室", text(page(2).deviceName));
        Answer<List<ACUserDevice>> devices = new Answer<>();
        AC.bindMgr().listDevicesWithStatus(devices);
        assertEquals(1, devices.get().size());
    }

    @Test
    public void mineOpensAddingADevice() {
        start();
        click(main().mine);
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class, next()).setup().get();
        click(more.findViewById(R.id.tv_add_device));
        // The more screen's add entry starts AddDeviceActivity, just as the empty view's button
        // does.
        assertEquals(AddDeviceActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
    }
}

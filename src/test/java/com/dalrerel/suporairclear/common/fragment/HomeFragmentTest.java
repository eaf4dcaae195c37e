/*
 * Drives the home page of MainActivity against the demo cloud. Each test signs in as the demo
 * user, builds the activity, clicks views on whichever HomeFragment page is on screen, and then
 * reads the device's row straight from the cloud. The helpers at the bottom find the visible page
 * and drain the main looper after every click or swipe, so each assert sees the page after its
 * callbacks ran. The tests cover the first render and pushed changes, commands and the four-speed
 * popup, failed commands, the power-button appointment, and the screens the page opens.
 */
package com.dalrerel.suporairclear.common.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bradalin.cloudservice.ACCloud;
import com.bradalin.cloudservice.Answer;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACUserInfo;
import com.dalrerel.suporairclear.R;
import com.dalrerel.suporairclear.Screens;
import com.dalrerel.suporairclear.activity.FilterCheckActivity;
import com.dalrerel.suporairclear.activity.MainActivity;
import com.dalrerel.suporairclear.activity.OutSideActivity;
import com.dalrerel.suporairclear.activity.TimerSetActivity;
import com.dalrerel.suporairclear.application.MainApplication;
import com.dalrerel.suporairclear.config.Config;
import com.dalrerel.suporairclear.config.ConstantCache;
import com.dalrerel.suporairclear.model.UserInfo;
import com.tordalor.loginmode.activity.LoginActivity;
import com.tordalor.loginmode.activity.MoreActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * Kept so a test can pause and resume the activity and make the page load again.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * The static user and city are set before the activity is built; the city "杭州市" later shows on
     * the page and in the city intent as "杭州", without its last character.
     */
    @Before
    public void start() {
        ACUserInfo user = Answer.startAsDemoUser();
        MainApplication.mUser = new UserInfo(user.getUserId(), user.getName(), "13800000001");
        MainApplication.location_city = "杭州市";
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    @Test
    public void pageShowsItsDeviceFollowsPushesAfterTheHoldAndDrawsAnOfflineDeviceOff() throws Exception {
        // The demo account lists two devices; the first page shows device 1, whose cloud row gives
        // the readings below.
        assertEquals(2, ConstantCache.deviceList.size());
        assertEquals("客厅", text(R.id.tv_room));
        assertEquals("86", text(R.id.tv_pm25));
        assertEquals("优", text(R.id.tv_airq));
        assertEquals("98%", text(R.id.tv_heap));
        assertEquals("86%", text(R.id.tv_nano));
        assertEquals(View.GONE, view(R.id.ll_appointment).getVisibility());
        assertEquals("关", text(R.id.tv_child_clock_state));
        assertEquals("开", text(R.id.tv_anion));
        assertEquals("强", text(R.id.tv_light));
        assertEquals("杭州", text(R.id.nowCity));
        assertEquals("58", text(R.id.tv_city_Pm25));
        assertEquals("良", text(R.id.pm25));

        // A change made elsewhere: the reading shows at once, the controls after the 3 s hold.
        ACObject change = new ACObject();
        change.put("pm25", 180);
        change.put("anion", 0);
        // Changes device 1's row in the cloud as another client would; the page hears of it by
        // push, so the idle lets the update arrive.
        ACCloud.get().updateDeviceRow(1, change);
        idle();
        assertEquals("180", text(R.id.tv_pm25));
        // The anion control still shows the old value here, even though the row now holds 0.
        assertEquals("开", text(R.id.tv_anion));
        // Running the private hold task by reflection replaces the real 3 s wait; renaming
        // fTimerTask in HomeFragment breaks this lookup.
        Field hold = HomeFragment.class.getDeclaredField("fTimerTask");
        hold.setAccessible(true);
        ((TimerTask) hold.get(page())).run();
        idle();
        assertEquals("关", text(R.id.tv_anion));

        // The second device is offline: its page is drawn off whatever its row says.
        swipeTo(1);
        assertEquals("卧室", text(R.id.tv_room));
        // Swiping to an offline device shows this toast, which has no closing full stop, unlike
        // the toast of a failed command.
        assertEquals("网络异常，连接已断开", ShadowToast.getTextOfLatestToast());
        assertEquals("--", text(R.id.tv_airq));
        assertEquals("关", text(R.id.tv_anion));
        // Drawn off, the page blanks air quality and turns anion off, but it still shows the row's
        // PM2.5 reading of 35.
        assertEquals("35", text(R.id.tv_pm25));
    }

    @Test
    public void controlsAndTheFourSpeedsReachTheDevice() {
        // Each click is checked on the cloud's row, not only on the page, so a command that
        // changed only the view would fail here. Sleep sets model 1, auto sets model 0, and anion,
        // light and child lock each flip one field.
        click(R.id.iv_sleep);
        assertEquals(1, row().getInt("model"));
        click(R.id.iv_auto);
        assertEquals(0, row().getInt("model"));
        click(R.id.iv_anion);
        assertEquals(0, row().getInt("anion"));
        assertEquals("关", text(R.id.tv_anion));
        click(R.id.iv_light);
        assertEquals(1, row().getInt("light"));
        assertEquals("弱", text(R.id.tv_light));
        click(R.id.ll_home_child_clock);
        assertEquals(1, row().getInt("forbidden"));
        assertEquals("开", text(R.id.tv_child_clock_state));

        // For speed n the loop opens the popup again, clicks entry n-1 of the array (speed 3
        // clicks ll_wind3_) and moves the clock 2 s; after that the popup is closed and the row
        // holds n.
        for (int speed = 1; speed <= 4; speed++) {
            click(R.id.rl_wind);
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            int[] rows = {R.id.ll_wind1_, R.id.ll_wind2_, R.id.ll_wind3_, R.id.ll_wind4_};
            popup.getContentView().findViewById(rows[speed - 1]).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertFalse(popup.isShowing());
            assertEquals(speed, row().getInt("speed"));
        }

        click(R.id.iv_switch);
        assertEquals(0, row().getInt("on_off"));
        // Powered off, the page shows "--" for air quality, as it does for an offline device.
        assertEquals("--", text(R.id.tv_airq));
    }

    @Test
    public void failedCommandsRollBackAndToast() throws Exception {
        // Offline: the command fails with 3807 and the page is drawn off.
        ACCloud.get().setDeviceOnline(1, false);
        // The failed command leaves the row's anion at 1, yet the page shows it off because the
        // whole page is drawn off.
        click(R.id.iv_anion);
        assertEquals("网络异常，连接已断开。", ShadowToast.getTextOfLatestToast());
        assertEquals(1, row().getInt("anion"));
        assertEquals("关", text(R.id.tv_anion));
        assertEquals("--", text(R.id.tv_airq));

        // Any other failure restores the old value.
        ACCloud.get().setDeviceOnline(1, true);
        // Unbinding device 1 behind the page makes its next command fail with a code other than
        // the offline one.
        unbind(1);
        click(R.id.ll_home_child_clock);
        assertEquals("控制失败", ShadowToast.getTextOfLatestToast());
        assertEquals("关", text(R.id.tv_child_clock_state));

        // The unbound device's page, loaded again, reloads the list without it.
        controller.pause().resume();
        idle();
        assertEquals(1, ConstantCache.deviceList.size());
        assertEquals("卧室", text(R.id.tv_room));

        // An expired session returns to login.
        ACCloud.get().logout();
        click(R.id.iv_switch);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedChildLockLeavesTheSpeedPickerWorking() throws Exception {
        // A failed child-lock command must not leave the page blocking the speed popup; the
        // rl_wind click still shows it.
        unbind(1);
        click(R.id.ll_home_child_clock);
        assertEquals("控制失败", ShadowToast.getTextOfLatestToast());
        assertEquals("关", text(R.id.tv_child_clock_state));
        click(R.id.rl_wind);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void longPressOnPowerSetsAnAppointmentThatThePageShows() {
        // Long-pressing the power button sets an off appointment for 07:30. The page then shows
        // that time and the off label in its appointment line, which was hidden at start.
        PopupWindow popup = appointPowerOffAt730();
        assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
        assertFalse(popup.isShowing());
        assertEquals(View.VISIBLE, view(R.id.ll_appointment).getVisibility());
        assertEquals("07:30", text(R.id.tv_time));
        assertEquals("关", text(R.id.tv_time_flg));
    }

    @Test
    public void anAppointmentFromThePowerPopupIsListedOnceAndCancelledThere() throws Exception {
        appointPowerOffAt730();
        // The more menu leads to scheduling, which opens TimerSetActivity; its WebView receives
        // the task list as JSON inside a javascript:setValue URL.
        click(R.id.rl_more_flg);
        click(R.id.ll_home_scheduling);
        WebView web = (WebView) Screens.next(activity, TimerSetActivity.class).findViewById(R.id.wb_timer);
        // The pattern allows exactly one task, so a task listed twice fails the match; group 1
        // captures its taskId for the removal below.
        Matcher listed = Pattern.compile("javascript:setValue\\(\\[\\{\"taskId\":(\\d+),\"time\":\"07:30\",\"description\":\"1\",\"timeCycle\":\"once\"\\}\\]\\)")
                .matcher(shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getLastLoadedUrl(), listed.matches());
        ((TimerSetActivity) shadowOf(web).getJavascriptInterface("timer")).removeAppointment(listed.group(1));
        idle();
        assertEquals("javascript:setValue([])", shadowOf(web).getLastLoadedUrl());
        assertFalse(Screens.tasks().get(0).getBoolean("open"));
    }

    @Test
    public void cityFilterAndMineOpenTheirScreens() {
        // The city link opens OutSideActivity on the province list with the short city name;
        // building the activity from that intent checks that it can start from it.
        click(R.id.ll_city);
        Intent city = shadowOf(activity).getNextStartedActivity();
        assertEquals(OutSideActivity.class.getName(), city.getComponent().getClassName());
        assertEquals("file:///android_asset/province-list.html", city.getStringExtra("url"));
        assertEquals("杭州", city.getStringExtra("city"));
        assertNotNull(Robolectric.buildActivity(OutSideActivity.class, city).setup().get());
        click(R.id.rl_maintitle);
        assertEquals("file:///android_asset/outdoor.html", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

        // The filter entry passes the "airclear" sub-domain and sets the static
        // MainActivity.deviceId to the shown device's id, 1.
        click(R.id.rl_filter1);
        Intent filter = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilterCheckActivity.class.getName(), filter.getComponent().getClassName());
        assertEquals("airclear", filter.getStringExtra("subDomain"));
        assertEquals(1, MainActivity.deviceId);
        assertNotNull(Robolectric.buildActivity(FilterCheckActivity.class, filter).setup().get());

        click(R.id.header_iv_mine);
        Intent mine = shadowOf(activity).getNextStartedActivity();
        assertEquals(MoreActivity.class.getName(), mine.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(MoreActivity.class, mine).setup().get());
    }

    /** 开关 held down, 预约关机 at 07:30 chosen in the popup. */
    private PopupWindow appointPowerOffAt730() {
        // performLongClick returns true only when a long-click listener consumed the press, so the
        // assert also proves the power button has one.
        assertTrue(view(R.id.iv_switch).performLongClick());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        // The popup's title names the room of the shown device.
        assertEquals("客厅", ((TextView) content.findViewById(R.id.tv_timer_title)).getText().toString());
        TimePicker time = (TimePicker) content.findViewById(R.id.tp_timer);
        time.setCurrentHour(7);
        time.setCurrentMinute(30);
        // Choosing the off radio before OK makes the appointment an off one.
        content.findViewById(R.id.rb_timer_off).performClick();
        content.findViewById(R.id.btn_timer_ok).performClick();
        // Moves the clock 1 s so the popup's close and the success toast have run before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return popup;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Several pages inside the ViewPager can be resumed at once, so the user-visible hint picks
     * the one on screen; the cast fails if that page is not a HomeFragment.
     */
    private HomeFragment page() {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isResumed() && fragment.getUserVisibleHint()) {
                return (HomeFragment) fragment;
            }
        }
        // Fails the test with a message when no page is both resumed and visible.
        throw new AssertionError("no page shown");
    }

    private View view(int id) {
        return page().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * performClick returns true only when the view has a click listener, so a view without one
     * fails here; the idle then runs the callbacks the click started.
     */
    private void click(int id) {
        assertTrue(view(id).performClick());
        idle();
    }

    private void swipeTo(int position) {
        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.vp_home)).setCurrentItem(position);
        idle();
    }

    /**
     * Reads the cloud's own row for device 1, looked up by its physical id, so asserts see what
     * reached the cloud and not what the page shows.
     */
    private static ACObject row() {
        return ACCloud.get().device("A0B1C2D3E401").getACObject("row");
    }

    /**
     * Sends the unbind command for deviceId straight to the cloud service, bypassing the page, so
     * the page finds out only when its next command fails or it reloads.
     */
    private static void unbind(long deviceId) throws Exception {
        ACMsg req = new ACMsg();
        req.setName("controlDeviceInfo");
        req.put("deviceId", deviceId);
        req.put("commend", "unbindOwnerDevice");
        ACCloud.get().callService("", Config.MYSERVICENAME, Config.serviceVersion, req);
    }
}

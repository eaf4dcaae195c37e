/*
 * Exercises the work time screen, reached from the more screen. The test drives its web page
 * through bridge methods called directly and checks the JavaScript calls recorded in
 * Screens.JsLog.loaded. open navigates there, checks the page URL, clears the log and marks the
 * page loaded, so loaded then begins with the screen's first calls. The main test saves a
 * work_model profile and sees it in the page, picks repeat days on a second instance of the
 * screen, then saves and checks the profile, each device's work mode and the off-duty tasks. The
 * other tests cover an account with no devices and a back press before the profile arrives.
 */
package com.dalrerel.suporairclear.activity;

import static com.dalrerel.suporairclear.Screens.JsLog.loaded;
import static com.dalrerel.suporairclear.Screens.idle;
import static com.dalrerel.suporairclear.Screens.next;
import static com.dalrerel.suporairclear.Screens.profile;
import static com.dalrerel.suporairclear.Screens.returnResult;
import static com.dalrerel.suporairclear.Screens.tasks;
import static com.dalrerel.suporairclear.Screens.workMode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.Answer;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACThirdPlatform;
import com.bradalin.service.ACUserInfo;
import com.dalrerel.suporairclear.R;
import com.dalrerel.suporairclear.Screens;
import com.tordalor.loginmode.activity.MoreActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Screens.JsLog.class)
public class WorkTimeActivityTest {

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    /* Main screen, "mine", work time; the page has loaded. */
    private static WorkTimeActivity open() {
        MoreActivity more = Screens.mine();
        more.findViewById(R.id.tv_worktime).performClick();
        WorkTimeActivity activity = next(more, WorkTimeActivity.class);
        assertEquals("file:///android_asset/work-time.html", loaded.get(loaded.size() - 1));
        // Clearing here makes index 0 the setValue call and index 1 the setDevice call sent once
        // the page is loaded.
        loaded.clear();
        Screens.JsLog.pageLoaded((WebView) activity.findViewById(R.id.wb_worktime));
        return activity;
    }

    @Test
    public void pageShowsTheSavedModeAndSavingWritesProfileDevicesAndTasks() throws Exception {
        Screens.signIn();
        ACObject profile = new ACObject();
        profile.put("work_model", "{\"workStatus\":\"1\",\"weekDay\":\"week[1,2,3,4,5]\",\"startTime\":\"08:00\","
                + "\"endTime\":\"17:00\",\"selected\":\"device[1]\",\"unselected\":\"device[2]\"}");
        // Saved before the screen opens, so setValue receives it together with the names of its
        // selected devices, here 客厅 followed by a space.
        AC.accountMgr().setUserProfile(profile, new Answer<Void>());
        WorkTimeActivity activity = open();
        assertEquals("javascript:setValue({\"workStatus\":\"1\",\"weekDay\":\"week[1,2,3,4,5]\",\"startTime\":\"08:00\","
                + "\"endTime\":\"17:00\",\"selected\":\"device[1]\",\"unselected\":\"device[2]\"},\"客厅 \")", loaded.get(0));
        assertTrue(loaded.get(1).startsWith("javascript:setDevice(["));
        assertTrue(loaded.get(1).contains("\"deviceName\":\"客厅\"") && loaded.get(1).contains("\"deviceName\":\"卧室\""));

        // pageChange("2") opens a second WorkTimeActivity on repeat.html. Its returnRepeat result
        // is handed back by returnResult and reaches the page as set_repeat, with 每 dropped from
        // the label.
        activity.pageChange("2");
        WorkTimeActivity days = next(activity, WorkTimeActivity.class);
        assertEquals("file:///android_asset/repeat.html", loaded.get(2));
        days.returnRepeat("每周六 周日", "week[6,0]");
        returnResult(activity, days);
        assertEquals("javascript:set_repeat(\"周六 周日\")", loaded.get(loaded.size() - 1));

        // Fields arrive separated by &, and the week comes from the repeat pick rather than this
        // string. The same JSON lands in the profile and in both selected devices' work modes. Two
        // off-duty checks then run on the repeat days, offDutyCheck30 at 17:30, 30 minutes before
        // the 18:00 end, and the other at 17:50.
        activity.modifySaved("\"workStatus\":\"1\"&\"startTime\":\"09:00\"&\"endTime\":\"18:00\"&\"selected\":\"device[1,2]\"&\"unselected\":\"device[]\"");
        idle();
        String saved = "{\"workStatus\":\"1\",\"weekDay\":\"week[6,0]\",\"startTime\":\"09:00\",\"endTime\":\"18:00\","
                + "\"selected\":\"device[1,2]\",\"unselected\":\"device[]\"}";
        assertEquals(saved, profile().getString("work_model"));
        assertEquals(saved, workMode("A0B1C2D3E401"));
        assertEquals(saved, workMode("A0B1C2D3E402"));
        assertEquals(2, tasks().size());
        for (ACObject task : tasks()) {
            assertEquals("week[6,0]", task.getString("timeCycle"));
            assertTrue(task.getString("timePoint").endsWith(task.getString("name").equals("offDutyCheck30") ? " 17:30:00" : " 17:50:00"));
            assertTrue(task.getBoolean("open"));
        }

        // Switched off: both off-duty checks stop.
        activity.modifySaved("\"workStatus\":\"0\"&\"startTime\":\"09:00\"&\"endTime\":\"18:00\"&\"selected\":\"device[1,2]\"&\"unselected\":\"device[]\"");
        idle();
        assertTrue(workMode("A0B1C2D3E401").startsWith("{\"workStatus\":\"0\""));
        assertEquals(2, tasks().size());
        for (ACObject task : tasks()) {
            assertFalse(task.getBoolean("open"));
        }

        // On again, they run again; then without repeat days they stop.
        String on = "\"workStatus\":\"1\"&\"startTime\":\"09:00\"&\"endTime\":\"18:00\"&\"selected\":\"device[1,2]\"&\"unselected\":\"device[]\"";
        activity.modifySaved(on);
        idle();
        assertTrue(tasks().get(0).getBoolean("open"));
        activity.pageChange("2");
        days = next(activity, WorkTimeActivity.class);
        // An empty label with once as the repeat: saving with work on still leaves both tasks not
        // open.
        days.returnRepeat("", "once");
        returnResult(activity, days);
        activity.modifySaved(on);
        idle();
        for (ACObject task : tasks()) {
            assertFalse(task.getBoolean("open"));
        }
    }

    @Test
    public void withoutDevicesThePageGetsNoneAndSavingShowsTheToast() {
        Screens.signIn();
        Answer<ACUserInfo> login = new Answer<>();
        // Logging in through a new open id leaves an account without devices, so selected is empty
        // and setDevice gets an empty array.
        AC.accountMgr().loginWithOpenId(ACThirdPlatform.QQ, "new-openid", "token", login);
        login.get();
        WorkTimeActivity activity = open();
        assertTrue(loaded.get(0).contains("\"selected\":\"device[]\""));
        assertEquals("javascript:setDevice([])", loaded.get(1));
        // Called directly, as the page's bridge would call it.
        activity.noDeviceToast();
        assertEquals("没有设备", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backBeforeTheProfileArrivesLeavesTheScreen() {
        Screens.signIn();
        MoreActivity more = Screens.mine();
        more.findViewById(R.id.tv_worktime).performClick();
        // Built without postCreate, the visible step or pageLoaded, so back is pressed before the
        // profile has reached the page.
        WorkTimeActivity activity = Robolectric.buildActivity(WorkTimeActivity.class,
                shadowOf(more).getNextStartedActivity()).create().start().resume().get();
        // Back as the window hands it over: the down, then the up it tracked.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // FLAG_TRACKING marks the up as the partner of the tracked down; Android treats a back up
        // as a back press only when it is tracked and not canceled.
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0, 0, 0, 0, KeyEvent.FLAG_TRACKING));
        assertTrue(activity.isFinishing());
    }
}

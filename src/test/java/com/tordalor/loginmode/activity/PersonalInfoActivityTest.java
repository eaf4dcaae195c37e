/*
 * Robolectric tests of the personal info screen, reached after a sign-in with a saved profile by
 * way of the main "mine" screen. The setup stores a profile holding a space range and a work_model
 * JSON string (days week[1,3,5], 09:00 to 18:00, devices 1 and 2), so every test starts from those
 * values. The tests edit nickname, area, work times, workdays and avatar through the child screens
 * each row opens, hand each result back to this screen and call reopen so it re-reads the saved
 * data. They then check the values in the account profile, the device work modes and the off-duty
 * tasks. The controller and activity fields come from the setup, the rotation and avatar tests
 * replace or destroy them, and closeScreens shuts every screen after each test.
 */
package com.tordalor.loginmode.activity;

import static com.dalrerel.suporairclear.Screens.idle;
import static com.dalrerel.suporairclear.Screens.next;
import static com.dalrerel.suporairclear.Screens.profile;
import static com.dalrerel.suporairclear.Screens.returnResult;
import static com.dalrerel.suporairclear.Screens.tasks;
import static com.dalrerel.suporairclear.Screens.workMode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.Answer;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACUserInfo;
import com.bradalin.utils.PreferencesUtils;
import com.dalrerel.suporairclear.R;
import com.dalrerel.suporairclear.Screens;
import com.dalrerel.suporairclear.activity.AreaListActivity;
import com.dalrerel.suporairclear.activity.ModifyNameActivity;
import com.dalrerel.suporairclear.activity.WorkTimeActivity;
import com.tordalor.loginmode.crop.CropImageActivity;
import com.tordalor.loginmode.view.SelectPicPopupWindow;
import com.tordalor.loginmode.view.SelectTimePopWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The JsLog shadow keeps a list of what the workday page loads, which the work time test reads by
 * index.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Screens.JsLog.class)
public class PersonalInfoActivityTest {

    /**
     * Kept so tests can drive the lifecycle themselves: pause and resume to reload, or destroy and
     * rebuild the screen.
     */
    private ActivityController<PersonalInfoActivity> controller;
    private PersonalInfoActivity activity;

    /* Signed in with a saved profile: main screen, "mine", personal info. */
    @Before
    public void openFromMine() {
        Screens.signIn();
        // The profile is saved before the screen opens, so the first load already shows these
        // values.
        ACObject profile = new ACObject();
        profile.put("space", "20㎡-30㎡");
        profile.put("work_model", "{\"workStatus\":\"1\",\"weekDay\":\"week[1,3,5]\",\"startTime\":\"09:00\","
                + "\"endTime\":\"18:00\",\"selected\":\"device[1,2]\",\"unselected\":\"device[]\"}");
        // The Answer result is never read here.
        AC.accountMgr().setUserProfile(profile, new Answer<Void>());
        MoreActivity more = Screens.mine();
        more.findViewById(R.id.tv_personal).performClick();
        // The click only asks for the personal info screen; Screens.start builds the activity that
        // click requested.
        controller = Screens.start(more, PersonalInfoActivity.class);
        activity = controller.get();
    }

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * onPause then onResume makes the screen load its data again, and idle runs the main-looper
     * work that loading posts, so the asserts that follow see the saved values rather than what
     * was typed on screen.
     */
    private void reopen() {
        controller.pause().resume();
        idle();
    }

    @Test
    public void profileIsShownAndNicknameAndAreaAreChanged() {
        // The nickname is not put in the profile here; it comes with the signed-in account.
        assertEquals("演示用户", text(R.id.tv_nickname));
        assertEquals("20㎡-30㎡", text(R.id.tv_area));
        assertEquals("09:00", text(R.id.tv_starttime));
        assertEquals("18:00", text(R.id.tv_endtime));
        // The stored days week[1,3,5] are shown as the labels for days 1, 3 and 5, separated by
        // spaces.
        assertEquals("周一 周三 周五", text(R.id.tv_workday_val));

        activity.findViewById(R.id.rl_nickname).performClick();
        ModifyNameActivity modify = next(activity, ModifyNameActivity.class);
        EditText name = (EditText) modify.findViewById(R.id.et_name);
        assertEquals("演示用户", name.getText().toString());
        // A single space counts as an empty name: the save is refused with a toast and the screen
        // stays open.
        name.setText(" ");
        modify.findViewById(R.id.btn_save).performClick();
        idle();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(modify.isFinishing());
        name.setText("小明");
        modify.findViewById(R.id.btn_save).performClick();
        idle();
        assertTrue(modify.isFinishing());
        // Logging in again reads the name back from the account, which proves the rename reached
        // the account and not only the screen.
        Answer<ACUserInfo> login = new Answer<>();
        AC.accountMgr().login("13800000001", "123456", login);
        assertEquals("小明", login.get().getName());

        activity.findViewById(R.id.rl_area).performClick();
        AreaListActivity areas = next(activity, AreaListActivity.class);
        ListView list = (ListView) areas.findViewById(R.id.lv_area);
        // Rows are indexed from 0. Row 2 carries the check mark because it matches the stored
        // 20-30 range, and row 3 holds 30-40.
        assertTrue(((ImageView) list.getChildAt(2).findViewById(R.id.iv_area_select)).getDrawable() != null);
        assertNull(((ImageView) list.getChildAt(3).findViewById(R.id.iv_area_select)).getDrawable());
        list.performItemClick(list.getChildAt(3), 3, 3);
        idle();
        // The new space is saved as soon as the row is clicked, before the list closes.
        assertEquals("30㎡-40㎡", profile().getString("space"));
        // The mark moves off the old row at once.
        assertNull(((ImageView) list.getChildAt(2).findViewById(R.id.iv_area_select)).getDrawable());
        assertFalse(areas.isFinishing());
        // The list waits a while before it closes; running the main looper 500 ms on is enough for
        // it to finish.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(areas.isFinishing());

        reopen();
        assertEquals("小明", text(R.id.tv_nickname));
        assertEquals("30㎡-40㎡", text(R.id.tv_area));
    }

    /**
     * Scans all tasks for the given name, fails the test if two share it, and returns null when
     * none matches.
     */
    private ACObject task(String name) throws Exception {
        ACObject found = null;
        for (ACObject task : tasks()) {
            if (task.getString("name").equals(name)) {
                assertNull("one task per check", found);
                found = task;
            }
        }
        return found;
    }

    /**
     * Opens the picker from the given row, confirms hour and minute, hands the pick back to this
     * screen and reloads it, so callers see only what was saved.
     */
    private void pickTime(int rowId, int hour, int minute) {
        activity.findViewById(rowId).performClick();
        SelectTimePopWindow pop = next(activity, SelectTimePopWindow.class);
        TimePicker picker = (TimePicker) pop.findViewById(R.id.tp_time);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        pop.findViewById(R.id.btn_ok).performClick();
        returnResult(activity, pop);
        reopen();
    }

    @Test
    public void workTimeChangesReachProfileDevicesAndOffDutyTasks() throws Exception {
        activity.findViewById(R.id.rl_start).performClick();
        // The picker is started for a result with a title extra and the current start time, so it
        // opens on that time.
        Intent start = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals("s", start.getStringExtra("title"));
        assertEquals("09:00", start.getStringExtra("time"));
        SelectTimePopWindow pop = next(activity, SelectTimePopWindow.class);
        assertEquals("开始时间", ((TextView) pop.findViewById(R.id.tv_time_title)).getText().toString());
        assertEquals(9, (int) ((TimePicker) pop.findViewById(R.id.tp_time)).getCurrentHour());
        // Cancel hands back a result that leaves the shown start time unchanged.
        pop.findViewById(R.id.btn_cancel).performClick();
        returnResult(activity, pop);
        assertEquals("09:00", text(R.id.tv_starttime));

        pickTime(R.id.rl_start, 8, 30);
        assertEquals("08:30", text(R.id.tv_starttime));
        assertTrue(profile().getString("work_model").contains("\"startTime\":\"08:30\""));
        // Both devices get exactly the profile's work_model string.
        assertEquals(profile().getString("work_model"), workMode("A0B1C2D3E401"));
        assertEquals(profile().getString("work_model"), workMode("A0B1C2D3E402"));
        // Off-duty checks are timed from the end time, not the start time: with an end of 18:00
        // the 30-minute check falls at 17:30 and the 10-minute one at 17:50.
        assertTrue(task("offDutyCheck30").getString("timePoint").endsWith(" 17:30:00"));
        assertTrue(task("offDutyCheck10").getString("timePoint").endsWith(" 17:50:00"));

        pickTime(R.id.rl_end, 19, 0);
        assertEquals("19:00", text(R.id.tv_endtime));
        // Picking the end time keeps the earlier start time, so each pick changes only its own
        // field.
        assertEquals("08:30", text(R.id.tv_starttime));
        assertTrue(workMode("A0B1C2D3E401").contains("\"startTime\":\"08:30\",\"endTime\":\"19:00\""));
        // Moving the end to 19:00 moves the checks to 18:30 and 18:50.
        assertTrue(task("offDutyCheck30").getString("timePoint").endsWith(" 18:30:00"));
        assertTrue(task("offDutyCheck10").getString("timePoint").endsWith(" 18:50:00"));
        // The tasks repeat on the same days as the work week.
        assertEquals("week[1,3,5]", task("offDutyCheck10").getString("timeCycle"));

        activity.findViewById(R.id.rl_workday).performClick();
        WorkTimeActivity days = next(activity, WorkTimeActivity.class);
        // The workday screen loads repeat.html first; getRepeat then pushes the stored week into
        // the page through setValue.
        assertEquals("file:///android_asset/repeat.html", Screens.JsLog.loaded.get(0));
        days.getRepeat();
        idle();
        assertEquals("javascript:setValue(\"week[1,3,5]\")", Screens.JsLog.loaded.get(1));
        // Stands in for the page reporting a choice: a label and a week value.
        days.returnRepeat("每周二 周四", "week[2,4]");
        returnResult(activity, days);
        reopen();
        // The row shows the label without its leading 每.
        assertEquals("周二 周四", text(R.id.tv_workday_val));
        assertTrue(profile().getString("work_model").contains("\"weekDay\":\"week[2,4]\""));
        assertTrue(workMode("A0B1C2D3E402").contains("\"weekDay\":\"week[2,4]\""));
        assertEquals("week[2,4]", task("offDutyCheck30").getString("timeCycle"));

        activity.findViewById(R.id.rl_workday).performClick();
        days = next(activity, WorkTimeActivity.class);
        // An empty label with "once" clears the workday row and turns both off-duty checks off.
        days.returnRepeat("", "once");
        returnResult(activity, days);
        reopen();
        assertEquals("", text(R.id.tv_workday_val));
        assertFalse(task("offDutyCheck30").getBoolean("open"));
        assertFalse(task("offDutyCheck10").getBoolean("open"));
    }

    /* The phone turns while the time picker is open: the screen is built again and gets the pick first. */
    @Test
    public void aTimePickedBeforeTheProfileHasLoadedChangesNothing() {
        activity.findViewById(R.id.rl_start).performClick();
        // getNext rather than peekNext takes the request off the queue, and its intent is needed
        // to deliver the result to the rebuilt screen.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        controller.pause().stop().destroy();
        // Only create and start run, so the result arrives before onResume, when the profile is
        // not yet loaded.
        controller = Robolectric.buildActivity(PersonalInfoActivity.class).create().start();
        activity = controller.get();
        shadowOf(activity).receiveResult(pick, PersonalInfoActivity.RESULT_OK, new Intent().putExtra("str_time", "07:00"));
        controller.resume();
        idle();
        // The 07:00 pick is dropped: the shown time and the saved profile both keep 09:00.
        assertEquals("09:00", text(R.id.tv_starttime));
        assertTrue(profile().getString("work_model").contains("\"startTime\":\"09:00\""));
    }

    @Test
    public void logoutAsksThenClearsTheRegionAndReturnsToLogin() {
        // Region values are stored first so the test can see that logout clears them.
        PreferencesUtils.putString(activity, "province", "北京市");
        PreferencesUtils.putString(activity, "city", "北京市");
        activity.findViewById(R.id.btn_logout).performClick();
        // The negative button leaves the user signed in and starts no screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
        assertTrue(AC.accountMgr().isLogin());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.btn_logout).performClick();
        // After confirming, the user is signed out, both region values read as empty, the login
        // screen is started and this screen finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        idle();
        assertFalse(AC.accountMgr().isLogin());
        assertEquals("", PreferencesUtils.getString(activity, "city", ""));
        assertEquals("", PreferencesUtils.getString(activity, "province", ""));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * A plain bitmap of the given size, filled with one colour so it compresses well.
     */
    private static Bitmap photo(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        return bitmap;
    }

    /* Avatar -> source -> crop screen -> upload; the crop comes back for a check of the result. */
    private Bitmap cropAndUpload(CropImageActivity crop) throws Exception {
        assertTrue(crop.getIntent().getBooleanExtra("circle_crop", false));
        crop.findViewById(R.id.btn_done).performClick();
        returnResult(activity, crop);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_pi_userimg)).getDrawable()).getBitmap();
    }

    @Test
    public void avatarFromCameraOrGalleryIsCroppedUploadedAndComesBack() throws Exception {
        activity.findViewById(R.id.rl_avatar).performClick();
        SelectPicPopupWindow pick = next(activity, SelectPicPopupWindow.class);
        pick.findViewById(R.id.btn_take_photo).performClick();
        returnResult(activity, pick);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent names the output file; the test writes a 600x800 JPEG there, as a
        // camera would.
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(shot)) {
            photo(600, 800).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result intent is empty because the photo is read from that output file.
        shadowOf(activity).receiveResult(camera, PersonalInfoActivity.RESULT_OK, new Intent());
        idle();
        Bitmap shown = cropAndUpload(next(activity, CropImageActivity.class));
        // The 600x800 photo comes back as a 400x400 avatar.
        assertEquals(400, shown.getWidth());
        assertEquals(400, shown.getHeight());

        activity.findViewById(R.id.rl_avatar).performClick();
        pick = next(activity, SelectPicPopupWindow.class);
        pick.findViewById(R.id.btn_pick_photo).performClick();
        returnResult(activity, pick);
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // For the gallery, the content resolver is given PNG bytes for the picked URI and the
        // result carries only that URI.
        Uri picked = Uri.parse("content://media/external/images/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo(120, 90).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(activity.getContentResolver()).registerInputStream(picked,
                new ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity).receiveResult(gallery, PersonalInfoActivity.RESULT_OK, new Intent().setData(picked));
        idle();
        // The 120x90 picture comes back 90 wide, which tells it apart from the 400-wide camera
        // avatar.
        assertEquals(90, cropAndUpload(next(activity, CropImageActivity.class)).getWidth());

        controller.pause().stop().destroy();
        // A fresh screen must show the uploaded avatar. It may arrive from another thread, so the
        // loop polls up to 50 times, sleeping 20 ms each time (about one second in all) and
        // running main-looper work, until a 90-wide bitmap is shown.
        PersonalInfoActivity again = Screens.launch(PersonalInfoActivity.class).get();
        ImageView avatar = (ImageView) again.findViewById(R.id.iv_pi_userimg);
        for (int i = 0; i < 50 && !(avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 90); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(90, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
    }
}

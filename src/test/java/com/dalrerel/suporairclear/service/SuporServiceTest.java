/*
 * Drives SuporService's static device calls against the demo cloud. A command changes the row that
 * queries and push watchers see, refused commands carry distinct error codes, unread messages are
 * counted over a list of devices, and a due timer task runs its command. The query and control
 * helpers wrap the callback calls in an Answer so each test reads a value or an error code inline.
 */
package com.dalrerel.suporairclear.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.ACCloud;
import com.bradalin.cloudservice.Answer;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACPushMgr;
import com.bradalin.service.ACPushReceive;
import com.bradalin.service.ACPushTable;
import com.bradalin.service.ACUserCommand;
import com.bradalin.service.ACUserDevice;
import com.bradalin.service.ACUserTask;
import com.dalrerel.suporairclear.config.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SuporServiceTest {

    @Before
    public void signIn() {
        Answer.startAsDemoUser();
    }

    /**
     * Returns the device's record as the Answer holds it after queryDeviceInfo reports.
     */
    private static ACObject query(long deviceId) {
        Answer<ACObject> info = new Answer<>();
        SuporService.queryDeviceInfo(deviceId, info);
        return info.get();
    }

    /**
     * Wraps a command for the "airclear" sub-domain; the Answer is returned unread so callers can
     * take get or errorCode.
     */
    private static Answer<Void> control(long deviceId, String command, int value) {
        Answer<Void> done = new Answer<>();
        SuporService.controlDevice(new SuporService.Command("airclear", deviceId, command, value), done);
        return done;
    }

    @Test
    public void controlChangesTheRowSeenByQueryAndByAPushWatcher() {
        // The push manager is connected and that call finished before watch is called.
        ACPushMgr pushMgr = AC.pushMgr();
        Answer<Void> connected = new Answer<>();
        pushMgr.connect(connected);
        connected.get();
        ACPushTable table = new ACPushTable();
        // The watch covers the DeviceInfoManager record keyed by deviceId 1, for replace, update
        // and delete.
        table.setClassName("DeviceInfoManager");
        ACObject key = new ACObject();
        key.put("deviceId", 1L);
        table.setPrimaryKey(key);
        table.setOpType(ACPushTable.OPTYPE_REPLACE | ACPushTable.OPTYPE_UPDATE
                | ACPushTable.OPTYPE_DELETE);
        Answer<Void> watched = new Answer<>();
        pushMgr.watch(table, watched);
        watched.get();
        Answer<ACPushReceive> pushed = new Answer<>();
        // Registers pushed to receive the next push from a watched table.
        pushMgr.onReceive(pushed);

        // The demo row starts at speed 2, so the change to 4 shows in both the query and the push.
        assertEquals(2, query(1).getInt("speed"));
        control(1, SuporService.Command.SPEED, 4).get();

        assertEquals(4, query(1).getInt("speed"));
        assertEquals(4, pushed.get().getPayload().getInt("speed"));
        // The push payload carries the row's key as well as the changed field.
        assertEquals(1, pushed.value.getPayload().getLong("deviceId"));

        // The reply is a copy: changing it leaves the cloud's row alone.
        ACObject reply = query(1);
        reply.put("speed", 1);
        assertEquals(4, query(1).getInt("speed"));

        // Clearing the held value means any push after unwatch would show up as non-null.
        pushed.value = null;
        Answer<Void> unwatched = new Answer<>();
        pushMgr.unwatch(table, unwatched);
        unwatched.get();
        control(1, SuporService.Command.SPEED, 2).get();
        // Runs any delivery posted to the main looper before checking that none came.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(pushed.value);
    }

    @Test
    public void offlineUnboundAndUnboundByOwnerDevicesAreRefused() {
        // Device 2 is offline (3807), device 3 is not bound (3812), and an unknown field on device
        // 1 gives 404, so each refusal has its own code.
        assertEquals(3807, control(2, SuporService.Command.ON_OFF, 1).errorCode());
        assertEquals(3812, control(3, SuporService.Command.ON_OFF, 0).errorCode());
        assertEquals(404, control(1, "no_such_field", 1).errorCode());

        // Unbinding by owner removes the binding outright: queries then fail with 3812, the device
        // list keeps only device 2, and the cloud record's owner drops to 0.
        control(1, SuporService.Command.UNBINDOWNERDEVICE, 0).get();
        Answer<ACObject> info = new Answer<>();
        SuporService.queryDeviceInfo(1, info);
        assertEquals(3812, info.errorCode());
        Answer<List<ACUserDevice>> devices = new Answer<>();
        AC.bindMgr().listDevicesWithStatus(devices);
        assertEquals(1, devices.get().size());
        assertEquals(2, devices.value.get(0).getDeviceId());
        assertEquals(0, ACCloud.get().device("A0B1C2D3E401").getLong("owner"));
    }

    @Test
    public void queryMoreInfoCountsUnreadMessagesOfTheListedDevices() {
        ACObject device1 = new ACObject();
        device1.put("deviceId", 1L);
        ACObject device2 = new ACObject();
        device2.put("deviceId", 2L);
        Answer<ACObject> more = new Answer<>();
        SuporService.queryMoreInfo(Collections.singletonList(device2), more);
        // Device 2 alone has no unread message and both together have one, so the demo's single
        // unread message belongs to device 1.
        assertEquals(0, more.get().getLong("readFlag0"));
        more = new Answer<>();
        List<ACObject> both = new ArrayList<>();
        both.add(device1);
        both.add(device2);
        SuporService.queryMoreInfo(both, more);
        assertEquals(1, more.get().getLong("readFlag0"));
    }

    @Test
    public void aDueTimerTaskSendsItsCommandAndShowsAsTheAppointment() {
        ACMsg off = new ACMsg();
        off.setName("controlDeviceInfo");
        off.put("deviceId", 1L);
        off.put("commend", "on_off");
        off.put("value", 0);
        ACUserTask task = new ACUserTask();
        task.setTimeCycle("once");
        // The task is due 60 s from now, cut to whole seconds because the time-point string has no
        // milliseconds; the query later returns this exact value in ms. For example, a clock at
        // 1000500 ms gives 1060000.
        long due = (System.currentTimeMillis() / 1000 + 60) * 1000;
        task.setTimePoint(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(due)));
        task.setUserCommand(new ACUserCommand("", Config.MYSERVICENAME, off));
        Answer<ACUserTask> added = new Answer<>();
        AC.userTimerMgr().addTask(task, added);
        added.get();

        // Before it fires, the pending task shows on the device as its appointment: the due time
        // in ms and description "1".
        ACObject before = query(1);
        assertEquals(1, before.getInt("on_off"));
        assertEquals(due, before.getLong("timePoint"));
        assertEquals("1", before.getString("description"));

        // 61 s of looper time passes the due point; the task's off command runs and the
        // appointment fields are cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        ACObject after = query(1);
        assertEquals(0, after.getInt("on_off"));
        assertEquals(0, after.getLong("timePoint"));
        assertFalse(after.getString("description").length() > 0);

        // A once task whose time point is already past is refused with 3815.
        task.setTimePoint("2001-01-01 08:00:00");
        Answer<ACUserTask> past = new Answer<>();
        AC.userTimerMgr().addTask(task, past);
        assertEquals(3815, past.errorCode());
    }
}

package com.bradalin.cloudservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.bradalin.common.ACConstant;
import com.bradalin.device.LanDevice;
import com.bradalin.service.ACDeviceFind;
import com.bradalin.service.ACDeviceMsg;
import com.bradalin.service.ACException;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACWifiInfo;
import com.dalrerel.suporairclear.config.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ACDeviceLocalManagerTest {

    private static final String LIVING_ROOM = "A0B1C2D3E401";

    private LanDevice device;

    @Before
    public void setUp() throws Exception {
        // This is set first, so every broadcast in the test goes to loopback, where the simulated
        // device answers.
        System.setProperty(ACDeviceLocalManager.HOST_BROADCAST_SETTING, "127.0.0.1");
        Answer.startAsDemoUser();
        // deviceFinds is static, so clearing it stops a find from an earlier test from making a
        // device known. sendingNeedsWifiAFoundDeviceAndItsKey relies on starting with no finds.
        ACConstant.deviceFinds.clear();
        setWifi(true);
        device = new LanDevice(LIVING_ROOM);
        device.start();
    }

    @After
    public void tearDown() throws Exception {
        device.stop();
        awaitPortFree(8689);
    }

    /**
     * A listener of the manager lets its port go within a second of being stopped.
     */
    private static void awaitPortFree(int port) throws InterruptedException {
        // Tries to bind the port every 50 ms for up to 1.5 s. On timeout it returns without
        // failing, so a port that is still busy shows up only at a later bind.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            try {
                new DatagramSocket(port).close();
                return;
            } catch (SocketException e) {
                Thread.sleep(50);
            }
        }
    }

    @Test
    public void foundDeviceAnswersOverTcpUdpAndHttpWithTheCloudsRow() throws Exception {
        // The cloud row is seeded with pm25 12, so each reply must carry both the cloud's pm25 and
        // the speed just sent.
        ACCloud.get().updateDeviceRow(1, ACCloud.parse("{\"pm25\":12}"));
        // One round for each lanMode 0, 1 and 2. The found device must report the current mode,
        // and the command must travel over it.
        for (int lanMode = 0; lanMode <= 2; lanMode++) {
            device.lanMode = lanMode;
            Answer<List<ACDeviceFind>> found = new Answer<>();
            AC.findLocalDevice(1000, found);
            ACDeviceFind find = await(found).get().get(0);
            assertEquals(LIVING_ROOM, find.getPhysicalDeviceId());
            assertEquals("127.0.0.1", find.getIp());
            assertEquals(Config.SUBDOMAINID, find.getSubDomainId());
            assertEquals(lanMode, find.getLanMode());

            // Round n sends speed n+1, so lanMode 2 sends {"speed":3}.
            byte[] command = ("{\"speed\":" + (lanMode + 1) + "}").getBytes(StandardCharsets.UTF_8);
            Answer<ACDeviceMsg> answer = new Answer<>();
            AC.sendToLocalDevice(LIVING_ROOM, new ACDeviceMsg(Config.REQ_CODE, command), 1000, answer);
            ACDeviceMsg msg = await(answer).get();

            // The device records one message per round, so round n's message is at index n.
            LocalMessage received = device.received.get(lanMode);
            assertEquals(Config.REQ_CODE, received.msgCode);
            assertArrayEquals(command, received.payload);
            assertEquals(Config.RESP_CODE, msg.getCode());
            ACObject row = ACCloud.parse(new String(msg.getContent(), StandardCharsets.UTF_8));
            assertEquals(lanMode + 1, row.getLong("speed"));
            assertEquals(12, row.getLong("pm25"));
            // The sent speed must also reach the cloud's record of the device, not only the reply.
            assertEquals(lanMode + 1, ACCloud.get().device(LIVING_ROOM).getACObject("row").getLong("speed"));
        }

        // an HTTP answer of unknown length, in chunks
        device.chunked = true;
        Answer<ACDeviceMsg> chunked = new Answer<>();
        // An empty payload still returns the device's row. The expected speed 3 is left from the
        // lanMode 2 round, which shows the chunked reply was joined into that row.
        AC.sendToLocalDevice(LIVING_ROOM, new ACDeviceMsg(Config.REQ_CODE, new byte[0]), 1000, chunked);
        assertEquals(3, ACCloud.parse(new String(await(chunked).get().getContent(), StandardCharsets.UTF_8)).getLong("speed"));
    }

    @Test
    public void sendingNeedsWifiAFoundDeviceAndItsKey() throws Exception {
        ACDeviceMsg msg = new ACDeviceMsg(Config.REQ_CODE, new byte[0]);
        Answer<ACDeviceMsg> unknown = new Answer<>();
        // Because setUp emptied deviceFinds, this id is unknown and the call fails with
        // ENTRY_EMPTY.
        AC.sendToLocalDevice(LIVING_ROOM, msg, 500, unknown);
        assertEquals(ACException.ENTRY_EMPTY, unknown.errorCode());

        // found on the network, but bound to another user: the cloud gives no key
        ACConstant.deviceFinds.add(new ACDeviceFind(Config.SUBDOMAINID, "127.0.0.1", "A0B1C2D3E403", 0, 1));
        Answer<ACDeviceMsg> notBound = new Answer<>();
        AC.sendToLocalDevice("A0B1C2D3E403", msg, 500, notBound);
        assertEquals(3812, notBound.errorCode());

        // With Wi-Fi off, the call for the now-found device is refused with NO_WIFI_CONNECTED.
        setWifi(false);
        Answer<ACDeviceMsg> noWifi = new Answer<>();
        AC.sendToLocalDevice("A0B1C2D3E403", msg, 500, noWifi);
        assertEquals(ACException.NO_WIFI_CONNECTED, noWifi.errorCode());
        // None of the three attempts may have reached the simulated device.
        assertTrue(device.received.isEmpty());
    }

    @Test
    public void deviceInApModeListsItsWifiAndJoinsTheOneSetWithTheRightPassword() throws Exception {
        device.resetWifi();
        // The passphrase is longer than 32 bytes, so joining must work with a long password.
        String password = "a passphrase longer than thirty-two bytes";
        device.addNetwork("home", 80, password);
        device.addNetwork("office", 35, "other");
        // The cloud shows the device as offline until it joins a network.
        assertFalse(ACCloud.get().device(LIVING_ROOM).getBoolean("online"));

        Answer<List<ACWifiInfo>> wifi = new Answer<>();
        AC.getWifiFromAP(1000, wifi);
        List<ACWifiInfo> list = await(wifi).get();
        assertEquals(2, list.size());
        // The list keeps the order in which the networks were added, with each one's power as
        // given.
        assertEquals("home", list.get(0).getSsid());
        assertEquals(80, list.get(0).getPower());
        assertEquals("office", list.get(1).getSsid());

        Answer<Void> wrong = new Answer<>();
        AC.setWifiToAP("home", "guess", 1000, wrong);
        // A wrong password fails with INTERNAL_ERROR and leaves the device in AP mode.
        assertEquals(ACException.INTERNAL_ERROR, await(wrong).errorCode());
        assertTrue(device.isApMode());

        Answer<Void> set = new Answer<>();
        AC.setWifiToAP("home", password, 1000, set);
        await(set).get();
        assertFalse(device.isApMode());
        assertEquals(LanDevice.PCT_STATE_CONNECT_CLOUD, device.getLinkState());
        assertTrue(ACCloud.get().device(LIVING_ROOM).getBoolean("online"));
    }

    @Test
    public void linkingDeviceIsFoundOnceConnectedToTheCloudInBothProtocols() throws Exception {
        // With link state 3, the device is not reported, and the search ends in TIMEOUT.
        device.setLinkState(3);
        Answer<ACDeviceFind> notYet = new Answer<>();
        AC.findLinkingDevice(1000, notYet);
        assertEquals(ACException.TIMEOUT, await(notYet).errorCode());
        // Each search's port has to be free again before the next search starts.
        awaitPortFree(8689);

        device.setLinkState(LanDevice.PCT_STATE_CONNECT_CLOUD);
        Answer<ACDeviceFind> linked = new Answer<>();
        AC.findLinkingDevice(1000, linked);
        assertEquals("127.0.0.1", await(linked).get().getIp());
        assertEquals(LIVING_ROOM, linked.get().getPhysicalDeviceId());
        awaitPortFree(8689);

        // Version 4 repeats the search in the second of the two protocols the test name mentions.
        // This answer must also carry the subdomain.
        device.version = 4;
        Answer<ACDeviceFind> oldLinked = new Answer<>();
        AC.findLinkingDevice(1000, oldLinked);
        assertEquals(LIVING_ROOM, await(oldLinked).get().getPhysicalDeviceId());
        assertEquals(Config.SUBDOMAINID, oldLinked.get().getSubDomainId());
    }

    @Test
    public void subscribedReportsReachReceiversAndObserversHearOfTheDevice() throws Exception {
        final List<ACDeviceFind> appeared = new ArrayList<>();
        AC.LocalDeviceObserver observer = new AC.LocalDeviceObserver() {
            @Override
            public void onDeviceChanged(ACDeviceFind deviceFind, boolean online) {
                if (online) {
                    appeared.add(deviceFind);
                }
            }
        };
        final List<ACDeviceMsg> reports = new ArrayList<>();
        AC.LocalDataReceiver receiver = new AC.LocalDataReceiver() {
            @Override
            public void onDataReceive(long subDomainId, String physicalDeviceId, ACDeviceMsg deviceMsg) {
                // Reports must arrive on the main thread, which is why the loop below keeps idling
                // the main looper.
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                assertEquals(Config.SUBDOMAINID, subDomainId);
                assertEquals(LIVING_ROOM, physicalDeviceId);
                reports.add(deviceMsg);
            }
        };
        // Waiting for the port first keeps a socket that is still closing from an earlier test out
        // of the baseline count.
        awaitPortFree(8690);
        int sockets = openSockets();
        AC.registerLocalDeviceObserver(observer);
        AC.registerLocalDataReceiver(receiver);
        try {
            long end = System.currentTimeMillis() + 5000;
            // Polls for up to 5 s, idling the main looper every 20 ms, until the first report
            // arrives. If none comes, reports.get(0) below fails.
            while (reports.isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(Config.RESP_CODE, reports.get(0).getCode());
            ACObject row = ACCloud.parse(new String(reports.get(0).getContent(), StandardCharsets.UTF_8));
            // The report carries the simulated device's own pm25 value of 86.
            assertEquals(86, row.getLong("pm25"));
            assertEquals(LIVING_ROOM, appeared.get(0).getPhysicalDeviceId());
            // While subscribed, the observer must hear of the device coming online exactly once.
            assertEquals(1, appeared.size());
            assertTrue(ACConstant.deviceFinds.contains(appeared.get(0)));
        } finally {
            AC.unregisterLocalDataReceiver(receiver);
            AC.unregisterLocalDeviceObserver(observer);
        }
        // the subscription's broadcast and receive sockets are closed again
        awaitPortFree(8690);
        // After both unregister calls, the socket count may not exceed the baseline, which shows
        // the subscription's sockets were closed.
        assertTrue(openSockets() <= sockets);
    }

    private static int openSockets() {
        int sockets = 0;
        // Counts entries in /proc/self/fd whose link target starts with "socket:", which exists on
        // Linux only. A descriptor that closes between listing and reading throws and is skipped.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                if (Files.readSymbolicLink(fd.toPath()).toString().startsWith("socket:")) {
                    sockets++;
                }
            } catch (IOException e) {
                // closed meanwhile
            }
        }
        return sockets;
    }

    /**
     * Waits (a few seconds at most) until the call has answered on the main thread.
     */
    private static <T> Answer<T> await(Answer<T> answer) throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        // Returns after success, an error or 3 s. Nothing here fails on timeout; the caller's
        // assertions decide.
        while (!answer.succeeded && answer.error == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer;
    }

    private static void setWifi(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connected means an active TYPE_WIFI network; disconnected means no active network at
        // all.
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }
}

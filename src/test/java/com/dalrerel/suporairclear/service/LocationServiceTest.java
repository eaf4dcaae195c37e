/*
 * Checks LocationService as a wrapper over the location client. Listeners registered before start
 * get a fix at once and more on a timer, stop ends the reports, and a new option stops the client
 * and is kept. The listener appends every location it is handed to fixes, so the list's size after
 * the main looper's clock moves tells how many reports came.
 */
package com.dalrerel.suporairclear.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    private final List<BDLocation> fixes = new ArrayList<>();
    private final BDLocationListener listener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            fixes.add(location);
        }
    };

    @Test
    public void startReportsEveryScanSpanUntilStop() {
        LocationService service = new LocationService(RuntimeEnvironment.getApplication());
        assertTrue(service.registerListener(listener));
        service.start();
        // The first fix comes as soon as the looper runs, before any time passes.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, fixes.size());
        assertEquals("杭州市", fixes.get(0).getCity());

        // With the option the service starts with, 3000 ms brings exactly one more fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(2, fixes.size());

        service.stop();
        // After stop, even 9000 ms adds nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9000));
        assertEquals(2, fixes.size());
    }

    @Test
    public void unregisteredOrNullListenerHearsNothing() {
        LocationService service = new LocationService(RuntimeEnvironment.getApplication());
        // A null listener is refused with false.
        assertFalse(service.registerListener(null));
        service.registerListener(listener);
        // Unregistering before start leaves no listener, so start delivers nothing.
        service.unregisterListener(listener);
        service.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fixes.isEmpty());
    }

    @Test
    public void newOptionStopsTheClientAndIsKept() {
        LocationService service = new LocationService(RuntimeEnvironment.getApplication());
        service.registerListener(listener);
        service.start();
        shadowOf(Looper.getMainLooper()).idle();
        LocationClientOption once = new LocationClientOption();
        // Setting the option returns true and stops the running client, so the earlier timer no
        // longer reports.
        assertTrue(service.setLocationOption(once));
        assertEquals(once, service.getOption());

        service.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9000));
        // Two fixes: one from the first start and one from the restart; with this fresh option,
        // 9000 ms brings no repeats.
        assertEquals(2, fixes.size());
    }
}

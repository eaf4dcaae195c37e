/*
 * Exercises ACMsgHelper against the demo cloud: city PM2.5 and AQI lookups, storing a work mode on
 * several devices, and a control command. Every call reports into an Answer, from which get takes
 * the value and errorCode the failure.
 */
package com.dalrerel.suporairclear.controller;

import static org.junit.Assert.assertEquals;

import com.bradalin.cloudservice.ACCloud;
import com.bradalin.cloudservice.Answer;
import com.bradalin.service.ACObject;
import com.dalrerel.suporairclear.model.CommendInfo;
import com.dalrerel.suporairclear.model.LocalPm25Info;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ACMsgHelperTest {

    private final ACMsgHelper msgHelper = new ACMsgHelper();

    /**
     * Each test runs as the demo user, whose account holds devices 1 and 2.
     */
    @Before
    public void signIn() {
        Answer.startAsDemoUser();
    }

    @Test
    public void cityReadingsComeFromTheCloudAndAnUnknownCityIsAnError() {
        Answer<LocalPm25Info> pm25 = new Answer<>();
        msgHelper.LocalPM25("杭州市", "pm2_5", pm25);
        assertEquals(58, pm25.get().getValue());
        Answer<Long> aqi = new Answer<>();
        msgHelper.LocalAQI("杭州市", aqi);
        assertEquals(80L, (long) aqi.get());

        // setCity replaces the city's readings; the next lookup returns 151, so the value is read
        // from the cloud on each call rather than kept from the first.
        ACCloud.get().setCity("杭州市", 151, 201);
        pm25 = new Answer<>();
        msgHelper.LocalPM25("杭州市", "pm2_5", pm25);
        assertEquals(151, pm25.get().getValue());

        pm25 = new Answer<>();
        // A city the cloud does not know gives 404 for both lookups.
        msgHelper.LocalPM25("无名市", "pm2_5", pm25);
        assertEquals(404, pm25.errorCode());
        aqi = new Answer<>();
        msgHelper.LocalAQI("无名市", aqi);
        assertEquals(404, aqi.errorCode());
    }

    @Test
    public void workModeIsStoredOnEachListedDeviceAndControlReachesTheRow() {
        ACObject device1 = new ACObject();
        device1.put("deviceId", 1L);
        ACObject device2 = new ACObject();
        device2.put("deviceId", 2L);
        List<ACObject> devices = Arrays.asList(device1, device2);
        // The work mode is stored as the exact string given and read back unchanged from each
        // listed device's work_mode field.
        String workMode = "{\"workStatus\":\"1\",\"weekDay\":\"week[1,2]\"}";
        Answer<Void> stored = new Answer<>();
        msgHelper.updateWorkMode(devices, workMode, stored);
        stored.get();
        for (long deviceId = 1; deviceId <= 2; deviceId++) {
            Answer<ACObject> info = new Answer<>();
            msgHelper.queryDeviceInfo(deviceId, info);
            assertEquals(workMode, info.get().getString("work_mode"));
        }

        CommendInfo commend = new CommendInfo();
        commend.setDeviceId(1L);
        commend.setCommend("light");
        commend.setValue(2);
        Answer<Void> done = new Answer<>();
        msgHelper.controlDevice(commend, "", done);
        done.get();
        // The command's value lands in the light field of device 1's cloud row.
        assertEquals(2, ACCloud.get().device("A0B1C2D3E401").getACObject("row").getInt("light"));

        ACObject other = new ACObject();
        other.put("deviceId", 3L);
        stored = new Answer<>();
        // A list holding a device the user has not bound fails the whole update with 3812, the
        // same code SuporService gives for device 3.
        msgHelper.updateWorkMode(Arrays.asList(other), workMode, stored);
        assertEquals(3812, stored.errorCode());
    }
}

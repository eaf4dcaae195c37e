/*
 * Carries a position and a list of user devices, and passes the sending class to BaseEvent through
 * its constructor.
 */
package com.dalrerel.suporairclear.event;

import com.bradalin.service.ACUserDevice;

import java.util.List;

public class CoverPlateEvent extends BaseEvent {

    public int position;
    public List<ACUserDevice> acUserDeviceList;

    public CoverPlateEvent(Class<?> from, int position, List<ACUserDevice> list) {
        super(from);
        this.position = position;
        this.acUserDeviceList = list;
    }
}

/*
 * Carries only the sending class; the event's type alone conveys meaning.
 */
package com.dalrerel.suporairclear.event;

public class DeleteDeviceEvent extends BaseEvent {

    public DeleteDeviceEvent(Class<?> from) {
        super(from);
    }
}

package com.dalrerel.suporairclear.event;

/**
 * Base of the EventBus events; from is the class that posted the event.
 */
public class BaseEvent {

    public final Class<?> from;

    public BaseEvent(Class<?> from) {
        this.from = from;
    }
}

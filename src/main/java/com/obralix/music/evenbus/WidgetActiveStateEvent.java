/*
 * Event object carrying an ENABLED or DELETED state, posted on greenrobot's default EventBus.
 * postEnabled is the only public posting path in this class, so it only ever sends ENABLED, and no
 * event object is built when nothing subscribes.
 */
package com.obralix.music.evenbus;

import org.greenrobot.eventbus.EventBus;

public class WidgetActiveStateEvent {

    private final Event event;

    public WidgetActiveStateEvent(Event event) {
        this.event = event;
    }

    // Posts only when someone is subscribed to this event type
    private static void postEvent(Event event) {
        if (EventBus.getDefault().hasSubscriberForEvent(WidgetActiveStateEvent.class)) {
            EventBus.getDefault().post(new WidgetActiveStateEvent(event));
        }
    }

    public static void postEnabled() {
        postEvent(Event.ENABLED);
    }

    public Event getEvent() {
        return event;
    }

    public enum Event {
        ENABLED,
        DELETED
    }
}

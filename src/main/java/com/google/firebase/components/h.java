package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

import java.util.Map;

/**
 * The task that g.publish hands to a subscriber's executor: it delivers the event to that
 * subscriber's handler.
 */
final class h implements Runnable {
    private final Map.Entry a;
    private final Event b;

    private h(Map.Entry entry, Event event) {
        this.a = entry;
        this.b = event;
    }

    static Runnable a(Map.Entry entry, Event event) {
        return new h(entry, event);
    }

    @Override
    public void run() {
        ((EventHandler) this.a.getKey()).handle(this.b);
    }
}

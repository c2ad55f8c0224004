/*
 * Gives the whole app one lazily built Otto bus; the private constructor leaves getInstance as the
 * only way to get it.
 */
package com.quaberex.libraries.events;

import com.squareup.otto.Bus;

/**
 * The one Otto bus shared by the whole app. Otto's default ThreadEnforcer.MAIN is kept, so
 * register, unregister and post run on the main thread.
 */
public class EventBus extends Bus {

    private static EventBus instance;

    public static EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    private EventBus() {
    }
}

package com.quaberex.libraries.events;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * The one Otto bus shared by the whole app. Otto's default ThreadEnforcer.MAIN is kept, so
 * register, unregister and post run on the main thread: a post from another thread is handed to
 * the main looper and delivered there.
 */
public class EventBus extends Bus {

    private static EventBus instance;

    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public static EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    private EventBus() {
    }

    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    EventBus.super.post(event);
                }
            });
        }
    }
}

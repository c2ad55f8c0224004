/*
 * Posts a closed-session event on the shared EventBus. The event is empty, so subscribers such as
 * AccountActivity react only to its type.
 */
package com.pelbevio.core.events;

import com.quaberex.libraries.events.EventBus;
import com.squareup.otto.Produce;

public class Session {
    private static Session instance;

    /**
     * Lazily creates one shared instance on first call.
     */
    public static Session getInstance(){
        if(instance == null) {
            instance = new Session();
        }
        return instance;
    }

    @Produce
    public void FireOnSessionClosedEvent() {
        EventBus.getInstance().post(new OnSessionClosedEvent());
    }

    public class OnSessionClosedEvent {

    }
}

/*
 * A lazily created singleton whose fire method posts a new, empty OnOrderStatesListUpdatedEvent to
 * the shared EventBus. Subscribers learn only that the order states changed.
 */
package com.pelbevio.core.events;

import com.quaberex.libraries.events.EventBus;
import com.squareup.otto.Produce;

public class OrderStates {
    private static OrderStates instance;

    public static OrderStates getInstance(){
        if(instance == null) {
            instance = new OrderStates();
        }
        return instance;
    }

    @Produce
    public void FireOnOrderStatesListUpdatedEvent() {
        EventBus.getInstance().post(new OnOrderStatesListUpdatedEvent());
    }

    public class OnOrderStatesListUpdatedEvent {

    }
}

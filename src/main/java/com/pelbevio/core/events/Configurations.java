/*
 * A lazily created singleton whose fire method posts a new, empty OnConfigurationsListUpdatedEvent
 * to the shared EventBus. The event carries no data, so subscribers learn only that the list
 * changed.
 */
package com.pelbevio.core.events;

import com.quaberex.libraries.events.EventBus;
import com.squareup.otto.Produce;

public class Configurations {
    private static Configurations instance;

    public static Configurations getInstance(){
        if(instance == null) {
            instance = new Configurations();
        }
        return instance;
    }

    @Produce
    public void FireOnConfigurationsListUpdatedEvent() {
        EventBus.getInstance().post(new OnConfigurationsListUpdatedEvent());
    }

    public class OnConfigurationsListUpdatedEvent {

    }
}

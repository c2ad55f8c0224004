/*
 * Posts network error events on the shared EventBus through one lazily made instance. FireEvent
 * wraps the type and the error list in an OnErrorEvent. Subscribers read the errors back from the
 * event and each gets a copy of the list.
 */
package com.pelbevio.core.events;

import com.quaberex.libraries.communication.ErrorMessage;
import com.quaberex.libraries.events.EventBus;
import com.squareup.otto.Produce;

import java.util.ArrayList;

public class Error {
    private static Error instance;

    /**
     * Lazily creates one shared instance on first call.
     */
    public static Error getInstance(){
        if(instance == null) {
            instance = new Error();
        }
        return instance;
    }

    @Produce
    public void FireEvent(Type type, ArrayList<ErrorMessage> errors) {
        EventBus.getInstance().post(new OnErrorEvent(type, errors));
    }

    public enum Type {
        ON_NETWORK_ERROR
    }

    /**
     * An inner class, so each event holds a reference to the Error instance that built it in
     * FireEvent.
     */
    public class OnErrorEvent {
        private Type type;
        private ArrayList<ErrorMessage> errors;

        public OnErrorEvent(Type type, ArrayList<ErrorMessage> errors) {
            this.type = type;
            this.errors = errors;
        }

        public ArrayList<ErrorMessage> getErrors() {
            // clone makes a new list holding the same ErrorMessage objects, so a subscriber can
            // change its list without changing what others read.
            return (ArrayList) errors.clone();
        }
    }
}

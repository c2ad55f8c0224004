/*
 * Carries requests between fragments through the shared EventBus. A caller picks a Type and a
 * payload, and FireEvent wraps them in an OnFragmentInteractionEvent and posts it. Subscribers
 * switch on getType() and cast getData(). The single instance is created on the first
 * getInstance() call.
 */
package com.pelbevio.core.events;

import com.quaberex.libraries.events.EventBus;
import com.squareup.otto.Produce;

public class FragmentInteraction {
    private static FragmentInteraction instance;

    /**
     * Creates the instance on the first call and returns that same one after.
     */
    public static FragmentInteraction getInstance(){
        if(instance == null) {
            instance = new FragmentInteraction();
        }
        return instance;
    }

    /**
     * The payload is untyped and may be null, since nothing checks it. Each subscriber must cast
     * it to whatever the sender passed for that Type.
     */
    @Produce
    public void FireEvent(Type value, Object data) {
        EventBus.getInstance().post(new OnFragmentInteractionEvent(value, data));
    }

    /**
     * Each constant's number equals its ordinal, 0 to 23. A new constant needs the next free
     * number, because getValue() returns the stored number, not the ordinal.
     */
    public enum Type {
        ON_DISPLAY_DASHBOARD(0),
        ON_DISPLAY_SCAN(1),
        ON_DISPLAY_CART(2),
        ON_DISPLAY_CONTACT(3),
        ON_DISPLAY_CATEGORIES(4),
        ON_DISPLAY_PRODUCTS(5),
        ON_ADD_TO_CART(6),
        ON_DISPLAY_PRODUCT_DETAILS(7),
        ON_DISPLAY_ACCOUNT(8),
        ON_DISPLAY_REGISTER(9),
        ON_DISPLAY_LOGOUT(10),
        ON_DISPLAY_HISTORY_ORDERS(11),
        ON_DISPLAY_HISTORY_ORDOS(12),
        ON_DISPLAY_ORDER(13),
        ON_DISPLAY_ORDO(14),
        ON_DISPLAY_WEBVIEW(15),
        ON_DISPLAY_CLICK_N_COLLECT(16),
        ON_CLICK_N_COLLECT_CONFIRMED(17),
        ON_DISPLAY_SCAN_ORDO(18),
        ON_ORDO_SCANNED(19),
        ON_ORDO_UPLOAD(20),
        ON_PAYMENT_SUCCESS(21),
        ON_PAYMENT_CANCELED(22),
        ON_DISPLAY_NOTICE(23);

        private int value;

        Type(int value) {
            this.value = value;
        }
        public int getValue() {
            return this.value;
        }
    }

    /**
     * This is an inner, non-static class, so each event holds a reference to the
     * FragmentInteraction instance whose FireEvent built it.
     */
    public class OnFragmentInteractionEvent {
        private Type type;
        private Object data;

        public OnFragmentInteractionEvent(Type type, Object data) {
            this.type = type;
            this.data = data;
        }

        public Type getType() {
            return type;
        }

        public Object getData() {
            return data;
        }
    }
}

/*
 * Posts menu, category, product, cart, buyer, payment, history, upload and generic table results
 * to the shared EventBus as typed events. Each Fire method wraps its arguments in a matching inner
 * event class and posts it, and subscribers pick events by class. List events hand out shallow
 * copies of their lists, while single-item events hand out the model itself. Marker events carry
 * nothing. The inner classes are non-static, so every event is built by and refers to the one
 * lazily created Proxy instance.
 */
package com.pelbevio.core.events;

import com.quaberex.libraries.events.EventBus;
import com.quaberex.libraries.models.GenericModel;
import com.pelbevio.core.communication.PaymentMethod;
import com.pelbevio.core.models.CategoryModel;
import com.pelbevio.core.models.ProductModel;
import com.squareup.otto.Produce;

import java.util.ArrayList;

public class Proxy {
    private static Proxy instance;

    /**
     * Creates the instance on the first call and returns that same one after.
     */
    public static Proxy getInstance(){
        if(instance == null) {
            instance = new Proxy();
        }
        return instance;
    }

    /**
     * Every Fire method has this shape: it builds one new event around its arguments and posts it
     * at once. A list argument is stored by reference, not copied, so changes the caller makes to
     * it after posting show through.
     */
    @Produce
    public void FireOnMenuAvailableEvent(ArrayList<GenericModel> items) {
        EventBus.getInstance().post(new OnMenuAvailableEvent(items));
    }

    @Produce
    public void FireOnCategoryListAvailableEvent(ArrayList<CategoryModel> items) {
        EventBus.getInstance().post(new OnCategoryListAvailableEvent(items));
    }

    @Produce
    public void FireOnProductListAvailableEvent(ArrayList<ProductModel> items) {
        EventBus.getInstance().post(new OnProductListAvailableEvent(items));
    }

    /**
     * Posts OnCartUpdateEvent, which carries no data.
     */
    @Produce
    public void FireOnCartUpdateEvent() {
        EventBus.getInstance().post(new OnCartUpdateEvent());
    }

    @Produce
    public void FireOnProductAvailableEvent(ProductModel item) {
        EventBus.getInstance().post(new OnProductAvailableEvent(item));
    }

    @Produce
    public void fireBuyerAuthenticatedEvent() {
        EventBus.getInstance().post(new OnBuyerAuthenticatedEvent());
    }

    @Produce
    public void fireBuyerRegisteredEvent() {
        EventBus.getInstance().post(new OnBuyerRegisteredEvent());
    }

    /**
     * This has the same payload as FireOnProductAvailableEvent but a different event class, so
     * subscribers of one do not receive the other.
     */
    @Produce
    public void FireOnProductSearchEvent(ProductModel item) {
        EventBus.getInstance().post(new OnProductSearchEvent(item));
    }

    @Produce
    public void FireOnPaymentMethodListAvailableEvent(ArrayList<PaymentMethod> items) {
        EventBus.getInstance().post(new OnPaymentMethodListAvailableEvent(items));
    }

    @Produce
    public void FireOnHistoryOrdersListAvailableEvent(ArrayList<GenericModel> items) {
        EventBus.getInstance().post(new OnHistoryOrdersListAvailableEvent(items));
    }

    @Produce
    public void FireOnHistoryOrdosListAvailableEvent(ArrayList<GenericModel> items) {
        EventBus.getInstance().post(new OnHistoryOrdosListAvailableEvent(items));
    }

    @Produce
    public void FireOrdoUploadedEvent() {
        EventBus.getInstance().post(new OrdoUploadedEvent());
    }

    /**
     * The table name travels with the rows, so one event class serves every table. Subscribers
     * must check getTableName() to know which rows they got.
     */
    @Produce
    public void FireOnGenericResponseAvailableEvent(String tableName, ArrayList<GenericModel> items) {
        EventBus.getInstance().post(new OnGenericResponseAvailableEvent(tableName, items));
    }

    /**
     * The constructor keeps the caller's list reference. getItems() returns a shallow clone, so a
     * subscriber can add or remove entries without changing what other subscribers see, though the
     * element objects are shared. If a null list was posted, getItems() throws
     * NullPointerException.
     */
    public class OnMenuAvailableEvent {
        private ArrayList<GenericModel> items;

        public OnMenuAvailableEvent(ArrayList<GenericModel> items) {
            this.items = items;
        }

        public ArrayList<GenericModel> getItems() {
            return (ArrayList) items.clone();
        }
    }

    /**
     * This follows the same copy rule as OnMenuAvailableEvent, as do the other list events below.
     */
    public class OnCategoryListAvailableEvent {
        private ArrayList<CategoryModel> items;

        public OnCategoryListAvailableEvent(ArrayList<CategoryModel> items) {
            this.items = items;
        }

        public ArrayList<CategoryModel> getItems() {
            return (ArrayList) items.clone();
        }
    }

    public class OnProductListAvailableEvent {
        private ArrayList<ProductModel> items;

        public OnProductListAvailableEvent(ArrayList<ProductModel> items) {
            this.items = items;
        }

        public ArrayList<ProductModel> getItems() {
            return (ArrayList) items.clone();
        }
    }

    /**
     * A marker event with no fields; its class alone is the message.
     */
    public class OnCartUpdateEvent {

    }

    /**
     * Returns the stored model itself, not a copy, so a change made by one subscriber is seen by
     * all.
     */
    public class OnProductAvailableEvent {
        private ProductModel item;

        public OnProductAvailableEvent(ProductModel item) {
            this.item = item;
        }

        public ProductModel getItem() {
            return item;
        }
    }

    public class OnBuyerAuthenticatedEvent {

    }

    public class OnBuyerRegisteredEvent {

    }

    /**
     * This shares the model the same way as OnProductAvailableEvent, with no copy.
     */
    public class OnProductSearchEvent {
        private ProductModel item;

        public OnProductSearchEvent(ProductModel item) {
            this.item = item;
        }

        public ProductModel getItem() {
            return item;
        }
    }

    public class OnPaymentMethodListAvailableEvent {
        private ArrayList<PaymentMethod> items;

        public OnPaymentMethodListAvailableEvent(ArrayList<PaymentMethod> items) {
            this.items = items;
        }

        public ArrayList<PaymentMethod> getItems() {
            return (ArrayList) items.clone();
        }
    }

    public class OnHistoryOrdersListAvailableEvent {
        private ArrayList<GenericModel> items;

        public OnHistoryOrdersListAvailableEvent(ArrayList<GenericModel> items) {
            this.items = items;
        }

        public ArrayList<GenericModel> getItems() {
            return (ArrayList) items.clone();
        }
    }

    public class OnHistoryOrdosListAvailableEvent {
        private ArrayList<GenericModel> items;

        public OnHistoryOrdosListAvailableEvent(ArrayList<GenericModel> items) {
            this.items = items;
        }

        public ArrayList<GenericModel> getItems() {
            return (ArrayList) items.clone();
        }
    }

    public class OrdoUploadedEvent {

    }

    /**
     * Only the list is cloned on read, and the table name is returned as stored.
     */
    public class OnGenericResponseAvailableEvent {
        private String tableName;
        private ArrayList<GenericModel> items;

        public OnGenericResponseAvailableEvent(String tableName, ArrayList<GenericModel> items) {
            this.tableName = tableName;
            this.items = items;
        }

        public String getTableName() {
            return tableName;
        }

        public ArrayList<GenericModel> getItems() {
            return (ArrayList) items.clone();
        }
    }
}

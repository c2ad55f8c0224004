/*
 * Shows the session user's past orders as a list and opens one when a row is tapped. onViewCreated
 * shows a loading indicator and asks Proxy for the orders of the session user's ID. The answer
 * arrives later as an Otto event; its handler hides the loader, installs a HistoryOrdersAdapter
 * and only then registers this fragment as the item-click listener. A tap reads the order model
 * from the row's tag, builds a title from its date and total and an invoice URL from its ID, and
 * fires ON_DISPLAY_ORDER so another component can display it. Error events hide the loader and are
 * shown through the base class.
 */
package com.pelbevio.core.fragments;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.quaberex.libraries.application.XmlClickable;
import com.quaberex.libraries.logger.Log;
import com.quaberex.libraries.models.GenericModel;
import com.pelbevio.core.App;
import com.pelbevio.core.R;
import com.pelbevio.core.adapters.HistoryOrdersAdapter;
import com.pelbevio.core.communication.Proxy;
import com.pelbevio.core.communication.Session;
import com.pelbevio.core.constants.HistoryOrder;
import com.pelbevio.core.events.FragmentInteraction;
import com.pelbevio.core.libs.MyCustomListFragment;
import com.pelbevio.core.models.UserModel;
import com.squareup.otto.Subscribe;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.IllegalFormatConversionException;

public class HistoryOrdersFragment extends MyCustomListFragment implements XmlClickable, AdapterView.OnItemClickListener {
    public HistoryOrdersFragment() {
    }

    /**
     * Use this factory method to create an instance of this fragment.
     *
     * @return A new instance of fragment HistoryOrdersFragment.
     */
    public static HistoryOrdersFragment newInstance() {
        HistoryOrdersFragment fragment = new HistoryOrdersFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        App app = (App) App.getInstance();
        // TEMPLATE2 selects the template2 layout; every other template type falls back to the
        // template1 layout.
        if (app.getTemplateType() == App.TemplateType.TEMPLATE2) {
            rootView = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_history_orders_template2);
        } else {
            rootView = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_history_orders_template1);
        }
        super.setTitle(App.getAppContext().getResources().getString(R.string.history_orders_title));
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Within this fragment the loader is hidden only by onHistoryOrdersListAvailable or
        // onError, and neither hides it if the fragment is no longer visible when the answer
        // arrives.
        customActivity.showLoading();
        // The call returns nothing here; the orders come back later as an
        // OnHistoryOrdersListAvailableEvent handled below.
        Proxy.getInstance().getHistoryOrders(Session.getInstance().getUser().getContentValue(UserModel.ID));
    }

    @Override
    public void onViewClick(View view) {
        // No view IDs are handled, so every click reaches default and does nothing.
        switch (view.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Relies on the adapter having stored each row's order model as the row view's tag.
        GenericModel gModel = (GenericModel) view.getTag();
        // The initial capacity of 2 matches the two keys added below, title and url.
        GenericModel params = new GenericModel(new ContentValues(2));

        // DATE_ADD is parsed with this pattern and rewritten as day/month/year for the title; the
        // time part is dropped.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The placeholder is kept when parsing fails, so a bad date still produces a title.
        String simpleDate = " ? ";
        try {
            Date inputDate = inputFormat.parse(gModel.getContentValue(HistoryOrder.DATE_ADD));
            simpleDate = new SimpleDateFormat("dd/MM/yyyy").format(inputDate);
        } catch (ParseException e) {
            Log.debug(this, e.getLocalizedMessage());
        }

        String simplePrice = " ? ";
        try {
            // Example: a total of "12.5" becomes "12.50" followed by the currency symbol.
            // String.format uses the default locale, so the decimal separator may be a comma. A
            // non-numeric total leaves the " ? " placeholder.
            Float price = Float.parseFloat(gModel.getContentValue(HistoryOrder.TOTAL_PAID_TAX_INCL));
            simplePrice = String.format("%.2f", price) + App.getInstance().getResources().getString(R.string.default_currency_symbol);
        } catch (NumberFormatException e) {
            Log.debug(this, e.getLocalizedMessage());
        } catch (IllegalFormatConversionException e) {
            Log.debug(this, e.getLocalizedMessage());
        }

        // The title joins the date and price with " - ", and either part may be the placeholder.
        params.addContentValue("title", simpleDate + " - " + simplePrice);
        // The constants and the order ID are concatenated with no separator added, so any slashes
        // must come from the constants themselves.
        params.addContentValue("url", com.pelbevio.core.constants.Proxy.HOST_NAME + com.pelbevio.core.constants.Proxy.WS_ROOT_URL + com.pelbevio.core.constants.Proxy.INVOICE_URL + gModel.getContentValue(HistoryOrder.ID));
        FragmentInteraction.getInstance().FireEvent(FragmentInteraction.Type.ON_DISPLAY_ORDER, params);
    }

    /******************************************************************
     *                             Events                             *
     ******************************************************************/

    @Subscribe
    public void onHistoryOrdersListAvailable(com.pelbevio.core.events.Proxy.OnHistoryOrdersListAvailableEvent event) {
        // A result that arrives while the fragment is not visible is ignored entirely, including
        // hiding the loader.
        if (isVisibleInActivity()) {
            customActivity.hideLoading();
            // A null list only hides the loader: no adapter is set and the list stays as it was.
            if (event.getItems() != null) {
                HistoryOrdersAdapter adapter = new HistoryOrdersAdapter(event.getItems());
                setListAdapter(adapter);
                // The listener is attached only after an adapter is set, so onItemClick is reached
                // only once rows exist.
                getListView().setOnItemClickListener(this);
            }
        }
    }

    @Subscribe
    public void onError(com.pelbevio.core.events.Error.OnErrorEvent event) {
        // Uses the same visibility guard as the list handler, so errors for a hidden fragment are
        // dropped.
        if (isVisibleInActivity()) {
            customActivity.hideLoading();
            super.showErrors(event.getErrors());
        }
    }
}

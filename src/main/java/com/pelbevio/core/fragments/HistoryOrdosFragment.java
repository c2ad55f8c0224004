/*
 * Lists the session user's HistoryOrdo entries and opens one when a row is tapped. onViewCreated
 * shows a loader and requests the entries for the session user's ID through Proxy. The Otto
 * handler hides the loader, binds a HistoryOrdosAdapter and then makes rows clickable. A tap
 * builds a title from the entry's DATE_RECUP date and time, and a URL from ORDO_PATH, the user ID
 * and the entry's IMAGE value, then fires ON_DISPLAY_ORDO with both. Error events hide the loader
 * and show the errors.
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
import com.pelbevio.core.adapters.HistoryOrdosAdapter;
import com.pelbevio.core.communication.Proxy;
import com.pelbevio.core.communication.Session;
import com.pelbevio.core.constants.HistoryOrdo;
import com.pelbevio.core.events.FragmentInteraction;
import com.pelbevio.core.libs.MyCustomListFragment;
import com.pelbevio.core.models.UserModel;
import com.squareup.otto.Subscribe;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HistoryOrdosFragment extends MyCustomListFragment implements XmlClickable, AdapterView.OnItemClickListener {
    public HistoryOrdosFragment() {
    }

    /**
     * Use this factory method to create an instance of this fragment.
     *
     * @return A new instance of fragment HistoryOrdosFragment.
     */
    public static HistoryOrdosFragment newInstance() {
        HistoryOrdosFragment fragment = new HistoryOrdosFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        App app = (App) App.getInstance();
        // TEMPLATE2 selects the template2 layout; any other template type uses template1.
        if (app.getTemplateType() == App.TemplateType.TEMPLATE2) {
            rootView = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_history_ordos_template2);
        } else {
            rootView = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_history_ordos_template1);
        }
        super.setTitle(App.getAppContext().getResources().getString(R.string.history_ordos_title));
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The loader stays up until onHistoryOrdosListAvailable or onError runs while the fragment
        // is still visible.
        customActivity.showLoading();
        // This is an asynchronous request; the list comes back as an
        // OnHistoryOrdosListAvailableEvent.
        Proxy.getInstance().getHistoryOrdos(Session.getInstance().getUser().getContentValue(UserModel.ID));
    }

    @Override
    public void onViewClick(View view) {
        // No view IDs are handled, so every click falls to default.
        switch (view.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Relies on each row view carrying its entry model as its tag.
        GenericModel gModel = (GenericModel) view.getTag();
        GenericModel params = new GenericModel(new ContentValues());

        String simpleDate = " ? ";
        String simpleHour = " ? ";
        // DATE_RECUP is split into a day/month/year date and an HH:mm time. Both are assigned only
        // after a successful parse, so a bad value leaves both as " ? ".
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date inputDate = inputFormat.parse(gModel.getContentValue(HistoryOrdo.DATE_RECUP));
            simpleDate = new SimpleDateFormat("dd/MM/yyyy").format(inputDate);
            simpleHour = new SimpleDateFormat("HH:mm").format(inputDate);
        } catch (ParseException e) {
            Log.debug(this, e.getLocalizedMessage());
        }

        // The title is history_ordos_the, the date, history_ordos_at and the time, concatenated
        // with no spaces added, so any spacing must come from the string resources.
        params.addContentValue("title", App.getAppContext().getResources().getString(R.string.history_ordos_the) + simpleDate + App.getAppContext().getResources().getString(R.string.history_ordos_at) + simpleHour);
        // The URL uses the current session user's ID rather than a value from the row, so it
        // depends on that user still being in the Session.
        params.addContentValue("url", com.pelbevio.core.constants.Proxy.HOST_NAME + HistoryOrdo.ORDO_PATH + Session.getInstance().getUser().getContentValue(UserModel.ID) + "/" + gModel.getContentValue(HistoryOrdo.IMAGE));
        FragmentInteraction.getInstance().FireEvent(FragmentInteraction.Type.ON_DISPLAY_ORDO, params);
    }

    /******************************************************************
     *                             Events                             *
     ******************************************************************/

    @Subscribe
    public void onHistoryOrdosListAvailable(com.pelbevio.core.events.Proxy.OnHistoryOrdosListAvailableEvent event) {
        // A result arriving while the fragment is not visible is dropped without hiding the
        // loader.
        if (isVisibleInActivity()) {
            customActivity.hideLoading();
            // A null list only hides the loader and leaves the list unbound.
            if (event.getItems() != null) {
                HistoryOrdosAdapter adapter = new HistoryOrdosAdapter(event.getItems());
                setListAdapter(adapter);
                // Rows become clickable only after the adapter is set.
                getListView().setOnItemClickListener(this);
            }
        }
    }

    @Subscribe
    public void onError(com.pelbevio.core.events.Error.OnErrorEvent event) {
        // Uses the same visibility guard, so errors for a hidden fragment are ignored.
        if (isVisibleInActivity()) {
            customActivity.hideLoading();
            super.showErrors(event.getErrors());
        }
    }
}

/*
 * Shows a dashboard with a search box and tappable tiles, and turns each user action into a
 * FragmentInteraction event or an in-app web page. Pressing Enter in the search field with some
 * text builds a GenericModel filter on title "contains" the typed text and fires
 * ON_DISPLAY_PRODUCTS. Tile clicks arrive through onViewClick, which maps view ids to events; the
 * specials tile sends a fixed category filter. Social tiles instead open VideoWebViewActivity on a
 * URL looked up in Configurations by the view's tag. Listeners of the fired events decide what is
 * actually displayed.
 */
package com.pelbevio.core.fragments;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.quaberex.libraries.application.CustomFragment;
import com.quaberex.libraries.application.XmlClickable;
import com.quaberex.libraries.models.GenericModel;
import com.pelbevio.core.App;
import com.pelbevio.core.R;
import com.pelbevio.core.VideoWebViewActivity;
import com.pelbevio.core.communication.Configurations;
import com.pelbevio.core.constants.FilterQuery;
import com.pelbevio.core.constants.Proxy;
import com.pelbevio.core.events.FragmentInteraction;

public class DashboardFragment_Template1 extends CustomFragment implements XmlClickable {

    /**
     * Assigned in onCreateView and read inside the key listener, which needs the live text at the
     * moment Enter is pressed.
     */
    private EditText search;

    public static DashboardFragment_Template1 newInstance() {
        DashboardFragment_Template1 fragment = new DashboardFragment_Template1();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dashboard_template1, container, false);

        search = (EditText) rootView.findViewById(R.id.txtSearch);
        search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter is handled, so one press fires one search rather
                // than one for down and one for up.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Empty text falls through to return false, so Enter gets its default handling
                    // and no search is fired.
                    if(!TextUtils.isEmpty(search.getText())) {
                        GenericModel filterQuery = new GenericModel(new ContentValues());
                        filterQuery.addContentValue(FilterQuery.FILTER_FIELD, Proxy.FILTER_TITLE);
                        filterQuery.addContentValue(FilterQuery.FILTER_RELATION, Proxy.FILTER_RELATION_CONTAIN);
                        filterQuery.addContentValue(FilterQuery.FILTER_VALUE, search.getText().toString());
                        filterQuery.addContentValue(FilterQuery.DISPLAY_TITLE, App.getAppContext().getResources().getString(R.string.products_title_search));
                        FragmentInteraction.getInstance().FireEvent(FragmentInteraction.Type.ON_DISPLAY_PRODUCTS, filterQuery);

                        // Returning true consumes the Enter key so the field does not handle it as
                        // well.
                        return true;
                    }
                }
                return false;
            }
        });

        return rootView;
    }

    @Override
    public void onViewClick(View view) {
        // Ids are checked in an if chain; a click on a view whose id matches none of them does
        // nothing.
        int viewId = view.getId();

        if(viewId == R.id.action_scan) {
            FragmentInteraction.getInstance().FireEvent(FragmentInteraction.Type.ON_DISPLAY_SCAN, null);
        }
        else if(viewId == R.id.action_contact) {
            FragmentInteraction.getInstance().FireEvent(FragmentInteraction.Type.ON_DISPLAY_CONTACT, null);
        }
        else if(viewId == R.id.action_categories) {
            FragmentInteraction.getInstance().FireEvent(FragmentInteraction.Type.ON_DISPLAY_CATEGORIES, null);
        }
        else if(viewId == R.id.action_specials) {
            GenericModel filterQuery = new GenericModel(new ContentValues());
            filterQuery.addContentValue(FilterQuery.FILTER_FIELD, Proxy.FILTER_CATEGORY_ID);
            filterQuery.addContentValue(FilterQuery.FILTER_RELATION, Proxy.FILTER_RELATION_EQUAL);
            filterQuery.addContentValue(FilterQuery.FILTER_VALUE, Proxy.CATEGORY_ID_SPECIALS);
            filterQuery.addContentValue(FilterQuery.DISPLAY_TITLE, App.getAppContext().getString(R.string.dashboard_promotions));
            FragmentInteraction.getInstance().FireEvent(FragmentInteraction.Type.ON_DISPLAY_PRODUCTS, filterQuery);
        }
        else if(viewId == R.id.action_ordo) {
            FragmentInteraction.getInstance().FireEvent(FragmentInteraction.Type.ON_DISPLAY_SCAN_ORDO, null);
        }
        else if(viewId == R.id.facebook || viewId == R.id.twitter || viewId == R.id.google_plus || viewId == R.id.blogger || viewId == R.id.youtube) {
            // Each social view must carry a String tag, because a null tag would fail at
            // toUpperCase in loadSocial.
            loadSocial((String)view.getTag());
        }
    }

    private void loadSocial(String tag){
        // For example a tag of "facebook" gives the configuration key BLOCKSOCIAL_FACEBOOK.
        String configurationValue = "BLOCKSOCIAL_" + tag.toUpperCase();

        Intent activityIntent = new Intent(App.getAppContext(), VideoWebViewActivity.class);
        activityIntent.putExtra("url", Configurations.getInstance().getContentValue(configurationValue));
        activityIntent.putExtra("title", App.getInstance().getResources().getString(R.string.dashboard_follow_us));
        // A negative request code means no result is delivered back, so this behaves like a plain
        // activity start.
        startActivityForResult(activityIntent, -1);
        // Replaces the default transition so the page slides up; it takes effect only because it
        // comes right after the start call.
        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }
}

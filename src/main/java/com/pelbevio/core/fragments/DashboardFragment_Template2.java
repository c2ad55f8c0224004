/*
 * Shows a grid dashboard whose tiles either fire FragmentInteraction events or hand off to other
 * apps and to an in-app web view. onViewCreated resizes the labels of the cart and geolocation
 * cells once their size is known. onViewClick then dispatches on the tapped id: navigation tiles
 * fire display events, the specials and remarkables tiles fire ON_DISPLAY_PRODUCTS with a filter,
 * and the email, map and advices tiles build intents from Configurations values. Email and map
 * intents are started only when an installed app can handle them.
 */
package com.pelbevio.core.fragments;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaberex.libraries.application.CustomFragment;
import com.quaberex.libraries.application.XmlClickable;
import com.quaberex.libraries.models.GenericModel;
import com.quaberex.libraries.ux.RectangleGridViewCell;
import com.pelbevio.core.App;
import com.pelbevio.core.R;
import com.pelbevio.core.VideoWebViewActivity;
import com.pelbevio.core.communication.Configurations;
import com.pelbevio.core.constants.FilterQuery;
import com.pelbevio.core.constants.Proxy;
import com.pelbevio.core.events.FragmentInteraction;

public class DashboardFragment_Template2 extends CustomFragment implements XmlClickable {

    public static DashboardFragment_Template2 newInstance() {
        DashboardFragment_Template2 fragment = new DashboardFragment_Template2();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dashboard_template2, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final TextView action_cart_text = (TextView) view.findViewById(R.id.action_cart_text);
        final RectangleGridViewCell action_cart = (RectangleGridViewCell) view.findViewById(R.id.action_cart);
        // post defers the resize until after layout, because before the first layout pass
        // getHeight returns 0.
        action_cart.post(new Runnable() {
            public void run() {
                // For example a 300px cell with 16px top and 16px bottom padding gives the text
                // view 268px, the cell's full inner height.
                action_cart_text.setHeight(action_cart.getHeight() - action_cart.getPaddingTop() - action_cart.getPaddingBottom());
            }
        });

        final TextView action_geolocation_text = (TextView) view.findViewById(R.id.action_geolocation_text);
        final RectangleGridViewCell action_geolocation = (RectangleGridViewCell) view.findViewById(R.id.action_geolocation);
        // The geolocation cell gets the same deferred sizing, for the same reason.
        action_geolocation.post(new Runnable() {
            public void run() {
                action_geolocation_text.setHeight(action_geolocation.getHeight() - action_geolocation.getPaddingTop() - action_geolocation.getPaddingBottom());
            }
        });
    }

    @Override
    public void onViewClick(View view) {
        int viewId = view.getId();

        // Ids are checked in an if chain; an id matching none of them does nothing.
        if(viewId == R.id.action_ordo) {
            FragmentInteraction.getInstance().FireEvent(FragmentInteraction.Type.ON_DISPLAY_SCAN_ORDO, null);
        }
        else if(viewId == R.id.action_contact) {
            FragmentInteraction.getInstance().FireEvent(FragmentInteraction.Type.ON_DISPLAY_CONTACT, null);
        }
        else if(viewId == R.id.action_email) {
            email();
        }
        else if(viewId == R.id.action_specials) {
            GenericModel filterQuery = new GenericModel(new ContentValues());
            filterQuery.addContentValue(FilterQuery.FILTER_FIELD, Proxy.FILTER_CATEGORY_ID);
            filterQuery.addContentValue(FilterQuery.FILTER_RELATION, Proxy.FILTER_RELATION_EQUAL);
            filterQuery.addContentValue(FilterQuery.FILTER_VALUE, Proxy.CATEGORY_ID_SPECIALS);
            filterQuery.addContentValue(FilterQuery.DISPLAY_TITLE, App.getAppContext().getString(R.string.dashboard_promotions));
            FragmentInteraction.getInstance().FireEvent(FragmentInteraction.Type.ON_DISPLAY_PRODUCTS, filterQuery);
        }
        else if(viewId == R.id.action_remarkables) {
            GenericModel filterQuery = new GenericModel(new ContentValues());
            filterQuery.addContentValue(FilterQuery.FILTER_FIELD, Proxy.FILTER_MANUFACTURER_ID);
            filterQuery.addContentValue(FilterQuery.FILTER_RELATION, Proxy.FILTER_RELATION_EQUAL);
            // Unlike the specials filter, the value is read from Configurations at click time, so
            // it follows whatever manufacturer id is loaded then.
            filterQuery.addContentValue(FilterQuery.FILTER_VALUE, Configurations.getInstance().getContentValue(Configurations.LAB_OF_THE_MONTH_ID));
            filterQuery.addContentValue(FilterQuery.DISPLAY_TITLE, App.getAppContext().getString(R.string.dashboard_remarkables));
            FragmentInteraction.getInstance().FireEvent(FragmentInteraction.Type.ON_DISPLAY_PRODUCTS, filterQuery);
        }
        else if(viewId == R.id.action_advices) {
            events();
        }
        else if(viewId == R.id.action_account) {
            FragmentInteraction.getInstance().FireEvent(FragmentInteraction.Type.ON_DISPLAY_ACCOUNT, null);
        }
        else if(viewId == R.id.action_cart) {
            FragmentInteraction.getInstance().FireEvent(FragmentInteraction.Type.ON_DISPLAY_CART, null);
        }
        else if(viewId == R.id.action_geolocation) {
            map();
        }
        else if(viewId == R.id.action_categories) {
            FragmentInteraction.getInstance().FireEvent(FragmentInteraction.Type.ON_DISPLAY_CATEGORIES, null);
        }
    }

    private void loadSocial(String tag){
        // For example a tag of "youtube" gives the key BLOCKSOCIAL_YOUTUBE; the tag must be
        // non-null for toUpperCase.
        String configurationValue = "BLOCKSOCIAL_" + tag.toUpperCase();

        Intent activityIntent = new Intent(App.getAppContext(), VideoWebViewActivity.class);
        activityIntent.putExtra("url", Configurations.getInstance().getContentValue(configurationValue));
        // No title extra is set here, so VideoWebViewActivity receives only the url; the negative
        // request code means no result comes back.
        startActivityForResult(activityIntent, -1);
        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    private void phone() {
        // ACTION_CALL dials at once instead of opening the dialer, which on Android requires the
        // CALL_PHONE permission.
        Intent sendIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Configurations.getInstance().getContentValue(Configurations.SHOP_PHONE)));

        // If no app can handle the intent, nothing happens, instead of startActivity throwing
        // ActivityNotFoundException.
        if (sendIntent.resolveActivity(App.getAppContext().getPackageManager()) != null) {
            startActivity(sendIntent);
        }
    }

    private void email() {
        // The shop address becomes the scheme-specific part of a mailto URI, so ACTION_SENDTO
        // targets email apps only.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", Configurations.getInstance().getContentValue(Configurations.SHOP_EMAIL), null));
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, App.getAppContext().getString(R.string.contact_email_subject));

        // The body string resource is wrapped in a paragraph and passed through Html.fromHtml, so
        // markup inside it is sent as styled text rather than as raw tags.
        String body = "<p>";
        body += App.getAppContext().getString(R.string.contact_email_body);
        body += "</p>";

        sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));

        // Without a mail app nothing is started.
        if (sendIntent.resolveActivity(App.getAppContext().getPackageManager()) != null) {
            startActivity(sendIntent);
        }
    }

    private void map() {
        // Map point based on address
        double dest_lat = 0;
        double dest_long = 0;
        String label = App.getAppContext().getResources().getString(R.string.shop_name);
        // Because the coordinates are doubles, this yields "geo:0.0,0.0"; with those coordinates
        // the q query decides the place shown.
        String geoUriString = "geo:" + dest_lat + "," + dest_long;
        // For example an address "1 Main St" and label "Shop" give "1 Main St, France (Shop)"; the
        // text in parentheses is the form geo queries use for a marker name.
        String address = Configurations.getInstance().getContentValue(Configurations.SHOP_ADDRESS) + ", France (" + label + ")";
        // Encoding escapes spaces, commas and parentheses so the query survives Uri.parse.
        String encodedAddress = Uri.encode(address);
        String geoMarker = "?q=" + encodedAddress;
        // Zoom level 16 is appended after the query, giving "geo:0.0,0.0?q=<encoded>&z=16".
        String geoZoom = "&z=16";
        String urlString = geoUriString + geoMarker + geoZoom;
        Uri geoLocation = Uri.parse(urlString);

        Intent mapIntent = new Intent(Intent.ACTION_VIEW, geoLocation);

        // Without a maps app nothing is started.
        if (mapIntent.resolveActivity(App.getAppContext().getPackageManager()) != null) {
            startActivity(mapIntent);
        }
    }

    private void events() {
        // The tile does nothing when the configured link is the empty string; a null value is not
        // equal to "" and passes this check.
        if (!"".equals(Configurations.getInstance().getContentValue(Configurations.LIEN_RDV_CONSEILS))) {
            Intent activityIntent = new Intent(App.getAppContext(), VideoWebViewActivity.class);
            activityIntent.putExtra("url", Configurations.getInstance().getContentValue(Configurations.LIEN_RDV_CONSEILS));
            activityIntent.putExtra("title", App.getInstance().getResources().getString(R.string.contact_events_title));
            startActivityForResult(activityIntent, -1);
            // The transition call must follow the start call so that it applies to this launch.
            getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        }
    }
}

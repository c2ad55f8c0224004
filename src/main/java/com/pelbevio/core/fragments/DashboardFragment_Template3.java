/*
 * A dashboard layout with event tiles like the first template's plus an email tile, but with no
 * search field and no setup after inflation. onViewClick maps each tapped id to a
 * FragmentInteraction event, a specials product filter, a social web page via loadSocial, or a
 * mail intent via email.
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

public class DashboardFragment_Template3 extends CustomFragment implements XmlClickable {

    public static DashboardFragment_Template3 newInstance() {
        DashboardFragment_Template3 fragment = new DashboardFragment_Template3();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dashboard_template3, container, false);

        return rootView;
    }

    @Override
    public void onViewClick(View view) {
        // Ids are checked in an if chain; an id matching none of them does nothing.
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
            // The filter asks for category equal to the fixed specials id, and DISPLAY_TITLE
            // carries the localized heading alongside the filter fields.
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
            // Each social view must carry a String tag; a null tag would fail at toUpperCase in
            // loadSocial.
            loadSocial((String)view.getTag());
        }
        else if(viewId == R.id.action_email) {
            email();
        }
    }

    private void loadSocial(String tag){
        // For example a tag of "twitter" gives the key BLOCKSOCIAL_TWITTER.
        String configurationValue = "BLOCKSOCIAL_" + tag.toUpperCase();

        Intent activityIntent = new Intent(App.getAppContext(), VideoWebViewActivity.class);
        activityIntent.putExtra("url", Configurations.getInstance().getContentValue(configurationValue));
        activityIntent.putExtra("title", App.getInstance().getResources().getString(R.string.dashboard_follow_us));
        // A negative request code means no result is delivered back; the following transition call
        // makes the page slide up.
        startActivityForResult(activityIntent, -1);
        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    private void email() {
        // The shop address becomes the mailto scheme-specific part, so ACTION_SENDTO targets email
        // apps only.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", Configurations.getInstance().getContentValue(Configurations.SHOP_EMAIL), null));
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, App.getAppContext().getString(R.string.contact_email_subject));

        // Wrapping the body in a paragraph and passing it through Html.fromHtml sends styled text
        // instead of raw markup.
        String body = "<p>";
        body += App.getAppContext().getString(R.string.contact_email_body);
        body += "</p>";

        sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));

        // If no mail app is installed nothing happens, instead of startActivity throwing
        // ActivityNotFoundException.
        if (sendIntent.resolveActivity(App.getAppContext().getPackageManager()) != null) {
            startActivity(sendIntent);
        }
    }
}

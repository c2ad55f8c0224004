/*
 * Shows the shop's contact page from values held in the Configurations singleton: the shop name as
 * title, the company, description, phone, address, opening hours, and a photo loaded through
 * Volley's image loader. Taps are routed by view id in onViewClick to helpers that build intents
 * to call, email, open a map search, or open a web view for the video or events link. External
 * intents are started only when some activity resolves them, and the web view only when its link
 * is not empty. The footer is hidden when the events link is empty.
 */
package com.pelbevio.core.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.quaberex.libraries.application.XmlClickable;
import com.quaberex.libraries.communication.VolleySingleton;
import com.pelbevio.core.App;
import com.pelbevio.core.R;
import com.pelbevio.core.VideoWebViewActivity;
import com.pelbevio.core.communication.Configurations;
import com.pelbevio.core.libs.FontUtils;
import com.pelbevio.core.libs.MyCustomFragment;

public class ContactFragment extends MyCustomFragment implements XmlClickable {
    /**
     * No arguments are stored; everything shown is read from Configurations each time the view is
     * built.
     */
    public static ContactFragment newInstance() {
        ContactFragment fragment = new ContactFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_contact);

        //Redefine TitleBar
        super.setTitle(Configurations.getInstance().getContentValue(Configurations.SHOP_NAME));

        final TextView contact_address_title = (TextView) rootView.findViewById(R.id.contact_address_title);
        contact_address_title.setText(Configurations.getInstance().getContentValue(Configurations.BLOCKCONTACTINFOS_COMPANY));

        final TextView contact_description = (TextView) rootView.findViewById(R.id.contact_description);
        contact_description.setText(Configurations.getInstance().getContentValue(Configurations.DESCRIPTION_PHARMACIE));

        // Only the two section titles are switched to the Roboto Medium font from assets.
        FontUtils.forceFont(contact_address_title, "fonts/Roboto-Medium.ttf");
        FontUtils.forceFont((TextView) rootView.findViewById(R.id.contact_hours_title), "fonts/Roboto-Medium.ttf");

        TextView shop_phone = (TextView) rootView.findViewById(R.id.shop_phone);
        shop_phone.setText(Configurations.getInstance().getContentValue(Configurations.SHOP_PHONE));

        TextView shop_address = (TextView) rootView.findViewById(R.id.shop_address);
        shop_address.setText(Configurations.getInstance().getContentValue(Configurations.SHOP_ADDRESS));

        TextView shop_opening_hours = (TextView) rootView.findViewById(R.id.shop_opening_hours);
        shop_opening_hours.setText(Configurations.getInstance().getContentValue(Configurations.SHOP_OPENING_HOURS));

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final NetworkImageView imageView = (NetworkImageView) view.findViewById(R.id.contact_photo);
        // FIT_XY stretches the loaded photo to fill the view without keeping its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageUrl(Configurations.getInstance().getContentValue(Configurations.LIEN_PHOTO_PHARMACIE).trim(),
                VolleySingleton.getInstance().getImageLoader());

        // An empty events link hides the footer, and events() checks the same value again before
        // opening anything.
        if ("".equals(Configurations.getInstance().getContentValue(Configurations.LIEN_RDV_CONSEILS))) {
           view.findViewById(R.id.footer).setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewClick(View view) {
        int id = view.getId();
        if (id == R.id.action_phone) {
            phone();
        } else if (id == R.id.action_email) {
            email();
        } else if (id == R.id.action_map) {
            map();
        } else if (id == R.id.contact_photo_container) {
            video();
        } else if (id == R.id.footer) {
            events();
        }
    }

    private void phone() {
        // ACTION_CALL dials straight away rather than opening the dialer, and it needs the
        // CALL_PHONE permission: until it is granted, the dialer opens.
        String action = ContextCompat.checkSelfPermission(App.getAppContext(), Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED ? Intent.ACTION_CALL : Intent.ACTION_DIAL;
        Intent intent = new Intent(action, Uri.parse("tel:" + Configurations.getInstance().getContentValue(Configurations.SHOP_PHONE)));
        // resolveActivity returns null when no installed app handles the intent; in that case
        // nothing happens, because startActivity would otherwise throw ActivityNotFoundException.
        if (intent.resolveActivity(App.getAppContext().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    private void email() {
        // ACTION_SENDTO with a mailto URI targets email apps. The address goes into the URI and
        // the subject into an extra.
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", Configurations.getInstance().getContentValue(Configurations.SHOP_EMAIL), null))
                .putExtra(Intent.EXTRA_SUBJECT, App.getAppContext().getString(R.string.contact_email_subject));

        String body = "<p>" + App.getAppContext().getString(R.string.contact_email_body);

        // The body is wrapped in a paragraph and passed through Html.fromHtml, so the extra
        // carries styled text instead of raw tags.
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body + "</p>"));

        if (intent.resolveActivity(App.getAppContext().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    private void map() {

        double latitude = 0.0;
        double longitude = 0.0;
        String label = App.getAppContext().getResources().getString(R.string.shop_name);

        // With coordinates 0,0 and a q parameter, the geo URI asks the map app to search for the
        // query instead of centring on a point. z=16 sets the zoom level.
        String uriBegin = "geo:" + latitude + "," + longitude;
        // The query is the configured address, then ", France", then the shop name in brackets as
        // the pin label. It is encoded as one component so that commas, spaces and brackets
        // survive in the URI.
        String query = Configurations.getInstance().getContentValue(Configurations.SHOP_ADDRESS) + ", France (" + label + ")";
        String encodedQuery = Uri.encode(query);
        String uriString = uriBegin + "?q=" + encodedQuery + "&z=16";
        Uri uri = Uri.parse(uriString);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (intent.resolveActivity(App.getAppContext().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * Opens VideoWebViewActivity with the video link and a localized title passed as extras under
     * url and title. Nothing happens when the link is empty.
     */
    private void video() {
        if (!"".equals(Configurations.getInstance().getContentValue(Configurations.LIEN_VIDEO_PHARMACIE))) {
            Intent i = new Intent(App.getAppContext(), VideoWebViewActivity.class);
            i.putExtra("url", Configurations.getInstance().getContentValue(Configurations.LIEN_VIDEO_PHARMACIE));
            i.putExtra("title", App.getInstance().getResources().getString(R.string.contact_video_title));
            //Negative request code: no result expected
            startActivityForResult(i, -1);

            //Slide animation
            getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        }
    }

    /**
     * Works like video(), but uses the events link and the events title string.
     */
    private void events() {
        if (!"".equals(Configurations.getInstance().getContentValue(Configurations.LIEN_RDV_CONSEILS))) {
            Intent i = new Intent(App.getAppContext(), VideoWebViewActivity.class);
            i.putExtra("url", Configurations.getInstance().getContentValue(Configurations.LIEN_RDV_CONSEILS));
            i.putExtra("title", App.getInstance().getResources().getString(R.string.contact_events_title));

            //Negative request code: no result expected
            startActivityForResult(i, -1);

            //Slide animation
            getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        }
    }


}

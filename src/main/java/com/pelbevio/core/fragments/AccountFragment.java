/*
 * Shows the account screen, picking one of two layouts from the app's template type, and reacts to
 * taps on its buttons through onViewClick. Logout clears the shared Session and Cart singletons.
 * The two history buttons fire FragmentInteraction events with no payload. The legal button opens
 * VideoWebViewActivity on a URL read from Configurations.
 */
package com.pelbevio.core.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaberex.libraries.application.XmlClickable;
import com.pelbevio.core.App;
import com.pelbevio.core.R;
import com.pelbevio.core.VideoWebViewActivity;
import com.pelbevio.core.communication.Cart;
import com.pelbevio.core.communication.Configurations;
import com.pelbevio.core.communication.Session;
import com.pelbevio.core.events.FragmentInteraction;
import com.pelbevio.core.libs.MyCustomFragment;

/**
 * Navigation Menu > My account
 */
public class AccountFragment extends MyCustomFragment implements XmlClickable {

    //-- Instance
    public static AccountFragment newInstance() {
        return new AccountFragment();
    }

    //-- Fragment creation
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView;
        // TEMPLATE2 gets its own layout, and every other template type falls back to the template1
        // layout; both go through the parent's onCreateView with the layout id.
        if(((App)App.getInstance()).getTemplateType() == App.TemplateType.TEMPLATE2) {
            rootView = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_account_template2);
        } else {
            rootView = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_account_template1);
        }

        //Init & bind UI
        super.setTitle(App.getAppContext().getResources().getString(R.string.account_title));

        return rootView;
    }

    //-- Controller on view click
    @Override
    public void onViewClick(View viewClicked) {
        int clickedId = viewClicked.getId();

        //Logout
        if (clickedId == R.id.action_logout) {
            // clear user session
            Session.getInstance().clearSession();
            // The cart is emptied together with the session, so no items stay in the cart after
            // logout.
            Cart.getInstance().clearCart();
        } else if (clickedId == R.id.action_orders) {
            FragmentInteraction.getInstance().FireEvent(FragmentInteraction.Type.ON_DISPLAY_HISTORY_ORDERS, null);
        } else if (clickedId == R.id.action_ordos) {
            FragmentInteraction.getInstance().FireEvent(FragmentInteraction.Type.ON_DISPLAY_HISTORY_ORDOS, null);
        } else if (clickedId == R.id.action_legal_infos) {
            legalInfos();
        }
    }

    private void legalInfos() {
        // Nothing happens when the configured legal link is empty; otherwise the same value is
        // read again and passed as the url extra.
        if (!"".equals(Configurations.getInstance().getContentValue(Configurations.LIEN_MENTIONS_LEGALES))) {
            Intent i = new Intent(App.getAppContext(), VideoWebViewActivity.class);
            i.putExtra("url", Configurations.getInstance().getContentValue(Configurations.LIEN_MENTIONS_LEGALES));
            i.putExtra("title", App.getInstance().getResources().getString(R.string.account_label_legal));
            // A negative request code means Android delivers no result back to this fragment, so
            // this behaves like a plain start of the activity.
            startActivityForResult(i, -1);
            getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        }
    }
}

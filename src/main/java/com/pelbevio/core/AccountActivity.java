/*
 * Switches the account screens in one container in answer to bus events. onCreate registers with
 * the EventBus, sets the custom action bar, asks Proxy for the order states and adds the login or
 * account fragment as the root. Requests from the fragments arrive in onFragmentInteraction and
 * are pushed on the back stack. Both success events end in onLoggedIn, and a closed session
 * returns to login. Both of those paths clear the back stack before replacing the container, so
 * the new fragment becomes the root.
 */
package com.pelbevio.core;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.quaberex.advancedwebview.IWebViewActivity;
import com.quaberex.libraries.application.CustomActivity;
import com.quaberex.libraries.application.Preferences;
import com.quaberex.libraries.application.XmlClickable;
import com.quaberex.libraries.events.EventBus;
import com.quaberex.libraries.models.GenericModel;
import com.pelbevio.core.communication.Configurations;
import com.pelbevio.core.communication.Proxy;
import com.pelbevio.core.communication.Session;
import com.pelbevio.core.events.FragmentInteraction;
import com.pelbevio.core.fragments.AccountFragment;
import com.pelbevio.core.fragments.FullScreenPdfFragment;
import com.pelbevio.core.fragments.FullScreenWebViewFragment;
import com.pelbevio.core.fragments.HistoryOrdersFragment;
import com.pelbevio.core.fragments.HistoryOrdosFragment;
import com.pelbevio.core.fragments.LoginFragment;
import com.pelbevio.core.fragments.RegisterFragment;
import com.pelbevio.core.models.UserModel;
import com.squareup.otto.Subscribe;

/**
 * Account screens in one container: login or account, register, order and prescription history,
 * invoice and prescription image.
 */
public class AccountActivity extends CustomActivity implements View.OnClickListener, XmlClickable, IWebViewActivity {

    /**
     * Set by the "autocloseonlogin" extra: the activity finishes after login or registration
     * instead of showing the account screen.
     */
    private boolean autoCloseOnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout given here must hold R.id.container, which every fragment transaction below
        // targets and getContentView casts to a LinearLayout.
        super.onCreate(savedInstanceState, R.layout.activity_account);

        // Registered for the whole life of the activity and unregistered in onDestroy.
        EventBus.getInstance().register(this);

        // Read once at creation and false when the extra is missing, so by default a login leads
        // to the account screen.
        autoCloseOnLogin = getIntent().getBooleanExtra("autocloseonlogin", false);

        ActionBar actionBar = getSupportActionBar();
        LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because setCustomView below makes the action bar its parent.
        View v = inflator.inflate(R.layout.action_bar_account, null);
        // Up is off: the custom view's action_close, handled in onClick, closes the screen
        // instead.
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(v);

        // The history lists show the state names of the orders, in the shop's language.
        Proxy.getInstance().getOrderStates(Configurations.getInstance().getContentValue(Configurations.DEFAULT_LANG));

        // The first fragment is not on the back stack, so Back from it leaves the activity.
        if (savedInstanceState != null) {
            // A recreated activity gets its fragments back from the saved state.
        } else if (Session.getInstance().isLoggedIn()) {
            // The logged-in state only picks the first screen; later changes of session arrive
            // through the bus events below.
            getSupportFragmentManager().beginTransaction().add(R.id.container, AccountFragment.newInstance()).commit();
        } else {
            getSupportFragmentManager().beginTransaction().add(R.id.container, LoginFragment.newInstance()).commit();
        }
    }

    /**
     * Each handled type pushes a new fragment, so Back returns to the screen that fired the event.
     * Types not listed in the switch are ignored.
     */
    @Subscribe
    public void onFragmentInteraction(FragmentInteraction.OnFragmentInteractionEvent event) {
        // Events that arrive while getIsVisible() is false are ignored.
        if (super.getIsVisible()) {
            switch (event.getType()) {
                case ON_DISPLAY_REGISTER: {
                    pushFragment(RegisterFragment.newInstance());
                    break;
                }

                case ON_DISPLAY_HISTORY_ORDERS: {
                    pushFragment(HistoryOrdersFragment.newInstance());
                    break;
                }

                case ON_DISPLAY_HISTORY_ORDOS: {
                    pushFragment(HistoryOrdosFragment.newInstance());
                    break;
                }

                case ON_DISPLAY_ORDER: {
                    // The data is a GenericModel holding the invoice "title" and "url".
                    GenericModel paramsOrder = (GenericModel) event.getData();
                    pushFragment(FullScreenPdfFragment.newInstance(paramsOrder.getContentValue("title"), paramsOrder.getContentValue("url")));
                    break;
                }

                case ON_DISPLAY_ORDO: {
                    // The data is a GenericModel holding the prescription "title" and image "url".
                    GenericModel paramsOrdo = (GenericModel) event.getData();
                    pushFragment(FullScreenWebViewFragment.newInstance(paramsOrdo.getContentValue("title"), paramsOrdo.getContentValue("url")));
                    break;
                }
            }
        }
    }

    /**
     * Unlike onFragmentInteraction, this handler has no getIsVisible check, so it runs whenever
     * the success event is posted while the activity is registered.
     */
    @Subscribe
    public void onBuyerAuthenticated(com.pelbevio.core.events.Proxy.OnBuyerAuthenticatedEvent event) {
        onLoggedIn();
    }

    @Subscribe
    public void onBuyerRegistered(com.pelbevio.core.events.Proxy.OnBuyerRegisteredEvent event) {
        onLoggedIn();
    }

    @Subscribe
    public void onSessionClosed(com.pelbevio.core.events.Session.OnSessionClosedEvent event) {
        // Back to the login screen, with nothing left to go back to.
        clearBackStack();
        // replace removes whatever root the container holds, and the animations match pushFragment
        // so every screen change looks the same.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out)
                .replace(R.id.container, LoginFragment.newInstance())
                .commit();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Closes the whole activity whatever fragment is showing, unlike Back, which pops one
        // entry first.
        if (v.getId() == R.id.action_close) {
            finish();
            overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
        }
    }

    @Override
    public void onViewClick(View v) {
        // Calls the base handler directly, so clicks routed from XML skip this class's
        // action_close branch.
        super.onClick(v);
    }

    /**
     * Login and registration both end here: the e-mail is kept for the next login, then the
     * activity closes (autocloseonlogin) or shows the account screen.
     */
    private void onLoggedIn() {
        // Runs first, so the loading indicator is gone whichever branch follows.
        hideLoading();

        // LoginFragment pre-fills the login field from this preference.
        Preferences.storeStringPref(UserModel.EMAIL, Session.getInstance().getUser().getContentValue(UserModel.EMAIL));

        if (autoCloseOnLogin) {
            finish();
            overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
        } else {
            // Register was pushed over login: both go, and the account screen becomes the root.
            clearBackStack();
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out)
                    .replace(R.id.container, AccountFragment.newInstance())
                    .commit();
        }
    }

    /**
     * The four animations are enter, exit, pop enter and pop exit. replace drops the current
     * fragment's view, and the back stack entry restores it on Back.
     */
    private void pushFragment(Fragment fragment) {
        // On the back stack, so Back returns to the previous screen with the pop animations.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out)
                .replace(R.id.container, fragment)
                .addToBackStack(null).commit();
    }

    // IWebViewActivity (FullScreenWebViewFragment shows the prescription image in a WebView)

    public Context getContext() { return this; }
    /**
     * The container must be a LinearLayout or this cast throws.
     */
    public LinearLayout getContentView() { return (LinearLayout) findViewById(R.id.container); }

    /**
     * The pop and the commit that follows it are both queued on the fragment manager and run in
     * order, so the replace is applied once the stack is empty.
     */
    private void clearBackStack() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // When Back finishes the activity, it slides down like action_close.
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getInstance().unregister(this);
    }

}

/*
 * Checks that the contact screen, the dashboard tiles, the account legal button and template 3's
 * social buttons start the right outside app or in-app web page. Before each test, a handler
 * activity is registered for call, dial, send and view intents, so intents with tel, mailto or geo
 * data resolve on the Robolectric device. Each test starts a main screen and waits for the shop
 * configuration. It then taps views through tap, which turns the next started intent into a string
 * to compare.
 */
package com.pelbevio.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.pelbevio.core.communication.Configurations;
import com.pelbevio.core.communication.Proxy;
import com.pelbevio.core.communication.Session;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

public class ContactTest extends ShopTest {

    static final String PAGES = com.pelbevio.core.constants.Proxy.HOST_NAME + "/pages/";
    static final String MAP = "0.0,0.0?q=12 place du Marché, 75011 Paris, France (Ma Pharmacie)&z=16";

    /** A phone, mail and map app on the device. */
    @Before
    public void installHandlers() throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName handler = new ComponentName("org.example.apps", "org.example.apps.Handler");
        // The activity has to be known to the package manager before a filter can be attached to
        // it.
        pm.addActivityIfNotPresent(handler);
        IntentFilter filter = new IntentFilter();
        // One filter holds every action and scheme, so any of these actions with any of these
        // schemes matches it.
        for (String action : new String[] {Intent.ACTION_CALL, Intent.ACTION_DIAL, Intent.ACTION_SENDTO, Intent.ACTION_VIEW}) filter.addAction(action);
        for (String scheme : new String[] {"tel", "mailto", "geo"}) filter.addDataScheme(scheme);
        // Implicit intents only resolve to filters in the default category, so without it no
        // handler would be found.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(handler, filter);
    }

    static <T extends FragmentActivity> T started(Class<T> activityClass) throws Exception {
        T activity = start(activityClass);
        // A non-empty shop phone is taken as the sign that the configuration has arrived. Only
        // then do the tapped views have their phone, mail and map data.
        waitFor(() -> !Configurations.getInstance().getContentValue(Configurations.SHOP_PHONE).isEmpty());
        return activity;
    }

    /** What a tap on the view starts: the action and data of an app, or the page a web screen shows. */
    static String tap(FragmentActivity activity, int id) {
        // The id is looked up inside the fragment now in the container, so the same id works on
        // whichever fragment is current.
        View view = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the intent from the application's shadow, so it is found whichever activity
        // started it. Each call takes the next recorded intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Intents with data give their action plus the part after the scheme, e.g. the phone
        // button gives ACTION_DIAL and the number. Intents without data are read as in-app web
        // screens and give the short class name plus the url extra.
        if (intent.getData() != null) return intent.getAction() + " " + intent.getData().getSchemeSpecificPart();
        return intent.getComponent().getShortClassName() + " " + intent.getStringExtra("url");
    }

    @Test
    public void contactScreenCallsMailsMapsAndOpensAdvicePage() throws Exception {
        MainActivity_Template2 main = started(MainActivity_Template2.class);
        main.findViewById(R.id.action_contact).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The phone button dials while the CALL_PHONE permission is missing. Once the permission
        // is granted, the same button calls directly.
        assertEquals(Intent.ACTION_DIAL + " 0123456789", tap(main, R.id.action_phone));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        assertEquals(Intent.ACTION_CALL + " 0123456789", tap(main, R.id.action_phone));
        assertEquals(Intent.ACTION_SENDTO + " contact@pharmacie.example", tap(main, R.id.action_email));
        assertEquals(Intent.ACTION_VIEW + " " + MAP, tap(main, R.id.action_map));
        // The footer opens the advice page in the in-app web screen, not in an outside app.
        assertEquals(".VideoWebViewActivity " + PAGES + "conseils", tap(main, R.id.footer));
    }

    @Test
    public void dashboardTilesMailMapOpenAdviceAndAccountLegalPage() throws Exception {
        MainActivity_Template2 main = started(MainActivity_Template2.class);
        assertEquals(Intent.ACTION_SENDTO + " contact@pharmacie.example", tap(main, R.id.action_email));
        assertEquals(Intent.ACTION_VIEW + " " + MAP, tap(main, R.id.action_geolocation));
        assertEquals(".VideoWebViewActivity " + PAGES + "conseils", tap(main, R.id.action_advices));

        Proxy.getInstance().authenticateBuyer("marie.martin@example.com", "pharma123");
        waitFor(() -> Session.getInstance().isLoggedIn());
        // The account button's intent is read from the main screen and built into a real
        // AccountActivity, so its legal button can be tapped.
        main.findViewById(R.id.action_account).performClick();
        Intent account = shadowOf(main).getNextStartedActivity();
        AccountActivity accountActivity = Robolectric.buildActivity(AccountActivity.class, account).setup().get();
        assertEquals(".VideoWebViewActivity " + PAGES + "mentions-legales", tap(accountActivity, R.id.action_legal_infos));
    }

    @Test
    public void template3SocialButtonsOpenTheirConfiguredPages() throws Exception {
        MainActivity_Template3 main = started(MainActivity_Template3.class);
        assertEquals(Intent.ACTION_SENDTO + " contact@pharmacie.example", tap(main, R.id.action_email));
        assertEquals(".VideoWebViewActivity " + PAGES + "facebook", tap(main, R.id.facebook));
    }
}

/*
 * Runs the second-template home screen: it shows the dashboard in the container, then turns
 * navigation events from the event bus into fragment swaps or into launches of the cart, scan,
 * account and scan ordo activities. onCreate registers with the bus, asks the Proxy for the
 * application configurations, adds the dashboard only on a fresh start, installs the no-drawer
 * action bar and starts listening to back stack changes. Every fragment pushed by the event
 * handler goes onto the back stack, so when the stack empties again onBackStackChanged rebuilds
 * the action bar. The action bar's custom view holds the cart badge, whose quantity is read from
 * Cart whenever the bar is rebuilt or a cart update event arrives.
 */
package com.pelbevio.core;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaberex.advancedwebview.IWebViewActivity;
import com.quaberex.libraries.application.CustomActivity;
import com.quaberex.libraries.application.XmlClickable;
import com.quaberex.libraries.events.EventBus;
import com.quaberex.libraries.models.GenericModel;
import com.pelbevio.core.communication.Cart;
import com.pelbevio.core.communication.Proxy;
import com.pelbevio.core.events.FragmentInteraction;
import com.pelbevio.core.fragments.CategoriesFragment;
import com.pelbevio.core.fragments.ContactFragment;
import com.pelbevio.core.fragments.DashboardFragment_Template2;
import com.pelbevio.core.fragments.FullScreenPdfFragment;
import com.pelbevio.core.fragments.FullScreenWebViewFragment;
import com.pelbevio.core.fragments.ProductDetailsFragment;
import com.pelbevio.core.fragments.ProductsFragment;
import com.pelbevio.core.models.CategoryModel;
import com.pelbevio.core.models.ProductModel;
import com.squareup.otto.Subscribe;

/**
 * Implements View.OnClickListener and XmlClickable for clicks, the back stack listener for action
 * bar resets, and IWebViewActivity so web view code can reach this activity's context and content
 * container.
 */
public class MainActivity_Template2 extends CustomActivity implements View.OnClickListener, FragmentManager.OnBackStackChangedListener, XmlClickable, IWebViewActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout resource is passed to the CustomActivity overload of onCreate together with
        // the saved state; the App singleton is then told that the second template is active.
        super.onCreate(savedInstanceState, R.layout.activity_main_template2);

        ((App)App.getInstance()).setTemplateType(App.TemplateType.TEMPLATE2);

        // Registering lets the @Subscribe methods below receive fragment interaction and cart
        // update events; onDestroy unregisters, so each create is paired with one unregister.
        EventBus.getInstance().register(this);

        // Get the application configurations

        Proxy.getInstance().getConfigurations();

        // display the dashboard (a recreated activity gets its fragments back from the saved state)

        if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().replace(R.id.container, DashboardFragment_Template2.newInstance()).commit();

        // set the custom action bar layout

        setActionBarLayout(R.layout.action_bar_no_drawer);

        // hide the keyboard by default

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        //setup the back stack changed listener

        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    public void onBackStackChanged()
    {
        // Zero entries means every pushed screen has been popped and the dashboard, committed
        // without addToBackStack, is showing again; rebuilding the bar also refreshes the cart
        // quantity.
        if(getSupportFragmentManager().getBackStackEntryCount() == 0) {
            setActionBarLayout(R.layout.action_bar_no_drawer);
        }
    }

    @Subscribe
    public void onFragmentInteraction(FragmentInteraction.OnFragmentInteractionEvent event){
        // Events are ignored while the superclass's getIsVisible returns false, so an event
        // arriving while another activity such as the cart is in front changes no fragments here.
        if(super.getIsVisible()) {
            switch (event.getType()) {
                case ON_DISPLAY_DASHBOARD:
                    if (getSupportFragmentManager().getBackStackEntryCount() >= 1) {
                        // Popping inclusively with a null name removes every back stack entry,
                        // leaving the root dashboard; with an empty stack there is nothing to pop,
                        // hence the count check.
                        clearBackStack();
                    }
                    break;
                case ON_DISPLAY_CONTACT:
                    // Each pushed screen uses push-left animations when entering and leaving and
                    // push-right ones when its entry is popped, and is added to the back stack so
                    // Back returns to the previous screen.
                    getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out)
                            .replace(R.id.container, ContactFragment.newInstance())
                            .addToBackStack(null).commit();
                    break;
                case ON_DISPLAY_CART:
                    showCartActivity();
                    break;
                case ON_DISPLAY_SCAN:
                    showScanActivity();
                    break;
                case ON_DISPLAY_CATEGORIES:
                    CategoryModel categoryModel = (CategoryModel) event.getData();
                    // With no category in the event, an empty CategoryModel is built so
                    // CategoriesFragment.newInstance never receives null.
                    if (categoryModel == null) categoryModel = new CategoryModel(new ContentValues());
                    getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out)
                            .replace(R.id.container, CategoriesFragment.newInstance(categoryModel))
                            .addToBackStack(null).commit();
                    break;
                case ON_DISPLAY_PRODUCTS:
                    getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out)
                            .replace(R.id.container, ProductsFragment.newInstance((GenericModel) event.getData()))
                            .addToBackStack(null).commit();
                    break;
                case ON_DISPLAY_PRODUCT_DETAILS:
                    getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out)
                            .replace(R.id.container, ProductDetailsFragment.newInstance((ProductModel) event.getData()))
                            .addToBackStack(null).commit();
                    break;
                case ON_DISPLAY_WEBVIEW:
                    // The event data must be a GenericModel holding "title" and "url" content
                    // values, which become the web view screen's title and address.
                    GenericModel paramsWebView = (GenericModel) event.getData();
                    getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out)
                            .replace(R.id.container, FullScreenWebViewFragment.newInstance(paramsWebView.getContentValue("title"), paramsWebView.getContentValue("url")))
                            .addToBackStack(null).commit();
                    break;
                case ON_DISPLAY_ACCOUNT:
                    showAccountActivity();
                    break;
                case ON_DISPLAY_SCAN_ORDO:
                    showScanOrdoActivity();
                    break;
                case ON_DISPLAY_NOTICE:
                    GenericModel paramsNotice = (GenericModel) event.getData();
                    getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out)
                            .replace(R.id.container, FullScreenPdfFragment.newInstance(paramsNotice.getContentValue("title"), paramsNotice.getContentValue("url")))
                            .addToBackStack(null).commit();
                    break;
            }
        }
    }

    // update the cart

    @Subscribe
    public void onCartUpdate(com.pelbevio.core.events.Proxy.OnCartUpdateEvent event){
        // Clears the superclass loading state first, then redraws the badge with the new total
        // from Cart.
        hideLoading();
        updateActionBarCart();
    }

    // Click events

    public void onClick(View v)
    {
        // The superclass handler runs first for every click; only the cart badge adds behaviour
        // here, opening CartActivity.
        super.onClick(v);
        int resid = v.getId();

        if (resid == R.id.badge_cart)
        {
            showCartActivity();
        }
    }
    public void onViewClick(View v) {
        // Clicks routed through XmlClickable go to the superclass handler only, skipping the badge
        // check in onClick above.
        super.onClick(v);
    }

    // Display Layout

    public void setActionBarLayout(int id){

        ActionBar actionBar = getSupportActionBar();

        LayoutInflater inflator = (LayoutInflater) super.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent view; every layout passed in must contain badge_cart and
        // badge_cart_qty, since both are looked up without null checks.
        View v = inflator.inflate(id, null);

        // Set badge cart

        ImageView badge_cart = (ImageView) (v.findViewById(R.id.badge_cart));
        badge_cart.setImageResource(R.drawable.badge_cart_template2);

        // set the custom view

        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(v);
        // Must follow setCustomView, because updateActionBarCart finds the quantity view inside
        // the current custom view.
        updateActionBarCart();

    }
    private void updateActionBarCart(){
        // get the custom action bar

        ActionBar actionBar = getSupportActionBar();

        // find the badge cart quantity view and set the total quantity in it.

        TextView badge_cart_qty =  (TextView) (actionBar.getCustomView().findViewById(R.id.badge_cart_qty));
        // The badge shows Cart's TOTAL_QUANTITY content value as text, exactly as stored.
        badge_cart_qty.setText(Cart.getInstance().getContentValue(Cart.TOTAL_QUANTITY));
    }

    // Menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action; every other item goes to the
            // superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // Back stack

    private void clearBackStack(){
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    // Cart activity

    private void showCartActivity() {
        Intent intent = new Intent(App.getAppContext(), CartActivity.class);
        // A negative request code makes startActivityForResult act like startActivity, so no
        // result comes back here; the slide-up transition is applied right after the start call.
        startActivityForResult(intent, -1);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    // Scan activity

    private void showScanActivity() {
        Intent intent = new Intent(App.getAppContext(), ScanActivity.class);
        // Unlike the other launches, the scan screen opens with the default transition.
        startActivityForResult(intent, -1);
    }

    // Account activity

    private void showAccountActivity() {
        Intent intent = new Intent(App.getAppContext(), AccountActivity.class);
        startActivityForResult(intent, -1);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    // Scan ordo activity

    private void showScanOrdoActivity() {
        Intent intent = new Intent(App.getAppContext(), ScanOrdoActivity.class);
        startActivityForResult(intent, -1);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    // IWebViewActivity

    public Context getContext() { return this; }
    /**
     * The container must be a LinearLayout in the layout or this cast throws; web view code gets
     * the same container the fragments are swapped into.
     */
    public LinearLayout getContentView() { return (LinearLayout) findViewById(R.id.container); }

    // Override methods

    @Override
    protected void onRestart() {
        super.onRestart();
        // Configurations are requested again each time the activity returns from being stopped,
        // not only at creation.
        Proxy.getInstance().getConfigurations();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from calling this destroyed activity and from keeping a
        // reference to it.
        EventBus.getInstance().unregister(this);
    }
}

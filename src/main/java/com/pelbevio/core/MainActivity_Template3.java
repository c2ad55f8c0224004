/*
 * Runs the third-template home screen: a navigation drawer plus the dashboard, with navigation
 * events from the event bus turned into fragment swaps or launches of the cart, scan, account and
 * scan ordo activities. onCreate registers with the bus, requests the configurations, wires the
 * drawer fragment to the drawer layout, adds the dashboard only on a fresh start and installs the
 * dashboard action bar, which carries a search field. Most pushed screens switch the bar to the
 * plain action_bar layout first, and onBackStackChanged restores the dashboard bar once the stack
 * empties. A submitted search becomes a title filter sent out as a products display event, and the
 * cart badge is refreshed on every bar rebuild and cart update.
 */
package com.pelbevio.core;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.quaberex.advancedwebview.IWebViewActivity;
import com.quaberex.libraries.application.CustomActivity;
import com.quaberex.libraries.application.XmlClickable;
import com.quaberex.libraries.events.EventBus;
import com.quaberex.libraries.models.GenericModel;
import com.pelbevio.core.communication.Cart;
import com.pelbevio.core.communication.Proxy;
import com.pelbevio.core.constants.FilterQuery;
import com.pelbevio.core.events.FragmentInteraction;
import com.pelbevio.core.fragments.CategoriesFragment;
import com.pelbevio.core.fragments.ContactFragment;
import com.pelbevio.core.fragments.DashboardFragment_Template3;
import com.pelbevio.core.fragments.FullScreenPdfFragment;
import com.pelbevio.core.fragments.FullScreenWebViewFragment;
import com.pelbevio.core.fragments.ProductDetailsFragment;
import com.pelbevio.core.fragments.ProductsFragment;
import com.pelbevio.core.libs.SearchViewStyle;
import com.pelbevio.core.models.CategoryModel;
import com.pelbevio.core.models.ProductModel;
import com.squareup.otto.Subscribe;

public class MainActivity_Template3 extends CustomActivity implements View.OnClickListener, FragmentManager.OnBackStackChangedListener, XmlClickable, IWebViewActivity {
    /**
     * Found in the layout by the navigation_drawer id during onCreate and handed the drawer layout
     * through setUp.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout resource goes to the CustomActivity overload of onCreate with the saved
        // state; the App singleton is then told that the third template is active.
        super.onCreate(savedInstanceState, R.layout.activity_main_template3);

        ((App)App.getInstance()).setTemplateType(App.TemplateType.TEMPLATE3);

        // Register to the events

        EventBus.getInstance().register(this);

        // Get the application configurations

        Proxy.getInstance().getConfigurations();

        // Setup the navigation drawer
        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // The cast requires drawer_layout to be a DrawerLayout; setUp receives the fragment's own
        // id together with that layout.
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

        // display the dashboard (a recreated activity gets its fragments back from the saved state)

        if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().replace(R.id.container, DashboardFragment_Template3.newInstance()).commit();

        // set the custom action bar layout

        setActionBarLayout(R.layout.action_bar_dashboard_template_3);

        // hide the keyboard by default

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        //setup the back stack changed listener

        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    public void onBackStackChanged()
    {
        if(getSupportFragmentManager().getBackStackEntryCount() == 0) {
            // Pushed screens replace the bar with action_bar, so an empty stack must put back the
            // dashboard bar and its search field; popping to an intermediate screen keeps
            // action_bar.
            setActionBarLayout(R.layout.action_bar_dashboard_template_3);
        }
    }

    @Subscribe
    public void onFragmentInteraction(FragmentInteraction.OnFragmentInteractionEvent event){
        // Events are dropped while the superclass's getIsVisible returns false, so nothing is
        // pushed while another activity is in front.
        if(super.getIsVisible()) {
            switch (event.getType()) {
                case ON_DISPLAY_DASHBOARD:
                    // An inclusive pop with a null name empties the whole stack; the count check
                    // skips the pop when the dashboard is already the only screen.
                    if (getSupportFragmentManager().getBackStackEntryCount() >= 1) {
                        clearBackStack();
                    }
                    break;
                case ON_DISPLAY_CONTACT:
                    // Switching to the plain action_bar layout removes the search field; the
                    // dashboard bar returns only through onBackStackChanged when the stack
                    // empties.
                    setActionBarLayout(R.layout.action_bar);
                    // Every pushed screen slides in with push-left animations, slides out with
                    // push-right ones when popped, and is put on the back stack so Back returns to
                    // the previous screen.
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
                    setActionBarLayout(R.layout.action_bar);
                    CategoryModel categoryModel = (CategoryModel) event.getData();
                    // A missing category is replaced by an empty CategoryModel so
                    // CategoriesFragment.newInstance always receives a model.
                    if (categoryModel == null) categoryModel = new CategoryModel(new ContentValues());
                    getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out)
                            .replace(R.id.container, CategoriesFragment.newInstance(categoryModel))
                            .addToBackStack(null).commit();
                    break;
                case ON_DISPLAY_PRODUCTS:
                    setActionBarLayout(R.layout.action_bar);
                    getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out)
                            .replace(R.id.container, ProductsFragment.newInstance((GenericModel) event.getData()))
                            .addToBackStack(null).commit();
                    break;
                case ON_DISPLAY_PRODUCT_DETAILS:
                    setActionBarLayout(R.layout.action_bar);
                    getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out)
                            .replace(R.id.container, ProductDetailsFragment.newInstance((ProductModel) event.getData()))
                            .addToBackStack(null).commit();
                    break;
                case ON_DISPLAY_WEBVIEW:
                    setActionBarLayout(R.layout.action_bar);
                    // The data must be a GenericModel with "title" and "url" content values, which
                    // the web view screen receives as its title and address.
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
                    // This case leaves the action bar as it is, so the PDF screen keeps whichever
                    // bar was showing.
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
        // Clears the superclass loading state, then redraws the badge with the new total.
        hideLoading();
        updateActionBarCart();
    }

    // Click events

    public void onClick(View v)
    {
        // The superclass handler runs for every click; a click on the cart badge also opens
        // CartActivity.
        super.onClick(v);
        int resid = v.getId();

        if (resid == R.id.badge_cart)
        {
            showCartActivity();
        }
    }
    public void onViewClick(View v) {
        // XmlClickable clicks go only to the superclass handler, so the badge check in onClick
        // does not apply to them.
        super.onClick(v);
    }

    // Display Layout

    public void setActionBarLayout(int id){

        ActionBar actionBar = getSupportActionBar();

        LayoutInflater inflator = (LayoutInflater) super.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent view; every layout passed in must contain badge_cart_qty,
        // since updateActionBarCart looks it up without a null check.
        View v = inflator.inflate(id, null);

        // set the custom view

        actionBar.setDisplayHomeAsUpEnabled(true);
        // Home-as-up is shown on every bar layout this activity installs.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(v);

        // setup the search
        SearchView searchView = (SearchView) v.findViewById(R.id.search_view);
        // Layouts without a search_view return null here and skip the styling and listener setup.
        if(searchView != null) updateSearchView(searchView);

        // set cart count
        updateActionBarCart();
    }
    /**
     * Reads the quantity view from the current custom view, so it must run after setCustomView.
     */
    private void updateActionBarCart(){

        // get the custom action bar

        ActionBar actionBar = getSupportActionBar();

        // find the badge cart quantity view and set the total quantity in it.

        TextView badge_cart_qty =  (TextView) (actionBar.getCustomView().findViewById(R.id.badge_cart_qty));
        // The badge shows Cart's TOTAL_QUANTITY content value as text, exactly as stored.
        badge_cart_qty.setText(Cart.getInstance().getContentValue(Cart.TOTAL_QUANTITY));
    }

    /**
     * Called for each newly inflated search layout, because every inflate produces a new
     * SearchView with no style or listener.
     */
    private void updateSearchView(final SearchView searchView){
        // Chains setters on the same SearchView: white cursor, text and hint, the white search
        // icon for hint, search, go and commit buttons, and the activated text field drawable
        // tinted white for both the search plate and the submit area.
        SearchViewStyle.on(searchView)
                .setCursorColor(App.getAppContext().getResources().getColor(R.color.text_white))
                .setTextColor(App.getAppContext().getResources().getColor(R.color.text_white))
                .setHintTextColor(App.getAppContext().getResources().getColor(R.color.text_white))
                .setSearchHintDrawable(R.drawable.template3_icon_search_white)
                .setSearchButtonImageResource(R.drawable.template3_icon_search_white)
                .setCloseBtnImageResource(R.drawable.icon_close)
                .setGoBtnImageResource(R.drawable.template3_icon_search_white)
                .setCommitIcon(R.drawable.template3_icon_search_white)
                .setSubmitAreaDrawableId(R.drawable.abc_textfield_search_activated_mtrl_alpha)
                .setSearchPlateDrawableId(R.drawable.abc_textfield_search_activated_mtrl_alpha)
                .setSearchPlateTint(App.getAppContext().getResources().getColor(R.color.text_white))
                .setSubmitAreaTint(App.getAppContext().getResources().getColor(R.color.text_white));
        // The query text field has no id in this app's resources, so it is found through the
        // platform's search_src_text identifier resolved by name at run time.
        AutoCompleteTextView search_text = (AutoCompleteTextView)searchView.findViewById(searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
        // getDimensionPixelSize already converts text_medium to pixels, so the size is set in
        // COMPLEX_UNIT_PX to avoid scaling it a second time.
        search_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, App.getAppContext().getResources().getDimensionPixelSize(R.dimen.text_medium));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {

                // hide the keyboard
                searchView.clearFocus();

                // build the query

                GenericModel filterQuery = new GenericModel(new ContentValues());
                // The query asks for products whose title contains the submitted text; submitting
                // "vitamin" gives field FILTER_TITLE, relation FILTER_RELATION_CONTAIN, value
                // "vitamin" and the products_title_search string as display title.
                filterQuery.addContentValue(FilterQuery.FILTER_FIELD, com.pelbevio.core.constants.Proxy.FILTER_TITLE);
                filterQuery.addContentValue(FilterQuery.FILTER_RELATION,com.pelbevio.core.constants.Proxy.FILTER_RELATION_CONTAIN);
                filterQuery.addContentValue(FilterQuery.FILTER_VALUE, s);
                filterQuery.addContentValue(FilterQuery.DISPLAY_TITLE, App.getAppContext().getResources().getString(R.string.products_title_search));

                // fire the event

                FragmentInteraction.getInstance().FireEvent(FragmentInteraction.Type.ON_DISPLAY_PRODUCTS, filterQuery);

                // Returning true tells the SearchView the submit was handled so it skips its
                // default search action; the products screen appears when the ON_DISPLAY_PRODUCTS
                // event reaches onFragmentInteraction while this activity is visible.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Returning false leaves text changes to the SearchView's default behaviour; no
                // search runs until the query is submitted.
                return false;
            }
        });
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
        // The dashboard was committed without a back stack entry, so it stays in the container
        // after this inclusive pop.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    // Cart activity

    private void showCartActivity() {
        Intent intent = new Intent(App.getAppContext(), CartActivity.class);
        // A negative request code makes startActivityForResult behave like startActivity, so no
        // result returns; the slide-up transition is applied right after the start call.
        startActivityForResult(intent, -1);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    // Scan activity

    private void showScanActivity() {
        Intent intent = new Intent(App.getAppContext(), ScanActivity.class);
        // The scan screen opens with the default transition, unlike the other launched activities.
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
     * The container must be a LinearLayout or this cast throws; web view code gets the same
     * container that holds the swapped fragments.
     */
    public LinearLayout getContentView() { return (LinearLayout) findViewById(R.id.container); }

    // Override methods

    @Override
    protected void onRestart() {
        super.onRestart();
        // Configurations are requested again whenever the activity comes back from being stopped.
        Proxy.getInstance().getConfigurations();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from delivering events to this destroyed activity and from
        // keeping a reference to it.
        EventBus.getInstance().unregister(this);
    }
}

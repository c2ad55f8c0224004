/*
 * Lists the products matching a filter query and lets the user narrow the list by text, open a
 * product or add one to the cart. onCreateView picks the layout for the app's template and sets
 * the title and search hint. onViewCreated asks the Proxy for the list, and onProductListAvailable
 * installs a ProductsAdapter and wires the search box to its filter. Item clicks fire
 * ON_DISPLAY_PRODUCT_DETAILS with the row's tagged model. ON_ADD_TO_CART events from the bus carry
 * a row view whose tagged model is added to the cart with quantity 1.
 */
package com.pelbevio.core.fragments;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.quaberex.libraries.models.GenericModel;
import com.pelbevio.core.App;
import com.pelbevio.core.R;
import com.pelbevio.core.adapters.ProductsAdapter;
import com.pelbevio.core.communication.Proxy;
import com.pelbevio.core.constants.FilterQuery;
import com.pelbevio.core.events.FragmentInteraction;
import com.pelbevio.core.libs.MyCustomListFragment;
import com.pelbevio.core.models.CategoryModel;
import com.pelbevio.core.models.ProductModel;
import com.squareup.otto.Subscribe;

public class ProductsFragment extends MyCustomListFragment implements AdapterView.OnItemClickListener {

    /**
     * Holds the filter field, relation, value and display title. It comes from newInstance or,
     * after recreation, is rebuilt from the arguments.
     */
    private GenericModel filterQuery;
    private String name = "";
    private EditText search;
    private CategoryModel category;

    /**
     * filterQuery must be set with a DISPLAY_TITLE, because onCreateView reads it directly. It is
     * also in the arguments, which a fragment that the system recreates gets back.
     */
    public static ProductsFragment newInstance(GenericModel filterQuery) {
        ProductsFragment fragment = new ProductsFragment();
        fragment.filterQuery = filterQuery;
        Bundle args = new Bundle();
        args.putParcelable("filterQuery", filterQuery.getContentValues());
        fragment.setArguments(args);
        return  fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (filterQuery == null) filterQuery = new GenericModel((ContentValues) getArguments().getParcelable("filterQuery"));
        View v;
        // TEMPLATE2 has its own layout, and any other template uses the template1 layout.
        if (((App)App.getInstance()).getTemplateType() == App.TemplateType.TEMPLATE2) {
            v = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_products_template2);
        } else {
            v = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_products_template1);
        }

        super.setTitle(filterQuery.getContentValue(FilterQuery.DISPLAY_TITLE));

        search = (EditText)v.findViewById(R.id.txtSearch);
        // When the title contains the promotions label, the sub header is hidden and no hint is
        // set.
        if (filterQuery.getContentValue(FilterQuery.DISPLAY_TITLE).contains(App.getAppContext().getString(R.string.dashboard_promotions)))
            v.findViewById(R.id.sub_header).setVisibility(View.GONE);
        else if (((App)App.getInstance()).getTemplateType() == App.TemplateType.TEMPLATE2)
            search.setHint(App.getAppContext().getResources().getString(R.string.input_filter_hint_all_caps));
        else
            search.setHint(App.getAppContext().getResources().getString(R.string.input_filter_hint));

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        customActivity.showLoading();
        // The list arrives as an OnProductListAvailableEvent, and loading stays shown until then
        // or until an error.
        Proxy.getInstance().getProductList(filterQuery.getContentValue(FilterQuery.FILTER_FIELD),
                filterQuery.getContentValue(FilterQuery.FILTER_RELATION),
                filterQuery.getContentValue(FilterQuery.FILTER_VALUE));
    }

    private void addToCart(View v) {
        // The view's tag must hold a ProductModel; the view is the one carried by the
        // ON_ADD_TO_CART event.
        ProductModel productModel = (ProductModel) v.getTag();

        customActivity.showLoading();
        // Adding from a list row always uses a quantity of one.
        Proxy.getInstance().addItemToCart(productModel, 1);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Row views carry their ProductModel as a tag, so the model is read from the clicked view
        // rather than by position.
        ProductModel productModel = (ProductModel) view.getTag();

        FragmentInteraction.getInstance().FireEvent(FragmentInteraction.Type.ON_DISPLAY_PRODUCT_DETAILS, productModel);
    }

    @Subscribe
    public void onProductListAvailable(com.pelbevio.core.events.Proxy.OnProductListAvailableEvent event) {
        if (super.isVisibleInActivity()) {
            customActivity.hideLoading();
            if (event.getItems() != null) {
                // The adapter is final so the anonymous text watcher below can reach it.
                final ProductsAdapter adapter = new ProductsAdapter(event.getItems());
                setListAdapter(adapter);
                getListView().setOnItemClickListener(this);

                EditText search = (EditText) getView().findViewById(R.id.txtSearch);
                search.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence cs, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence cs, int start,
                                                  int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Filtering runs after each edit with the whole current text, and the
                        // adapter's filter decides which rows match.
                        adapter.getFilter().filter(s.toString());
                    }
                });
            }
        }
    }

    @Subscribe
    public void onFragmentInteraction(FragmentInteraction.OnFragmentInteractionEvent event) {
        // Interaction types other than ON_ADD_TO_CART are ignored here.
        switch (event.getType()) {
            case ON_ADD_TO_CART:
                addToCart((View) event.getData());
                break;
        }
    }

    @Subscribe
    public void onError(com.pelbevio.core.events.Error.OnErrorEvent event) {
        // Error events reach every subscriber, so a fragment that is not shown in its activity
        // ignores them.
        if (isVisibleInActivity()) {
            customActivity.hideLoading();
            super.showErrors(event.getErrors());
        }
    }
}

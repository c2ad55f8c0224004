/*
 * Lists the child categories of one parent category, fetched through Proxy, and lets the user
 * narrow the list with a text filter. onViewCreated shows the loading indicator and requests the
 * list. The Otto handler onCategoryListAvailable then installs a CategoriesAdapter, makes this
 * fragment the item click listener and wires the search field to the adapter's filter. A tapped
 * category with subcategories fires ON_DISPLAY_CATEGORIES with that category, while one without
 * fires ON_DISPLAY_PRODUCTS with a filter query on its id.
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

import com.quaberex.libraries.application.XmlClickable;
import com.quaberex.libraries.models.GenericModel;
import com.pelbevio.core.App;
import com.pelbevio.core.R;
import com.pelbevio.core.adapters.CategoriesAdapter;
import com.pelbevio.core.communication.Proxy;
import com.pelbevio.core.constants.FilterQuery;
import com.pelbevio.core.events.FragmentInteraction;
import com.pelbevio.core.libs.MyCustomListFragment;
import com.pelbevio.core.models.CategoryModel;
import com.squareup.otto.Subscribe;

/**
 * Displays product categories
 */
public class CategoriesFragment extends MyCustomListFragment implements XmlClickable, AdapterView.OnItemClickListener {

    //-- Instance
    private CategoryModel category;

    public static CategoriesFragment newInstance(CategoryModel parentCategory) {
        CategoriesFragment fragment = new CategoriesFragment();
        // The field is set directly so onCreateView can use it without reading the arguments.
        fragment.category = parentCategory;
        // Also in the arguments, which a fragment that the system recreates gets back.
        Bundle args = new Bundle();
        args.putParcelable("category", parentCategory.getContentValues());
        fragment.setArguments(args);
        return fragment;
    }

    //-- Fragment creation
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment the system recreated has no field value, so the category is rebuilt from the
        // ContentValues saved in its arguments.
        if (category == null) category = new CategoryModel((ContentValues) getArguments().getParcelable("category"));
        final View rootView;
        if(((App)App.getInstance()).getTemplateType() == App.TemplateType.TEMPLATE2) {
            rootView = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_categories_template2);
        } else {
            rootView = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_categories_template1);
        }

        //Init & bind UI
        if (!"".equals(category.getContentValue(CategoryModel.TITLE))) {
            // The category's own title is used when it is not empty; otherwise the generic
            // categories title from resources is shown.
            super.setTitle(category.getContentValue(CategoryModel.TITLE));
        } else {
            super.setTitle(App.getAppContext().getResources().getString(R.string.categories_title));
        }

        // This field is used here only to set the hint, with an all-caps hint for TEMPLATE2. The
        // filter listener is attached later in onCategoryListAvailable to a view looked up again.
        search = (EditText) rootView.findViewById(R.id.txtSearch);
        if(((App)App.getInstance()).getTemplateType() == App.TemplateType.TEMPLATE2) {
            search.setHint(App.getAppContext().getResources().getString(R.string.input_filter_hint_all_caps));
        } else {
            search.setHint(App.getAppContext().getResources().getString(R.string.input_filter_hint));
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        customActivity.showLoading();
        // onCategoryListAvailable and onError hide the loading indicator shown here once their
        // event arrives.
        Proxy.getInstance().getCategoryList(category);
    }

    //-- Controller on view click
    @Override
    public void onViewClick(View viewClicked) {}

    private EditText search;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each row's tag holds its CategoryModel, so the clicked model is read from the row view
        // rather than from the position.
        CategoryModel curModel = (CategoryModel)view.getTag();
        if (curModel.containsCategories()) {
            FragmentInteraction.getInstance().FireEvent(FragmentInteraction.Type.ON_DISPLAY_CATEGORIES, curModel);
        } else {
            // A leaf category becomes a filter query matching category id equal to this category's
            // ID, plus its title for display on the product screen.
            final GenericModel filterQuery = new GenericModel(new ContentValues());
            filterQuery.addContentValue(FilterQuery.FILTER_FIELD, com.pelbevio.core.constants.Proxy.FILTER_CATEGORY_ID);
            filterQuery.addContentValue(FilterQuery.FILTER_RELATION, com.pelbevio.core.constants.Proxy.FILTER_RELATION_EQUAL);
            filterQuery.addContentValue(FilterQuery.FILTER_VALUE, curModel.getContentValue(CategoryModel.ID));
            filterQuery.addContentValue(FilterQuery.DISPLAY_TITLE, curModel.getContentValue(CategoryModel.TITLE));

            FragmentInteraction.getInstance().FireEvent(FragmentInteraction.Type.ON_DISPLAY_PRODUCTS, filterQuery);
        }
    }

    //-- Otto event handler
    @Subscribe public void onCategoryListAvailable(com.pelbevio.core.events.Proxy.OnCategoryListAvailableEvent event) {
        if (isVisibleInActivity()) {

            customActivity.hideLoading();
            // A null item list only hides the loading indicator and leaves the list as it was.
            if (event.getItems() != null) {
                final CategoriesAdapter adapter = new CategoriesAdapter(event.getItems());
                setListAdapter(adapter);
                getListView().setOnItemClickListener(this);

                final EditText search = (EditText) getView().findViewById(R.id.txtSearch);
                search.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    // Each change of the search text re-filters this adapter with the whole
                    // current text; an empty text is passed on as an empty string.
                    @Override
                    public void afterTextChanged(Editable s) {
                        // When user changed the Text
                        adapter.getFilter().filter(s.toString());
                    }
                });
            }
        }
    }

    @Subscribe public void onError(com.pelbevio.core.events.Error.OnErrorEvent event) {
        // Errors are shown only while the fragment is visible in its activity, after the loading
        // indicator is hidden.
        if (isVisibleInActivity()) {
            customActivity.hideLoading();
            super.showErrors(event.getErrors());
        }
    }
}

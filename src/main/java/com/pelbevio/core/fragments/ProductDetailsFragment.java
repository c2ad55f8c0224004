/*
 * Shows one product's full details: once its view exists it asks the Proxy for the item, and it
 * fills the screen when the Otto bus delivers the answer. onViewCreated shows the loading
 * indicator and calls getSingleItem. onProductAvailable hides the indicator, swaps in the returned
 * model, builds tabs and fields through updateUi, and then requests the product's comment average,
 * which onGenericResponseAvailable turns into a star rating. The quantity text is the state shared
 * by the plus and minus buttons and addToCart, which sends it with the model to the cart. Errors
 * from the bus hide the loading indicator and show the error container.
 */
package com.pelbevio.core.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.quaberex.libraries.application.XmlClickable;
import com.quaberex.libraries.communication.ErrorMessage;
import com.quaberex.libraries.communication.VolleySingleton;
import com.quaberex.libraries.logger.Log;
import com.quaberex.libraries.models.GenericModel;
import com.pelbevio.core.App;
import com.pelbevio.core.R;
import com.pelbevio.core.communication.Proxy;
import com.pelbevio.core.events.FragmentInteraction;
import com.pelbevio.core.libs.FontUtils;
import com.pelbevio.core.libs.MyCustomFragment;
import com.pelbevio.core.models.ProductModel;
import com.pelbevio.core.tabs.ProductContentTab;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class ProductDetailsFragment extends MyCustomFragment implements XmlClickable {

    /**
     * Product on screen. It is set by newInstance, rebuilt from the arguments in onCreateView when
     * null, and replaced by the fetched item in onProductAvailable. Every view update and request
     * reads it.
     */
    private ProductModel productModel;

    /**
     * The model passed in is what getSingleItem is called with. onProductAvailable later replaces
     * it with the item carried by the event. Its values are also in the arguments, which a
     * fragment that the system recreates gets back.
     */
    public static ProductDetailsFragment newInstance(ProductModel productModel) {
        ProductDetailsFragment fragment = new ProductDetailsFragment();
        fragment.productModel = productModel;
        Bundle args = new Bundle();
        args.putParcelable("productModel", productModel.getContentValues());
        fragment.setArguments(args);
        return  fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment the system recreates has only its arguments, not this field, so the model is
        // rebuilt from the stored ContentValues before anything reads it.
        if (productModel == null) productModel = new ProductModel((ContentValues) getArguments().getParcelable("productModel"));
        View v = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_product_details);
        super.setTitle(App.getAppContext().getResources().getString(R.string.product_details_title));
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The loading indicator stays up until onProductAvailable or onError hides it.
        customActivity.showLoading();
        // The result arrives later as an OnProductAvailableEvent on the bus, and no detail view is
        // filled before then.
        Proxy.getInstance().getSingleItem(productModel);
    }

    /**
     * Fills the details layout from productModel. It is called only from onProductAvailable, after
     * the model has been replaced, so it shows the fetched values. Each of the three tabs is a
     * ProductContentTab given one text field of the model; price, brand, title, image, reference,
     * stock and promo views follow.
     */
    private void updateUi(View v) {
        TabHost mTabHost = (TabHost)v.findViewById(android.R.id.tabhost);
        // setup must run before addTab on a TabHost that is found by id rather than hosted by a
        // TabActivity.
        mTabHost.setup();

        mTabHost.addTab(mTabHost.newTabSpec(ProductContentTab.class.getSimpleName())
                .setIndicator(createTabView(App.getAppContext(), App.getAppContext().getString(R.string.product_details_tab_indication)))
                .setContent(new ProductContentTab(this, productModel, productModel.getContentValue(ProductModel.DESCRIPTION))));


        mTabHost.addTab(mTabHost.newTabSpec(ProductContentTab.class.getSimpleName())
                .setIndicator(createTabView(App.getAppContext(), App.getAppContext().getString(R.string.product_details_tab_conseil)))
                .setContent(new ProductContentTab(this, productModel, productModel.getContentValue(ProductModel.CONSEIL))));


        mTabHost.addTab(mTabHost.newTabSpec(ProductContentTab.class.getSimpleName())
                .setIndicator(createTabView(App.getAppContext(), App.getAppContext().getString(R.string.product_details_tab_composition)))
                .setContent(new ProductContentTab(this, productModel, productModel.getContentValue(ProductModel.COMPOSITION))));

        TextView unit_price = (TextView)v.findViewById(R.id.unit_price);
        unit_price.setText(productModel.getContentValue(ProductModel.PRICE));
        FontUtils.forceFont(unit_price, "fonts/Roboto-Medium.ttf");
        TextView reference_price = (TextView)v.findViewById(R.id.reference_price);
        // With a reference price, the old price is struck through and the promo banner shows the
        // generic reduced-price text. With none, the view is set to GONE so it takes no space.
        if (!TextUtils.isEmpty(productModel.getContentValue(ProductModel.REFERENCE_PRICE))) {
            reference_price.setText(productModel.getContentValue(ProductModel.REFERENCE_PRICE));
            reference_price.setPaintFlags(reference_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            TextView promo_text = (TextView)v.findViewById(R.id.promo_text);
            promo_text.setText(App.getAppContext().getString(R.string.reduced_price));
            v.findViewById(R.id.promo_container).setVisibility(View.VISIBLE);
        }
        else {
            reference_price.setVisibility(View.GONE);
        }
        TextView  brand = (TextView)v.findViewById(R.id.brand);
        brand.setText(productModel.getContentValue(ProductModel.MANUFACTURER));
        TextView title = (TextView)v.findViewById(R.id.title);
        title.setText(productModel.getContentValue(ProductModel.TITLE));
        TextView qty_text = (TextView)v.findViewById(R.id.qty_text);
        // The quantity starts at 1 each time the UI is filled. The plus and minus buttons and
        // addToCart read and write this text.
        qty_text.setText("1");
        NetworkImageView imageView = (NetworkImageView) v.findViewById(R.id.imageView);
        // Volley's shared ImageLoader fetches the image over the network from the thumbnail URL.
        imageView.setImageUrl(productModel.getContentValue(ProductModel.THUMBNAIL_URL), VolleySingleton.getInstance().getImageLoader());
        TextView  reference = (TextView)v.findViewById(R.id.reference);
        reference.setText(productModel.getContentValue(ProductModel.REFERENCE));
        // Only the exact string "false" marks the item out of stock. A missing or different value
        // leaves the stock view as laid out.
        if ("false".equals(productModel.getContentValue(ProductModel.AVAILABLE))) {
            TextView stock = (TextView)v.findViewById(R.id.stock);
            stock.setText(App.getAppContext().getString(R.string.product_details_out_of_stock));

            // setBackground exists only from API 16 (Jelly Bean), so older devices use
            // setBackgroundDrawable.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                stock.setBackgroundDrawable(getResources().getDrawable(R.drawable.out_of_stock_background));
            else
                stock.setBackground(getResources().getDrawable(R.drawable.out_of_stock_background));
        }
        // Only a TYPE of exactly "1" shows rcp_container, whose click opens the first attachment
        // as a notice.
        if ("1".equals(productModel.getContentValue(ProductModel.TYPE)))
            v.findViewById(R.id.rcp_container).setVisibility(View.VISIBLE);

        // This runs after the reference-price check, so when both are present the discount details
        // replace the reduced-price text in the same promo_text view.
        if (!TextUtils.isEmpty(productModel.getContentValue(ProductModel.DISCOUNT_DETAILS))) {
            TextView promo_text = (TextView)v.findViewById(R.id.promo_text);
            promo_text.setText(productModel.getContentValue(ProductModel.DISCOUNT_DETAILS));
            v.findViewById(R.id.promo_container).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The tab header is inflated with no parent, so the TabHost lays it out, and the label goes
     * into its indicator TextView.
     */
    public View createTabView(final Context context, final String text) {
        View view = LayoutInflater.from(context).inflate(R.layout.tab_header_product, null);
        TextView indicator = (TextView) view.findViewById(R.id.indicator);
        indicator.setText(text);
        return view;
    }

    @Override
    public void onViewClick(View view) {
        // Resource ids are not constants in this module, so no switch here
        int id = view.getId();
        if (id == R.id.action_add_to_cart) {
            addToCart();
        } else if (id == R.id.qt_minus) {
            final TextView qty_text_minus = (TextView) getView().findViewById(R.id.qty_text);
            try {
                Integer value = Integer.parseInt(qty_text_minus.getText().toString());
                // Minus stops at 1: from 1, value - 1 is 0 and the text is left unchanged; from 3
                // it becomes 2.
                if (value != null && value - 1 > 0) {
                    qty_text_minus.setText(String.valueOf(value-1));
                }
            } catch (NumberFormatException e) {
                // Text that is not a whole number, such as empty text, is logged and the quantity
                // is left as it was.
                Log.debug(this, e.getLocalizedMessage());
            }
        } else if (id == R.id.qty_plus) {
            final TextView qty_text_plus = (TextView) getView().findViewById(R.id.qty_text);
            try {
                Integer value = Integer.parseInt(qty_text_plus.getText().toString());
                // Each click adds one with no bound applied here, so 4 becomes 5.
                qty_text_plus.setText(String.valueOf(value+1));
            } catch (NumberFormatException e) {
                Log.debug(this, e.getLocalizedMessage());
            }
        } else if (id == R.id.rcp_container) {
            // Only the first attachment is used: its URL and a fixed title go out as
            // ON_DISPLAY_NOTICE for the host to open. With no attachments, an error is shown
            // instead.
            if (productModel.attachments.size() > 0) {
                GenericModel attachment = productModel.attachments.get(0);

                GenericModel params = new GenericModel(new ContentValues(2));
                params.addContentValue("title", getResources().getString(R.string.product_details_notice_title));
                params.addContentValue("url", attachment.getContentValue(ProductModel.ATTACHMENTS_URL));

                FragmentInteraction.getInstance().FireEvent(FragmentInteraction.Type.ON_DISPLAY_NOTICE, params);
            } else {
                ArrayList<ErrorMessage> errors = new ArrayList<ErrorMessage>(1);
                errors.add(new ErrorMessage(getResources().getString(R.string.product_details_notice_error_title), getResources().getString(R.string.product_details_notice_error_message)));
                showErrors(errors);
            }
        }
    }

    /**
     * Sends the quantity text with the current model to the cart. A zero, negative or non-numeric
     * value sends nothing and shows no loading.
     */
    private void addToCart() {
        final TextView qty_text = (TextView) getView().findViewById(R.id.qty_text);
        try {
            Integer value = Integer.parseInt(qty_text.getText().toString());
            if (value > 0) {
                customActivity.showLoading();
                // This class hides the loading indicator only in onProductAvailable and onError.
                Proxy.getInstance().addItemToCart(productModel, value);
            }
        } catch (NumberFormatException e) {
            Log.debug(this, e.getLocalizedMessage());
        }
    }

    @Subscribe
    public void onProductAvailable(com.pelbevio.core.events.Proxy.OnProductAvailableEvent event) {
        // Bus events reach every registered subscriber, so the event is ignored unless
        // isVisibleInActivity reports true.
        if (super.isVisibleInActivity()) {
            customActivity.hideLoading();
            // A null item only hides the loading indicator: no details are shown and no rating is
            // requested.
            if (event.getItem() != null) {
                View v = getView();
                v.findViewById(R.id.container_details).setVisibility(View.VISIBLE);
                // The model is replaced before updateUi runs and before the ID is read for the
                // rating request, so both use the fetched item.
                productModel = event.getItem();
                updateUi(v);

                // Requests the comment-averages table filtered by this product's ID. The answer
                // comes back as an OnGenericResponseAvailableEvent.
                Proxy.getInstance().sendGenericRequest(com.pelbevio.core.constants.Proxy.TABLE_PRODUCTS_COMMENTS_AVERAGES, com.pelbevio.core.constants.Proxy.FILTER_PRODUCTS_COMMENTS_AVERAGES_ID_PRODUCT, productModel.getContentValue(ProductModel.ID));
            }
        }
    }

    @Subscribe
    public void onGenericResponseAvailable(com.pelbevio.core.events.Proxy.OnGenericResponseAvailableEvent event) {
        if (super.isVisibleInActivity()) {
            // Generic responses for other tables are ignored; only a non-empty averages result
            // sets the stars.
            if (event.getTableName().equals(com.pelbevio.core.constants.Proxy.TABLE_PRODUCTS_COMMENTS_AVERAGES) &&
                    event != null && event.getItems().size() > 0)
            {
                RatingBar ratingBar = (RatingBar) getView().findViewById(R.id.product_stars);
                // The first row's AVERAGE text is parsed as a float, so "3.5" gives three and a
                // half stars.
                ratingBar.setRating(Float.parseFloat(event.getItems().get(0).getContentValue(ProductModel.AVERAGE)));
                getView().findViewById(R.id.product_stars).setVisibility(View.VISIBLE);
            }
        }
    }

    @Subscribe
    public void onError(com.pelbevio.core.events.Error.OnErrorEvent event) {
        if (isVisibleInActivity()) {
            customActivity.hideLoading();
            // The error container is made visible in addition to whatever showErrors displays.
            getView().findViewById(R.id.container_errors).setVisibility(View.VISIBLE);
            super.showErrors(event.getErrors());
        }
    }
}

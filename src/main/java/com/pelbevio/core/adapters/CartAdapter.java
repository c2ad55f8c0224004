/*
 * Builds one row per cart product for a list, choosing the row layout from the app's template
 * type. Each row shows the title, price, thumbnail (loaded through Volley's shared image loader)
 * and quantity. The row and its minus, plus and delete views all carry the product as their tag,
 * so whichever click handler receives those views can tell which product they belong to.
 */
package com.pelbevio.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.quaberex.libraries.application.CustomAdapter;
import com.quaberex.libraries.communication.VolleySingleton;
import com.quaberex.libraries.models.GenericModel;
import com.pelbevio.core.App;
import com.pelbevio.core.R;
import com.pelbevio.core.communication.Cart;
import com.pelbevio.core.libs.FontUtils;
import com.pelbevio.core.models.ProductModel;

import java.util.ArrayList;

/**
 * The Product Cart adapter implementation for the list display
 */
public class CartAdapter extends CustomAdapter {

    public CartAdapter(Context context, ArrayList<? extends GenericModel> values) {
        super(context, values);
    }

    @Override
    public boolean isEnabled(int position) {
        // No row is selectable as a whole; changes go through the tagged minus, plus and delete
        // views.
        return false;
    }

    /**
     * Overrides method from the Adapter class to implement custom view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, so the tags and texts always start from a fresh
        // layout.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView;
        if (((App) App.getInstance()).getTemplateType() == App.TemplateType.TEMPLATE2) {
            rowView = inflater.inflate(R.layout.list_element_cart_template2, parent, false);
        } else {
            rowView = inflater.inflate(R.layout.list_element_cart_template1, parent, false);
        }
        // The values must hold ProductModel objects; a null entry yields an empty row of the
        // chosen layout.
        ProductModel item = (ProductModel) values.get(position);
        if (item != null) {
            rowView.setTag(item);

            TextView title = (TextView) rowView.findViewById(R.id.title);
            title.setText(item.getContentValue(ProductModel.TITLE));

            TextView price = (TextView) rowView.findViewById(R.id.unit_price);
            price.setText(item.getContentValue(ProductModel.PRICE));
            FontUtils.forceFont(price, "fonts/Roboto-Medium.ttf");

            NetworkImageView thumbnail = (NetworkImageView) rowView.findViewById(R.id.imageView);
            thumbnail.setImageUrl(item.getContentValue(ProductModel.THUMBNAIL_URL),
                    VolleySingleton.getInstance().getImageLoader());

            TextView qtyText = (TextView) rowView.findViewById(R.id.qty_text);
            // The quantity is read from the same product model, under the Cart.QUANTITY key.
            qtyText.setText(item.getContentValue(Cart.QUANTITY));
            FontUtils.forceFont(qtyText, "fonts/Roboto-Medium.ttf");

            TextView qtyminus = (TextView) rowView.findViewById(R.id.qt_minus);
            qtyminus.setTag(item);

            TextView qtyPlus = (TextView) rowView.findViewById(R.id.qty_plus);
            qtyPlus.setTag(item);

            TextView del = (TextView) rowView.findViewById(R.id.delete);
            del.setTag(item);
        }
        return rowView;
    }
}

/*
 * Shows discounts as rows that cannot be selected, each with its description and the amount taken
 * off. The amount is formatted with two decimals after a minus sign and followed by the app's
 * default currency symbol.
 */
package com.pelbevio.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaberex.libraries.application.CustomAdapter;
import com.quaberex.libraries.models.GenericModel;
import com.pelbevio.core.App;
import com.pelbevio.core.R;
import com.pelbevio.core.constants.Discount;

import java.util.ArrayList;

/**
 * The Discounts adapter implementation for the list display
 */
public class DiscountsAdapter extends CustomAdapter {

    public DiscountsAdapter(Context context, ArrayList<? extends GenericModel> values) {
        super(context, values);
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows are for display only and cannot be selected.
        return false;
    }

    /**
     * Overrides method from the Adapter class to implement custom view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView;
        rowView = inflater.inflate(R.layout.list_element_discount, parent, false);
        GenericModel item = values.get(position);
        if (item != null) {
            rowView.setTag(item);

            TextView promo_description = (TextView) rowView.findViewById(R.id.promo_description);
            promo_description.setText(item.getContentValue(Discount.DESCRIPTION));

            TextView promo_value = (TextView) rowView.findViewById(R.id.promo_value);
            // VALUE_REAL is parsed as a float and printed with two decimals in the default locale:
            // "5" becomes "- 5.00" in an English locale or "- 5,00" in a French one, followed by
            // the currency symbol.
            promo_value.setText("- " + String.format("%.2f", Float.parseFloat(item.getContentValue(Discount.VALUE_REAL)))+App.getAppContext().getResources().getString(R.string.default_currency_symbol));
        }
        return rowView;
    }
}

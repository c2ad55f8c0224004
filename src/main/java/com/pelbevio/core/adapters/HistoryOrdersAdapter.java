/*
 * Lists past orders with their date, total paid and state, choosing the row layout from the app's
 * template type. The invoice number decides two things with the same test: rows whose value is "0"
 * or empty are disabled and have their download icon hidden, so only orders with an invoice can be
 * tapped. The date and total fall back to " ? " when their text cannot be parsed.
 */
package com.pelbevio.core.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaberex.libraries.application.CustomAdapter;
import com.quaberex.libraries.logger.Log;
import com.quaberex.libraries.models.GenericModel;
import com.pelbevio.core.App;
import com.pelbevio.core.R;
import com.pelbevio.core.communication.OrderStates;
import com.pelbevio.core.constants.HistoryOrder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.IllegalFormatConversionException;

/**
 * The History Orders adapter implementation for the list display
 */
public class HistoryOrdersAdapter extends CustomAdapter {

    private ArrayList<? extends GenericModel> originalValues;

    public HistoryOrdersAdapter(ArrayList<? extends GenericModel> values) {
        super(App.getAppContext(), values);
        originalValues = values;
    }

    /**
     * Override this method to enable item only when the order has an invoice number
     * @param position Position of the item in the index searched
     * @return True or false depending if the item can be clickable or not
     */
    @Override
    public boolean isEnabled(int position) {
        // Reads the currently shown values list, so positions match what getView draws.
        GenericModel item = values.get(position);
        return item != null && !"0".equals(item.getContentValue(HistoryOrder.INVOICE_NUMBER)) && !"".equals(item.getContentValue(HistoryOrder.INVOICE_NUMBER));

    }

    /**
     * Overrides method from the Adapter class to implement custom view
     */
    @SuppressLint("SimpleDateFormat")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView;
        if (((App) App.getInstance()).getTemplateType() == App.TemplateType.TEMPLATE2) {
            rowView = inflater.inflate(R.layout.list_element_history_order_template2, parent, false);
        } else {
            rowView = inflater.inflate(R.layout.list_element_history_order_template1, parent, false);
        }
        GenericModel item = values.get(position);
        if (item != null) {
            rowView.setTag(item);

            String dateS = " ? ";
            try {
                // The stored timestamp has the form yyyy-MM-dd HH:mm:ss and is shown as
                // dd/MM/yyyy, dropping the time; a ParseException only logs and keeps " ? ".
                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(item.getContentValue(HistoryOrder.DATE_ADD));
                dateS = new SimpleDateFormat("dd/MM/yyyy").format(date);
            } catch (ParseException e) {
                Log.debug(this, e.getLocalizedMessage());
            }

            TextView date_add = (TextView) rowView.findViewById(R.id.date);
            date_add.setText(dateS);

            String totalS = " ? ";
            try {
                // The total is parsed as a float and shown with two decimals in the default
                // locale, for example "12.5" as "12.50"; a bad number logs and keeps " ? ", which
                // is still followed by the currency symbol.
                Float total = Float.parseFloat(item.getContentValue(HistoryOrder.TOTAL_PAID_TAX_INCL));
                totalS = String.format("%.2f", total);
            } catch (NumberFormatException e) {
                Log.debug(this,e.getLocalizedMessage());
            } catch (IllegalFormatConversionException e) {
                Log.debug(this,e.getLocalizedMessage());
            }

            TextView total_value = (TextView) rowView.findViewById(R.id.total_value);
            total_value.setText(totalS + App.getInstance().getResources().getString(R.string.default_currency_symbol));

            TextView state = (TextView) rowView.findViewById(R.id.state);
            // CURRENT_STATE holds a state key whose label comes from the shared OrderStates
            // lookup.
            state.setText(OrderStates.getInstance().getContentValue(item.getContentValue(HistoryOrder.CURRENT_STATE)));


            // This is the same invoice test as in isEnabled, kept in step so that a disabled row
            // never shows a download icon.
            if("0".equals(item.getContentValue(HistoryOrder.INVOICE_NUMBER))||"".equals(item.getContentValue(HistoryOrder.INVOICE_NUMBER))){
                ImageView download = (ImageView) rowView.findViewById(R.id.icon_download);
                download.setVisibility(View.GONE);
            }

            // Each drawn row is stored in the inherited indexView under its position.
            indexView.put(position,rowView);
        }
        return rowView;
    }
}

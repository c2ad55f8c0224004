/*
 * Lists categories by title and filters them by typed text. originalValues keeps the full list
 * given to the constructor, while the filter replaces the inherited values list that getView reads
 * and then notifies the list to redraw. Each filter pass starts from originalValues, so a shorter
 * text widens the result again.
 */
package com.pelbevio.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.quaberex.libraries.application.CustomAdapter;
import com.quaberex.libraries.models.GenericModel;
import com.pelbevio.core.App;
import com.pelbevio.core.R;
import com.pelbevio.core.models.CategoryModel;

import java.util.ArrayList;

/**
 * The Category adapter implementation for the list display
 */
public class CategoriesAdapter extends CustomAdapter implements Filterable {

    private ArrayList<? extends GenericModel> originalValues;

    public CategoriesAdapter(ArrayList<? extends GenericModel> values) {
        super(App.getAppContext(), values);
        originalValues = values;
    }

    /**
     * Overrides method from the Adapter class to implement custom view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView;
        if (((App) App.getInstance()).getTemplateType() == App.TemplateType.TEMPLATE2) {
            rowView = inflater.inflate(R.layout.list_element_category_template2, parent, false);
        } else {
            rowView = inflater.inflate(R.layout.list_element_category_template1, parent, false);
        }
        CategoryModel item = (CategoryModel) values.get(position);
        if (item != null) {
            rowView.setTag(item);

            TextView title = (TextView) rowView.findViewById(R.id.title);
            title.setText(item.getContentValue(CategoryModel.TITLE));

           indexView.put(position,rowView);
        }
        return rowView;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Filter getFilter() {
        // Android runs performFiltering on a worker thread and publishResults on the UI thread, so
        // values is only swapped on the thread where the list reads it.
        Filter filter = new Filter() {
            protected void publishResults(final CharSequence constraint, final FilterResults results) {
                values = (ArrayList<? extends GenericModel>) results.values;
                notifyDataSetChanged();
            }

            protected FilterResults performFiltering(final CharSequence constraint) {
                final ArrayList<GenericModel> resultsList = getFilteredResults(constraint);

                final FilterResults results = new FilterResults();
                results.values = resultsList;
                return results;
            }
        };

        return filter;
    }

    private ArrayList<GenericModel> getFilteredResults(final CharSequence constraint) {
        final ArrayList<GenericModel> results;

        // An empty text restores everything, as a shallow copy of the full list.
        if ("".equals(constraint)) {
            results = (ArrayList<GenericModel>) originalValues.clone();
        } else {
            // Only matches are copied, in their original order; the list grows from capacity 1 as
            // needed, and no match leaves it empty, which clears the shown list.
            results = new ArrayList<GenericModel>(1);
            for (final GenericModel value : originalValues) {
                // Matching is a case-insensitive substring test on the title: the text "ski" keeps
                // both "Skin care" and "Baby skin".
                if (value.getContentValue(CategoryModel.TITLE).toLowerCase().contains(constraint.toString().toLowerCase())) {
                    results.add(value);
                }
            }
        }
        return results;
    }

}

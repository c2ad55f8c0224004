/*
 * Gives BaseAdapter its count, items and ids from a list of GenericModel subclasses and leaves
 * getView to subclasses. The list is kept by reference, so changes the caller makes to it show
 * here once notifyDataSetChanged is called.
 */
package com.quaberex.libraries.application;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import com.quaberex.libraries.models.GenericModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * List adapter over a list of models. Subclasses build the rows in getView, may keep built rows in
 * indexView by position, and filters may replace values.
 */
public abstract class CustomAdapter extends BaseAdapter {

    protected Context context;
    protected ArrayList<? extends GenericModel> values;
    protected HashMap<Integer, View> indexView = new HashMap<Integer, View>();

    public CustomAdapter(Context context, ArrayList<? extends GenericModel> values) {
        this.context = context;
        this.values = values;
    }

    @Override
    public int getCount() {
        // values must not be null; an empty list gives a list with no rows.
        return values.size();
    }

    @Override
    public Object getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an item's id changes when rows move.
        return position;
    }
}

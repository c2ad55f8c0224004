/*
 * A GenericModel that also keeps an ordered list of child models, added at the end and read back
 * by index.
 */
package com.quaberex.libraries.models;

import android.content.ContentValues;

import java.util.ArrayList;

public class GenericNestedModel extends GenericModel {
    
    private ArrayList<GenericModel> children = new ArrayList<GenericModel>(0);

    public GenericNestedModel(ContentValues values) {
        super(values);
    }
    
    public void addChild(GenericModel child) {
        children.add(child);
    }
    
    public GenericModel getChild(int index) {
        // Valid indexes run from 0 to getChildCount() - 1.
        return children.get(index);
    }
    
    public int getChildCount() {
        return children.size();
    }
    
    @Override
    public void clearValues() {
        super.clearValues();
        // Clearing a model also drops all of its children.
        children.clear();
    }
}

/*
 * A category record backed by content values, keyed by the string constants below, with a typed
 * reading of its sub-category flag.
 */
package com.pelbevio.core.models;

import android.content.ContentValues;

import com.quaberex.libraries.models.GenericModel;

public class CategoryModel extends GenericModel {

    public static String TITLE = "Title";
    public static String ID = "Id";
    public static String CONTAINS_CATEGORIES = "ContainsCategories";


    public CategoryModel(ContentValues values) {
        super(values);
    }

    /**
     * Only an empty string or lowercase "false" gives false. "true", "1" or "False" all give true.
     */
    public Boolean containsCategories() {
        return ("".equals(getContentValue(CONTAINS_CATEGORIES)) ? false : ("false".equals(getContentValue(CONTAINS_CATEGORIES)) ? false : true));
    }

}

/*
 * A product variation record. Its own fields are read through the string keys, and the list holds
 * its choices as string pairs.
 */
package com.pelbevio.core.models;

import android.content.ContentValues;
import android.util.Pair;

import com.quaberex.libraries.models.GenericModel;

import java.util.ArrayList;

public class ProductVariation extends GenericModel {

    public static String NAME = "Name";
    public static String DEFAULT_VALUE_ID = "DefaultValueId";
    public static String ID = "Id";

    public ArrayList<Pair<String, String>> values = new ArrayList<Pair<String, String>>();

    /**
     * Here `values` is the constructor argument passed to the parent, not the pair list field.
     */
    public ProductVariation(ContentValues values) {
        super(values);
    }
}

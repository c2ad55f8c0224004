/*
 * Wraps one ContentValues and reads, writes and clears that same object. Changes made through the
 * model and through getContentValues are shared.
 */
package com.quaberex.libraries.models;

import android.content.ContentValues;

import java.util.Set;

/**
 * A model whose fields are the string values of a ContentValues. Gson writes the values under the
 * member name "contentValues", the name ContentValuesDeserializer reads back.
 */
public class GenericModel {

    protected ContentValues contentValues;

    /**
     * The values are kept, not copied. A null argument makes every later call throw.
     */
    public GenericModel(ContentValues values) {
        this.contentValues = values;
    }

    /**
     * A missing key gives "" rather than null.
     */
    public String getContentValue(String key) {
        // A key stored with a null value still passes containsKey, so it yields null.
        return contentValues.containsKey(key) ? contentValues.getAsString(key) : "";
    }

    public void addContentValue(String key, String value) {
        contentValues.put(key, value);
    }

    public ContentValues getContentValues() {
        return contentValues;
    }

    public Set<String> getKeySet() {
        return contentValues.keySet();
    }

    public void clearValues() {
        contentValues.clear();
    }
}

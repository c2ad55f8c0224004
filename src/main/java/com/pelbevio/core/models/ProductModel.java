/*
 * A product record that adds display formatting for prices and keeps side collections of
 * variations, per-combination prices, customizations, features and attachments. Callers fill these
 * collections through the add methods or the public fields, and read them back through the
 * getters. Price reads append the currency symbol from resources. The resource reader parses the
 * RESOURCE value as a JSON array on every call.
 */
package com.pelbevio.core.models;

import android.content.ContentValues;
import android.text.TextUtils;

import com.quaberex.libraries.application.MyApplication;
import com.quaberex.libraries.logger.Log;
import com.quaberex.libraries.models.GenericModel;
import com.pelbevio.core.App;
import com.pelbevio.core.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductModel extends GenericModel {

    public static String TITLE = "Title";
    public static String ID = "Id";
    public static String PRICE = "Price";
    public static String REFERENCE_PRICE = "ReferencePrice";
    public static String REFERENCE = "reference";
    public static String DISCOUNT_NAME = "DiscountName";
    public static String DISCOUNT_DETAILS = "DiscountDetails";
    public static String DESCRIPTION = "description";
    public static String CONSEIL = "conseils_de_utilisation";
    public static String COMPOSITION = "composition";
    public static String MANUFACTURER = "Manufacturer";
    public static String AVAILABLE = "Available";
    public static String TYPE = "type";
    public static String AVERAGE = "average";
    public static String RESOURCE = "Resource";
    public static String RESOURCE_DESCRIPTION = "Description";
    public static String RESOURCE_CONSEIL = "Conseil";
    public static String RESOURCE_COMPOSITION = "Composition";
    public static String RESOURCE_ELEMENT_CONTENT_URL = "ContentUrl";
    public static String SUB_TITLE = "Subtitle";
    public static String THUMBNAIL_URL = "ThumbnailUrl";
    public static String FEATURE_IS_CUSTOMIZABLE = "isCustomizable";
    public static String CUSTOMIZATION_TYPE = "Type";
    public static String CUSTOMIZATION_NAME = "Name";
    public static String CUSTOMIZATION_ID = "Id";
    public static String CUSTOMIZATION_TYPE_VALUE_FILE = "file";
    public static String CUSTOMIZATION_TYPE_VALUE_TEXT = "text";
    public static String ATTACHMENTS_URL = "Url";
    public static String ATTACHMENTS_FILENAME = "FileName";
    public static String ATTACHMENTS_NAME = "Name";
    public static String ATTACHMENTS_MIMETYPE = "MimeType";
    public static String ATTACHMENTS_DESCRIPTION = "Description";

    /**
     * Maps a combination id to its price as given, with no formatting; a repeated id replaces the
     * earlier price.
     */
    public HashMap<String, ProductVariation> variations = new HashMap<String, ProductVariation>();
    private HashMap<String, String> combinations = new HashMap<String, String>();
    /**
     * Starts empty, and nothing in this class reads it except its getter.
     */
    private String selectedCombination = "";
    public HashMap<String, ContentValues> customizations = new HashMap<String, ContentValues>(0);
    /**
     * Feature type to value; adding an existing type overwrites it.
     */
    private ContentValues features = new ContentValues();
    public ArrayList<GenericModel> attachments = new ArrayList<GenericModel>(0);

    public ProductModel(ContentValues values) {
        super(values);
    }

    @Override
    public String getContentValue(String key) {
        try {
            if (key.equals(PRICE) && !super.getContentValue(PRICE).contains(MyApplication.getInstance().getResources().getString(R.string.default_currency_symbol))) {
                return String.format("%.2f", Float.parseFloat(super.getContentValue(PRICE))) + App.getAppContext().getResources().getString(R.string.default_currency_symbol);
            } else if (key.equals(REFERENCE_PRICE) && !TextUtils.isEmpty(super.getContentValue(REFERENCE_PRICE))) {
                return String.format("%.2f", Float.parseFloat(super.getContentValue(REFERENCE_PRICE))) + App.getAppContext().getResources().getString(R.string.default_currency_symbol);
            }
        } catch (NumberFormatException e) {
        }

        return super.getContentValue(key);
    }

    public void addCombination(String combinationId, String price) {
        this.combinations.put(combinationId, price);
    }

    public void addCustomization(String customizationId, ContentValues customization) {
        this.customizations.put(customizationId, customization);
    }

    public void addFeature(String type, String value) {
        this.features.put(type, value);
    }

    public String getFeatureValue(String type) {
        // An absent type gives an empty string instead of null.
        return (this.features.containsKey(type) ? this.features.getAsString(type) : "");
    }

    public String getCombinationValue(String combinationId) {
        // A known combination gives its stored price plus the symbol. Otherwise PRICE as
        // getContentValue shows it, with the symbol once.
        return (this.combinations.containsKey(combinationId) ? this.combinations.get(combinationId) + MyApplication.getInstance().getResources().getString
                (R.string.default_currency_symbol) : getContentValue(PRICE));
    }

    public void setSelectedCombination(String combination) {
        this.selectedCombination = combination;
    }

    public String getSelectedCombination() {
        return this.selectedCombination;
    }

    /**
     * Returns the ContentUrl of the element at the given position in the RESOURCE JSON array, or
     * an empty string.
     */
    public String getResourceContent(int position) {
        String content = "";

        if (!"".equals(this.getContentValue(RESOURCE))) {
            try {
                JSONArray JSONResources = new JSONArray(this.getContentValue(RESOURCE));
                // A position past the end gives an empty string. A malformed array, or an element
                // that is not an object, is logged at debug level and also gives an empty string.
                if (position < JSONResources.length()) {
                    JSONObject JSONResource = JSONResources.getJSONObject(position);

                    // The key loop finds at most one match and stops there. An element without
                    // ContentUrl leaves the content empty.
                    Iterator<String> keys = JSONResource.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();

                        if (key.equals(RESOURCE_ELEMENT_CONTENT_URL)) {
                            content = JSONResource.optString(key, "");
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                Log.debug(this, e.getLocalizedMessage());
            }
        }

        return content;
    }

}

package com.quaberex.libraries.models;

import android.content.ContentValues;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Set;

/**
 * Reads the shape written by ContentValuesSerializer: an object whose "contentValues" member is a
 * string that itself holds a JSON array of one-key objects.
 */
public class ContentValuesDeserializer implements JsonDeserializer<ContentValues> {
    
    /** Json key of the string holding the array of content values */
    private static final String JSON_CONTENT_VALUES = "contentValues";
    
    @Override
    public ContentValues deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

        ContentValues contentValues = new ContentValues();
        try {
            JsonParser p = new JsonParser();
            // The array arrives as a string, so it has to be parsed a second time here.
            JsonArray jsonArray = p.parse(json.getAsJsonObject().get(JSON_CONTENT_VALUES).getAsString()).getAsJsonArray();

            for (int i = 0; i < jsonArray.size(); i++) {
                jsonArray.get(i);
                Set<Map.Entry<String, JsonElement>> entries = jsonArray.get(i).getAsJsonObject().entrySet();
                for (Map.Entry<String, JsonElement> entry: entries) {
                    // Every value is stored as a string, whatever its JSON type.
                    contentValues.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
        } catch (JsonParseException e) {

        }
        // After a parse error, whatever was read before it is returned, possibly nothing.
        return contentValues;
    }
}

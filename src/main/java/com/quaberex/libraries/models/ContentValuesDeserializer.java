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
 * Reads the shape written by ContentValuesSerializer: a string that itself holds a JSON array of
 * one-key objects, alone or as the "contentValues" member of a model's object.
 */
public class ContentValuesDeserializer implements JsonDeserializer<ContentValues> {
    
    /** Json key of the string holding the array of content values */
    private static final String JSON_CONTENT_VALUES = "contentValues";
    
    @Override
    public ContentValues deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

        ContentValues contentValues = new ContentValues();
        try {
            JsonParser parser = new JsonParser();
            // The array arrives as a string, so it has to be parsed a second time here.
            JsonElement packed = json.isJsonObject() ? json.getAsJsonObject().get(JSON_CONTENT_VALUES) : json;
            JsonArray jsonArray = parser.parse(packed.getAsString()).getAsJsonArray();

            for (int i = 0; i < jsonArray.size(); i++) {
                Set<Map.Entry<String, JsonElement>> entries = jsonArray.get(i).getAsJsonObject().entrySet();
                for (Map.Entry<String, JsonElement> entry: entries) {
                    // Every value is stored as a string, whatever its JSON type.
                    contentValues.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
        } catch (JsonParseException e) {
            // A parse error reaches the caller rather than a partial result.
            throw new JsonParseException("Malformed " + JSON_CONTENT_VALUES, e);
        }
        return contentValues;
    }
}

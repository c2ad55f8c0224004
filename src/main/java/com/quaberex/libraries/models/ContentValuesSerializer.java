/*
 * Writes ContentValues as one JSON string whose text is an array of one-key objects, e.g. a=1 and
 * b=x give "[{ "a" : "1" }, { "b" : "x" }]". Each value is cast to String, and a null value is
 * written as the text "null".
 */
package com.quaberex.libraries.models;

import android.content.ContentValues;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Map;

public class ContentValuesSerializer implements JsonSerializer<ContentValues> {

    @Override
    public JsonElement serialize(ContentValues src, Type typeOfSrc, JsonSerializationContext context) {

        String jsonString = "[";
        int i = 0;
        for (Map.Entry<String, Object> entry : src.valueSet()) {
            i+=1;
            String key = entry.getKey();
            String val = (String)entry.getValue();
            // Key and value are written as escaped JSON strings, so quotes and backslashes read back.
            jsonString += "{ " + new JsonPrimitive(key) + " : " + new JsonPrimitive(String.valueOf(val)) + " }";
            // The counter adds a separator after every entry except the last.
            if (i < src.size()) {
                jsonString += ", ";
            }
        }
        jsonString += "]";

        // The array text is wrapped as a JSON string primitive, not as a JSON array.
        return new JsonPrimitive(jsonString);
    }

}

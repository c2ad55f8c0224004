/*
 * Keeps the answer text as it came and parses it only on demand. getAsJSONObject builds a new
 * JSONObject on every call, and toString returns the text so it can be parsed another way, such as
 * an array.
 */
package com.quaberex.libraries.communication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The raw JSON answer of a request that may not be a JSON object, e.g. an array or an empty body
 * for an empty table.
 */
public class ExtendedJsonObject {

    private String json;

    public ExtendedJsonObject(String json) {
        this.json = json;
    }

    /**
     * Throws JSONException when the answer is not a JSON object.
     */
    public JSONObject getAsJSONObject() throws JSONException {
        return new JSONObject(json);
    }

    @Override
    public String toString() {
        return json;
    }
}

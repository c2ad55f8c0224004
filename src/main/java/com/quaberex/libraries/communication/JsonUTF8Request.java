/*
 * Sends a JSON object as the request body through Volley and turns the reply into a JSONObject,
 * adding a Basic Authorization header only when a user is given. The constructor serialises the
 * request object once and keeps the credentials. Volley later asks getHeaders for the headers and
 * hands the raw reply bytes to parseNetworkResponse, which turns any failure into a ParseError.
 */
package com.quaberex.libraries.communication;

import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON object request with Basic authentication whose answer is read as UTF-8.
 */
public class JsonUTF8Request extends JsonRequest<JSONObject> {

    private String user, password;

    public JsonUTF8Request(int method, String url, String user, String password, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // A null request object becomes a null body string, so JsonRequest sends the request with
        // no content.
        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener, errorListener);

        this.user = user;
        this.password = password;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Without a user the inherited headers are kept.
        return TextUtils.isEmpty(user) ? super.getHeaders() : basicAuth(user, password);
    }

    /**
     * The Basic authorization header. NO_WRAP keeps its value on one line.
     */
    static Map<String, String> basicAuth(String user, String password) {
        Map<String, String> headers = new HashMap<String, String>();
        // For user u and password p this gives u:p, and that whole string is what gets
        // Base64-encoded below.
        String credentials = String.format("%s:%s", user, password);
        headers.put("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP));
        return headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> parsed;
        try {
            // The body is decoded as UTF-8 whatever the response headers say.
            String result = new String(response.data, "UTF-8");
            // The cache entry is built from the response headers, so Volley caches this reply as
            // those headers allow.
            parsed = Response.success(new JSONObject(result), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Both failures become a ParseError, which Volley delivers to the error listener
            // instead of the success listener.
            parsed = Response.error(new ParseError(e));
        } catch (JSONException je) {
            parsed = Response.error(new ParseError(je));
        }
        return parsed;
    }
}

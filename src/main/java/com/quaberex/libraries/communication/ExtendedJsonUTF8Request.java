/*
 * A Volley request that sends an optional JSON body and hands back the response text decoded as
 * UTF-8, whatever charset the headers name. getHeaders adds Basic authentication through
 * JsonUTF8Request.basicAuth when a user name is set. parseNetworkResponse wraps the text together
 * with cache entries taken from the response headers.
 */
package com.quaberex.libraries.communication;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONObject;

/**
 * Same as JsonUTF8Request, but any answer is accepted: the listener gets the UTF-8 text as an
 * ExtendedJsonObject and checks itself whether it is a JSON object.
 */
public class ExtendedJsonUTF8Request extends JsonRequest<ExtendedJsonObject> {

    private String user, password;

    public ExtendedJsonUTF8Request(int method, String url, String user, String password, JSONObject jsonRequest, Response.Listener<ExtendedJsonObject> listener, Response.ErrorListener errorListener) {
        // A null jsonRequest sends no body.
        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener, errorListener);

        this.user = user;
        this.password = password;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // An empty or null user keeps the default headers; otherwise only the map from basicAuth
        // is sent, in place of the parent's headers.
        return TextUtils.isEmpty(user) ? super.getHeaders() : JsonUTF8Request.basicAuth(user, password);
    }

    @Override
    protected Response<ExtendedJsonObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String result = new String(response.data, "UTF-8");
            // No JSON parsing happens here, so an empty or non-JSON body still reaches the
            // listener as a success.
            return Response.success(new ExtendedJsonObject(result), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Only reached if the "UTF-8" charset name is refused, since the String constructor
            // declares this exception.
            return Response.error(new ParseError(e));
        }
    }
}

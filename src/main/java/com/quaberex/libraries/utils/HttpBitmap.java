/*
 * Downloads an image over HTTP or HTTPS with Apache HttpClient and decodes it into a Bitmap,
 * adding Basic authentication when a login is given. Each call builds its own connection manager
 * and shuts it down afterwards, so calls share no connections. A failure inside the request or
 * decoding is logged and yields null.
 */
package com.quaberex.libraries.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;


import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpBitmap {
    
    private static final String TAG = "HttpBitmap";
    
    public static Bitmap getBitmapFromUrl(String contentUrl, String requestLogin, String requestPassword) {
        
        // Five seconds to connect and seven seconds of read inactivity before the request fails.
        final int CONNECTION_TIMEOUT = 5 * 1000;
        final int SOCKET_TIMEOUT = 7 * 1000;
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT);
        
        Bitmap bm = null;

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Plain HTTP on port 80 and HTTPS on port 443 are the only schemes this client can open.
        schemeRegistry.register(new Scheme("http", new PlainSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        
        ThreadSafeClientConnManager connManager = new ThreadSafeClientConnManager(httpParameters, schemeRegistry);
        
        DefaultHttpClient httpclient = new DefaultHttpClient(connManager, httpParameters);
        HttpUriRequest getRequest = new HttpGet(URI.create(contentUrl));
        // An empty login sends no header; an empty password leaves out the colon, so "bob" alone
        // encodes "bob", while "bob" and "pw" encode "bob:pw".
        if (!"".equals(requestLogin)) {
            String credential = requestLogin + ("".equals(requestPassword) ? "" : (":" + requestPassword));
            // NO_WRAP keeps the encoded text on one line, so the header value has no line break.
            String base64EncodedCredential = Base64.encodeToString(credential.getBytes(), Base64.NO_WRAP);
            getRequest.addHeader("Authorization", "Basic " + base64EncodedCredential);
        }

        try {
            // The status code is not checked; the body is passed to the decoder whatever it is,
            // and the decoder gives null for data it cannot read.
            HttpResponse response = httpclient.execute(getRequest);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = true;
            InputStream in = response.getEntity().getContent();
            bm = BitmapFactory.decodeStream(in, null, options );
            in.close();
        }
        catch(final ClientProtocolException e) {
            Log.e(TAG, "getBitmapFromUrl = " + contentUrl + " --> " + e.getMessage());
        }
        catch(final IOException e) {
            Log.e(TAG, "getBitmapFromUrl = " + contentUrl + " --> " + e.getMessage());
        }
        catch(final Exception e) {
            // The catch-all also takes runtime errors from the request and decoding, such as a
            // response without an entity.
            Log.e(TAG, "getBitmapFromUrl = " + contentUrl + " --> " + e.getMessage());
        }
        // Reached after success and after each catch, releasing the connection manager before
        // returning.
        connManager.shutdown();
        
        return bm;
    }
}

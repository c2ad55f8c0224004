/*
 * Holds the single Volley request queue and image loader, built on the first getInstance call.
 * Every request of this queue runs through a HurlStack whose performRequest calls getCookies after
 * each response. getCookies copies the cookies held by the java.net CookieManager into the
 * application's Apache cookie store. getCookies can also be called on its own, but it needs
 * CookieHandler.getDefault() to be a CookieManager, or its cast throws. Images are kept in an
 * in-memory cache keyed by URL.
 */
package com.quaberex.libraries.communication;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.quaberex.libraries.application.MyApplication;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * One request queue and image loader for the whole app. Requests go through HttpURLConnection,
 * whose cookies live in the CookieManager that MyApplication installs.
 */
public class VolleySingleton {

    private static VolleySingleton instance;

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private VolleySingleton() {
        // This is an anonymous HurlStack subclass, so every request sent through this queue passes
        // through the override below.
        requestQueue = Volley.newRequestQueue(MyApplication.getAppContext(), new HurlStack() {
            @Override
            public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
                // The copy runs only after super returns, so cookies set by this response are
                // already in the CookieManager. An exception from the request skips the copy.
                HttpResponse response = super.performRequest(request, additionalHeaders);
                // Copies the cookies this answer may have set into the application's cookie store.
                getCookies();
                return response;
            }
        });
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // sizeOf is not overridden, so LruCache counts entries here. At most 20 bitmaps are
            // kept, and the least recently used one is dropped first.
            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * synchronized makes two first calls from different threads build only one instance.
     */
    public static synchronized VolleySingleton getInstance() {
        if (instance == null) {
            instance = new VolleySingleton();
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * The session cookies of the HttpURLConnection requests, as Apache cookies. They are also put
     * in the application's Apache cookie store, so Apache clients using it send them too.
     */
    public List<Cookie> getCookies() {
        // The list is built fresh on each call. A CookieManager with no cookies gives an empty
        // list and adds nothing to the app store.
        List<Cookie> cookies = new ArrayList<Cookie>();
        java.net.CookieStore sessionStore = ((CookieManager) CookieHandler.getDefault()).getCookieStore();
        // Each URI is looked up again by its host alone, so scheme, port and path do not matter.
        // Two stored URIs of one host yield the same cookies twice.
        for (URI uri : sessionStore.getURIs()) {
            // The https form also returns the secure cookies of the host.
            for (HttpCookie httpCookie : sessionStore.get(URI.create("https://" + uri.getHost()))) {
                BasicClientCookie cookie = new BasicClientCookie(httpCookie.getName(), httpCookie.getValue());
                // The host the cookie came from, since java.net gives a dotless host such as
                // localhost the domain "localhost.local".
                cookie.setDomain(uri.getHost());
                // Only name, value, domain, path and the secure flag are copied, so no copy
                // carries an expiry date.
                cookie.setPath(httpCookie.getPath());
                cookie.setSecure(httpCookie.getSecure());
                cookies.add(cookie);
            }
        }

        // addCookie replaces a stored cookie of the same name, domain and path.
        CookieStore appStore = MyApplication.getInstance().getCookieStore();
        for (Cookie cookie : cookies) {
            appStore.addCookie(cookie);
        }
        return cookies;
    }
}

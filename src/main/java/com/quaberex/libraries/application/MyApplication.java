/*
 * Application subclass that, on startup, publishes itself and its context through static getters
 * and creates the WebView cookie sync manager. It also makes a separate cookie store and installs
 * a process-wide java.net cookie handler that accepts every cookie.
 */
package com.quaberex.libraries.application;

import android.app.Application;
import android.content.Context;
import android.webkit.CookieSyncManager;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;

public class MyApplication extends Application {

    private static MyApplication mInstance;
    private static Context mAppContext;
    private static CookieStore cookieStore;

    @Override
    public void onCreate() {
        super.onCreate();

        // Static fields stay null until this runs, so getInstance and getAppContext return null if
        // called before the application is created.
        mInstance = this;
        setAppContext(getApplicationContext());
        CookieSyncManager.createInstance(getAppContext());

        cookieStore = new BasicCookieStore();
        CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(cookieManager);
    }

    public static MyApplication getInstance(){
        return mInstance;
    }

    public static Context getAppContext(){
        return mAppContext;
    }

    public void setAppContext(Context mAppContext) {
        this.mAppContext = mAppContext;
    }

    public CookieStore getCookieStore(){
        return cookieStore;
    }

}

/*
 * Static helpers that read and write strings in the default shared preferences, reached through
 * the application instance, so they need MyApplication to have been created first.
 */
package com.quaberex.libraries.application;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preferences {
    
    public static boolean hasPref(String key){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance().getApplicationContext());
        // A key stored with an empty string counts as absent: storing "" under a key makes this
        // return false.
        return !("".equals(prefs.getString(key, "")));
    }
    
    public static boolean storeStringPref(String key, String value){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance().getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        return editor.commit();
    }
    
    public static String getStringPref(String key){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance().getApplicationContext());
        return prefs.getString(key, "");
    }
    
}

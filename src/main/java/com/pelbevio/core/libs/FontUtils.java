/*
 * Sets a Typeface loaded from an asset path on one TextView, or on every TextView in a view tree,
 * walking it depth first.
 */
package com.pelbevio.core.libs;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelbevio.core.App;

/**
 * Applies a font from the app's assets, e.g. "fonts/Roboto-Medium.ttf".
 */
public class FontUtils {

    public static void forceFont(TextView textView, String path) {
        // Creates a new Typeface from the asset on every call, even when the path is the same.
        textView.setTypeface(Typeface.createFromAsset(App.getAppContext().getAssets(), path));
    }

    /**
     * Applies the font to the view if it is a TextView, and to every TextView below it.
     */
    public static void forceViewFont(View view, String path) {
        // The TextView test comes first, so a TextView's own children are never visited; views
        // that are neither a TextView nor a ViewGroup are left unchanged.
        if (view instanceof TextView) {
            forceFont((TextView) view, path);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                forceViewFont(group.getChildAt(i), path);
            }
        }
    }
}

package com.quaberex.libraries.application;

import android.view.View;

/**
 * For fragments that take clicks forwarded by the host activity's onClick, only while visible.
 */
public interface XmlClickable {

    /******
     #
     # Handle click listener for XML defined views.
     #
     ******/

    public void onViewClick(View view);

}

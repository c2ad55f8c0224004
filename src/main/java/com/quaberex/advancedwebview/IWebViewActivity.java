/*
 * Contract giving the web view client a context, content layout and loading indicator.
 */
package com.quaberex.advancedwebview;

import android.content.Context;
import android.widget.LinearLayout;

public interface IWebViewActivity {

    Context getContext();

    LinearLayout getContentView();
    
    void showLoading();
    
    void hideLoading();

}

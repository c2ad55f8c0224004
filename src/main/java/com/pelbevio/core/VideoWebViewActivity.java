/*
 * Loads a page into a JavaScript-enabled WebView and titles the cart action bar with the "title"
 * extra. VideoEnabledWebChromeClient gets this activity as its IWebViewActivity: it uses
 * getContext, and getContentView as the place for full-screen video. The close action and Back
 * both end the screen with a slide-down.
 */
package com.pelbevio.core;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaberex.advancedwebview.IWebViewActivity;
import com.quaberex.advancedwebview.VideoEnabledWebChromeClient;
import com.quaberex.libraries.application.CustomActivity;

/**
 * Shows the web page of the "url" extra under a custom action bar titled with the "title" extra.
 * HTML5 video can go full screen in the activity's LinearLayout.
 */
public class VideoWebViewActivity extends CustomActivity implements View.OnClickListener, IWebViewActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must hold R.id.webview and a LinearLayout with id R.id.container, which
        // getContentView casts.
        super.onCreate(savedInstanceState, R.layout.activity_video_webview);

        ActionBar actionBar = getSupportActionBar();
        LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The cart's bar has the title and the close action this screen needs.
        View v = inflator.inflate(R.layout.action_bar_cart, null);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(v);

        ((TextView) v.findViewById(R.id.action_bar_title)).setText(getIntent().getStringExtra("title"));

        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this WebView rather than in the browser.
        webView.setWebViewClient(new WebViewClient());

        // The loading view has no parent, so the WebView can show it while a video buffers.
        webView.setWebChromeClient(new VideoEnabledWebChromeClient(this, webView, new ProgressBar(this)));

        // Loaded last, after both clients are set, so the first page load already goes through
        // them.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only action_close finishes the screen; the parent's onClick handles every view before
        // this check.
        if (v.getId() == R.id.action_close) {
            finish();
            overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back closes the screen with the same slide-down as action_close.
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

    // IWebViewActivity

    public Context getContext() { return this; }

    /**
     * The layout's root, which receives the full-screen video container below the WebView.
     */
    public LinearLayout getContentView() { return (LinearLayout) findViewById(R.id.container); }
}

/*
 * Loads a url into a WebView that can take video full screen, under the given title. newInstance
 * stores the title and url in plain fields, and onCreateView reads them once it has built the view
 * from the MyCustomFragment layout.
 */
package com.pelbevio.core.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.quaberex.advancedwebview.IWebViewActivity;
import com.quaberex.advancedwebview.VideoEnabledWebChromeClient;
import com.pelbevio.core.R;
import com.pelbevio.core.libs.MyCustomFragment;

/**
 * Shows a web page full screen under the given title. HTML5 video goes full screen in the host's
 * content layout, so the host must implement IWebViewActivity.
 */
public class FullScreenWebViewFragment extends MyCustomFragment {

    /**
     * A fragment made through the no-argument constructor, as the system does when it recreates
     * one, keeps these empty values.
     */
    private String title = "";
    private String url = "";

    /**
     * Title and url live only in fields set here.
     */
    public static FullScreenWebViewFragment newInstance(String title, String url) {
        FullScreenWebViewFragment fragment = new FullScreenWebViewFragment();
        fragment.title = title;
        fragment.url = url;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_full_screen_webview);

        super.setTitle(title);

        // The layout's root is the WebView itself, so hiding it for a full-screen video leaves the
        // host's layout to the video container.
        WebView webView = (WebView) rootView.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this WebView rather than in the browser.
        webView.setWebViewClient(new WebViewClient());
        // getActivity is cast here, when the view is created, so the fragment may only be shown in
        // a host that implements IWebViewActivity, such as AccountActivity.
        webView.setWebChromeClient(new VideoEnabledWebChromeClient((IWebViewActivity) getActivity(), webView, new ProgressBar(getActivity())));

        // Loaded after both clients are set, so the first load already goes through them.
        webView.loadUrl(url);

        return rootView;
    }
}

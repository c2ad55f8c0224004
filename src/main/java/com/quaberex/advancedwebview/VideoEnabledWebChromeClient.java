/*
 * Shows a page's full-screen custom view, such as a playing video, in place of the web view.
 * onShowCustomView hides the WebView and adds a black, full-size container holding the view to the
 * activity's content layout. onHideCustomView undoes those steps in reverse order. Only one custom
 * view is held at a time, tracked by mCustomView. An optional loading view is handed to WebView
 * while a video buffers and is hidden again when the media player reports it is prepared.
 */
package com.quaberex.advancedwebview;

import android.media.MediaPlayer;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class VideoEnabledWebChromeClient extends WebChromeClient implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private IWebViewActivity customActivity;
    private View mCustomView;
    public FrameLayout mCustomViewContainer;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    FrameLayout.LayoutParams layoutParameters = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
    public WebView webView = null;
    private LinearLayout mContentView;
    private View mLoadingView;

    public VideoEnabledWebChromeClient(IWebViewActivity customActivity, WebView webView, View mLoadingView) {
        this.customActivity = customActivity;
        this.webView = webView;
        this.mLoadingView = mLoadingView;
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // A second show request while one is displayed is refused at once: its callback is told
        // the view is hidden, and the current one is left untouched.
        if (mCustomView != null) {
            callback.onCustomViewHidden();
            return;
        }

        webView.setVisibility(View.GONE);
        mCustomViewContainer = new FrameLayout(customActivity.getContext());
        mCustomViewContainer.setLayoutParams(layoutParameters);
        mCustomViewContainer.setBackgroundResource(android.R.color.black);

        view.setLayoutParams(layoutParameters);

        mCustomViewContainer.addView(view);
        mCustomView = view;
        mCustomViewCallback = callback;

        mCustomViewContainer.setVisibility(View.VISIBLE);

        mContentView = customActivity.getContentView();

        mContentView.addView(mCustomViewContainer);
    }

    @Override
    public void onHideCustomView() {
        // Does nothing when no custom view is shown, so a repeat call, or one from onCompletion
        // after the view was already closed, changes nothing.
        if (mCustomView == null)
            return;

        mCustomView.setVisibility(View.GONE);
        mCustomViewContainer.removeView(mCustomView);
        mCustomView = null;

        mCustomViewContainer.setVisibility(View.GONE);
        mContentView.removeView(mCustomViewContainer);
        mCustomViewContainer = null;

        // WebView is told the custom view is gone only after it has been detached from the layout,
        // and then the page is shown again.
        mCustomViewCallback.onCustomViewHidden();

        webView.setVisibility(View.VISIBLE);
    }

    @Override
    public View getVideoLoadingProgressView() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
            return mLoadingView;
        } else {
            return super.getVideoLoadingProgressView();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        onHideCustomView();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

}

/*
 * Runs checkout inside a WebView. onViewCreated fetches the payment methods for a delivery time.
 * onPaymentMethodListAvailable picks the method whose ID matches a configured default, copies the
 * app's HTTP session cookies into the WebView and loads that method's payment page. The
 * WebViewClient installed in onCreateView then watches every navigation. A URL starting with the
 * method's complete trigger clears the cart and fires ON_PAYMENT_SUCCESS, and one starting with
 * its cancel trigger fires ON_PAYMENT_CANCELED. Bridge-form URLs carry an encoded redirect that is
 * decoded and checked against the same triggers.
 */
package com.pelbevio.core.fragments;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quaberex.libraries.application.CustomActivity;
import com.quaberex.libraries.application.XmlClickable;
import com.quaberex.libraries.communication.ErrorMessage;
import com.quaberex.libraries.communication.VolleySingleton;
import com.pelbevio.core.App;
import com.pelbevio.core.R;
import com.pelbevio.core.communication.Cart;
import com.pelbevio.core.communication.PaymentMethod;
import com.pelbevio.core.communication.Proxy;
import com.pelbevio.core.events.FragmentInteraction;
import com.pelbevio.core.libs.MyCustomFragment;
import com.squareup.otto.Subscribe;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;

public class PaymentFragment extends MyCustomFragment implements XmlClickable {

    /**
     * This is read from resources when the class is initialised, so the application context must
     * already exist. It is both the ID looked up in the method list and the switch for the
     * "tggatos" bridge handling.
     */
    private static final String PAYMENT_METHOD = App.getAppContext().getResources().getString(R.string.payment_method_default);

    private WebView webView;
    /**
     * Holds the last list received; it is only used while scanning for the configured method.
     */
    private ArrayList<PaymentMethod> paymentMethods;
    /**
     * Supplies URL, COMPLETE_TRIGGER and CANCEL_TRIGGER. It is set in onPaymentMethodListAvailable
     * before any page loads, and the WebViewClient reads it on every navigation.
     */
    private PaymentMethod selectedPaymentMethod;
    /**
     * Set only through newInstance and passed to getPaymentMethods in onViewCreated.
     */
    private String deliveryDateTime;

    public PaymentFragment() {
    }

    /**
     * Use this factory method to create an instance of this fragment.
     *
     * @return A new instance of fragment PaymentFragment.
     */
    public static PaymentFragment newInstance(String deliveryDateTime) {
        PaymentFragment fragment = new PaymentFragment();
        fragment.deliveryDateTime = deliveryDateTime;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_payment);

        webView = (WebView) view.findViewById(R.id.webview);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Needed for localStorage usage
        webSettings.setDomStorageEnabled(true);
        // Disable appCache
        webSettings.setAppCacheEnabled(false);
        // Disable cache
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Next line is needed for popups
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        //adjusts the webview to support zoom, then zooms out when initially loaded
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webView.setInitialScale(1);

        // The test is strictly greater than LOLLIPOP, so API 21 keeps the WebView's default mixed
        // content mode, while newer versions block HTTP content on HTTPS pages.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Triggers are URL prefixes: a navigation that begins with one ends the payment
                // flow and is not loaded. Cancel is tested first, so if one trigger is a prefix of
                // the other, the cancel branch wins.
                if (url.startsWith(selectedPaymentMethod.getContentValue(PaymentMethod.CANCEL_TRIGGER))) {
                    customActivity.hideLoading();
                    FragmentInteraction.getInstance().FireEvent(FragmentInteraction.Type.ON_PAYMENT_CANCELED, null);
                    return true;
                } else if (url.startsWith(selectedPaymentMethod.getContentValue(PaymentMethod.COMPLETE_TRIGGER))) {
                    // Payment was successful.
                    Cart.getInstance().clearCart();
                    // The cart is cleared just above, before the success event fires, so handlers
                    // of ON_PAYMENT_SUCCESS see an empty cart.
                    customActivity.hideLoading();
                    FragmentInteraction.getInstance().FireEvent(FragmentInteraction.Type.ON_PAYMENT_SUCCESS, null);
                    return true;
                } else {
                    // Stripping the bridge prefix leaves a URL-encoded redirect. On a non-bridge
                    // URL, replace changes nothing and the decoded value goes unused, because the
                    // branch below is skipped.
                    String encodedRedirectUrl = url.replace("bridge://SendMessageToParent/Url?", "");
                    try {
                        String redirectUrl = URLDecoder.decode(encodedRedirectUrl, "utf-8");
                        // Handle redirect url depending on specific cases.
                        // Only a bridge url carries an encoded redirect: any other link loads as it is.
                        if (PAYMENT_METHOD.equals("tggatos") && url.startsWith("bridge://SendMessageToParent/Url?")) {
                            // The decoded redirect is checked against the triggers in the opposite
                            // order: complete first, then cancel.
                            if (redirectUrl.startsWith(selectedPaymentMethod.getContentValue(PaymentMethod.COMPLETE_TRIGGER))) {
                                // Payment was successful.
                                Cart.getInstance().clearCart();
                                customActivity.hideLoading();
                                FragmentInteraction.getInstance().FireEvent(FragmentInteraction.Type.ON_PAYMENT_SUCCESS, null);
                                return true;
                            } else if (redirectUrl.startsWith(selectedPaymentMethod.getContentValue(PaymentMethod.CANCEL_TRIGGER))) {
                                customActivity.hideLoading();
                                FragmentInteraction.getInstance().FireEvent(FragmentInteraction.Type.ON_PAYMENT_CANCELED, null);
                                return true;
                            } else {
                                // Open an url without other checking.
                                redirectUrl = URLDecoder.decode(encodedRedirectUrl + "appixiaignore=1", "utf-8");
                                // A redirect matching no trigger is decoded again with
                                // "appixiaignore=1" appended as-is to the still-encoded text, then
                                // loaded here. Returning true keeps the WebView from loading the
                                // bridge URL itself.
                                webView.loadUrl(redirectUrl);
                                return true;
                            }
                        }
                    } catch (UnsupportedEncodingException e) {
                        // With utf-8 this is not expected to throw; if it did, the loader is
                        // hidden and the URL falls through to return false.
                        Log.d(this.getClass().getSimpleName(), "onReceivedError : could not encode redirect url");
                        customActivity.hideLoading();
                    }
                    // Returning false lets the WebView load the URL normally, and onPageFinished
                    // then hides the loader.
                    return false;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Every finished page hides the loader, including intermediate redirects and the
                // asset error page.
                customActivity.hideLoading();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                customActivity.hideLoading();
                Log.d(this.getClass().getSimpleName(), "onReceivedError : errorCode = " + errorCode + " description = " + description + " failingUrl = " + failingUrl);
                // A failing bridge URL is decoded and handled with the same trigger checks as in
                // shouldOverrideUrlLoading.
                if (failingUrl.startsWith("bridge://SendMessageToParent/Url?")) {
                    // The loader hidden at the top of this method is shown again because a new
                    // page is about to load.
                    customActivity.showLoading();
                    String encodedRedirectUrl = failingUrl.replace("bridge://SendMessageToParent/Url?", "");
                    try {
                        String redirectUrl = URLDecoder.decode(encodedRedirectUrl, "utf-8");
                        // Handle redirect url depending on specific cases.
                        if (PAYMENT_METHOD.equals("tggatos")) {
                            // Complete is tested before cancel, as in the bridge branch of
                            // shouldOverrideUrlLoading.
                            if (redirectUrl.startsWith(selectedPaymentMethod.getContentValue(PaymentMethod.COMPLETE_TRIGGER))) {
                                // Payment was successful.
                                Cart.getInstance().clearCart();
                                customActivity.hideLoading();
                                FragmentInteraction.getInstance().FireEvent(FragmentInteraction.Type.ON_PAYMENT_SUCCESS, null);
                                return;
                            } else if (redirectUrl.startsWith(selectedPaymentMethod.getContentValue(PaymentMethod.CANCEL_TRIGGER))) {
                                customActivity.hideLoading();
                                FragmentInteraction.getInstance().FireEvent(FragmentInteraction.Type.ON_PAYMENT_CANCELED, null);
                                return;
                            } else {
                                // Open an url without other checking.
                                redirectUrl = URLDecoder.decode(encodedRedirectUrl + "appixiaignore=1", "utf-8");
                            }
                        }
                        // For "tggatos", a redirect matching no trigger arrives here with
                        // "appixiaignore=1" appended. For any other configured method, the plain
                        // decoded redirect is loaded with no trigger check.
                        webView.loadUrl(redirectUrl);
                    } catch (UnsupportedEncodingException e) {
                        Log.d(this.getClass().getSimpleName(), "onReceivedError : could not encode redirect url");
                        customActivity.hideLoading();
                    }
                } else {
                    // Any non-bridge failure replaces the page with the bundled error page asset.
                    webView.loadUrl("file:///android_asset/errorpage.html");
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient());

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The loader stays up through the method lookup; the noneFound path, onError or the first
        // finished page hides it.
        customActivity.showLoading();
        // This is asynchronous; the list comes back as an OnPaymentMethodListAvailableEvent.
        Proxy.getInstance().getPaymentMethods(deliveryDateTime);
    }

    @Override
    public void onViewClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }

    /******************************************************************
     *                             Events                             *
     ******************************************************************/

    @Subscribe
    public void onPaymentMethodListAvailable(com.pelbevio.core.events.Proxy.OnPaymentMethodListAvailableEvent event) {
        if (isVisibleInActivity()) {
            // Stays true unless a method with the configured ID is found, and drives the error
            // shown below.
            Boolean noneFound = true;
            paymentMethods = event.getItems();

            // An empty list skips the scan and goes straight to the error.
            if (paymentMethods.size() > 0) {
                for (final PaymentMethod paymentMethod : paymentMethods) {
                    // IDs are compared to PAYMENT_METHOD exactly. If several entries share that
                    // ID, each one reruns the cookie setup and page load, and since the callbacks
                    // read the field later, all of them load the last match's URL.
                    if (paymentMethod.getContentValue(PaymentMethod.ID).equals(PAYMENT_METHOD)) {
                        selectedPaymentMethod = paymentMethod;
                        if (selectedPaymentMethod != null) {
                            noneFound = false;
                            customActivity.showLoading();

                            final CookieManager cookieManager = CookieManager.getInstance();
                            cookieManager.setAcceptCookie(true);
                            // Clears the WebView's cookies so that only the app's current session
                            // cookies are present for the payment page.
                            cookieManager.removeAllCookie();

                            // set cookies
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                // On API 21 and above removal is asynchronous. Copying the cookies
                                // inside the callback ensures the removal has finished and cannot
                                // wipe the new ones.
                                cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                                    @Override
                                    public void onReceiveValue(Boolean removed) {
                                        // Cookies from the shared Volley session are copied as
                                        // name=value pairs onto COOKIES_DOMAIN, without their own
                                        // domain, path or expiry, so the WebView sends the same
                                        // session as the app's API calls.
                                        List<Cookie> sessionCookies = VolleySingleton.getInstance().getCookies();
                                        for (Cookie cookie : sessionCookies) {
                                            String cookieString = cookie.getName() + "=" + cookie.getValue();
                                            cookieManager.setCookie(com.pelbevio.core.constants.Proxy.COOKIES_DOMAIN, cookieString);
                                        }
                                        CookieSyncManager.getInstance().sync();
                                        // The payment page loads only after the cookies are set,
                                        // so its first request already carries the session.
                                        webView.loadUrl(selectedPaymentMethod.getContentValue(PaymentMethod.URL));
                                    }
                                });
                            } else {
                                // Older versions lack the removal callback, so the same
                                // copy-and-load runs after a fixed 2000 ms delay on a Handler
                                // bound to the current thread.
                                new Handler().postDelayed(new Runnable() {
                                             @Override
                                             public void run() {
                                                 List<Cookie> sessionCookies = VolleySingleton.getInstance().getCookies();
                                                 for (Cookie cookie : sessionCookies) {
                                                     String cookieString = cookie.getName() + "=" + cookie.getValue();
                                                     cookieManager.setCookie(com.pelbevio.core.constants.Proxy.COOKIES_DOMAIN, cookieString);
                                                 }
                                                 CookieSyncManager.getInstance().sync();
                                                 webView.loadUrl(selectedPaymentMethod.getContentValue(PaymentMethod.URL));
                                             }
                                         },
                                        2000);
                            }
                        }
                    }
                }
            }

            // Reached when the list is empty or no ID matched. A single localized error is shown
            // and no page loads.
            if (noneFound) {
                customActivity.hideLoading();
                ArrayList<ErrorMessage> errors = new ArrayList<>(1);
                errors.add(new ErrorMessage(App.getAppContext().getResources().getString(R.string.error), App.getAppContext().getResources().getString(R.string.error_no_payment_methods_found)));
                showErrors(errors);
            }
        }
    }

    @Subscribe
    public void onError(com.pelbevio.core.events.Error.OnErrorEvent event) {
        // Errors are shown only when the fragment is visible and its CustomActivity host reports
        // itself visible; otherwise the loader stays as it is.
        if (isVisible() && getActivity() instanceof CustomActivity && (((CustomActivity) getActivity()).getIsVisible())) {
            customActivity.hideLoading();
            super.showErrors(event.getErrors());
        }
    }

}

/*
 * Runs a barcode scanner over the camera preview, looks up the first decoded code through Proxy,
 * then shows the product it finds in the same activity. The static scannedProduct picks the mode:
 * null builds the full-screen camera view, and non-null builds an action bar and a
 * ProductDetailsFragment. A search result stores the product and forces a portrait rebuild, so
 * customOnCreate runs again in details mode, and customOnResume then clears the field. Replies
 * arrive as Otto bus events, and errors show alert dialogs whose OK button can reopen the released
 * camera.
 */
package com.pelbevio.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.quaberex.libraries.application.XmlClickable;
import com.quaberex.libraries.communication.ErrorMessage;
import com.quaberex.libraries.communication.VolleySingleton;
import com.quaberex.libraries.events.EventBus;
import com.quaberex.libraries.interfaces.AlertActivity;
import com.quaberex.libraries.interfaces.ProgressDialogActivity;
import com.quaberex.libraries.models.GenericModel;
import com.quaberex.zbar.CameraPreview;
import com.quaberex.zbar.ZBarScannerActivity;
import com.pelbevio.core.communication.Proxy;
import com.pelbevio.core.events.FragmentInteraction;
import com.pelbevio.core.fragments.FullScreenPdfFragment;
import com.pelbevio.core.fragments.ProductDetailsFragment;
import com.pelbevio.core.models.ProductModel;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class ScanActivity extends ZBarScannerActivity
        implements ProgressDialogActivity, AlertActivity, View.OnClickListener {

    protected AlertDialog.Builder builder;
    public ProgressDialog progressDialog;

    /**
     * Static so it survives the activity being rebuilt: onProductSearch sets it before recreation,
     * and the new instance reads it in customOnCreate. It must be null again for a later launch to
     * open the camera, which customOnResume does right after the details screen is built.
     */
    private static ProductModel scannedProduct = null;

    @Override
    protected void customOnCreate() {
        // Registered ahead of the camera check, so the unregister in onDestroy has a matching
        // registration in either branch.
        EventBus.getInstance().register(this);
        if (!isCameraAvailable()) {
            // Cancel request if no camera is available.
            cancelRequest();
        } else {

            //Init progresses Dialogs
            initDialogs();

            // Null means nothing has been found yet, so the scanning UI is built; only this branch
            // creates mPreview, and showAlerts relies on that to tell the two modes apart.
            if(scannedProduct==null){
                ActionBar actionBar = getSupportActionBar();
                actionBar.hide();
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                setContentView(R.layout.activity_scan);
                mAutoFocusHandler = new Handler();
                setupScanner();
                mPreview = new CameraPreview(this, this, autoFocusCB);
                FrameLayout zbarLayout =
                        (FrameLayout) findViewById(R.id.zbar_layout_area);
                mPreview.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT));
                zbarLayout.addView(mPreview);
            }else{
                setContentView(R.layout.activity_scan);
                ActionBar actionBar = getSupportActionBar();
                actionBar.show();
                LayoutInflater inflator = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View v = inflator.inflate(R.layout.action_bar_scan, null);
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.setCustomView(v);

                // Fills the container with the product kept across the rebuild; this screen has no
                // camera preview at all.
                getSupportFragmentManager().beginTransaction().replace(R.id.container,
                        ProductDetailsFragment.newInstance(scannedProduct)).commit();
            }

        }
    }

    /**
     * Overrides method from ProgressDialogActivity interface
     * Show the loading dialog
     */
    @Override
    public void showLoading() {
        progressDialog.show();
    }

    /**
     * Show the loading dialog with the given cancelable state
     */
    public void showLoading(boolean cancelable) {
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    /**
     * Overrides method from ProgressDialogActivity interface
     * Hide the loading dialog
     */
    @Override
    public void hideLoading() {
        progressDialog.dismiss();
    }

    /**
     * Initialization of progresses dialogs
     */
    private void initDialogs(){
        //Loading
        progressDialog = new ProgressDialog(this, R.style.AppDialogTheme);
        progressDialog.setCancelable(true);
        // Cancelling the loading dialog, for example with Back, cancels every request in the
        // shared Volley queue, because the filter accepts all of them, not only the product
        // search.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                VolleySingleton.getInstance().getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
            }
        });

        // One builder is shared: showAlerts and onCartUpdate each overwrite the message, title and
        // button before create(), so each dialog takes only the values set just before it.
        builder = new AlertDialog.Builder(this, R.style.AppDialogTheme);
        builder.setCancelable(true);

    }

    @Override
    protected void customOnResume() {
        // In details mode the camera is not resumed; clearing the field here, after customOnCreate
        // has read it, makes the next creation start in scanner mode again.
        if(scannedProduct ==null){
            resume();
        }else{
            scannedProduct = null;
        }
    }

    @Override
    protected void customOnPause() {
        // Skipped in details mode, and also while a found product waits for the rebuild, by which
        // time pauseCamera has already released the camera.
        if(scannedProduct ==null) {
            pause();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The preview size supplies the width and height ZBar needs to read the raw frame bytes.
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = parameters.getPreviewSize();

        Image barcode = new Image(size.width, size.height, "Y800");
        barcode.setData(data);

        int result = mScanner.scanImage(barcode);

        // A non-zero scan result means ZBar decoded something; the camera is released first so
        // later frames cannot start duplicate searches.
        if (result != 0) {
            pauseCamera();
            SymbolSet syms = mScanner.getResults();
            // Only the first symbol is used, since the break ends the loop after it either way.
            // Empty data ends the activity as cancelled; otherwise the search runs behind the
            // loading dialog, and the camera stays off until a result or an error dialog.
            for (Symbol sym : syms) {
                String symData = sym.getData();
                if (!TextUtils.isEmpty(symData)) {
                    showLoading();
                    Proxy.getInstance().searchProduct(symData);
                }else{
                    setResult(Activity.RESULT_CANCELED, null);
                    finish();
                }
                break;
            }
        }
    }

    /**
     * Event called by OTTO event bus to notify error response from webservice
     * @param event OnErrorEvent object which contains the error
     */
    @Subscribe
    public void onError(com.pelbevio.core.events.Error.OnErrorEvent event) {
        // In the scanning view, an error dialog's OK button reopens the camera unless another OK
        // already did, so scanning continues after a failed search.
        hideLoading();
        showAlerts(event.getErrors());
    }

    /**
     * Event called by OTTO event bus to notify the product search response from webservice
     * @param event OnProductSearchEvent object which contains the result of the request
     */
    @Subscribe
    public void onProductSearch(com.pelbevio.core.events.Proxy.OnProductSearchEvent event) {
        hideLoading();
        if(event!=null && event.getItem()!=null){
            scannedProduct =event.getItem();
            // The product is stored before the orientation request, so the rebuilt instance opens
            // in details mode however the rebuild is triggered.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Already in portrait, the request rebuilds nothing: the screen is rebuilt here.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) recreate();
        }
    }

    @Subscribe
    public void onFragmentInteraction(FragmentInteraction.OnFragmentInteractionEvent event) {
        // The details view's notice opens as a PDF here, as on the main screens.
        if (event.getType() == FragmentInteraction.Type.ON_DISPLAY_NOTICE) {
            // The event data must be a GenericModel with title and url values; adding to the back
            // stack lets Back return to the product details.
            GenericModel paramsNotice = (GenericModel) event.getData();
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out)
                    .replace(R.id.container, FullScreenPdfFragment.newInstance(paramsNotice.getContentValue("title"), paramsNotice.getContentValue("url")))
                    .addToBackStack(null).commit();
        }
    }

    @Subscribe
    public void onCartUpdate(com.pelbevio.core.events.Proxy.OnCartUpdateEvent event) {
        hideLoading();
        // Shows a fixed notice whatever the event contains; its OK button only cancels the dialog,
        // unlike error dialogs, which may reopen the camera.
        builder.setMessage(App.getAppContext().getResources().getString(R.string.error_cart_updated_message))
                .setTitle(App.getAppContext().getResources().getString(R.string.error_cart_updated_title));
        builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Overrides method from AlertActivity interface
     * Show a popup list of alerts managed by the Alert Builder
     * @param errorMessages the list that contains errors to display
     */
    @Override
    public void showAlerts(ArrayList<ErrorMessage> errorMessages) {
        // A null list shows nothing. Each error gets its own dialog from the shared builder, so
        // several errors stack several dialogs.
        if(errorMessages!=null){
            for (ErrorMessage error : errorMessages) {
                builder.setMessage(error.getMessage()).setTitle(error.getError());
                builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // customOnCreate sets mPreview only in scanner mode, and mCamera is
                        // non-null once an earlier OK has reopened the camera, so only the first
                        // OK in scanner mode calls restartCamera.
                        if (mPreview != null && mCamera == null) restartCamera();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }

    /**
     * Overrides method from OnClickListener interface
     * Passes the click along to every visible XmlClickable fragment,
     * then closes the activity on the close action
     */
    @Override
    public void onClick(View v) {

        // The fragment list may be null, hence the check; each visible XmlClickable fragment sees
        // the click before the close check runs.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();

        if (fragmentList != null) {
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof XmlClickable && fragment.isVisible()) {
                    ((XmlClickable) fragment).onViewClick(v);
                }
            }
        }

        if (v.getId() == R.id.action_close) {
            finish();
            overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
        }
    }

    /**
     * The order matters: the preview drops its camera and the preview callback is cleared before
     * the camera is stopped and released, so onPreviewFrame gets no more frames. Setting mCamera
     * to null marks it released, which makes a second call do nothing; showAlerts tests the same
     * field.
     */
    private void pauseCamera() {
        if (mCamera != null) {
            mPreview.setCamera(null);
            mCamera.cancelAutoFocus();
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mPreview.hideSurfaceView();
            mPreviewing = false;
            mCamera = null;
        }
    }

    private void restartCamera() {
        // Camera.open() with no argument opens the first back-facing camera and returns null when
        // there is none, a case handed to cancelRequest.
        mCamera = Camera.open();
        if (mCamera == null) {
            // Cancel request if mCamera is null.
            cancelRequest();
        } else {
            mPreview.setCamera(mCamera);
            mPreview.showSurfaceView();
            mPreviewing = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops bus events from reaching a destroyed activity whose dialogs and
        // views are gone.
        EventBus.getInstance().unregister(this);
    }
}

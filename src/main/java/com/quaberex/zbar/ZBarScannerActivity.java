/*
 * Holds the camera, the preview view, the scanner and the autofocus loop of a scan screen, and
 * leaves the layout and life-cycle choices to subclasses. The subclass must assign mPreview before
 * resume and mAutoFocusHandler before the first autofocus ends, since the base class assigns
 * neither. mScanner is built only by setupScanner. resume opens the camera and hands it to the
 * preview. Each finished autofocus schedules doAutoFocus, which refocuses only while mPreviewing
 * is true. pause clears that flag and releases the camera.
 */
package com.quaberex.zbar;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.ImageScanner;

/**
 * Base barcode scanner screen: the back camera's preview frames go to the subclass's
 * onPreviewFrame, which decodes them with the ZBar ImageScanner. Subclasses build their layout in
 * customOnCreate (the CameraPreview included) and decide in customOnResume / customOnPause when
 * resume() and pause() run the camera.
 */
public abstract class ZBarScannerActivity extends ActionBarActivity implements Camera.PreviewCallback, ZBarConstants {

    protected Camera mCamera;
    protected CameraPreview mPreview;
    protected ImageScanner mScanner;
    protected Handler mAutoFocusHandler;
    /**
     * This is true only between a successful resume and the next pause, and doAutoFocus reads it
     * to end the refocus loop.
     */
    protected boolean mPreviewing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        customOnCreate();
    }

    @Override
    protected void onResume() {
        super.onResume();

        customOnResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        customOnPause();
    }

    /**
     * Builds the screen. Called from onCreate, after the base class is created.
     */
    protected abstract void customOnCreate();

    /**
     * Called from onResume. Call resume() here to run the camera.
     */
    protected abstract void customOnResume();

    /**
     * Called from onPause. Call pause() here to free the camera.
     */
    protected abstract void customOnPause();

    /**
     * FEATURE_CAMERA stands for the back-facing camera, which is the one Camera.open() uses in
     * resume.
     */
    public boolean isCameraAvailable() {
        PackageManager pm = getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Ends the screen with RESULT_CANCELED, telling the caller why in ERROR_INFO.
     */
    public void cancelRequest() {
        Intent dataIntent = new Intent();
        dataIntent.putExtra(ERROR_INFO, "Camera unavailable");
        setResult(Activity.RESULT_CANCELED, dataIntent);
        finish();
    }

    public void setupScanner() {
        mScanner = new ImageScanner();
        // Scan every third line and column of the frame.
        mScanner.setConfig(0, Config.X_DENSITY, 3);
        mScanner.setConfig(0, Config.Y_DENSITY, 3);
    }

    /**
     * Opens the camera and shows the preview. The preview is not rotated, so the scanner runs in
     * landscape. Showing the surface makes the CameraPreview start the preview, its frame callback
     * and the autofocus.
     */
    protected void resume() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Camera.open() returns null when the device has no back-facing camera.
        mCamera = Camera.open();
        if (mCamera == null) {
            // Cancel request if mCamera is null.
            cancelRequest();
            return;
        }

        // The camera is handed over before the surface is shown, so surfaceCreated finds it and
        // attaches the display.
        mPreview.setCamera(mCamera);
        mPreview.showSurfaceView();

        mPreviewing = true;
    }

    /**
     * Stops the preview and releases the camera, so other apps can open it. Does nothing when the
     * camera is already released.
     */
    protected void pause() {
        if (mCamera != null) {
            // The preview forgets the camera first, so the surfaceDestroyed that hideSurfaceView
            // triggers below never touches a released camera.
            mPreview.setCamera(null);
            mCamera.cancelAutoFocus();
            // Clearing the frame callback before release stops frames from reaching onPreviewFrame
            // once the camera is gone.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mPreview.hideSurfaceView();
            mPreviewing = false;
            // Nulling the field makes a second pause do nothing and makes a pending doAutoFocus
            // skip its call.
            mCamera = null;
        }
    }

    private Runnable doAutoFocus = new Runnable() {
        public void run() {
            // Both fields are checked because this delayed run may come after pause has released
            // the camera.
            if (mCamera != null && mPreviewing) {
                mCamera.autoFocus(autoFocusCB);
            }
        }
    };

    /**
     * Focuses again one second after each autofocus ends, as long as the preview runs.
     */
    protected Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            // success is ignored, so a failed focus is retried after the same 1000 ms delay.
            mAutoFocusHandler.postDelayed(doAutoFocus, 1000);
        }
    };
}

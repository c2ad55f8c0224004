/*
 * Ties the life of a SurfaceView's surface to a camera that is set from outside. The holder
 * callback registered in the constructor attaches the display when the surface is created, starts
 * the preview on each change and stops it when the surface is destroyed. Each step first checks
 * for a camera, so the view works with no camera set. setCamera has to come before the surface is
 * created for the display to be attached.
 */
package com.quaberex.zbar;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;

/**
 * Surface that shows the camera preview. While the surface exists and a camera is set, the preview
 * runs with the frame callback and the autofocus callback given at construction. Hiding the view
 * destroys the surface, showing it again creates it and restarts the preview.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "CameraPreview";

    private SurfaceHolder mHolder;
    private Camera mCamera;
    private Camera.PreviewCallback mPreviewCallback;
    private Camera.AutoFocusCallback mAutoFocusCallback;

    public CameraPreview(Context context, Camera.PreviewCallback previewCallback, Camera.AutoFocusCallback autoFocusCb) {
        super(context);
        mPreviewCallback = previewCallback;
        mAutoFocusCallback = autoFocusCb;

        mHolder = getHolder();
        // Registering this view as the callback is what makes the three surface methods below run.
        mHolder.addCallback(this);
        // Needed by the camera before Android 3.0. Ignored since.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * A null camera detaches the preview from the released camera.
     */
    public void setCamera(Camera camera) {
        mCamera = camera;
    }

    public void showSurfaceView() {
        setVisibility(View.VISIBLE);
    }

    public void hideSurfaceView() {
        setVisibility(View.INVISIBLE);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (mCamera != null) {
                mCamera.setPreviewDisplay(holder);
            }
        } catch (IOException exception) {
            // A failed setPreviewDisplay is only logged, and surfaceChanged still starts the
            // preview.
            Log.e(TAG, "IOException caused by setPreviewDisplay()", exception);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mCamera != null) {
            // surfaceChanged runs at least once after creation and again on each format or size
            // change. Each of those runs sets the frame callback, starts the preview and starts
            // autofocus.
            mCamera.setPreviewCallback(mPreviewCallback);
            mCamera.startPreview();
            mCamera.autoFocus(mAutoFocusCallback);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
            mCamera.cancelAutoFocus();
            mCamera.stopPreview();
        }
    }
}

package com.quaberex.zbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.pelbevio.core.R;
import com.pelbevio.core.ScanActivity;
import com.pelbevio.core.ShopTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** ScanActivity on this package's scanner, with Robolectric's camera shadow. */
public class ScanTest extends ShopTest {

    private ActivityController<ScanActivity> controller;

    /** Starts the scanner with a camera and shows it a 640x480 Y800 frame with the code's EAN-13. */
    private ScanActivity scan(String code) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        controller = Robolectric.buildActivity(ScanActivity.class).setup();
        ScanActivity scan = controller.get();
        shadowOf(scan.mPreview).getFakeSurfaceHolder().emitSurfaceChanged(0, 640, 480);
        shadowOf(scan.mCamera).invokePreviewCallback(barcodeFrame(code));
        return scan;
    }

    @Test
    public void scannedReferenceShowsItsProductAfterTheRebuild() throws Exception {
        ScanActivity scan = scan("3400930000014");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, scan.getRequestedOrientation());
        waitFor(() -> scan.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ScanActivity details = controller.recreate().get();
        waitFor(() -> "3400930000014".equals(text(details.findViewById(R.id.container), R.id.reference)));
    }

    @Test
    public void unknownCodeShowsNoResultAndOkRestartsTheCamera() throws Exception {
        ScanActivity scan = scan("123456789012");
        assertNull(scan.mCamera);
        String message = scan.getString(R.string.scan_no_result_message);
        waitFor(() -> message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scan.mPreviewing);
        assertFalse(shadowOf(scan.mCamera).isReleased());
    }

    @Test
    public void withoutCameraFinishesCancelled() {
        ActivityController<ScanActivity> noCamera = Robolectric.buildActivity(ScanActivity.class).create();
        ScanActivity scan = noCamera.get();
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scan).getResultCode());
        assertTrue(shadowOf(scan).getResultIntent().hasExtra(ZBarConstants.ERROR_INFO));
        noCamera.destroy();
    }
}

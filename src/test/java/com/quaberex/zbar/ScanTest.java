/*
 * Drives ScanActivity with a fake camera. scan enables the camera feature, opens the activity,
 * reports a 640x480 surface and feeds one barcode frame to the preview callback. details then
 * waits for the activity to be rebuilt after its orientation request and for the product's
 * reference to appear. The tests cover a refused add to cart, opening the notice PDF, the
 * no-result dialog and its camera restart, and finishing when there is no camera. controller is
 * set by scan and read by details, so scan must run first.
 */
package com.quaberex.zbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.pelbevio.core.R;
import com.pelbevio.core.ScanActivity;
import com.pelbevio.core.ShopTest;
import com.pelbevio.core.events.Error;
import com.pelbevio.core.fragments.FullScreenPdfFragment;
import com.pelbevio.core.fragments.ProductDetailsFragment;
import com.quaberex.libraries.communication.ErrorMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** ScanActivity on this package's scanner, with Robolectric's camera shadow. */
public class ScanTest extends ShopTest {

    /**
     * Set by scan. After the rebuild, controller.get() returns the new activity, and details waits
     * for that change.
     */
    private ActivityController<ScanActivity> controller;

    /** Starts the scanner with a camera and shows it a 640x480 Y800 frame with the code's EAN-13. */
    private ScanActivity scan(String code) throws Exception {
        // The camera feature must be declared before creation; withoutCameraFinishesCancelled
        // shows the activity finishing at once without it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        controller = Robolectric.buildActivity(ScanActivity.class).setup();
        ScanActivity scan = controller.get();
        // The 640x480 surface change comes before the frame, matching the size barcodeFrame
        // builds.
        shadowOf(scan.mPreview).getFakeSurfaceHolder().emitSurfaceChanged(0, 640, 480);
        shadowOf(scan.mCamera).invokePreviewCallback(barcodeFrame(code));
        return scan;
    }

    /** Scans the code; the screen, already portrait here, rebuilds itself and shows its product. */
    private ScanActivity details(String code) throws Exception {
        ScanActivity scan = scan(code);
        // The landscape request shows the code was read. The wait compares instances, so it ends
        // only once the controller holds a new activity.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, scan.getRequestedOrientation());
        waitFor(() -> controller.get() != scan);

        ScanActivity details = controller.get();
        // The reference shown in the container must equal the scanned code, which proves the
        // rebuilt screen loaded that product.
        waitFor(() -> code.equals(text(details.findViewById(R.id.container), R.id.reference)));
        return details;
    }

    private static Fragment shown(ScanActivity scan) {
        return scan.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void okOnARefusedAddToCartKeepsTheScannedProduct() throws Exception {
        // The shop refuses to add this product with a message containing disponible. Pressing OK
        // must keep the product details on screen and the camera closed.
        ScanActivity details = details("3760000000031");
        details.findViewById(R.id.action_add_to_cart).performClick();
        waitFor(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("disponible"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(details) instanceof ProductDetailsFragment);
        assertNull(details.mCamera);
    }

    @Test
    public void noticeTapShowsThePdf() throws Exception {
        ScanActivity details = details("3400930000014");
        details.findViewById(R.id.rcp_container).performClick();
        waitFor(() -> shown(details) instanceof FullScreenPdfFragment);
    }

    @Test
    public void unknownCodeShowsNoResultAndOkRestartsTheCamera() throws Exception {
        ScanActivity scan = scan("123456789012");
        // After a read the camera is released, so mCamera stays null until the no-result dialog is
        // dismissed.
        assertNull(scan.mCamera);
        String message = scan.getString(R.string.scan_no_result_message);
        waitFor(() -> message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // A network error fired while the first dialog is open stacks a second dialog. Dismissing
        // the first must reopen the camera and start the preview.
        Error.getInstance().FireEvent(Error.Type.ON_NETWORK_ERROR, new ArrayList<>(Arrays.asList(new ErrorMessage("E", "second"))));
        first.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scan.mPreviewing);
        Camera camera = scan.mCamera;
        assertFalse(shadowOf(camera).isReleased());
        // the second dialog's OK keeps the camera already open
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the second OK the same Camera object remains, so no second camera is opened over
        // the first.
        assertSame(camera, scan.mCamera);
    }

    @Test
    public void withoutCameraFinishesCancelled() {
        // Only create runs, without the camera feature set, and that is enough for the activity to
        // finish with RESULT_CANCELED and an ERROR_INFO extra.
        ActivityController<ScanActivity> noCamera = Robolectric.buildActivity(ScanActivity.class).create();
        ScanActivity scan = noCamera.get();
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scan).getResultCode());
        assertTrue(shadowOf(scan).getResultIntent().hasExtra(ZBarConstants.ERROR_INFO));
        // Destroying the controller ends the half-started activity.
        noCamera.destroy();
    }
}

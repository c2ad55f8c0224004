/*
 * Common base for the app tests. Before each test it clears the static instance of every listed
 * singleton and ScanActivity's scanned product. It also offers helpers to poll on the main looper,
 * build a camera frame carrying an EAN-13 barcode, start an activity and read a TextView's text.
 */
package com.pelbevio.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Base of the app's tests: each test starts from fresh app singletons, against the shop stand-in
 * that ShopTestRunner resets.
 */
@RunWith(ShopTestRunner.class)
public abstract class ShopTest {

    /**
     * Classes reset before every test, named by string. Each must declare a static field called
     * instance, or resetSingletons fails with NoSuchFieldException.
     */
    private static final String[] SINGLETONS = {
            "com.quaberex.libraries.events.EventBus", "com.quaberex.libraries.communication.VolleySingleton",
            "com.pelbevio.core.communication.Proxy", "com.pelbevio.core.communication.Configurations",
            "com.pelbevio.core.communication.Cart", "com.pelbevio.core.communication.OrderStates",
            "com.pelbevio.core.communication.Session"};

    @Before
    public void resetSingletons() throws Exception {
        // Nulling each static instance drops whatever an earlier test left in it, so no state
        // leaks from one test into the next.
        for (String name : SINGLETONS) {
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // ScanActivity's static scannedProduct is cleared the same way, because it outlives any
        // one activity.
        Field scanned = ScanActivity.class.getDeclaredField("scannedProduct");
        scanned.setAccessible(true);
        scanned.set(null, null);
    }

    /** Runs the main looper until the condition holds (the shop answers on other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 15 seconds. Each pass idles the looper, checks the condition, then
        // sleeps 20 ms, so a condition already true returns without sleeping, and one that never
        // holds fails with an AssertionError after about 15 s.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    /** A 640x480 Y800 camera frame showing the code's EAN-13 barcode. */
    public static byte[] barcodeFrame(String code) {
        // The 400x200 barcode is copied into a white frame at offset x 120, y 140, which centres
        // it: (640-400)/2 = 120 and (480-200)/2 = 140. A Y800 frame has one luminance byte per
        // pixel, so 255 is white and 0 is black. Bar pixel (0,0) lands at index 140*640 + 120 =
        // 89720.
        BitMatrix bars = new EAN13Writer().encode(code, BarcodeFormat.EAN_13, 400, 200);
        byte[] frame = new byte[640 * 480];
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 400; x++) {
                if (bars.get(x, y)) frame[(y + 140) * 640 + x + 120] = 0;
            }
        }
        return frame;
    }

    public static <T extends Activity> T start(Class<T> activityClass) {
        // setup takes the activity through create, start and resume, so the returned activity is
        // already on screen.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass).setup();
        return controller.get();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}

package com.pelbevio.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Base of the app's tests: each test starts from fresh app singletons, against the shop stand-in
 * that ShopTestRunner resets.
 */
@RunWith(ShopTestRunner.class)
public abstract class ShopTest {

    private static final String[] SINGLETONS = {
            "com.quaberex.libraries.events.EventBus", "com.quaberex.libraries.communication.VolleySingleton",
            "com.pelbevio.core.communication.Proxy", "com.pelbevio.core.communication.Configurations",
            "com.pelbevio.core.communication.Cart", "com.pelbevio.core.communication.OrderStates",
            "com.pelbevio.core.communication.Session"};

    @Before
    public void resetSingletons() throws Exception {
        for (String name : SINGLETONS) {
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        Field scanned = ScanActivity.class.getDeclaredField("scannedProduct");
        scanned.setAccessible(true);
        scanned.set(null, null);
    }

    /** Runs the main looper until the condition holds (the shop answers on other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    public static <T extends Activity> T start(Class<T> activityClass) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass).setup();
        return controller.get();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}

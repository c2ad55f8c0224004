package com.pelbevio.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelbevio.core.communication.Configurations;
import com.quaberex.libraries.application.CustomActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric against the running shop stand-in (not part of the test run):
 * prints what the screen shows and saves it as target/screen-template{1,2,3}.png.
 * Usage: Launch [1|2|3] (the README's start command).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp")
public class Launch extends ShopTest {

    public static void main(String[] args) {
        System.setProperty("shop.external", "true");
        System.setProperty("template", args.length > 0 ? args[0] : "3");
        Result result = new JUnitCore().run(Launch.class);
        if (!result.wasSuccessful()) result.getFailures().get(0).getException().printStackTrace();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void show() throws Exception {
        String template = System.getProperty("template");
        Class<? extends Activity> main = template.equals("1") ? MainActivity_Template1.class
                : template.equals("2") ? MainActivity_Template2.class : MainActivity_Template3.class;
        Activity activity = start(main);
        waitFor(() -> !Configurations.getInstance().getContentValue(Configurations.SHOP_PHONE).isEmpty());

        View bar = ((CustomActivity) activity).getSupportActionBar().getCustomView();
        System.out.println("== " + main.getSimpleName());
        System.out.println("action bar: " + texts(bar, new StringBuilder()));
        System.out.println("cart count: " + text(bar, R.id.badge_cart_qty));
        System.out.println("screen: " + texts(activity.findViewById(R.id.container), new StringBuilder()));

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String file = "target/screen-template" + template + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file);
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        if (view == null || view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }
}

/*
 * Runs the app by hand in Robolectric, prints the visible texts after the start and after each
 * step, and saves the last screen as a PNG. main passes its arguments in a system property to the
 * JUnit test show. show builds the chosen template's main screen and waits for the shop
 * configuration. For each step it acts on the current activity, lets the looper and the shop
 * settle, and follows any screen that was started. Left screens wait paused on a stack and are
 * resumed when the current one finishes. The last intent aimed outside the app is kept for a later
 * picture step.
 */
package com.pelbevio.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.joanzapata.pdfview.PDFView;
import com.pelbevio.core.communication.Configurations;
import com.quaberex.zbar.CameraPreview;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * Starts the app in Robolectric against the running shop stand-in (not part of the test run) and
 * prints what the screen shows, after the start and after each step, then saves the last screen as
 * target/screen-template{1,2,3}.png.
 * Usage: Launch 1|2|3 [step ...], a step being a view id to tap (action_contact, badge_cart, ...),
 * id=text to type text in that view and press Enter, id:N to tap row N of that list (list: the
 * screen's list, navigation_drawer: the drawer's),
 * scan:CODE to show the scanner's camera an EAN-13 barcode, or picture to answer the last outside
 * intent (the camera app's) with a picture. A dialog, while shown, is where the ids are looked up.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp")
public class Launch extends ShopTest {

    public static void main(String[] args) {
        // The test runs in Robolectric's class loader: the arguments reach it as a property.
        System.setProperty("launch.args", args.length > 0 ? String.join("\n", args) : "3");
        System.setProperty("shop.external", "true");
        Result result = new JUnitCore().run(Launch.class);
        // Only the first failure's stack trace is printed. The exit code is 1 on any failure and 0
        // otherwise.
        if (!result.wasSuccessful()) result.getFailures().get(0).getException().printStackTrace();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void show() throws Exception {
        // Splitting on the newline that main joined with gives args[0] as the template and the
        // rest as steps.
        String[] args = System.getProperty("launch.args").split("\n");
        String template = args[0];
        // Any template other than 1 or 2 falls back to template 3.
        Class<? extends Activity> main = template.equals("1") ? MainActivity_Template1.class
                : template.equals("2") ? MainActivity_Template2.class : MainActivity_Template3.class;
        // The device has a camera, and a phone, mail and map app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // The @Before method is called directly, since this test is not run as part of
        // ContactTest.
        new ContactTest().installHandlers();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(main).setup();
        Activity activity = controller.get();
        // back holds the paused controllers of earlier screens, with the most recent on top.
        // outside holds the last started intent that named no component.
        Deque<ActivityController<? extends Activity>> back = new ArrayDeque<>();
        Intent outside = null;
        // Steps only start once the configuration is there, so the first print already shows the
        // shop's data.
        waitFor(() -> !Configurations.getInstance().getContentValue(Configurations.SHOP_PHONE).isEmpty());
        print(activity, "start");

        for (int i = 1; i < args.length; i++) {
            String step = args[i];
            if (step.startsWith("scan:")) {
                // The scanner's camera sees the barcode; a product found asks for portrait, and
                // the screen, portrait already here, rebuilds itself.
                CameraPreview preview = ReflectionHelpers.getField(activity, "mPreview");
                shadowOf(preview).getFakeSurfaceHolder().emitSurfaceChanged(0, 640, 480);
                // The part after the five-character "scan:" prefix is the code handed to
                // barcodeFrame. The frame goes straight to the activity's camera through the
                // preview callback.
                shadowOf((Camera) ReflectionHelpers.getField(activity, "mCamera")).invokePreviewCallback(barcodeFrame(step.substring(5)));
                settle();
                // Read again from the controller, since a rebuild leaves a new activity instance
                // behind the same controller.
                activity = controller.get();
            } else if (step.matches("\\w+:\\d+")) {
                ListView list = (ListView) find(activity, step.substring(0, step.indexOf(':')));
                shadowOf(list).populateItems();
                int row = Integer.parseInt(step.substring(step.indexOf(':') + 1));
                list.performItemClick(list.getChildAt(row), row, 0);
            } else if (step.equals("picture")) {
                // The camera app answers the last intent with a picture.
                shadowOf(activity).receiveResult(outside, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)));
            } else {
                // Split at the first "=" only, so the text may itself contain one, e.g.
                // "search=a=b" types "a=b". A bare id becomes a tap.
                String[] idAndText = step.split("=", 2);
                View view = find(activity, idAndText[0]);
                if (idAndText.length == 1) {
                    view.performClick();
                } else if (view instanceof SearchView) {
                    ((SearchView) view).setQuery(idAndText[1], true);
                } else {
                    ((TextView) view).setText(idAndText[1]);
                    // Enter is sent as a down event then an up event, as a keyboard would, so
                    // listeners on either one see it.
                    view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                    view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
                }
            }
            // Settling before reading the started intent lets a step's delayed navigation, such as
            // one that waits on the shop, be recorded.
            settle();
            // A step that starts a screen of the app goes on in it (the one left is paused), one
            // that ends a screen goes back to the one before (resumed); any other intent is printed.
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Finishing is checked first, so a screen that finishes goes back even if it also
            // started something. With an empty back stack, the finishing screen stays current.
            if (activity.isFinishing() && !back.isEmpty()) {
                controller = back.pop().resume();
                activity = controller.get();
            } else if (next != null && next.getComponent() != null) {
                back.push(controller.pause());
                controller = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
                activity = controller.get();
                settle();
            } else if (next != null) {
                // Implicit intents are only printed as URIs, and the screen does not change.
                System.out.println("started: " + next.toUri(0));
                outside = next;
            }
            print(activity, step);
        }

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. A width or height of 0 would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Screens that were replaced stay drawn until their (never drawn) exit animations end.
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.container);
        // mDisappearingChildren is ViewGroup's private list of children still animating out.
        // Clearing it keeps them from being drawn over the current screen, and a screen without a
        // container skips this.
        List<View> leaving = container == null ? null : ReflectionHelpers.getField(container, "mDisappearingChildren");
        if (leaving != null) leaving.clear();
        root.draw(new Canvas(bitmap));
        String file = "target/screen-template" + template + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file);
    }

    /** The view of that id name (the app's, else the platform's) in the dialog shown, else in the screen. */
    private static View find(Activity activity, String name) {
        // The latest dialog may already be dismissed, hence the isShowing check before using its
        // window.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = (dialog != null && dialog.isShowing() ? dialog.getWindow() : activity.getWindow()).getDecorView();
        // getIdentifier returns 0 for a name the app does not define. The lookup then tries the
        // platform's ids, e.g. "list" for android.R.id.list.
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        return root.findViewById(id != 0 ? id : activity.getResources().getIdentifier(name, "id", "android"));
    }

    /** Lets the shop answer and the screens change for two seconds. */
    private static void settle() throws InterruptedException {
        // 40 rounds of a 50 ms sleep let other threads' answers arrive. The main looper runs the
        // tasks they post between the sleeps.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void print(Activity activity, String step) {
        // Every screen is cast to ActionBarActivity. A null custom view leaves the action bar text
        // empty and skips the cart count.
        View bar = ((android.support.v7.app.ActionBarActivity) activity).getSupportActionBar().getCustomView();
        View count = bar == null ? null : bar.findViewById(R.id.badge_cart_qty);
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + step + ")");
        System.out.println("action bar: " + texts(bar, new StringBuilder()));
        if (count != null) System.out.println("cart count: " + ((TextView) count).getText());
        System.out.println("screen: " + texts(activity.findViewById(android.R.id.content), new StringBuilder()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) System.out.println("dialog: " + texts(dialog.getWindow().getDecorView(), new StringBuilder()));
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        // A hidden or gone view ends the walk there, so none of its children are printed.
        if (view == null || view.getVisibility() != View.VISIBLE) return out;
        // Text views give their text, web views "page" and their URL, and PDF views "pdf" and the
        // file name once a file is set. Any other view adds nothing itself.
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view instanceof WebView ? "page " + ((WebView) view).getUrl()
                : view instanceof PDFView && ((PDFView) view).getFile() != null ? "pdf " + ((PDFView) view).getFile().getName() : "";
        // Entries are joined by " | " in depth-first child order, e.g. a title then a price give
        // "title | price".
        if (text.length() > 0) out.append(out.length() > 0 ? " | " : "").append(text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }
}

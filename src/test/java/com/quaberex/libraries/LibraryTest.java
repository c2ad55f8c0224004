/*
 * Tests the shared library classes one behaviour at a time. It covers JSON round trips of
 * ContentValues through the registered Gson adapters, clearing a GenericNestedModel, Preferences
 * treating an empty string as absent, and HttpBitmap's Basic authentication. It also covers
 * ClickEffectImageView's tint while pressed, RectangleGridViewCell's height ratio, and
 * CustomActivityNoActionBar's click forwarding and alerts. Host and Clickable are minimal
 * subclasses that give the activity test a layout and fragments that count their clicks. The class
 * extends ShopTest to get fresh singletons and the shop server that HttpBitmap reads from.
 */
package com.quaberex.libraries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.pelbevio.core.ShopTest;
import com.quaberex.libraries.application.CustomActivityNoActionBar;
import com.quaberex.libraries.application.Preferences;
import com.quaberex.libraries.application.XmlClickable;
import com.quaberex.libraries.communication.ErrorMessage;
import com.quaberex.libraries.models.ContentValuesDeserializer;
import com.quaberex.libraries.models.ContentValuesSerializer;
import com.quaberex.libraries.models.GenericModel;
import com.quaberex.libraries.models.GenericNestedModel;
import com.quaberex.libraries.utils.HttpBitmap;
import com.quaberex.libraries.ux.ClickEffectImageView;
import com.quaberex.libraries.ux.RectangleGridViewCell;
import com.quaberex.myapplication.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

public class LibraryTest extends ShopTest {

    /**
     * Robolectric's application, used to build the views and to read the host name string.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void contentValuesRoundTripThroughGson() {
        // Registering both adapters for ContentValues lets one Gson instance both write and read
        // them.
        Gson gson = new GsonBuilder().registerTypeAdapter(ContentValues.class, new ContentValuesSerializer())
                .registerTypeAdapter(ContentValues.class, new ContentValuesDeserializer()).create();
        ContentValues values = new ContentValues();
        GenericModel model = new GenericModel(values);
        // The name mixes accents, quotes, a backslash and a percent sign, so escaping is checked
        // in both directions.
        model.addContentValue("Name", "Crème \"été\" \\ 50%");
        model.addContentValue("Id", "12");
        // The whole model is serialized but read back as ContentValues, then wrapped again so key
        // sets and values can be compared.
        GenericModel back = new GenericModel(gson.fromJson(gson.toJson(model), ContentValues.class));
        assertEquals(model.getKeySet(), back.getKeySet());
        assertEquals("Crème \"été\" \\ 50%", back.getContentValue("Name"));
        assertEquals("12", back.getContentValue("Id"));
        // the values alone are a bare string
        assertEquals(values, gson.fromJson(gson.toJson(values), ContentValues.class));
        // A contentValues field whose string is not valid JSON must raise JsonParseException.
        assertThrows(JsonParseException.class, () -> gson.fromJson("{\"contentValues\":\"[{\"}", ContentValues.class));
    }

    @Test
    public void nestedModelClearDropsValuesAndChildren() {
        GenericNestedModel model = new GenericNestedModel(new ContentValues());
        model.addContentValue("Id", "10");
        model.addChild(new GenericModel(new ContentValues()));
        // clearValues must empty both the content values and the child list.
        model.clearValues();
        assertTrue(model.getKeySet().isEmpty());
        assertEquals(0, model.getChildCount());
    }

    @Test
    public void preferencesStoreAndTreatEmptyAsAbsent() {
        // A preference that was never set reads as the empty string, not null.
        assertEquals("", Preferences.getStringPref("Email"));
        assertTrue(Preferences.storeStringPref("Email", "marie@example.com"));
        assertTrue(Preferences.hasPref("Email"));
        assertEquals("marie@example.com", Preferences.getStringPref("Email"));
        // Storing the empty string makes hasPref false, so empty and unset look the same.
        Preferences.storeStringPref("Email", "");
        assertFalse(Preferences.hasPref("Email"));
    }

    @Test
    public void httpBitmapSendsBasicAuthOnlyWithLogin() {
        String url = context.getString(R.string.host_name) + "/img/p/1.png";
        // An empty login and the right login both yield the 120 px picture; a wrong password must
        // not.
        assertEquals(120, width(url, "", ""));
        assertEquals(120, width(url, "shopapp", "standin-secret"));
        // the 401 answer is no picture (Robolectric's legacy decoder makes a 100 px one of it)
        assertNotEquals(120, width(url, "shopapp", "wrong"));
    }

    @Test
    public void clickEffectTintsWhilePressedAndRestoresXmlOverlay() {
        // The XML attributes supply the image and a red overlay, which is applied from
        // construction on.
        ClickEffectImageView view = new ClickEffectImageView(context, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.src, "@drawable/menu_home")
                .addAttribute(R.attr.colorOverlay, "#FF0000").build());
        int[] clicks = {0};
        view.setOnClickListener(v -> clicks[0]++);
        Drawable image = view.getDrawable();
        assertEquals(filter(Color.RED), image.getColorFilter());
        // While pressed, the image takes a white SRC_ATOP filter at alpha 200. On release it goes
        // back to the red overlay at alpha 255, and the click fires exactly once.
        touch(view, MotionEvent.ACTION_DOWN);
        assertEquals(filter(Color.WHITE), image.getColorFilter());
        assertEquals(200, image.getAlpha());
        touch(view, MotionEvent.ACTION_UP);
        assertEquals(filter(Color.RED), image.getColorFilter());
        assertEquals(255, image.getAlpha());
        assertEquals(1, clicks[0]);
    }

    @Test
    public void clickEffectWithoutOverlayLaysWhiteAndCancelClears() {
        ClickEffectImageView view = new ClickEffectImageView(context);
        view.setImageResource(R.drawable.menu_home);
        int[] clicks = {0};
        view.setOnClickListener(v -> clicks[0]++);
        touch(view, MotionEvent.ACTION_DOWN);
        // Without an XML overlay, a press lays a semi-transparent white filter; cancel then
        // removes every filter and fires no click.
        assertEquals(filter(Color.argb(119, 255, 255, 255)), view.getDrawable().getColorFilter());
        touch(view, MotionEvent.ACTION_CANCEL);
        assertNull(view.getDrawable().getColorFilter());
        assertEquals(0, clicks[0]);
    }

    @Test
    public void gridCellHeightIsWidthTimesXmlRatio() {
        RectangleGridViewCell cell = new RectangleGridViewCell(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.heightRatio, "60").build());
        // With heightRatio 60 the height is width * 60 / 100, truncated: 301 * 60 = 18060, and
        // 18060 / 100 = 180. The 999 height spec is ignored.
        cell.measure(View.MeasureSpec.makeMeasureSpec(301, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(999, View.MeasureSpec.EXACTLY));
        assertEquals(180, cell.getMeasuredHeight());
        // Without the attribute the ratio acts as 50, so a width of 300 gives 150, even with an
        // unspecified height spec of 0.
        cell = new RectangleGridViewCell(context, Robolectric.buildAttributeSet().build());
        cell.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), 0);
        assertEquals(150, cell.getMeasuredHeight());
    }

    /**
     * Minimal activity that hands the library base class a layout through its two-argument
     * onCreate.
     */
    public static class Host extends CustomActivityNoActionBar {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState, R.layout.fragment_success);
        }
    }

    /**
     * Fragment that counts the clicks forwarded to it through XmlClickable; its view is an empty
     * View.
     */
    public static class Clickable extends Fragment implements XmlClickable {
        int clicks;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            return new View(getActivity());
        }

        @Override
        public void onViewClick(View view) {
            clicks++;
        }
    }

    @Test
    public void noActionBarActivityForwardsClicksToVisibleFragmentsAndShowsEachAlert() {
        Host host = start(Host.class);
        Clickable shown = new Clickable(), hidden = new Clickable();
        // Both fragments sit in the content view. One is hidden in the same transaction, which
        // commitNow applies at once.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, shown)
                .add(android.R.id.content, hidden).hide(hidden).commitNow();
        // The click must reach only the visible fragment.
        host.onClick(null);
        assertEquals(1, shown.clicks);
        assertEquals(0, hidden.clicks);
        // Two error messages must produce two dialogs, one for each message.
        host.showAlerts(new ArrayList<>(Arrays.asList(new ErrorMessage("E1", "first"), new ErrorMessage("E2", "second"))));
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    private static int width(String url, String login, String password) {
        // Returns 0 when no bitmap was decoded, so a missing picture fails the 120 check instead
        // of throwing.
        Bitmap bitmap = HttpBitmap.getBitmapFromUrl(url, login, password);
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    private static PorterDuffColorFilter filter(int color) {
        // The tests compare color filters by value, so this builds the SRC_ATOP filter the view is
        // expected to set.
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    private static void touch(View view, int action) {
        // A single event at (0,0) with zero times. onTouchEvent is called directly, so no dispatch
        // or parent handling takes part.
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }
}

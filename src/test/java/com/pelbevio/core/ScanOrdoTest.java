/*
 * Exercises the prescription screen from camera capture to upload. capture builds a fresh screen
 * and answers the camera intent it started. fillIn logs in, supplies an 8x8 bitmap as the captured
 * picture, chooses a pickup day and the first hour, and types a comment. The tests then press the
 * payment button and check either the success fragment and the rows the shop stores, or that an
 * upload ending while the screen is stopped still leads to success once it resumes. The screen and
 * ordo fields are set by capture and used by every helper, so capture must run first.
 */
package com.pelbevio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import com.pelbevio.core.communication.Proxy;
import com.pelbevio.core.communication.Session;
import com.pelbevio.core.fragments.PicturePickerFragment;
import com.pelbevio.core.fragments.SuccessFragment;
import com.squareup.timessquare.CalendarPickerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Scanner;

public class ScanOrdoTest extends ShopTest {

    /**
     * Controller of the screen built in capture, kept so a test can pause, stop and resume that
     * same instance.
     */
    private ActivityController<ScanOrdoActivity> screen;
    private ScanOrdoActivity ordo;

    /** Opens the prescription screen, taps its button and answers the capture it started. */
    private void capture(int result, Intent data) {
        screen = Robolectric.buildActivity(ScanOrdoActivity.class).setup();
        ordo = screen.get();
        ordo.findViewById(R.id.action_take_picture).performClick();
        // The button must have started an image capture for a result, and the test answers that
        // very intent so the screen can match the result to its request.
        Intent capture = shadowOf(ordo).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        shadowOf(ordo).receiveResult(capture, result, data);
        // Idling the main looper lets the work posted on receiving the result run before the
        // caller inspects the fragments.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The fragment now in the container, which tells the tests which step the screen is on.
     */
    private Fragment shown() {
        return ordo.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Clicks, then idles the looper, so fragment changes and dialogs posted by the click have
     * happened before the next step.
     */
    private void click(int id) {
        ordo.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cancelledCaptureStaysOnThePicker() {
        capture(Activity.RESULT_CANCELED, null);
        assertTrue(shown() instanceof PicturePickerFragment);
    }

    /** Logs in, takes the picture, picks the first hour of the next open day and comments: that day. */
    private Calendar fillIn() throws Exception {
        // The screen needs a logged-in session, and the login answer arrives on another thread,
        // hence the wait.
        Proxy.getInstance().authenticateBuyer("marie.martin@example.com", "pharma123");
        waitFor(() -> Session.getInstance().isLoggedIn());
        // The bitmap goes in the extra named data, the way a thumbnail capture returns it. The
        // test then waits for pickup_day to turn clickable before it opens the calendar.
        capture(Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        waitFor(() -> ordo.findViewById(R.id.pickup_day).isClickable());

        click(R.id.pickup_day);
        CalendarPickerView calendar = (CalendarPickerView) ordo.findViewById(R.id.calendar_view);
        Calendar day = Calendar.getInstance();
        // Starting from today, steps one day at a time until it reaches a day that is not a Sunday
        // and that the calendar actually selects; selectDate returns false when it does not select
        // the date. Run on a Saturday, for example, Sunday is skipped and Monday is taken if the
        // calendar accepts it.
        do {
            day.add(Calendar.DATE, 1);
        } while (day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || !calendar.selectDate(day.getTime()));
        click(R.id.action_confirm_date);
        click(R.id.pickup_hour);
        ListView hours = (ListView) ordo.findViewById(android.R.id.list);
        // populateItems makes the list build its child views, so that item 0 exists to be clicked;
        // this first hour is the 09:30 slot the upload test looks for.
        shadowOf(hours).populateItems();
        hours.performItemClick(hours.getChildAt(0), 0, 0);
        ((EditText) ordo.findViewById(R.id.comments)).setText("à récupérer");
        return day;
    }

    @Test
    public void pictureAndPickupUploadThePrescription() throws Exception {
        Calendar day = fillIn();
        // action_payment starts the upload, and the success fragment appears only after the shop
        // answers, so the test polls for it.
        click(R.id.action_payment);
        waitFor(() -> shown() instanceof SuccessFragment);

        // The shop lists the prescription for the user, picked up on that day at the first slot.
        HttpURLConnection shop = (HttpURLConnection) new URL(ordo.getString(R.string.host_name)
                + "/api/ordonnances?output_format=JSON&display=full&filter[customers_id]=[1]").openConnection();
        shop.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("shopapp:standin-secret".getBytes()));
        // The \A delimiter makes Scanner return the whole response body as a single token.
        String rows = new Scanner(shop.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // The pickup is stored as the chosen day in yyyy-MM-dd form followed by 09:30:00; rows is
        // passed as the assertion message so that a failure prints the body.
        assertTrue(rows, rows.contains(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " 09:30:00"));
        assertTrue(rows, rows.contains("\"lastname\":\"Martin\"") && rows.contains("marie.martin@example.com"));
        assertTrue(rows, rows.contains("\"texte\":\"à récupérer\""));
    }

    @Test
    public void uploadEndingWhileAwayShowsTheSuccessOnReturn() throws Exception {
        fillIn();
        ordo.findViewById(R.id.action_payment).performClick();
        // Pausing, saving state and stopping while the upload runs means its answer reaches a
        // screen that is not started. The progress dialog closing shows that the answer has been
        // handled.
        screen.pause().saveInstanceState(new Bundle()).stop();
        waitFor(() -> !ordo.progressDialog.isShowing());
        // Restarting and resuming must then show the success that arrived while the screen was
        // away.
        screen.start().resume();
        waitFor(() -> shown() instanceof SuccessFragment);
    }
}

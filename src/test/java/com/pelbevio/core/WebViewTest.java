/*
 * Checks the screens that show web and PDF content. A tap on the contact video opens
 * VideoWebViewActivity on the video page, and that activity's chrome client swaps the web view for
 * a full-screen custom view and back. The notice event downloads a PDF into the PDF fragment, or
 * shows the download error. Screens are reached by firing FragmentInteraction events, which fire
 * delivers and then settles by idling the main looper.
 */
package com.pelbevio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.joanzapata.pdfview.PDFView;
import com.pelbevio.core.communication.Configurations;
import com.pelbevio.core.events.FragmentInteraction;
import com.pelbevio.core.fragments.FullScreenPdfFragment;
import com.quaberex.libraries.models.GenericModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;

public class WebViewTest extends ShopTest {

    /**
     * Fires the event on the FragmentInteraction instance, then idles the main looper so the
     * fragment transaction it causes has run.
     */
    private static void fire(FragmentInteraction.Type type, Object data) {
        FragmentInteraction.getInstance().FireEvent(type, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void contactVideoTapOpensTheVideoPage() throws Exception {
        MainActivity_Template2 main = start(MainActivity_Template2.class);
        // The contact page's video link comes from Configurations, so the test waits until it has
        // loaded before tapping.
        waitFor(() -> !Configurations.getInstance().getContentValue(Configurations.LIEN_VIDEO_PHARMACIE).isEmpty());
        fire(FragmentInteraction.Type.ON_DISPLAY_CONTACT, null);
        main.findViewById(R.id.contact_photo_container).performClick();

        // The tap must start VideoWebViewActivity with the page URL and the contact video title as
        // the url and title extras.
        Intent intent = shadowOf(main).getNextStartedActivity();
        String url = main.getString(R.string.host_name) + "/pages/video";
        assertEquals(VideoWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("url"));
        assertEquals(main.getString(R.string.contact_video_title), intent.getStringExtra("title"));

        // Starting that activity with the same intent checks the receiving end: it loads the url
        // extra and shows the title extra in its custom action bar.
        VideoWebViewActivity page = Robolectric.buildActivity(VideoWebViewActivity.class, intent).setup().get();
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(intent.getStringExtra("title"), text(page.getSupportActionBar().getCustomView(), R.id.action_bar_title));
    }

    @Test
    public void fullScreenVideoHidesTheWebViewUntilHidden() {
        VideoWebViewActivity page = Robolectric.buildActivity(VideoWebViewActivity.class,
                new Intent().putExtra("url", "http://localhost/")).setup().get();
        WebView web = (WebView) page.findViewById(R.id.webview);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        View video = new View(page);
        // A one-element array lets the lambda record that the hide callback ran.
        boolean[] hidden = {false};

        // Showing the custom view hides the web view and places the video in a wrapper whose
        // parent is the container, hence the two getParent steps.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertEquals(View.GONE, web.getVisibility());
        assertSame(page.findViewById(R.id.container), ((View) video.getParent()).getParent());

        // Hiding it must call the callback given at show time, detach the video and make the web
        // view visible again.
        chrome.onHideCustomView();
        assertTrue(hidden[0]);
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void noticeShowsTheDownloadedPdfOrTheDownloadError() throws Exception {
        MainActivity_Template2 main = start(MainActivity_Template2.class);
        // A notice is a GenericModel with title and url values; this first url points at a PDF on
        // the shop.
        GenericModel notice = new GenericModel(new ContentValues());
        notice.addContentValue("title", main.getString(R.string.product_details_notice_title));
        notice.addContentValue("url", main.getString(R.string.host_name) + "/docs/notice-1.pdf");
        fire(FragmentInteraction.Type.ON_DISPLAY_NOTICE, notice);

        PDFView pdf = (PDFView) main.findViewById(R.id.pdf_view);
        // The download finishes on another thread, so the test waits for the PDF view to hold a
        // file.
        waitFor(() -> pdf.getFile() != null);
        assertEquals(main.getFileStreamPath(FullScreenPdfFragment.PDF_FILE_NAME), pdf.getFile());
        // The stored file must start with the %PDF header, so a saved HTML page would fail here.
        assertTrue(new String(Files.readAllBytes(pdf.getFile().toPath())).startsWith("%PDF"));
        // After a good download, the latest alert dialog must not be showing.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Reusing the model with a page URL that is not a PDF must end in the download error
        // dialog instead.
        notice.addContentValue("url", main.getString(R.string.host_name) + "/pages/conseils");
        fire(FragmentInteraction.Type.ON_DISPLAY_NOTICE, notice);
        String error = main.getString(R.string.error_download_message);
        // Polls until the latest alert dialog is showing with exactly the error_download_message
        // text.
        waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog.isShowing() && error.equals(String.valueOf(shadowOf(dialog).getMessage()));
        });
    }
}

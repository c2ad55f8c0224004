/*
 * Downloads a PDF from a given URL in the background, stores it as a private app file and shows it
 * full screen in a PDFView. newInstance records the title and url; onViewCreated shows the host's
 * loading indicator and starts DownloadAndStorePdfTask. Its doInBackground fetches with the app's
 * cookies, keeps the body only when a Content-Type header mentions pdf, and writes it to
 * invoice.pdf. onPostExecute hides the loader, loads that same file into the view, and on any
 * failure shows one download error.
 */
package com.pelbevio.core.fragments;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaberex.libraries.application.MyApplication;
import com.quaberex.libraries.application.XmlClickable;
import com.quaberex.libraries.communication.ErrorMessage;
import com.quaberex.libraries.logger.Log;
import com.pelbevio.core.App;
import com.pelbevio.core.R;
import com.pelbevio.core.libs.MyCustomFragment;
import com.joanzapata.pdfview.PDFView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class FullScreenPdfFragment extends MyCustomFragment implements XmlClickable {
    /**
     * Because the name is fixed, each download overwrites the file saved by the previous one.
     */
    public static final String PDF_FILE_NAME = "invoice.pdf";

    private String title = "";
    private String url = "";

    private BroadcastReceiver receiverDownloadCompleted;
    private DownloadManager downloadManager;

    private PDFView pdf_view;

    public static FullScreenPdfFragment newInstance(String title, String url) {
        FullScreenPdfFragment fragment = new FullScreenPdfFragment();
        // Stored on the instance: onCreateView reads title, and the task reads url when it runs.
        fragment.title = title;
        fragment.url = url;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_full_screen_pdf);

        super.setTitle(title);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pdf_view = (PDFView) getView().findViewById(R.id.pdf_view);

        // The loader shown here is hidden in onPostExecute whatever the outcome, so the two calls
        // always pair up.
        customActivity.showLoading();
        new DownloadAndStorePdfTask().execute();
    }

    @Override
    public void onViewClick(View view) {
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the main thread, which is why
     * all view and error work is done in the latter.
     */
    private class DownloadAndStorePdfTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void...params){
            // result turns true only after the whole body has been written to the file; ok records
            // whether the header check passed.
            Boolean result = false;
            Boolean ok = false;

            HttpParams httpParameters = new BasicHttpParams();
            // Allows 5 seconds to connect and then at most 10 seconds of silence while reading.
            int timeoutConnection = 5000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            int timeoutSocket = 10000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            DefaultHttpClient client = new DefaultHttpClient(httpParameters);
            // Shares the app's cookie store, so this request sends the same cookies as other
            // requests that use that store.
            client.setCookieStore(App.getInstance().getCookieStore());

            HttpGet httpGet = new HttpGet(url);
            try{
                HttpResponse response = client.execute(httpGet);

                Header[] headers = response.getAllHeaders();
                for (Header header : headers) {
                    // Matching is case-insensitive; "Content-Type: application/pdf" passes, while
                    // a "text/html" page leaves ok false and nothing is written.
                    if(header.getName().toLowerCase().contains("content-type") && header.getValue().toLowerCase().contains("pdf")) {
                        ok = true;
                        break;
                    }
                }

                if(ok) {
                    try {
                        HttpEntity entity = response.getEntity();
                        // try-with-resources closes the stream even if writeTo throws, and
                        // MODE_PRIVATE replaces any earlier contents of the file.
                        try (FileOutputStream f = MyApplication.getInstance().getApplicationContext().openFileOutput (PDF_FILE_NAME, Context.MODE_PRIVATE)) {
                            entity.writeTo(f);
                        }

                        result = true;

                    } catch(FileNotFoundException e) {
                        Log.debug(this, "DownloadAndStorePdfTask:doInBackground:FileNotFoundException = " + e.getLocalizedMessage());
                    } catch(IOException e) {
                        Log.debug(this, "DownloadAndStorePdfTask:doInBackground:IOException = " + e.getLocalizedMessage());
                    }
                }
            } catch(IllegalArgumentException e) {
                // Every failure is only logged, with result left false, so the task never throws
                // and onPostExecute still runs.
                Log.debug(this, "DownloadAndStorePdfTask:doInBackground:IllegalArgumentException = " + e.getLocalizedMessage());
            } catch(ClientProtocolException e) {
                Log.debug(this, "DownloadAndStorePdfTask:doInBackground:ClientProtocolException = " + e.getLocalizedMessage());
            } catch(IOException e) {
                Log.debug(this, "DownloadAndStorePdfTask:doInBackground:IOException(download) = " + e.getLocalizedMessage());
            } catch(Exception e) {
                Log.debug(this, "DownloadAndStorePdfTask:doInBackground:Exception = " + e.getLocalizedMessage());
            }
            // Reached after success or after any caught exception, so the client's connections are
            // released either way.
            client.getConnectionManager().shutdown();

            return result;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            customActivity.hideLoading();

            ArrayList<ErrorMessage> errors = new ArrayList<ErrorMessage>();

            if(success) {
                // getFileStreamPath resolves the same private files directory that openFileOutput
                // wrote into.
                File pdfFile = MyApplication.getInstance().getApplicationContext().getFileStreamPath(PDF_FILE_NAME);

                try {
                    pdf_view.fromFile(pdfFile).load();
                } catch(com.joanzapata.pdfview.exception.FileNotFoundException e) {
                    Log.debug(this, "DownloadAndStorePdfTask:onPostExecute:FileNotFoundException = " + e.getLocalizedMessage());

                    // A file that cannot be loaded produces the same message as a failed download.
                    errors.add(new ErrorMessage(App.getAppContext().getResources().getString(R.string.error_download_title), App.getAppContext().getResources().getString(R.string.error_download_message)));
                } catch(Exception e) {
                    Log.debug(this, "DownloadAndStorePdfTask:onPostExecute:Exception = " + e.getLocalizedMessage());

                    errors.add(new ErrorMessage(App.getAppContext().getResources().getString(R.string.error_download_title), App.getAppContext().getResources().getString(R.string.error_download_message)));
                }
            } else {
                errors.add(new ErrorMessage(App.getAppContext().getResources().getString(R.string.error_download_title), App.getAppContext().getResources().getString(R.string.error_download_message)));
            }

            // On success the list stays empty and no dialog is shown.
            if(errors.size() > 0) {
                showErrors(errors);
            }
        }
    }
}

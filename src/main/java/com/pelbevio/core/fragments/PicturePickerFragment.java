/*
 * Shows the picker screen titled with menu_ordo and starts the camera from its take picture
 * button. Because startActivityForResult is called on the fragment, the capture result comes back
 * to this fragment's onActivityResult. A successful capture fires ON_ORDO_SCANNED with the Bitmap,
 * and the host decides what comes next. REQUEST_IMAGE_CAPTURE ties the result to this request.
 */
package com.pelbevio.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaberex.libraries.application.XmlClickable;
import com.pelbevio.core.App;
import com.pelbevio.core.R;
import com.pelbevio.core.events.FragmentInteraction;
import com.pelbevio.core.libs.MyCustomFragment;

/**
 * First step of the prescription flow: the device's camera app takes the prescription's picture,
 * which is handed on with ON_ORDO_SCANNED.
 */
public class PicturePickerFragment extends MyCustomFragment implements XmlClickable {

    /**
     * Request code of the picture capture.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;

    public static PicturePickerFragment newInstance() {
        PicturePickerFragment fragment = new PicturePickerFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_picture_picker);

        super.setTitle(App.getAppContext().getResources().getString(R.string.menu_ordo));

        return rootView;
    }

    /**
     * The take picture button opens the camera app. Its answer comes back in onActivityResult.
     */
    @Override
    public void onViewClick(View view) {
        if (view.getId() == R.id.action_take_picture) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // No EXTRA_OUTPUT is put in the intent, which is why the result carries only a
            // thumbnail in its extras.
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }

    /**
     * Without EXTRA_OUTPUT the camera app returns a thumbnail Bitmap in the "data" extra. A
     * cancelled capture fires nothing, so the picker stays on screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the request code and RESULT_OK must match, so results of other requests and
        // cancelled captures are ignored here.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            Bitmap picture = (Bitmap) data.getExtras().get("data");
            FragmentInteraction.getInstance().FireEvent(FragmentInteraction.Type.ON_ORDO_SCANNED, picture);
        }
    }
}

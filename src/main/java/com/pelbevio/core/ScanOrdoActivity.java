package com.pelbevio.core;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;

import com.quaberex.libraries.application.CustomActivity;
import com.quaberex.libraries.application.XmlClickable;
import com.quaberex.libraries.events.EventBus;
import com.quaberex.libraries.models.GenericModel;
import com.pelbevio.core.communication.Proxy;
import com.pelbevio.core.events.FragmentInteraction;
import com.pelbevio.core.fragments.ClickNCollectFragment;
import com.pelbevio.core.fragments.PicturePickerFragment;
import com.pelbevio.core.fragments.SuccessFragment;
import com.squareup.otto.Subscribe;

/**
 * Prescription flow: take a picture, fill the Click'n Collect form, upload, then show success.
 * Fragments drive each step through events on the bus.
 */
public class ScanOrdoActivity extends CustomActivity implements View.OnClickListener, XmlClickable {

    /**
     * Kept between steps, because the upload needs both this picture and the later form data.
     */
    private Bitmap picture;

    /**
     * True when the upload ended while the screen was away: onResume shows the success then.
     */
    private boolean uploadedWhileAway = false;

    /**
     * When ScanOrdoActivity is creating we register Otto Events and add the first Fragment (PicturePickerFragment)
      * @param savedInstanceState Standard parameter of Activities
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_scan_ordo);
        EventBus.getInstance().register(this);

        ActionBar actionBar = getSupportActionBar();
        LayoutInflater inflator = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.action_bar_scan_ordo, null);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(v);

        //Display the right fragment, unless the saved state of a recreated activity brings it back
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.container, PicturePickerFragment.newInstance()).commit();
    }

    /**
     * Event called by OTTO event bus when fragment communication is needed
     *
     * @param event OnFragmentInteractionEvent object which contains the event type and the data serialize if needed
     */
    @Subscribe
    public void onFragmentInteraction(FragmentInteraction.OnFragmentInteractionEvent event) {
        // Each event type advances the flow by one step. Unknown types are ignored.
        switch (event.getType()) {
            /**
             * Event called when the picture of the ordonnance is taken
             */
            case ON_ORDO_SCANNED:

                //Save the picture of the ordonnance
                picture = (Bitmap) event.getData();

                //Display the Click'n Collect Fragment
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.push_left_in,R.anim.push_left_out,R.anim.push_right_in,R.anim.push_right_out)
                        .replace(R.id.container,
                                ClickNCollectFragment.newInstance(
                                        App.getAppContext().getString(R.string.click_n_collect_ordo_title),
                                        App.getAppContext().getString(R.string.click_n_collect_ordo_sub_title))).addToBackStack(null).commit();
                // Added to the back stack, so back from the form returns to the picture picker.
                break;
            /**
             * Event called when the Click'n Collect is confirmed
             */
            case ON_CLICK_N_COLLECT_CONFIRMED:
                //Get the Click'n Collect Data
                GenericModel paramsClickNCollect = (GenericModel) event.getData();

                //Send the ordonnance to webservice with the Click'n Collect Data
                showLoading();
                // The picture saved at ON_ORDO_SCANNED is sent together with the form data.
                Proxy.getInstance().uploadOrdo(paramsClickNCollect, picture);

                break;
            /**
             * Event called when user display the account page
             */
            case ON_DISPLAY_ACCOUNT:

                showAccountActivity();
                break;
            default:
                break;
        }
    }
    @Override
    public void onClick(View v) {
        // Base handling runs first. Only the close action is added here, and it finishes the
        // screen with a slide-down animation.
        super.onClick(v);
        if (v.getId() == R.id.action_close) {
            finish();
            overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
        }
    }


    /**
     * Event called by OTTO event bus when the event to upload the ordonnance is finished
     *
     * @param event OrdoUploadedEvent object
     */
    @Subscribe
    public void onOrdoUploaded(com.pelbevio.core.events.Proxy.OrdoUploadedEvent event) {

        // Clearing the stack before showing success means back cannot reopen the form or the
        // picker. The success fragment is not added to the stack either.
        hideLoading();

        // Away from the screen its state may be saved, after which no fragment may change.
        uploadedWhileAway = !getIsVisible();
        if (uploadedWhileAway) return;

        //Prevent user to return back to the different fragment in case of success
        clearBackStack();

        //Display the Success Fragment
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.push_left_in,R.anim.push_left_out,R.anim.push_right_in,R.anim.push_right_out)
                .replace(R.id.container,
                        SuccessFragment.newInstance(
                                App.getAppContext().getString(R.string.success_ordo_sent_title),
                                App.getAppContext().getString(R.string.success_ordo_sent_message))).commit();
    }

    private void showAccountActivity() {
        Intent i = new Intent(App.getAppContext(), AccountActivity.class);
        i.putExtra("autocloseonlogin", true);
        // A negative request code means no result is delivered back, the same as startActivity.
        startActivityForResult(i, -1);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    @Override
    public void onViewClick(View v) {
        // Routes to the base onClick, not this class's, so the close action is handled only by
        // onClick.
        super.onClick(v);
    }

    private void clearBackStack() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onBackPressed() {
        // The slide-down animation applies to whatever back does, whether popping a fragment or
        // finishing.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (uploadedWhileAway) onOrdoUploaded(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //Unregister Otto events
        EventBus.getInstance().unregister(this);
    }
}

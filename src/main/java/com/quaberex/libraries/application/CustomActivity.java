/*
 * Base activity that sets up a shared progress dialog and alert builder, shows each error message
 * as its own dialog, forwards XML onClick events to visible fragments and records whether it is in
 * the foreground. Subclasses must call the onCreate(Bundle, int) overload. It sets the layout and
 * builds both dialogs; without it, showLoading, hideLoading and showAlerts use null fields. The
 * foreground flag is set by onResume and cleared by onPause, and fragments read it through
 * isVisibleInActivity.
 */
package com.quaberex.libraries.application;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.quaberex.libraries.communication.ErrorMessage;
import com.quaberex.libraries.interfaces.AlertActivity;
import com.quaberex.libraries.interfaces.ProgressDialogActivity;
import com.quaberex.myapplication.R;

import java.util.ArrayList;
import java.util.List;

public class CustomActivity extends ActionBarActivity implements ProgressDialogActivity, AlertActivity, View.OnClickListener {

    public ProgressDialog progressDialog;
    protected AlertDialog.Builder builder;
	/**
	 * Starts false, so a fragment asking before the first onResume sees the activity as hidden.
	 */
	protected Boolean isVisible = false;

	public Boolean getIsVisible() {
		return isVisible;
	}

	public void setIsVisible(Boolean isVisible) {
		this.isVisible = isVisible;
	}

    public void onCreate(Bundle savedInstanceState, int layout) {
        super.onCreate(savedInstanceState);

        setContentView(layout);

        this.progressDialog = new ProgressDialog(this, R.style.AppDialogTheme);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setTitle(getResources().getString(R.string.custom_activity_progress_title));
        this.progressDialog.setMessage(getResources().getString(R.string.custom_activity_progress_message));
        this.progressDialog.setIconAttribute(0);

        // The themed Builder constructor exists only from API 11, so older devices get the default
        // dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            createAlertDialogApi11();
        else
            createAlertDialogApi9();

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void createAlertDialogApi11(){
        this.builder = new AlertDialog.Builder(this, R.style.AppDialogTheme);
        this.builder.setCancelable(true);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void createAlertDialogApi9(){
        this.builder = new AlertDialog.Builder(this);
        this.builder.setCancelable(true);
    }

    @Override
    public void showLoading() {

        this.progressDialog.show();
    }

    @Override
    public void hideLoading() {

        this.progressDialog.dismiss();
    }

    @Override
    public void showAlerts(ArrayList<ErrorMessage> errorMessages) {

        // A null list shows nothing. For a list of three errors, the same builder is refilled
        // three times and three dialogs are shown on top of each other.
        if (errorMessages != null) {
            for (ErrorMessage error : errorMessages){
                this.builder.setMessage(error.getMessage()).setTitle(error.getError());
                this.builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog dialog = this.builder.create();
                dialog.show();
            }
        }
    }

    /******
     #
     # Can be overriden to use shared onClick listener method for all fragments
     #
     ******/

    public void onClick(View view) {

        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();

        if (fragmentList != null)
            for (Fragment fragment : fragmentList) {
                // Every visible fragment implementing XmlClickable gets the click, so two such
                // fragments on screen both handle it.
                if ((fragment instanceof XmlClickable) && fragment.isVisible())
                    ((XmlClickable)fragment).onViewClick(view);
            }
    }

	@Override
	protected void onPause() {
		super.onPause();
		setIsVisible(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setIsVisible(true);
	}

}

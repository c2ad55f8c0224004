/*
 * Same progress dialog, alert and click-forwarding setup as the action-bar variant, but on a plain
 * FragmentActivity, with no foreground flag and an alert builder without a custom theme. The
 * onCreate(Bundle, int) overload must be called to set the layout and create both dialogs before
 * any loading or alert method is used.
 */
package com.quaberex.libraries.application;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.quaberex.libraries.communication.ErrorMessage;
import com.quaberex.libraries.interfaces.AlertActivity;
import com.quaberex.libraries.interfaces.ProgressDialogActivity;
import com.quaberex.myapplication.R;

import java.util.ArrayList;
import java.util.List;

public class CustomActivityNoActionBar extends FragmentActivity implements ProgressDialogActivity, AlertActivity, View.OnClickListener {

    public ProgressDialog progressDialog;
    protected AlertDialog.Builder builder;

    public void onCreate(Bundle savedInstanceState, int layout) {
        super.onCreate(savedInstanceState);

        setContentView(layout);

        this.progressDialog = new ProgressDialog(this, R.style.AppDialogTheme);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setTitle(getResources().getString(R.string.custom_activity_progress_title));
        this.progressDialog.setMessage(getResources().getString(R.string.custom_activity_progress_message));

       	this.builder = new AlertDialog.Builder(this);
        this.builder.setCancelable(true);
    }

    @Override
    public void showLoading() {

        this.progressDialog.show();
    }

    /**
     * Changes the cancelability of the shared dialog for later calls too, so after
     * showLoading(true) a plain showLoading() still shows a cancelable dialog.
     */
    public void showLoading(boolean cancellable){
    	
    	this.progressDialog.setCancelable(cancellable);
    	this.progressDialog.show();
    }
    
    @Override
    public void hideLoading() {

        this.progressDialog.dismiss();
    }

    @Override
    public void showAlerts(ArrayList<ErrorMessage> errorMessages) {

        // Null input is ignored. Each message gets its own dialog from the reused builder, so
        // several errors produce stacked dialogs.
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

    public void onClick(View view){

        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();

        // Each visible fragment that implements XmlClickable receives the click; hidden fragments
        // and other fragment types are skipped.
        if (fragmentList != null)
            for (Fragment fragment : fragmentList) {
                if ((fragment instanceof XmlClickable) && fragment.isVisible())
                    ((XmlClickable)fragment).onViewClick(view);
            }
    }

}

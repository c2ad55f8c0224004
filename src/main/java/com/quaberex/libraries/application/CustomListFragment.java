/*
 * List fragment counterpart that inflates a caller-given layout, keeps its host as a
 * ProgressDialogActivity and reports visibility together with the host's foreground state.
 */
package com.quaberex.libraries.application;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaberex.libraries.interfaces.ProgressDialogActivity;

public class CustomListFragment extends ListFragment {

    protected ProgressDialogActivity customActivity;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, int layout) {

        this.customActivity = (ProgressDialogActivity) getActivity();

        return inflater.inflate(layout, container, false);

    }

    public Boolean isVisibleInActivity(){

        // Both flags must be true for a CustomActivity host; any other host uses only the
        // fragment's own visibility.
        return getActivity() instanceof CustomActivity? ((CustomActivity)getActivity()).getIsVisible() & isVisible(): isVisible();

    }
}

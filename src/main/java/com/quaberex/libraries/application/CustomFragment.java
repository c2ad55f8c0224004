/*
 * Base fragment that inflates a caller-given layout, keeps its host activity as a
 * ProgressDialogActivity, and reports its visibility combined with the host's foreground state.
 */
package com.quaberex.libraries.application;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaberex.libraries.interfaces.ProgressDialogActivity;

public class CustomFragment extends Fragment {

    protected ProgressDialogActivity customActivity;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, int layout) {

        this.customActivity = (ProgressDialogActivity) getActivity();

        return inflater.inflate(layout, container, false);

    }

    public Boolean isVisibleInActivity(){

        // With a CustomActivity host, a paused activity gives false even while the fragment itself
        // is visible.
        return getActivity() instanceof CustomActivity? ((CustomActivity)getActivity()).getIsVisible() & isVisible(): isVisible();

    }

}

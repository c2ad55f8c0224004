/*
 * Shows a confirmation screen: the title becomes the screen title and the subtitle fills a text
 * view. Both come from newInstance and are read back from the arguments each time the view is
 * built, and clicks are accepted but do nothing.
 */
package com.pelbevio.core.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaberex.libraries.application.XmlClickable;
import com.pelbevio.core.R;
import com.pelbevio.core.libs.MyCustomFragment;

public class SuccessFragment extends MyCustomFragment implements XmlClickable {

    private String title = "";
    private String subTitle = "";

    /**
     * Title and subtitle are set here, and kept in the arguments, which a fragment that the
     * system recreates gets back.
     */
    public static SuccessFragment newInstance(String title, String subTitle) {
        SuccessFragment fragment = new SuccessFragment();
        fragment.title = title;
        fragment.subTitle = subTitle;
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("subTitle", subTitle);
        fragment.setArguments(args);
        return  fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_success);
        // The arguments are read even when the fields are already set, so a recreated fragment
        // shows the same texts.
        title = getArguments().getString("title");
        subTitle = getArguments().getString("subTitle");
        super.setTitle(title);

        TextView sub_title = (TextView)v.findViewById(R.id.sub_title);
        sub_title.setText(subTitle);

        return v;
    }

    @Override
    public void onViewClick(View view) {

    }
}

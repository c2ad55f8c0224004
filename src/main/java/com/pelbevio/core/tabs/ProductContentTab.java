/*
 * Builds the body of a product tab for a TabHost. The constructor checks that the fragment's
 * activity implements AlertActivity and keeps the HTML content. createTabContent then renders that
 * content into a newly inflated view in the regular font.
 */
package com.pelbevio.core.tabs;

import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.quaberex.libraries.interfaces.AlertActivity;
import com.pelbevio.core.App;
import com.pelbevio.core.R;
import com.pelbevio.core.libs.FontUtils;
import com.pelbevio.core.models.ProductModel;

public class ProductContentTab implements TabHost.TabContentFactory {

    private Fragment parentFragment;
    private AlertActivity alertActivity;
    private ProductModel productModel;
    private String content;


    public ProductContentTab(Fragment parentFragment, ProductModel productModel, String content){
        this.parentFragment = parentFragment;
        try {
            alertActivity = (AlertActivity) this.parentFragment.getActivity();
        } catch (ClassCastException e) {
            // A failed cast is rethrown with the activity's own description, so the message names
            // the activity lacking the interface; a null activity passes the cast unchanged.
            throw new ClassCastException(this.parentFragment.getActivity().toString() + " must implement AlertActivity");
        }
        this.productModel = productModel;
        this.content = content;
    }

    @Override
    public View createTabContent(String tabId) {

        // Inflated from the application context with no parent view; tabId is never read, so every
        // tab id gets an identical view.
        View view = LayoutInflater.from(App.getAppContext()).inflate(R.layout.tab_content_product, null);
        TextView tab_content = (TextView) view.findViewById(R.id.tab_content);
        // Html.fromHtml turns the stored markup into styled text, so tags in content are rendered
        // rather than shown literally.
        tab_content.setText(Html.fromHtml(this.content));
        FontUtils.forceViewFont(view, "fonts/Roboto-Regular.ttf");
        return view;

    }

}

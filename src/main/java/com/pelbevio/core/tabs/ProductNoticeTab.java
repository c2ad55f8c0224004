/*
 * Supplies a product notice tab's body to a TabHost. The constructor requires the fragment's
 * activity to implement AlertActivity and stores the product. createTabContent returns the product
 * tab layout in the regular font.
 */
package com.pelbevio.core.tabs;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;

import com.quaberex.libraries.interfaces.AlertActivity;
import com.quaberex.libraries.models.GenericModel;
import com.pelbevio.core.App;
import com.pelbevio.core.R;
import com.pelbevio.core.libs.FontUtils;
import com.pelbevio.core.models.ProductModel;

public class ProductNoticeTab implements TabHost.TabContentFactory {

    private Fragment parentFragment;
    private AlertActivity alertActivity;
    /**
     * Declared as the broader GenericModel, although the constructor only accepts a ProductModel.
     */
    private GenericModel productModel;


    public ProductNoticeTab(Fragment parentFragment, ProductModel productModel){
        this.parentFragment = parentFragment;
        try {
            alertActivity = (AlertActivity) this.parentFragment.getActivity();
        } catch (ClassCastException e) {
            // Rethrows with the activity's description so the error names which activity lacks
            // AlertActivity.
            throw new ClassCastException(this.parentFragment.getActivity().toString() + " must implement AlertActivity");
        }
        this.productModel = productModel;
    }

    @Override
    public View createTabContent(String tabId) {

        // Reuses the content tab's layout but sets no text on it, so only the layout's own
        // contents show; tabId is not read.
        View view = LayoutInflater.from(App.getAppContext()).inflate(R.layout.tab_content_product, null);
        FontUtils.forceViewFont(view, "fonts/Roboto-Regular.ttf");
        return view;

    }

}

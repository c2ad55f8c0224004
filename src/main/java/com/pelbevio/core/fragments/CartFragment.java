/*
 * Shows the cart held by the Cart singleton as a list with its discounts and totals, and turns
 * taps on the quantity, delete, voucher and payment buttons into Proxy requests or
 * FragmentInteraction events. Each Proxy call first shows the loading indicator. The Otto handlers
 * hide it again when an OnCartUpdateEvent or OnErrorEvent arrives, and the update handler rebuilds
 * the screen from the singleton through updateUi. ListUtils gives each list a fixed height equal
 * to all its rows and dividers. The voucher dialog is built once per view creation and reused for
 * every voucher entry.
 */
package com.pelbevio.core.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quaberex.libraries.application.CustomActivity;
import com.quaberex.libraries.application.XmlClickable;
import com.pelbevio.core.App;
import com.pelbevio.core.R;
import com.pelbevio.core.adapters.CartAdapter;
import com.pelbevio.core.adapters.DiscountsAdapter;
import com.pelbevio.core.communication.Cart;
import com.pelbevio.core.communication.Proxy;
import com.pelbevio.core.communication.Session;
import com.pelbevio.core.events.FragmentInteraction;
import com.pelbevio.core.libs.FontUtils;
import com.pelbevio.core.libs.MyCustomListFragment;
import com.pelbevio.core.models.ProductModel;
import com.squareup.otto.Subscribe;

import me.drakeet.materialdialog.MaterialDialog;

/**
 * Cart fragment
 */
public class CartFragment extends MyCustomListFragment implements XmlClickable {

    //-- Instance
    public static CartFragment newInstance() {
        return new CartFragment();
    }

    /**
     * Created in onViewCreated with voucherView as its content; onViewClick only shows it, so it
     * must not be used before the view exists.
     */
    private MaterialDialog voucherDialog;
    private View voucherView;

    //-- Fragment creation
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView;
        if(((App)App.getInstance()).getTemplateType() == App.TemplateType.TEMPLATE2) {
            rootView = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_cart_template2);
        } else {
            rootView = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_cart_template1);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        voucherView = LayoutInflater.from(getActivity()).inflate(R.layout.input_voucher, null);

        voucherDialog = new MaterialDialog(getActivity())
                .setTitle(App.getAppContext().getString(R.string.input_voucher_title))
                .setContentView(voucherView)
                .setPositiveButton(App.getAppContext().getString(R.string.input_voucher_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is closed first. An empty code then does nothing, while any
                        // other text is sent to Proxy.addVoucher with the loading indicator shown
                        // until a cart update or error event hides it.
                        voucherDialog.dismiss();
                        EditText voucher_code = (EditText) voucherView.findViewById(R.id.voucher_code);
                        if (!TextUtils.isEmpty(voucher_code.getText().toString())) {
                            customActivity.showLoading();
                            Proxy.getInstance().addVoucher(voucher_code.getText().toString());
                        }
                    }
                })
                .setNegativeButton(App.getAppContext().getString(R.string.input_voucher_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        voucherDialog.dismiss();
                    }
                });

        // Fills the list, discounts and totals from the cart already held in memory, before any
        // new event arrives.
        updateUi();
    }

    //-- Controller on view click
    @Override
    public void onViewClick(View viewClicked) {

        if (viewClicked.getId() == R.id.qt_minus) {
            ProductModel currentModel = (ProductModel) viewClicked.getTag();
            // Quantities are stored as text, so they are parsed here; a value that is not a whole
            // number makes Integer.valueOf throw NumberFormatException.
            Integer curQuantity = Integer.valueOf(currentModel.getContentValue(Cart.QUANTITY));
            customActivity.showLoading();
            // Going down from 1 would reach 0, so the item is deleted instead of being set to
            // quantity 0; from 3 the request asks for 2.
            if (curQuantity - 1 == 0) {
                Proxy.getInstance().deleteItemFromCart(currentModel);
            } else {
                Proxy.getInstance().addItemToCart(currentModel, curQuantity - 1);
            }
        } else if (viewClicked.getId() == R.id.qty_plus) {
            ProductModel currentModel = (ProductModel) viewClicked.getTag();
            Integer curQuantity = Integer.valueOf(currentModel.getContentValue(Cart.QUANTITY));
            customActivity.showLoading();
            Proxy.getInstance().addItemToCart(currentModel, (curQuantity + 1));
        } else if (viewClicked.getId() == R.id.delete) {
            ProductModel currentModel = (ProductModel) viewClicked.getTag();
            customActivity.showLoading();
            Proxy.getInstance().deleteItemFromCart(currentModel);
        } else if (viewClicked.getId() == R.id.action_payment) {
            // Paying needs a logged-in session: a guest is sent to the account screen first, and a
            // logged-in user goes on to the click-and-collect step.
            if(!Session.getInstance().isLoggedIn()) {
                FragmentInteraction.getInstance().FireEvent(FragmentInteraction.Type.ON_DISPLAY_ACCOUNT, null);
            } else {
                FragmentInteraction.getInstance().FireEvent(FragmentInteraction.Type.ON_DISPLAY_CLICK_N_COLLECT, null);
            }
        } else if (viewClicked.getId() == R.id.action_voucher) {
            // A voucher can only be entered for a non-empty cart, and the code field is cleared so
            // each opening starts blank.
            if (Cart.getInstance().getItems().size() > 0) {
                ((EditText) voucherView.findViewById(R.id.voucher_code)).setText("");
                voucherDialog.show();
            }
        }
    }

    private void updateUi() {
        //Init & bind UI
        CartAdapter cartAdapter = new CartAdapter(getActivity(), Cart.getInstance().getItems());
        // A new CartAdapter is built on every call, so the list shows the singleton's items as
        // they are at that moment.
        setListAdapter(cartAdapter);
        ListUtils.setDynamicHeight(getListView());

        //update discounts list
        ListView listview_discounts = (ListView) getView().findViewById(R.id.listview_discounts);
        // Dropping the old adapter first means a cart without discounts shows no stale rows from a
        // previous update.
        listview_discounts.setAdapter(null);
        if (Cart.getInstance().getDiscounts().size() > 0) {
            DiscountsAdapter discountAdapter = new DiscountsAdapter(getActivity(), Cart.getInstance().getDiscounts());
            listview_discounts.setAdapter(discountAdapter);
            ListUtils.setDynamicHeight(listview_discounts);
        }

        //update cart totals
        View rootView = getView();

        TextView total_price = (TextView) rootView.findViewById(R.id.total_price);
        // Totals are shown as the cart stores them, with no formatting applied here.
        total_price.setText(Cart.getInstance().getContentValue(Cart.TOTAL_PRICE));
        FontUtils.forceFont(total_price, "fonts/Roboto-Medium.ttf");

        TextView total_quantity = (TextView) rootView.findViewById(R.id.total_quantity);
        total_quantity.setText(Cart.getInstance().getContentValue(Cart.TOTAL_QUANTITY));
    }

    /**
     * Sizes a ListView to its full content height by measuring every row through its adapter; a
     * list without an adapter is left unchanged.
     */
    public static class ListUtils {
        public static void setDynamicHeight(final ListView mListView) {
            ListAdapter mListAdapter = mListView.getAdapter();
            if(mListAdapter != null) {
                int height = 0;
                // Each row is measured at the list's width with no height limit, so it reports its
                // natural height, wrapped text included. Before the list is laid out its width is
                // unknown (0, no limit): the rows are measured again once it is.
                int desiredWidth = View.MeasureSpec.makeMeasureSpec(mListView.getWidth(), mListView.getWidth() > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
                for(int i = 0; i < mListAdapter.getCount();i++) {
                    View listItem = mListAdapter.getView(i,null,mListView);
                    listItem.measure(desiredWidth,View.MeasureSpec.UNSPECIFIED);
                    height += listItem.getMeasuredHeight();
                }

                ViewGroup.LayoutParams params = mListView.getLayoutParams();
                // The height is the sum of the row heights plus one divider between each pair of
                // rows. Three 100px rows with 2px dividers give 300 + 2*2 = 304, no rows give 0.
                params.height = (height + (mListView.getDividerHeight() * Math.max(0, mListAdapter.getCount() - 1)));
                mListView.setLayoutParams(params);
                mListView.requestLayout();
                // Before the first layout the width is 0, so the height was measured without a
                // width limit. One re-measure is posted for after layout, and it runs only if the
                // width is then positive, so that second pass never posts again.
                if (mListView.getWidth() == 0) {
                    mListView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mListView.getWidth() > 0) setDynamicHeight(mListView);
                        }
                    });
                }
            }
        }
    }

    //-- Otto event handler
    @Subscribe public void onCartUpdate(com.pelbevio.core.events.Proxy.OnCartUpdateEvent event) {
        // The cart is redrawn only while this fragment and its CustomActivity are both visible;
        // otherwise the event is ignored, including hiding the loading indicator.
        if (isVisible() && (getActivity() instanceof CustomActivity) && ((CustomActivity)getActivity()).getIsVisible()) {
            customActivity.hideLoading();
            updateUi();
        }
    }

    @Subscribe public void onError(com.pelbevio.core.events.Error.OnErrorEvent event) {
        if (isVisible() && (getActivity() instanceof CustomActivity) && ((CustomActivity)getActivity()).getIsVisible()) {
            customActivity.hideLoading();
            // Uses the same visibility check as onCartUpdate, then passes the event's errors to
            // the parent's showErrors.
            super.showErrors(event.getErrors());
        }
    }
}

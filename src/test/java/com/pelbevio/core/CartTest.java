/*
 * Robolectric tests of the cart screen: quantity buttons, deletion, vouchers, totals, refused
 * items and the list height. The helpers find a row by its item ID through the list adapter, click
 * a row button and wait for the shown total quantity, and type a code into the voucher dialog.
 * addToCart, openCart, shown and product are inherited.
 */
package com.pelbevio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pelbevio.core.communication.Cart;
import com.pelbevio.core.communication.Proxy;
import com.pelbevio.core.models.ProductModel;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class CartTest extends CheckoutTest {

    /** The cart row of the product, as the list shows it. */
    static View row(Fragment cart, String itemId) {
        ListView list = ((ListFragment) cart).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are built from the adapter instead of read from the ListView, so items off
            // screen are found too. Each row's tag holds its ProductModel.
            View row = list.getAdapter().getView(i, null, list);
            if (itemId.equals(((ProductModel) row.getTag()).getContentValue(Cart.ITEM_ID))) return row;
        }
        // null means the item is no longer in the cart.
        return null;
    }

    static void clickRow(Fragment cart, String itemId, int button, String totalQuantity) throws Exception {
        row(cart, itemId).findViewById(button).performClick();
        // The test waits on the total quantity text, which changes only once the update has
        // reached the screen.
        waitFor(() -> totalQuantity.equals(text(cart.getView(), R.id.total_quantity)));
    }

    static Dialog voucher(Fragment cart, String code) throws Exception {
        click(cart, R.id.action_voucher);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.voucher_code)).setText(code);
        // btn_p is the dialog's positive button. After it, the wait holds until the progress
        // dialog closes.
        dialog.findViewById(me.drakeet.materialdialog.R.id.btn_p).performClick();
        waitFor(() -> !((CartActivity) cart.getActivity()).progressDialog.isShowing());
        return dialog;
    }

    @Test
    public void badgeCartChangesQuantitiesDeletesAndSendsGuestToAccount() throws Exception {
        addToCart("1", 1);
        addToCart("2", 2);
        CartActivity activity = openCart();
        Fragment cart = shown(activity);
        // One of item 1 at 2.50 plus two of item 2 at 3.20 gives 8.90. One more of item 1 adds
        // 2.50, for 11.40.
        assertEquals("8.90€", text(cart.getView(), R.id.total_price));

        clickRow(cart, "1", R.id.qty_plus, "4");
        assertEquals("2", text(row(cart, "1"), R.id.qty_text));
        assertEquals("11.40€", text(cart.getView(), R.id.total_price));
        // Two minus clicks take the total quantity from 4 to 2 and bring item 1 to zero, which
        // must remove its row.
        clickRow(cart, "1", R.id.qt_minus, "3");
        clickRow(cart, "1", R.id.qt_minus, "2");
        assertNull(row(cart, "1"));

        // A guest who pays is sent to AccountActivity with autocloseonlogin set, so the account
        // screen finishes after login.
        click(cart, R.id.action_payment);
        Intent account = shadowOf(activity).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), account.getComponent().getClassName());
        assertTrue(account.getBooleanExtra("autocloseonlogin", false));

        clickRow(cart, "2", R.id.delete, "0");
        assertEquals("0.00€", text(cart.getView(), R.id.total_price));
    }

    @Test
    public void voucherAddsOneDiscountRowUnknownShowsShopMessageEmptySendsNothing() throws Exception {
        addToCart("4", 1);
        Fragment cart = shown(openCart());
        voucher(cart, "BIENVENUE5");
        // The same code entered twice must still give a single discount row.
        voucher(cart, "BIENVENUE5");
        // 9.90 is the item's price less the 5.00 voucher, taken off only once.
        assertEquals("9.90€", text(cart.getView(), R.id.total_price));
        ListView discounts = cart.getView().findViewById(R.id.listview_discounts);
        assertEquals(1, discounts.getAdapter().getCount());
        View discount = discounts.getAdapter().getView(0, null, discounts);
        assertEquals("Bon de bienvenue : 5 € offerts", text(discount, R.id.promo_description));
        assertEquals("- 5.00€", text(discount, R.id.promo_value));

        voucher(cart, "INCONNU");
        assertEquals("Le code INCONNU n'existe pas.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // An empty code sends nothing, so the input dialog is still the latest dialog shown.
        Dialog input = voucher(cart, "");
        assertEquals(input, ShadowDialog.getLatestDialog());
    }

    @Test
    public void totalsSumQuantitiesAndRefusedItemLeavesCart() throws Exception {
        addToCart("1", 2);
        Proxy.getInstance().addItemToCart(product("3"), 1);
        // Item 3 is refused, so the wait holds until it is absent. The total then counts only the
        // two of item 1 at 2.50 each.
        waitFor(() -> Cart.getInstance().getItem("3") == null);
        assertEquals("5.00€", Cart.getInstance().getContentValue(Cart.TOTAL_PRICE));
        Cart.getInstance().updateOrAddItem(product("5"));
        // Item 5 is added locally with the quantity "x", and it adds nothing to the total quantity
        // of 2.
        Cart.getInstance().getItem("5").addContentValue(Cart.QUANTITY, "x");
        assertEquals("2", Cart.getInstance().getContentValue(Cart.TOTAL_QUANTITY));
    }

    /**
     * Native graphics mode gives real text measurement, so rows that wrap get their true height.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cartListIsAsTallAsItsRowsWrappedAtItsWidth() throws Exception {
        addToCart("1", 1);
        addToCart("5", 1);
        ListView list = ((ListFragment) shown(openCart())).getListView();
        int rows = 0;
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            row.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            rows += row.getMeasuredHeight();
        }
        // The expected height is the sum of the rows measured at the list's width, plus one
        // divider height for these two rows.
        assertEquals(rows + list.getDividerHeight(), list.getLayoutParams().height);
    }
}

/*
 * Starts the second main template and checks that the cart badge reads 0 once configurations have
 * loaded. After the contact button it checks the action bar title and the shop's phone, address
 * and hours.
 */
package com.pelbevio.core;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.pelbevio.core.communication.Configurations;

import org.junit.Test;

public class AppStartTest extends ShopTest {

    @Test
    public void template2StartsWithConfigurationsContactAndCartBadge() throws Exception {
        MainActivity_Template2 activity = start(MainActivity_Template2.class);
        // A non-empty shop phone shows that configurations have arrived before the badge is read.
        waitFor(() -> !Configurations.getInstance().getContentValue(Configurations.SHOP_PHONE).isEmpty());
        View bar = activity.getSupportActionBar().getCustomView();
        assertEquals("0", text(bar, R.id.badge_cart_qty));

        activity.findViewById(R.id.action_contact).performClick();
        waitFor(() -> activity.findViewById(R.id.shop_phone) != null);
        View screen = activity.getWindow().getDecorView();
        assertEquals("Pharmacie du Marché", text(activity.getSupportActionBar().getCustomView(), R.id.action_bar_title));
        // The three texts are joined with " | " so that one assertion reports all of them at once.
        assertEquals("0123456789 | 12 place du Marché, 75011 Paris | Du lundi au samedi de 9h00 à 19h30",
                text(screen, R.id.shop_phone) + " | " + text(screen, R.id.shop_address) + " | " + text(screen, R.id.shop_opening_hours));
    }
}

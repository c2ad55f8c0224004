package com.pelbevio.core;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.ActionBar;

import com.pelbevio.core.communication.Configurations;

import org.junit.Test;

public class AppStartTest extends ShopTest {

    @Test
    public void template2StartsWithConfigurationsAndCartBadge() throws Exception {
        MainActivity_Template2 activity = start(MainActivity_Template2.class);
        waitFor(() -> !Configurations.getInstance().getContentValue(Configurations.SHOP_PHONE).isEmpty());
        ActionBar bar = activity.getSupportActionBar();
        assertEquals("0", text(bar.getCustomView(), R.id.badge_cart_qty));
    }
}

/*
 * Reuses the template 2 host activity and changes only the template type and the root dashboard
 * fragment. onCreate runs the parent's setup first, then sets TEMPLATE1 and, on a fresh start,
 * replaces the parent's dashboard. The overridden subscribers only forward to the parent, so bus
 * events still reach the parent's handling.
 */
package com.pelbevio.core;

import android.os.Bundle;

import com.pelbevio.core.events.FragmentInteraction;
import com.pelbevio.core.fragments.DashboardFragment_Template1;
import com.squareup.otto.Subscribe;

/**
 * Template 1 host activity: MainActivity_Template2 with the search box dashboard. The parent's
 * onCreate does the bus registration, configurations request and action bar.
 */
public class MainActivity_Template1 extends MainActivity_Template2 {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first: the replace below needs the parent's container and its committed
        // dashboard in place.
        super.onCreate(savedInstanceState);

        // Set before any fragment view is created, so fragments pick their template1 layouts.
        ((App)App.getInstance()).setTemplateType(App.TemplateType.TEMPLATE1);

        // display the dashboard, replacing the template 2 one committed by the parent (a recreated
        // activity gets its fragments back from the saved state)

        if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().replace(R.id.container, DashboardFragment_Template1.newInstance()).commit();
    }

    // Otto does not see the subscribers of the parent class: they are declared again here.

    @Subscribe
    @Override
    public void onFragmentInteraction(FragmentInteraction.OnFragmentInteractionEvent event){
        super.onFragmentInteraction(event);
    }

    @Subscribe
    @Override
    public void onCartUpdate(com.pelbevio.core.events.Proxy.OnCartUpdateEvent event){
        super.onCartUpdate(event);
    }
}

/*
 * Runs a checkout flow in one container: a cart screen, then pickup slot choice, payment and a
 * success screen. Steps advance on fragment events posted to a shared bus, not through direct
 * calls between fragments. The activity registers with the bus in onCreate, unregisters in
 * onDestroy and acts on events only while visible. Forward steps go on the back stack, so Back
 * walks them in reverse. Success empties the stack first, and closing or backing out plays a
 * slide-down animation.
 */
package com.pelbevio.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;

import com.quaberex.libraries.application.CustomActivity;
import com.quaberex.libraries.application.XmlClickable;
import com.quaberex.libraries.events.EventBus;
import com.quaberex.libraries.models.GenericModel;
import com.pelbevio.core.events.FragmentInteraction;
import com.pelbevio.core.fragments.CartFragment;
import com.pelbevio.core.fragments.ClickNCollectFragment;
import com.pelbevio.core.fragments.PaymentFragment;
import com.pelbevio.core.fragments.SuccessFragment;
import com.squareup.otto.Subscribe;

public class CartActivity extends CustomActivity implements View.OnClickListener, XmlClickable {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_cart);

        // Without registration the @Subscribe method below is never called; it is paired with
        // unregister in onDestroy, so the bus stops calling a destroyed activity.
        EventBus.getInstance().register(this);
        
        ActionBar actionBar = getSupportActionBar();
        LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so this call applies no parent layout params to the custom
        // bar view.
        View v = inflator.inflate(R.layout.action_bar_cart, null);
        // The custom view takes the place of the home-as-up arrow, which is turned off.
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(v);

        // The cart fragment is not on the back stack, so Back from it leaves the activity. A
        // recreated activity gets its fragments back from the saved state.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.container, CartFragment.newInstance()).commit();
        
    }
    
    @Subscribe
    public void onFragmentInteraction(FragmentInteraction.OnFragmentInteractionEvent event) {
        // Events that arrive while the activity is not visible are dropped, not queued, so a
        // fragment event posted in the background changes nothing.
        if (super.getIsVisible()) {
            switch (event.getType()) {
                case ON_DISPLAY_ACCOUNT: {
                    showAccountActivity();
                    break;
                }
                
                case ON_DISPLAY_CLICK_N_COLLECT: {
                    // Pushed on the back stack with enter, exit and pop animations, so Back
                    // returns to the cart with the reverse slide.
                    getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out)
                            .replace(R.id.container, ClickNCollectFragment.newInstance(
                                    App.getAppContext().getString(R.string.click_n_collect_order_title),
                                    App.getAppContext().getString(R.string.click_n_collect_order_sub_title)))
                            .addToBackStack(null).commit();
                    break;
                }
                
                case ON_CLICK_N_COLLECT_CONFIRMED: {
                    // The event data is cast to GenericModel; the pickup day name and hour are
                    // joined with one space into the single string the payment screen gets, e.g.
                    // "Monday" and "14:00" give "Monday 14:00".
                    GenericModel paramsClickNCollect = (GenericModel)event.getData();
                    getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out)
                            .replace(R.id.container, PaymentFragment.newInstance(
                                    paramsClickNCollect.getContentValue("retrait_day_name")+" "+paramsClickNCollect.getContentValue("shipping_hour")))
                            .addToBackStack(null).commit();
                    break;
                }
                
                case ON_PAYMENT_SUCCESS: {
                    hideLoading();
                    // The stack is emptied before the success screen replaces the container, and
                    // that screen is not added to the stack, so Back from it leaves the activity
                    // instead of reopening payment or pickup.
                    clearBackStack();
                    getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out)
                            .replace(R.id.container, SuccessFragment.newInstance(
                                    App.getAppContext().getString(R.string.success_order_sent_title),
                                    App.getAppContext().getString(R.string.success_order_sent_message)))
                            .commit();
                    break;
                }
                
                case ON_PAYMENT_CANCELED: {
                    // Cancelling payment acts like Back: it pops the payment step and plays the
                    // slide-down transition.
                    onBackPressed();
                    break;
                }
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.action_close: {
                // The transition is set right after finish so the slide-down applies to this exit.
                finish();
                overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
                break;
            }
        }
    }
    
    @Override
    public void onViewClick(View v) {
        // Delegates to the base class's onClick, not to this class's, so views wired through XML
        // skip the action_close handling above.
        super.onClick(v);
    }
    
    private void showAccountActivity() {
        Intent intent = new Intent(App.getAppContext(), AccountActivity.class);
        // The extra asks the account screen to close itself after login; a negative request code
        // means no result comes back to this activity.
        intent.putExtra("autocloseonlogin", true);
        startActivityForResult(intent, -1);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }
    
    private void clearBackStack() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, leaving the cart fragment,
        // which was never on the stack.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after every Back, so leaving the activity always slides down.
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }

}

/*
 * Lets fragments drive their host activity's loading dialog without knowing its class.
 */
package com.quaberex.libraries.interfaces;

/**
 * An activity that shows and hides a loading dialog for its fragments.
 */
public interface ProgressDialogActivity {

    void showLoading();

    void hideLoading();
}

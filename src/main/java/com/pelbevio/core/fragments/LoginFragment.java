/*
 * Login screen that prefills the login field from the stored email preference, sends the entered
 * credentials to Proxy.authenticateBuyer, and shows error events from the bus. onCreateView
 * inflates the template-specific layout and wires a tap on the content area to hide the soft
 * keyboard. It also moves focus to the password when a login is already filled and toggles the
 * keyboard open. onViewClick sends the login button to logUser and the register button to an
 * ON_DISPLAY_REGISTER event. Only errors are subscribed here; this fragment has no handler for a
 * successful authentication.
 */
package com.pelbevio.core.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quaberex.libraries.application.CustomActivity;
import com.quaberex.libraries.application.Preferences;
import com.quaberex.libraries.application.XmlClickable;
import com.pelbevio.core.App;
import com.pelbevio.core.R;
import com.pelbevio.core.communication.Proxy;
import com.pelbevio.core.events.FragmentInteraction;
import com.pelbevio.core.libs.MyCustomFragment;
import com.pelbevio.core.models.UserModel;
import com.squareup.otto.Subscribe;

public class LoginFragment extends MyCustomFragment implements XmlClickable {

    /**
     * Both fields are bound in onCreateView and read by logUser.
     */
    EditText login;

    EditText password;

    public LoginFragment() {
    }

    /**
     * Use this factory method to create an instance of this fragment.
     *
     * @return A new instance of fragment LoginFragment.
     */
    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        App app = (App) App.getInstance();
        // TEMPLATE2 selects the template2 layout; any other type uses template1.
        if (app.getTemplateType() == App.TemplateType.TEMPLATE2) {
            rootView = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_login_template2);
        } else {
            rootView = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_login_template1);
        }
        super.setTitle(App.getAppContext().getResources().getString(R.string.login_title));

        // A tap on the content area, outside the fields, hides the soft keyboard using the tapped
        // view's window token.
        LinearLayout content_container = (LinearLayout) rootView.findViewById(R.id.content_container);
        content_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) LoginFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        login = (EditText) rootView.findViewById(R.id.login);
        login.setText(Preferences.getStringPref(UserModel.EMAIL));
        password = (EditText) rootView.findViewById(R.id.password);

        // When a login is already present, focus goes to the password so only that remains to be
        // typed.
        if (!TextUtils.isEmpty(login.getText().toString())) {
            password.requestFocus();
        }

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard with SHOW_FORCED each time the view is created.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        return rootView;
    }

    @Override
    public void onViewClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.action_login) {
            logUser();
        } else if (viewId == R.id.action_register) {
            // The register screen needs no payload, so null is sent.
            FragmentInteraction.getInstance().FireEvent(FragmentInteraction.Type.ON_DISPLAY_REGISTER, null);
        }
    }

    private void logUser() {
        String loginString = login.getText().toString();
        String passwordString = password.getText().toString();

        // Both fields must be non-empty, otherwise nothing happens and no message is shown. Input
        // is not trimmed, so a single space counts as a value.
        if (!"".equals(loginString) && !"".equals(passwordString)) {
            // Within this fragment only onError hides this loader.
            customActivity.showLoading();
            Proxy.getInstance().authenticateBuyer(loginString, passwordString);
        }
    }

    /******************************************************************
     *                             Events                             *
     ******************************************************************/

    @Subscribe
    public void onError(com.pelbevio.core.events.Error.OnErrorEvent event) {
        // Errors are shown only when the fragment is visible and its host is a CustomActivity that
        // reports itself visible; otherwise the event and the loader are left untouched.
        if (isVisible() && getActivity() instanceof CustomActivity && (((CustomActivity) getActivity()).getIsVisible())) {
            customActivity.hideLoading();
            super.showErrors(event.getErrors());
        }
    }

}

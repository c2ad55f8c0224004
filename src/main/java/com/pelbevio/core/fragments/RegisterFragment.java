/*
 * Collects a buyer's registration form, checks it locally and sends it to the Proxy to create the
 * account. onCreateView picks the layout for the app's template, sets the title and toggles the
 * soft keyboard. The register button triggers registerUser. It checks the required fields, then
 * the password match, then both switches, and shows one error for the first check that fails. Only
 * when all pass does it show loading and call registerBuyer. Errors from the bus hide loading and
 * are shown.
 */
package com.pelbevio.core.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Switch;

import com.quaberex.libraries.application.CustomActivity;
import com.quaberex.libraries.application.XmlClickable;
import com.quaberex.libraries.communication.ErrorMessage;
import com.quaberex.libraries.models.GenericModel;
import com.pelbevio.core.App;
import com.pelbevio.core.R;
import com.pelbevio.core.communication.Proxy;
import com.pelbevio.core.libs.MyCustomFragment;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class RegisterFragment extends MyCustomFragment implements XmlClickable {

    public static RegisterFragment newInstance() {
        RegisterFragment fragment = new RegisterFragment();

        return  fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;
        if (((App)App.getInstance()).getTemplateType() == App.TemplateType.TEMPLATE2)
            v = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_register_template2);
        else
            v = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_register_template1);

        super.setTitle(App.getAppContext().getResources().getString(R.string.register_title));

        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput shows the keyboard if it is hidden and hides it if it is shown, using
        // the first flag to show and the second to hide.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        return v;
    }

    @Override
    public void onViewClick(View view) {
        // Resource ids are not constants in this module, so no switch here
        int id = view.getId();
        if (id == R.id.action_register) {
            registerUser();
        }
    }

    private void registerUser() {
        EditText lastname = (EditText)getView().findViewById(R.id.lastname);
        EditText firstname = (EditText)getView().findViewById(R.id.firstname);
        EditText email = (EditText)getView().findViewById(R.id.email);
        EditText phone = (EditText)getView().findViewById(R.id.phone);
        EditText address_1 = (EditText)getView().findViewById(R.id.address_1);
        EditText zip_code = (EditText)getView().findViewById(R.id.zip_code);
        EditText city = (EditText)getView().findViewById(R.id.city);
        EditText password = (EditText)getView().findViewById(R.id.password);
        EditText password_confirm = (EditText)getView().findViewById(R.id.password_confirm);
        Switch switch_cgv = (Switch)getView().findViewById(R.id.switch_cgv);
        Switch switch_personnal_data = (Switch)getView().findViewById(R.id.switch_personnal_data);

        // Each branch below adds at most one message, so a capacity of 1 is enough.
        ArrayList<ErrorMessage> errors =  new ArrayList<ErrorMessage>(1);

        // All nine text fields must be non-empty. A field holding only spaces passes, because
        // isEmpty checks length only.
        if (!TextUtils.isEmpty(lastname.getText()) && !TextUtils.isEmpty(firstname.getText()) &&
                !TextUtils.isEmpty(email.getText()) && !TextUtils.isEmpty(phone.getText()) &&
                !TextUtils.isEmpty(address_1.getText()) && !TextUtils.isEmpty(zip_code.getText()) &&
                !TextUtils.isEmpty(city.getText()) && !TextUtils.isEmpty(password.getText()) &&
                !TextUtils.isEmpty(password_confirm.getText()))
        {
            // TextUtils.equals compares the characters of both texts, so equal passwords match
            // even though the Editable objects differ.
            if (TextUtils.equals(password.getText(), password_confirm.getText())) {
                // Both switch_cgv and switch_personnal_data must be checked before anything is
                // sent.
                if (switch_cgv.isChecked() && switch_personnal_data.isChecked()) {
                    customActivity.showLoading();

                    // These keys name the request parameters, and "login" takes the email text.
                    ContentValues values = new ContentValues(8);
                    values.put("lastname", String.valueOf(lastname.getText()));
                    values.put("firstname", String.valueOf(firstname.getText()));
                    values.put("login", String.valueOf(email.getText()));
                    values.put("password", String.valueOf(password.getText()));
                    values.put("street1", String.valueOf(address_1.getText()));
                    values.put("zipcode", String.valueOf(zip_code.getText()));
                    values.put("city", String.valueOf(city.getText()));
                    GenericModel params = new GenericModel(values);

                    // This class handles no success result; only errors come back, through
                    // onError.
                    Proxy.getInstance().registerBuyer(params);
                } else {
                    errors.add(new ErrorMessage(App.getAppContext().getResources().getString(R.string.error_register_check_title), App.getAppContext().getResources().getString(R.string.error_register_check_message)));
                    showErrors(errors);
                }
            } else {
                errors.add(new ErrorMessage(App.getAppContext().getResources().getString(R.string.error_register_password_match_title), App.getAppContext().getResources().getString(R.string.error_register_password_match_message)));
                showErrors(errors);
            }
        } else {
            errors.add(new ErrorMessage(App.getAppContext().getResources().getString(R.string.error_register_mandatory_title), App.getAppContext().getResources().getString(R.string.error_register_mandatory_message)));
            showErrors(errors);
        }

    }

    @Subscribe
    public void onError(com.pelbevio.core.events.Error.OnErrorEvent event) {
        // Visibility is checked directly: the fragment must be visible and its activity a
        // CustomActivity reporting itself visible, and any other event is ignored.
        if (isVisible() && getActivity() instanceof CustomActivity && ((CustomActivity)getActivity()).getIsVisible()) {
            customActivity.hideLoading();
            showErrors(event.getErrors());
        }
    }
}

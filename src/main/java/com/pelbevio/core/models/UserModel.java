/*
 * A user record backed by content values that also carries a list of address models. That list is
 * cleared together with the values.
 */
package com.pelbevio.core.models;

import android.content.ContentValues;

import com.quaberex.libraries.models.GenericModel;

import java.util.ArrayList;

public class UserModel extends GenericModel {
    public static String ID = "Id";
    public static String LASTNAME = "LastName";
    public static String FIRSTNAME = "FirstName";
    public static String EMAIL = "Email";
    public static String IS_LOGGED = "IsLogged";
    public static String IS_GUEST = "IsGuest";

    private ArrayList<GenericModel> addresses = new ArrayList<GenericModel>(1);

    public UserModel(ContentValues values) {
        super(values);
    }

    /**
     * Returns a shallow copy of the list, so adding to or removing from it leaves the user's own
     * list unchanged. The address models inside are shared.
     */
    public ArrayList<GenericModel> getAddresses() {
        return (ArrayList<GenericModel>) this.addresses.clone();
    }

    public void addAddress(GenericModel address) {
        this.addresses.add(address);
    }

    @Override
    public void clearValues() {
        super.clearValues();
        this.addresses.clear();
    }
}

/*
 * Turns a raw phone number into libphonenumber's international format. A numeric dialing code is
 * first mapped to a two-letter region through a country picker, and the picker's default region is
 * used when no code is given. If the number cannot be parsed, it is returned unchanged, and so is
 * the input when any other error occurs.
 */
package com.raltavio.backupandrestore.contactbackupandrestorebackup.utils;

import android.app.Activity;
import android.content.Context;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.hbb20.CountryCodePicker;

public class Utils {

    public static Activity activity;
    private final PhoneNumberUtil phoneUtil;
    private final Context mContext;

    private final CountryCodePicker countryCodePicker;


    public Utils(Context mContext) {
        this.mContext = mContext;
        phoneUtil = PhoneNumberUtil.getInstance();
        // The picker only maps a dialing code to a region here, and each call that has a code
        // changes the picker's selected country.
        countryCodePicker=new CountryCodePicker(mContext);
    }

    public String getFormattedPhoneNumber(String number, String CountryCode) {
        String return_value = number;
        try {
            Phonenumber.PhoneNumber phoneNumber = null;

            String countryIso = "";
            // A null or empty code falls back to the picker's default region.
            if (CountryCode==null||CountryCode.equalsIgnoreCase("")) {
                countryIso = countryCodePicker.getDefaultCountryNameCode();
            } else {
                // Integer.parseInt throws for a value such as "+91"; the outer catch then returns
                // the number exactly as given.
                countryCodePicker.setCountryForPhoneCode(Integer.parseInt(CountryCode));
                countryIso= countryCodePicker.getSelectedCountryNameCode();
            }
            try {
                phoneNumber = phoneUtil.parse(number, countryIso);
            } catch (NumberParseException e) {
                e.printStackTrace();
                return_value=number;
                return return_value;
            }
            // INTERNATIONAL output has a leading plus, the country code, and spaced digit groups.
            return_value = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        } catch (Exception e) {

        }

        return return_value;
    }
}

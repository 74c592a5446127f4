/*
 * Formats a raw phone number in international style with libphonenumber. A country picker turns a
 * numeric calling code into the two-letter region the parser needs, or supplies a default region
 * when no code is given. Any parse failure or other exception returns the input unchanged.
 */
package com.raltavio.backupandrestore.backupcontacts.utils;

import android.app.Activity;
import android.content.Context;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.raltavio.backupandrestore.backupcontacts.hbb20.CountryCodePicker;

public class Utils {

    public static Activity activity;
    private final Context mContext;
    private final PhoneNumberUtil phoneUtil;
    private final CountryCodePicker countryCodePicker;

    public Utils(Context context) {
        this.mContext = context;
        this.phoneUtil = PhoneNumberUtil.getInstance();
        countryCodePicker = new CountryCodePicker(mContext);
    }

    /**
     * Example: countryCode "91" selects the matching country, and that country's name code becomes
     * the parse region. A non-numeric code makes parseInt throw, which the outer handler catches,
     * so the raw number comes back.
     */
    public String getFormattedPhoneNumber(String phoneNumber, String countryCode) {
        try {
            String formattedNumber = phoneNumber;
            if (countryCode != null && !countryCode.equalsIgnoreCase("")) {
                countryCodePicker.setCountryForPhoneCode(Integer.parseInt(countryCode));
                countryCode = countryCodePicker.getSelectedCountryNameCode();
            } else {

                countryCode = countryCodePicker.getDefaultCountryNameCode();
            }
            try {
                Phonenumber.PhoneNumber phone = phoneUtil.parse(phoneNumber, countryCode);
                return phoneUtil.format(phone, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
            } catch (NumberParseException e) {
                e.printStackTrace();
            }
            return formattedNumber;

        } catch (Exception e) {
        }
        return phoneNumber;
    }
}

/*
 * Formats a phone number in international style with libphonenumber. It turns an optional numeric
 * dialling code into a region code through a CountryCodePicker, then uses that region to parse the
 * number. On any failure it returns the input unchanged.
 */
package com.raltavio.backupandrestore.contactbackupbackup.utils;

import android.app.Activity;
import android.content.Context;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.raltavio.backupandrestore.contactbackupbackup.hbb20.CountryCodePicker;

public class Utils {
    public static Activity activity;
    private final PhoneNumberUtil phoneUtil;
    private final CountryCodePicker countryCodePicker;
    private final Context mContext;

    public Utils(Context context) {
        this.mContext = context;
        phoneUtil = PhoneNumberUtil.getInstance();
        // The picker is built only to map dialling codes to region codes and back to a default
        // region.
        countryCodePicker = new CountryCodePicker(mContext);
    }

    public String getFormattedPhoneNumber(String number, String countryCode) {
        String formattedNumber = number;
        try {


            String countryNameCode;
            if (countryCode == null || countryCode.equalsIgnoreCase("")) {
                countryNameCode = countryCodePicker.getDefaultCountryNameCode();
            } else {
                // A non-numeric code makes Integer.parseInt throw, which the outer catch absorbs,
                // so the raw number is returned.
                countryCodePicker.setCountryForPhoneCode(Integer.parseInt(countryCode));
                countryNameCode = countryCodePicker.getSelectedCountryNameCode();
            }
            Phonenumber.PhoneNumber phoneNumber = null;
            try {
                phoneNumber = phoneUtil.parse(formattedNumber, countryNameCode);
            } catch (NumberParseException e) {
                e.printStackTrace();
                // An unparseable number is returned exactly as given, not as null.
                return formattedNumber;
            }
            // INTERNATIONAL output for a US number such as 2025550123 reads "+1 202-555-0123".
            formattedNumber = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);


        } catch (Exception e) {


        }
        return formattedNumber;
    }
}

/*
 * Formats a phone number in international form with libphonenumber. The region comes from the
 * picker's country for a dialing code, or from the picker's default country when no code is given.
 * On any failure the input comes back unchanged.
 */
package com.raltavio.backupandrestore.callloghistoryandbackup.utils;

import android.app.Activity;
import android.content.Context;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.raltavio.backupandrestore.callloghistoryandbackup.hbb20.CountryCodePicker;

public class Utils {

    public static Activity activity;
    private final PhoneNumberUtil phoneUtil;
    private final CountryCodePicker countryCodePicker;
    private final Context mContext;

    public Utils(Context context) {
        mContext = context;
        phoneUtil = PhoneNumberUtil.getInstance();
        countryCodePicker = new CountryCodePicker(mContext);
    }

    /**
     * For example, countryCode "44" makes the picker select the country for dialing code 44, and
     * its two-letter name code becomes the parse region. A non-numeric code throws a
     * NumberFormatException, which the outer catch swallows. A parse error is printed. In both
     * cases control reaches the final return of the raw phone.
     */
    public String getFormattedPhoneNumber(String phone, String countryCode) {
        String iso;
        try {
            if (countryCode != null && !countryCode.equalsIgnoreCase("")) {
                countryCodePicker.setCountryForPhoneCode(Integer.parseInt(countryCode));
                iso = countryCodePicker.getSelectedCountryNameCode();
            } else {
                iso = countryCodePicker.getDefaultCountryNameCode();
            }
            try {
                Phonenumber.PhoneNumber phoneNumberProto = phoneUtil.parse(phone, iso);
                return phoneUtil.format(phoneNumberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
            } catch (NumberParseException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
        }
        return phone;
    }
}

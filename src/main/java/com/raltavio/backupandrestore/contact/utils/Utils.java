/*
 * Formats a raw phone number in international form using libphonenumber. The region comes from a
 * dialing code through CountryCodePicker, or from the picker's default region when no code is
 * given. Any parse or other failure returns the input string unchanged, so callers always get
 * something displayable.
 */
package com.raltavio.backupandrestore.contact.utils;

import android.app.Activity;
import android.content.Context;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.raltavio.backupandrestore.contact.hbb20.CountryCodePicker;

public class Utils {

    private final Context mContext;
    public static Activity activity;
    private final PhoneNumberUtil phoneUtil;
    /**
     * Created once per Utils and reused; setCountryForPhoneCode changes its selection, so each
     * call overwrites the region left by the previous one.
     */
    private final CountryCodePicker countryCodePicker;

    public Utils(Context context) {
        this.mContext = context;
        phoneUtil = PhoneNumberUtil.getInstance();
        countryCodePicker = new CountryCodePicker(mContext);
    }

    public String getFormattedPhoneNumber(String phoneNumber, String countryCode) {
        try {
            String regionCode = "";

            // A null or empty code falls back to the default region instead of failing.
            if (countryCode != null && !countryCode.equalsIgnoreCase("")) {
                // A non-numeric code makes parseInt throw; the outer catch then returns the number
                // as given.
                countryCodePicker.setCountryForPhoneCode(Integer.parseInt(countryCode));
                regionCode = countryCodePicker.getSelectedCountryNameCode();
            } else {
                regionCode = countryCodePicker.getDefaultCountryNameCode();
            }


            Phonenumber.PhoneNumber phoneNumberProto = null;
            try {
                // The region only guides numbers without a leading "+"; a number starting with "+"
                // is read as international whatever the region.
                phoneNumberProto = phoneUtil.parse(phoneNumber, regionCode);
            } catch (NumberParseException e) {
                e.printStackTrace();
                return phoneNumber;
            }
            return phoneUtil
                    .format(phoneNumberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        } catch (Exception e) {
            return phoneNumber;
        }
    }

}

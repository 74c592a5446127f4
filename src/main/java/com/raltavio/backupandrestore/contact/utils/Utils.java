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
    private final CountryCodePicker countryCodePicker;

    public Utils(Context context) {
        this.mContext = context;
        phoneUtil = PhoneNumberUtil.getInstance();
        countryCodePicker = new CountryCodePicker(mContext);
    }

    public String getFormattedPhoneNumber(String phoneNumber, String countryCode) {
        try {
            String CountryName = "";

            if (countryCode != null && !countryCode.equalsIgnoreCase("")) {
                countryCodePicker.setCountryForPhoneCode(Integer.parseInt(countryCode));
                CountryName = countryCodePicker.getSelectedCountryNameCode();
            } else {
                CountryName = countryCodePicker.getDefaultCountryNameCode();
            }


            Phonenumber.PhoneNumber swissNumberProto = null;
            try {
                swissNumberProto = phoneUtil.parse(phoneNumber, CountryName);
            } catch (NumberParseException e) {
                e.printStackTrace();
                return phoneNumber;
            }
            return phoneUtil
                    .format(swissNumberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        } catch (Exception e) {
            return phoneNumber;
        }
    }

}

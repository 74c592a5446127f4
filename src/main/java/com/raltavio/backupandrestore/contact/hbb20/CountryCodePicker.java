package com.raltavio.backupandrestore.contact.hbb20;

import android.content.Context;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

/**
 * Country selection by phone country code, without any view: it maps a calling code to its ISO
 * region code through libphonenumber. The default country is India (+91), the app's default
 * country code. An unknown calling code selects the default country.
 */
public class CountryCodePicker {

    private static final String DEFAULT_COUNTRY_NAME_CODE = "IN";

    private String selectedCountryNameCode = DEFAULT_COUNTRY_NAME_CODE;

    public CountryCodePicker(Context context) {
    }

    public void setCountryForPhoneCode(int countryCode) {
        String region = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(countryCode);
        if (PhoneNumberUtil.REGION_CODE_FOR_NON_GEO_ENTITY.equals(region) || "ZZ".equals(region)) {
            selectedCountryNameCode = DEFAULT_COUNTRY_NAME_CODE;
        } else {
            selectedCountryNameCode = region;
        }
    }

    public String getSelectedCountryNameCode() {
        return selectedCountryNameCode;
    }

    public String getDefaultCountryNameCode() {
        return DEFAULT_COUNTRY_NAME_CODE;
    }
}

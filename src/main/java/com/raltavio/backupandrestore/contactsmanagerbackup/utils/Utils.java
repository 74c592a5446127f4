/*
 * Turns a raw phone number into libphonenumber's international format. The parsing region comes
 * from a dialing code through a country picker, or from the picker's default country when no code
 * is given. Any failure returns the input unchanged.
 */
package com.raltavio.backupandrestore.contactsmanagerbackup.utils;

import android.app.Activity;
import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.raltavio.backupandrestore.contactsmanagerbackup.hbb20.CountryCodePicker;

public class Utils {
    private final Context mContext;
    private final PhoneNumberUtil phoneUtil;
    public static Activity activity;
    /**
     * Used here only to map a dialing code to the region name code that the parser expects.
     */
    private final CountryCodePicker countryCodePicker;

    public Utils(Context context) {
        mContext = context;
        phoneUtil = PhoneNumberUtil.getInstance();
        countryCodePicker = new CountryCodePicker(context);
    }

    public String getFormattedPhoneNumber(String number, String code) {
        try {
            String format = "";
            // A null or empty code falls back to the default region. A non-numeric code such as
            // "+x" makes parseInt throw, which the outer catch turns into returning the input.
            if (code != null && !code.equalsIgnoreCase("")) {
                countryCodePicker.setCountryForPhoneCode(Integer.parseInt(code));
                format = countryCodePicker.getSelectedCountryNameCode();
            } else {
                format = countryCodePicker.getDefaultCountryNameCode();
            }

            Phonenumber.PhoneNumber numberProto = null;
            try {
                numberProto = phoneUtil.parse(number, format);
            } catch (NumberParseException e) {
                ThrowableExtension.printStackTrace(e);
                // An unparsable number is handed back as given rather than null.
                return number;
            }
            // Reassigned only after formatting succeeds, so every earlier failure still returns
            // the original string.
            number = phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        } catch (Exception e) {
            // Any other failure leaves the number as it was given
        }
        return number;
    }


}

/*
 * Formats a raw phone number in international style with libphonenumber, using a country-code
 * picker to turn a dialing code into a region; any failure returns the input unchanged.
 */
package com.raltavio.backupandrestore.contactsbackuprestore.utils;

import android.app.Activity;
import android.content.Context;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.raltavio.backupandrestore.contactsbackuprestore.hbb20.CountryCodePicker;

public class Utils {


    private final PhoneNumberUtil phoneUtil;
    private final CountryCodePicker countryCodePicker;
    public static  Activity activity;
    private final Context mContext;

    public Utils(Context context){

        this.mContext = context;
        phoneUtil = PhoneNumberUtil.getInstance();
        countryCodePicker= new CountryCodePicker(context);

    }

    /**
     * The region comes from the picker. A null or empty countryCode uses the picker's default
     * region. Otherwise the dialing code is parsed as an integer, the picker is switched to it,
     * and the selected country's name code becomes the region.
     */
    public String getFormattedPhoneNumber(String phoneNo, String countryCode){
        try{
            Phonenumber.PhoneNumber pno = null;
            String regionCode="";
            if(countryCode==null|| countryCode.equalsIgnoreCase("")){
                regionCode = countryCodePicker.getDefaultCountryNameCode();
            }else{

                // Integer.parseInt throws on input that is not a bare integer, such as "+44", and
                // the outer catch then returns phoneNo as given.
                countryCodePicker.setCountryForPhoneCode(Integer.parseInt(countryCode));
                regionCode =countryCodePicker.getSelectedCountryNameCode();
            }

            try {
                // A number that starts with + is parsed by its own prefix. Otherwise regionCode
                // supplies the national dialing context.
                pno = phoneUtil.parse(phoneNo, regionCode);
                return phoneUtil.format(pno, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
            } catch (NumberParseException e) {
                e.printStackTrace();
                return phoneNo;

            }
        }catch (Exception ex){
            return phoneNo;
        }
    }

}

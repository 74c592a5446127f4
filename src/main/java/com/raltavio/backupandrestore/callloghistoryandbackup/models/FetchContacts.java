/*
 * Turns the Android contacts provider's rows into Contact objects for the app's lists and detail
 * screens. fastestContactRead walks every contact, takes each one's first phone row, splits the
 * number into country code and national part through GetNumberCountryCode, and routes the result
 * into the main or other list; those lists are then written out as JSON along with a synced flag.
 * The lists and the set of numbers already seen are instance fields that this method resets, and
 * the sim-detail routing methods read and append to the same lists, so they need that method to
 * have run first on this instance. Other public methods query the provider by contact id for
 * phone, email, address, account or organization rows, or write the starred flag. Two of them also
 * leave the last row's values in the public phoneNumber, contactName and photo fields. Progress is
 * reported through contactObserver, whose onFinish marks the end of a read.
 */
package com.raltavio.backupandrestore.callloghistoryandbackup.models;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.raltavio.backupandrestore.callloghistoryandbackup.Database.DBAdapter;
import com.raltavio.backupandrestore.callloghistoryandbackup.utils.CommonUtils;
import com.raltavio.backupandrestore.callloghistoryandbackup.utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Reads the device address book into Contact objects and sorts them into a main list and an
 * "other" list, both stored as JSON in PreferenceManager. It also reads favourites, detail rows
 * (phones, emails, addresses, organizations) and changes the starred flag. Instance state such as
 * headerLatter is reset at the start of each contact read.
 */
public class FetchContacts {

    /**
     * Used for most content resolver queries and to build the DBAdapter; methods that take their
     * own Context parameter use that one instead.
     */
    private final Context mContext;
    /**
     * Sim-number database helper; the sim-detail methods call open() on it before each getSimData
     * lookup.
     */
    private final DBAdapter dba;
    private final static String TAG = "FetchContacts";

    /**
     * Contacts whose number found no usable row in the sim database. It is null until
     * fastestContactRead creates it, and it is written to preferences as JSON at the end of that
     * read.
     */
    private ArrayList<Contact> NotFoundContacts;

    /**
     * Main list: contacts whose phone number is shorter than 14 characters after splitting. Like
     * the other two lists, it is null until fastestContactRead replaces it with a new list, so the
     * sim-detail methods must not run before that.
     */
    ArrayList<Contact> contactList;
    /**
     * Overflow list for repeated numbers, numbers of 14 or more characters, and nameless contacts
     * without a phone. It is saved to preferences beside contactList.
     */
    private ArrayList<Contact> otherContactsData;
    /**
     * Scratch values that getAllTypeContacts and getAllTypesOfContacts overwrite for each phone
     * row. After either call they hold the values of the last row read.
     */
    public String phoneNumber = "", contactName = "", photo = "";
    /**
     * Gson needs this TypeToken to deserialize JSON into a List<Contact> with its element type
     * intact, because a plain List.class loses the generic parameter.
     */
    Type contactType = new TypeToken<List<Contact>>() {}.getType();
    /**
     * Digit-only numbers already seen during the current fastestContactRead call. It serves as the
     * duplicate test and is cleared at the start of each call.
     */
    ArrayList<String> headerLatter = new ArrayList<>();

    /**
     * Creates the DBAdapter once per instance; no query runs until a read method is called.
     */
    public FetchContacts(Context mContext) {
        this.mContext = mContext;
        dba = new DBAdapter(this.mContext);
    }


    /**
     * Rebuilds all three lists from scratch on each call and reports each contact built from a
     * phone row to the observer, which may be null. It then saves the lists and the synced flag to
     * preferences and finally calls onFinish. Every provider query runs synchronously on the
     * calling thread.
     */
    public void fastestContactRead(contactObserver observer)
    {
        final String DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME;

        Uri contactUri =  ContactsContract.Contacts.CONTENT_URI;
        Uri phoneUri =  ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        // Each call makes fresh lists, so the results of an earlier read on this instance are
        // dropped, not merged; headerLatter is cleared for the same reason.
        contactList = new ArrayList<>();
        otherContactsData = new ArrayList<>();
        NotFoundContacts = new ArrayList<>();
        headerLatter.clear();

        ContentResolver resolver = mContext.getContentResolver();
        // A null projection returns every column, and upper() makes the sort case-insensitive, so
        // "alice" comes before "Bob". The loop index follows this order.
        Cursor c = resolver.query(contactUri, null, null, null, "upper(" + DISPLAY_NAME + ")" + " ASC");
        if(c != null && c.getCount() !=0)
        {
            // Rows are visited by index, and i is the position reported to the observer. Rows that
            // yield no contact still use up an index, so the reported positions can skip values.
            for(int i = 0 ; i < c.getCount() ; i++)
            {
                c.moveToPosition(i);
                String contactID = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                String displayName = c.getString(c.getColumnIndex(DISPLAY_NAME));
                // The provider stores has_phone_number as 0 or 1. It is parsed from text here,
                // outside the try below, so a value that fails to parse throws out of the method
                // before the lists are saved or onFinish is called.
                long hasPhoneNumber = Long.parseLong(c.getString(c.getColumnIndex("has_phone_number")));

                // Only two kinds of row pass: contacts with a phone number, and contacts with no
                // display name. A named contact without a number is skipped entirely and reaches
                // neither list nor the observer.
                if (hasPhoneNumber > 0 || displayName==null || displayName.equalsIgnoreCase(""))
                {
                    if (hasPhoneNumber > 0)
                    {
                        Cursor phoneCursor = null;
                        try
                        {
                            // Phone rows of this one contact. Only the first row is used, so a
                            // contact with three numbers becomes one Contact carrying just one of
                            // them.
                            phoneCursor = resolver.query(phoneUri, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactID}, "upper(" + DISPLAY_NAME + ")" + " ASC");
                            String number = null;
                            if(phoneCursor != null && phoneCursor.getCount() != 0)
                            {
                                phoneCursor.moveToFirst();
                                // The id equals the selection argument; the name is read again
                                // from the phone row's joined contact columns.
                                contactID = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                                displayName = phoneCursor.getString(phoneCursor.getColumnIndex(DISPLAY_NAME));
                                number = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                //whether contact is favourite
                                boolean isFavorite = (c.getInt(c.getColumnIndex(ContactsContract.Contacts.STARRED)) != 0);
                                String strPhoto="";
                                // The PHOTO_URI column exists only from API level 11, so older
                                // devices get an empty photo string. The column is read from the
                                // phone row, which carries the contact's photo columns.
                                if(Build.VERSION.SDK_INT >= 11)
                                    strPhoto = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
                                // A null number produces no Contact, so the observer is not told
                                // about this row.
                                if(number!=null){
                                    Contact contact = new Contact();
                                    contact.setContactID(contactID);
                                    contact.setDisplayName(displayName);
                                    contact.setFormattedNumber(number);
                                    contact.setStarred(isFavorite);
                                    contact.setStrPhoto(strPhoto);

                                    // Company and job title are set to empty strings here instead
                                    // of being read from the provider.
                                    contact.setCompany("");
                                    contact.setJobTitle("");

                                    Log.d(TAG, "fastestContactRead: "+displayName);
                                    try{
                                        // Numbers are deduplicated by their digits alone, so "+91
                                        // 98765-43210" and "919876543210" count as the same.
                                        // headerLatter is cleared at the start of each call, so
                                        // only numbers seen earlier in this call count as duplicates.
                                        String Latter = contact.getFormattedNumber().replaceAll("[^0-9]", "");
                                        // On the first sighting of these digits, the number is
                                        // split into country code and national part, which the
                                        // length check below needs. For example, with default code
                                        // 91, "919876543210" becomes code "91" and number
                                        // "9876543210", which is 10 characters, so it joins
                                        // contactList.
                                        if (!headerLatter.contains(Latter)) {
                                            headerLatter.add(Latter);
                                            GetNumberCountryCode(contact, number);
                                            // contains relies on Contact's equals; if an equal
                                            // contact is already in the main list, this one goes
                                            // to the other list.
                                            if (!contactList.contains(contact)) {
                                                // The test counts characters of the stored number.
                                                // That number is digits-only except after a failed
                                                // parse of a '+' number, where the stripped string
                                                // is kept as is.
                                                if (contact.getPhoneNumber().length() < 14)
                                                    contactList.add(contact);
                                                else {
                                                    otherContactsData.add(contact);
                                                }
                                            } else {
                                                otherContactsData.add(contact);
                                            }
                                        } else {
                                            // A repeat of digits already seen goes here without
                                            // splitting, so its phoneNumber and countryCode are
                                            // not filled.
                                            otherContactsData.add(contact);
                                        }
                                    }catch (Exception ex){}

                                    // Called for every contact built from a phone row, whichever
                                    // list it went to. totalCount is the full row count of the
                                    // contacts cursor, not the number of contacts that will be
                                    // reported.
                                    if (observer!=null)
                                    {
                                        observer.contact(contact, i, c.getCount());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A failed phone query or column read skips this contact only; the
                            // loop goes on with the next row.
                            e.printStackTrace();
                        } finally {
                            // The cursor is closed once per contact, so at most one phone cursor
                            // is open at a time.
                            if (phoneCursor != null)
                                phoneCursor.close();
                        }
                    }
                    else
                    {
                        // Reached only for a contact with no phone number and a null or empty
                        // name. It goes to the other list, never the main one, and the observer is
                        // not called for it.
                        Contact contact = new Contact();
                        contact.setFlag(Contact.CONTACTBOOK_SEARCH);//for contact which have no phone number
                        contact.setDisplayName(displayName);
                        contact.setContactID(contactID);
                        contact.setCompany("");
                        contact.setJobTitle("");
                        // Fills account name and type from the contact's first raw contact row,
                        // and leaves them unset when there is none.
                        getContactAccount(mContext, contact, contactID);
                        otherContactsData.add(contact);
                    }
                }
            }
            // Saved only when the contacts cursor had rows; all three lists and the synced flag
            // are written together after the loop.
            PreferenceManager.setContactList(new Gson().toJson(contactList));
            PreferenceManager.setNotFoundContactList(new Gson().toJson(NotFoundContacts));
            PreferenceManager.setOtherContactsData(new Gson().toJson(otherContactsData));
            PreferenceManager.setIsContactSynced(true);
        }
        else if (c != null) {
            PreferenceManager.setContactList(new Gson().toJson(contactList));
            PreferenceManager.setIsContactSynced(true);
        }
        if(c != null)
            c.close();

        // Runs even when the cursor was null or empty, so each call that does not throw ends with
        // one onFinish.
        if (observer != null)
        {
            observer.onFinish();
        }
    }

    /**
     * Splits a raw number into country code and national digits and stores both on the contact.
     * One leading '0' is stripped first, then a leading "+0", so "09876543210" becomes
     * "9876543210". A '+' number is parsed by libphonenumber; any other number is compared with
     * the default country code from preferences.
     */
    private void GetNumberCountryCode(Contact contact, String number){
        String GetCountryCode;
        String phoneNumber = number;
        if (phoneNumber.startsWith("0")) {
            phoneNumber = phoneNumber.substring(1, phoneNumber.length());
        }
        if (phoneNumber.startsWith("+0")) {
            phoneNumber = phoneNumber.substring(2, phoneNumber.length());
        }
        // An empty region is enough because a leading '+' carries its own country code. For
        // example, "+91 98765 43210" yields code 91 and national number 9876543210.
        if (phoneNumber.startsWith("+")) {
            String strip = phoneNumber.trim();
            PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
            try {
                Phonenumber.PhoneNumber swissNumberProto =  phoneNumberUtil.parse(strip, "");
                int countryCode = swissNumberProto.getCountryCode();
                GetCountryCode = String.valueOf(countryCode);
                // The national number is a long, so any leading zeros of the national part are
                // lost in the conversion to text.
                long nationalNumber = swissNumberProto.getNationalNumber();
                phoneNumber = String.valueOf(nationalNumber).replaceAll("[^0-9]", "");
                contact.setPhoneNumber(phoneNumber);
                contact.setCountryCode(GetCountryCode);
            } catch (NumberParseException e) {
                System.err.println("NumberParseException was thrown: " + e.toString());
                // On a parse failure, the stripped string is stored as is, formatting included,
                // with the default country code.
                contact.setPhoneNumber(phoneNumber);
                contact.setCountryCode(PreferenceManager.getDefaultCountryCode());
            }
        } else {
            // This is a plain prefix test on the raw string, so a local number that merely begins
            // with the same digits also passes. The length limits per code below tell the two
            // cases apart.
            if (phoneNumber.startsWith(PreferenceManager.getDefaultCountryCode())) {
                String number1 = phoneNumber.replaceAll("[^0-9]", "");

                // For 91, more than 10 digits means a code is present. "919876543210" (12 digits)
                // splits into "91" and "9876543210", while "9123456789" (10 digits) is kept whole
                // under code 91.
                if (PreferenceManager.getDefaultCountryCode().equals("91")) {
                    if(number1.length() > 10){

                        String CountryCode = number1.substring(0, PreferenceManager.getDefaultCountryCode().length());
                        String CountryNo = number1.substring(PreferenceManager.getDefaultCountryCode().length(), number1.length());

                        contact.setCountryCode(CountryCode);
                        contact.setPhoneNumber(CountryNo);

                    }
                    else{
                        contact.setCountryCode(PreferenceManager.getDefaultCountryCode());
                        contact.setPhoneNumber(number1);}
                }
                else if (PreferenceManager.getDefaultCountryCode().equals("95")) {
                    // Same rule with a limit of 8 for 95. "95912345678" has 11 digits, so "95" is
                    // cut off and "912345678" remains; an 8-digit "95123456" stays whole.
                    if(number1.length() > 8){

                        String CountryCode = number1.substring(0, PreferenceManager.getDefaultCountryCode().length());
                        String CountryNo = number1.substring(PreferenceManager.getDefaultCountryCode().length(), number1.length());

                        contact.setCountryCode(CountryCode);
                        contact.setPhoneNumber(CountryNo);
                    }
                    else{
                        contact.setCountryCode(PreferenceManager.getDefaultCountryCode());
                        contact.setPhoneNumber(number1);
                    }}
                else if (PreferenceManager.getDefaultCountryCode().equals("298")) {
                    // For 298 the limit is 5. "298123456" (9 digits) splits into "298" and
                    // "123456", while "29812" stays whole.
                    if(number1.length() > 5){

                        String CountryCode = number1.substring(0, PreferenceManager.getDefaultCountryCode().length());
                        String CountryNo = number1.substring(PreferenceManager.getDefaultCountryCode().length(), number1.length());

                        contact.setCountryCode(CountryCode);
                        contact.setPhoneNumber(CountryNo);
                    }
                    else{
                        contact.setCountryCode(PreferenceManager.getDefaultCountryCode());
                        contact.setPhoneNumber(number1);
                    }}
                else if (PreferenceManager.getDefaultCountryCode().equals("233")) {
                    // For 233 the limit is 9. "233241234567" (12 digits) gives "241234567"; a
                    // 9-digit number starting with 233 stays whole.
                    if(number1.length() > 9){

                        String CountryCode = number1.substring(0, PreferenceManager.getDefaultCountryCode().length());
                        String CountryNo = number1.substring(PreferenceManager.getDefaultCountryCode().length(), number1.length());

                        contact.setCountryCode(CountryCode);
                        contact.setPhoneNumber(CountryNo);
                    }
                    else{
                        contact.setCountryCode(PreferenceManager.getDefaultCountryCode());
                        contact.setPhoneNumber(number1);
                    }}
                else if (PreferenceManager.getDefaultCountryCode().equals("39")) {
                    // For 39 the limit is 10, as for 91: "393123456789" (12 digits) becomes
                    // "3123456789".
                    if(number1.length() > 10){

                        String CountryCode = number1.substring(0, PreferenceManager.getDefaultCountryCode().length());
                        String CountryNo = number1.substring(PreferenceManager.getDefaultCountryCode().length(), number1.length());

                        contact.setCountryCode(CountryCode);
                        contact.setPhoneNumber(CountryNo);
                    }
                    else{
                        contact.setCountryCode(PreferenceManager.getDefaultCountryCode());
                        contact.setPhoneNumber(number1);}
                }
                else {
                    // Any other default code is always cut off without a length check. With
                    // default "44", "447700900123" becomes "44" and "7700900123", and a local
                    // "4412345" also becomes "12345".
                    String CountryCode = number1.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String CountryNo = number1.substring(PreferenceManager.getDefaultCountryCode().length(), number1.length());

                    contact.setCountryCode(CountryCode);
                    contact.setPhoneNumber(CountryNo);
                }
            }
            else{
                // Numbers that do not start with the default code keep all their digits and take
                // the default code.
                contact.setPhoneNumber(phoneNumber.replaceAll("[^0-9]", ""));
                contact.setCountryCode(PreferenceManager.getDefaultCountryCode());

            }

        }
    }

    /**
     * Applies the same prefix and length rules as the method above but returns only the country
     * code. It starts from the default and changes it only when a '+' number parses or a prefix is
     * split off. For example, "+44 7700 900123" returns "44", and "9876543210" with default 91
     * returns "91".
     */
    private String GetNumberCountryCode(String number){
        String GetCountryCode = PreferenceManager.getDefaultCountryCode();
        String phoneNumber = number;

        if (phoneNumber.startsWith("0")) {
            phoneNumber = phoneNumber.substring(1, phoneNumber.length());
        }
        if (phoneNumber.startsWith("+0")) {
            phoneNumber = phoneNumber.substring(2, phoneNumber.length());
        }

        if (phoneNumber.startsWith("+")) {
            String strip = phoneNumber.trim();
            PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
            try {
                Phonenumber.PhoneNumber swissNumberProto =  phoneNumberUtil.parse(strip, "");
                int countryCode = swissNumberProto.getCountryCode();
                GetCountryCode = String.valueOf(countryCode);
                long nationalNumber = swissNumberProto.getNationalNumber();
                phoneNumber = String.valueOf(nationalNumber).replaceAll("[^0-9]", "");
            } catch (NumberParseException e) {
                System.err.println("NumberParseException was thrown: " + e.toString());
            }
        } else {
            if (phoneNumber.startsWith(PreferenceManager.getDefaultCountryCode())) {
                String number1 = phoneNumber.replaceAll("[^0-9]", "");

                if (PreferenceManager.getDefaultCountryCode().equals("91")) {
                    if(number1.length() > 10){
                        String CountryCode = number1.substring(0, PreferenceManager.getDefaultCountryCode().length());
                        String CountryNo = number1.substring(PreferenceManager.getDefaultCountryCode().length(), number1.length());

                        GetCountryCode = CountryCode;
                    }
                }
                else if (PreferenceManager.getDefaultCountryCode().equals("95")) {
                    if(number1.length() > 8){
                        String CountryCode = number1.substring(0, PreferenceManager.getDefaultCountryCode().length());
                        String CountryNo = number1.substring(PreferenceManager.getDefaultCountryCode().length(), number1.length());

                        GetCountryCode = CountryCode;
                    }
                }
                else if (PreferenceManager.getDefaultCountryCode().equals("298")) {
                    if(number1.length() > 5){
                        String CountryCode = number1.substring(0, PreferenceManager.getDefaultCountryCode().length());
                        String CountryNo = number1.substring(PreferenceManager.getDefaultCountryCode().length(), number1.length());

                        GetCountryCode = CountryCode;
                    }
                }
                else if (PreferenceManager.getDefaultCountryCode().equals("233")) {
                    if(number1.length() > 9){
                        String CountryCode = number1.substring(0, PreferenceManager.getDefaultCountryCode().length());
                        String CountryNo = number1.substring(PreferenceManager.getDefaultCountryCode().length(), number1.length());

                        GetCountryCode = CountryCode;
                    }
                }
                else if (PreferenceManager.getDefaultCountryCode().equals("39")) {
                    if(number1.length() > 10){
                        String CountryCode = number1.substring(0, PreferenceManager.getDefaultCountryCode().length());
                        String CountryNo = number1.substring(PreferenceManager.getDefaultCountryCode().length(), number1.length());

                        GetCountryCode = CountryCode;
                    }
                }
                else {
                    String CountryCode = number1.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String CountryNo = number1.substring(PreferenceManager.getDefaultCountryCode().length(), number1.length());

                    GetCountryCode = CountryCode;
                }
            }
        }

        return GetCountryCode;
    }

    /**
     * Routes a contact whose number has been split, using the sim database. A matching row fills
     * sim name, country and state and sends the contact to contactList. Without a usable row, a
     * number of 7 to 13 characters goes to NotFoundContacts and anything else to
     * otherContactsData. Needs the three lists that fastestContactRead creates.
     */
    private void GetSimDetailNew(Contact contact){
        Cursor cursor = null;
        try {
            // An empty country code skips the database and routes by length alone in the final
            // else branch.
            if(!contact.getCountryCode().equals("")) {
                try {
                    dba.open();
                   // A non-numeric country code makes parseInt throw. The exception is swallowed,
                   // cursor stays null, and the contact takes the not-found path.
                   cursor = dba.getSimData(Integer.parseInt(contact.getCountryCode()), contact.getPhoneNumber());
                } catch (Exception e) {
                }
                    if (cursor != null) {
                        // A cursor with zero rows adds the contact to no list at all.
                        if (cursor.getCount() > 0) {
                            try {
                                if (cursor.moveToFirst()) {
                                    // Each row is routed separately, so a number with two matching
                                    // rows is added once to contactList and then, since contains
                                    // is now true, once to otherContactsData.
                                    do {
                                        String Simname = cursor.getString(0);
                                        // A row whose first column is null counts as no match.
                                        if (Simname == null) {
                                            Log.d("coursour", "Not Found" + cursor.getCount() + " --------" + contact.getDisplayName() + "------------" + contact.getCountryCode() + "---" + contact.getPhoneNumber() + "--------");
                                            if (!NotFoundContacts.contains(contact)) {
                                                if(contact.getPhoneNumber().length() > 6 && contact.getPhoneNumber().length() < 14)
                                                NotFoundContacts.add(contact);
                                                else{
                                                    otherContactsData.add(contact);
                                                }
                                            } else {
                                                otherContactsData.add(contact);
                                            }
                                        } else {
                                            // By position in the getSimData result, column 4 is
                                            // stored as the sim name, column 2 as the country and
                                            // column 5 as the state.
                                            contact.setSimname(cursor.getString(4));
                                            contact.setCountry(cursor.getString(2));
                                            contact.setState(cursor.getString(5));
                                            Log.d("coursour", "Found" + cursor.getCount() + " --------" + contact.getDisplayName() + "------------" + contact.getCountryCode() + "---" + contact.getPhoneNumber() + "--------" + cursor.getString(4));
                                            if (!contactList.contains(contact)) {
                                                if(contact.getPhoneNumber().length() < 14)
                                                    contactList.add(contact);
                                                else{
                                                    otherContactsData.add(contact);
                                                }
                                            } else {
                                                otherContactsData.add(contact);
                                            }
                                        }
                                    } while (cursor.moveToNext());
                                }
                            } finally {
                                cursor.close();
                            }
                        }
                    }
                    else{
                        if (!NotFoundContacts.contains(contact)) {
                            // The length bounds are exclusive: a 10-digit number counts as not
                            // found, while "12345" (5 characters) or a 14-character number goes to
                            // the other list.
                            if(contact.getPhoneNumber().length() > 6 && contact.getPhoneNumber().length() < 14)
                            NotFoundContacts.add(contact);
                            else{
                                otherContactsData.add(contact);
                            }
                        } else {
                            otherContactsData.add(contact);
                        }
                    }
            }else{
                if (!contactList.contains(contact)) {
                    if(contact.getPhoneNumber().length() < 14)
                    contactList.add(contact);
                    else{
                        otherContactsData.add(contact);
                    }
                } else {
                    otherContactsData.add(contact);
                }
            }
        } finally {

        }
    }

    /**
     * Same routing as GetSimDetailNew except in one case. When a returned row has a null first
     * column and the number has 6 or fewer characters, for example "12345", the contact goes to
     * contactList, not otherContactsData.
     */
    private void GetSimDetail(Contact contact){
        Cursor cursor = null;
        try {
            if(!contact.getCountryCode().equals("")) {
                try {
                    dba.open();
                    cursor = dba.getSimData(Integer.parseInt(contact.getCountryCode()), contact.getPhoneNumber());
                } catch (Exception e) {
                }
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        try {
                            if (cursor.moveToFirst()) {
                                do {
                                    String Simname = cursor.getString(0);
                                    if (Simname == null) {
                                        Log.d("coursour", "Not Found" + cursor.getCount() + " --------" + contact.getDisplayName() + "------------" + contact.getCountryCode() + "---" + contact.getPhoneNumber() + "--------");
                                        if (!NotFoundContacts.contains(contact)) {
                                            if(contact.getPhoneNumber().length() <= 6)
                                                contactList.add(contact);
                                            else if(contact.getPhoneNumber().length() > 6 && contact.getPhoneNumber().length() < 14)
                                                NotFoundContacts.add(contact);
                                            else{
                                                otherContactsData.add(contact);
                                            }
                                        } else {
                                            otherContactsData.add(contact);
                                        }
                                    } else {
                                        contact.setSimname(cursor.getString(4));
                                        contact.setCountry(cursor.getString(2));
                                        contact.setState(cursor.getString(5));
                                        Log.d("coursour", "Found" + cursor.getCount() + " --------" + contact.getDisplayName() + "------------" + contact.getCountryCode() + "---" + contact.getPhoneNumber() + "--------" + cursor.getString(4));
                                        if (!contactList.contains(contact)) {
                                            if(contact.getPhoneNumber().length() < 14)
                                                contactList.add(contact);
                                            else{
                                                otherContactsData.add(contact);
                                            }
                                        } else {
                                            otherContactsData.add(contact);
                                        }
                                    }
                                } while (cursor.moveToNext());
                            }
                        } finally {
                            cursor.close();
                        }
                    }
                }
                else{
                    // With no cursor at all, short numbers get no special case, unlike the
                    // null-row case above: 6 or fewer characters goes to otherContactsData.
                    if (!NotFoundContacts.contains(contact)) {
                        if(contact.getPhoneNumber().length() > 6 && contact.getPhoneNumber().length() < 14)
                            NotFoundContacts.add(contact);
                        else{
                            otherContactsData.add(contact);
                        }
                    } else {
                        otherContactsData.add(contact);
                    }
                }
            }else{
                if (!contactList.contains(contact)) {
                    if(contact.getPhoneNumber().length() < 14)
                        contactList.add(contact);
                    else{
                        otherContactsData.add(contact);
                    }
                } else {
                    otherContactsData.add(contact);
                }
            }
        } finally {

        }
    }

    /**
     * Walks every contact like fastestContactRead and builds a Contact for each one that is
     * starred, or contacted at least once with a formattable last-contact time. The observer sees
     * all of them, starred ones included, but the returned list keeps only the non-starred,
     * frequently contacted ones. Nothing is saved to preferences.
     */
    public ArrayList<Contact> fastestFavoritesRead(contactObserver observer)
    {
        final String DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME;

        Uri contactUri =  ContactsContract.Contacts.CONTENT_URI;
        Uri phoneUri =  ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        ArrayList<Contact> favouriteContactList = new ArrayList<>();

        ContentResolver resolver = mContext.getContentResolver();
        Cursor c = null;
        try {
            c = resolver.query(contactUri, null, null, null, "upper(" + DISPLAY_NAME + ")" + " ASC");
            if(c != null && c.getCount() !=0)
            {
                for(int i = 0 ; i < c.getCount() ; i++)
                {
                    c.moveToPosition(i);
                    String contactID = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                    String displayName = c.getString(c.getColumnIndex(DISPLAY_NAME));
                    // The counters are read as strings and converted inside the per-contact try,
                    // so a value that fails to parse skips just that contact.
                    String times_contacted = c.getString(c.getColumnIndex("times_contacted"));
                    String last_time_contacted = c.getString(c.getColumnIndex("last_time_contacted"));
                    long hasPhoneNumber = Long.parseLong(c.getString(c.getColumnIndex("has_phone_number")));

                    if (hasPhoneNumber > 0 || displayName==null || displayName.equalsIgnoreCase(""))
                    {
                        if (hasPhoneNumber > 0)
                        {
                            Cursor phoneCursor = null;
                            try {
                                boolean isFavorite = (c.getInt(c.getColumnIndex(ContactsContract.Contacts.STARRED)) != 0);
                                // A null result from formatTimeStamp disqualifies a contact that
                                // is not starred.
                                String formattedTimeStamp = CommonUtils.formatTimeStamp(last_time_contacted, "MMM dd, yyyy hh:mm a");
                                int times_contacteds = Integer.parseInt(times_contacted);
                                // Starred contacts qualify whatever their counters say; others
                                // need times_contacted above zero and a non-null formatted
                                // timestamp. For example, starred=0 with times_contacted=3 and a
                                // formattable time qualifies as frequent, and times_contacted=0
                                // never qualifies unless starred.
                                if(isFavorite || (times_contacteds>0 && formattedTimeStamp!=null)) {

                                    phoneCursor = resolver.query(phoneUri, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactID}, "upper(" + DISPLAY_NAME + ")" + " ASC");
                                    String number = null;
                                    if(phoneCursor != null && phoneCursor.getCount() != 0)
                                    {
                                        // As in fastestContactRead, only the contact's first phone
                                        // row is used.
                                        phoneCursor.moveToFirst();
                                        contactID = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                                        displayName = phoneCursor.getString(phoneCursor.getColumnIndex(DISPLAY_NAME));
                                        number = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                        String strPhoto="";
                                        if(Build.VERSION.SDK_INT >= 11)
                                            strPhoto = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
                                        Contact contact = new Contact();
                                        contact.setContactID(contactID);
                                        contact.setDisplayName(displayName);
                                        contact.setFormattedNumber(number);
                                        contact.setStarred(isFavorite);
                                        contact.setStrPhoto(strPhoto);
                                        // The flag records why the contact qualified; when both
                                        // conditions hold, starred wins.
                                        contact.setFlag(isFavorite ? Contact.STARRED_CONTACT : Contact.FREQUENT_CONTACT);

                                        if (observer != null) {
                                            observer.contact(contact, i, c.getCount());
                                        }
                                        // Starred contacts stop here after the observer call; only
                                        // frequent ones are returned.
                                        if (!isFavorite) {
                                            favouriteContactList.add(contact);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (phoneCursor != null)
                                    phoneCursor.close();
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            // return what was collected so far
        } finally {
            // Closing and onFinish run on every path, including the swallowed outer exception, and
            // both happen before the list is returned.
            if(c != null)
                c.close();

            if (observer != null)
                observer.onFinish();
        }
        return favouriteContactList;
    }

    /**
     * Only ASCII letters count: 'é' or 'Ж' give false.
     */
    private static boolean isEnglishLetter(char ch) {
        return (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z');
    }

    /**
     * Callback for the two walks over the contacts cursor. contact() is called once per built
     * contact, and onFinish() is called at the end of each read. Both run on the thread that
     * called the reader.
     */
    public interface contactObserver
    {
        /**
         * curPosition is a row index in the contacts cursor, from 0 to totalCount - 1. It can skip
         * values, because rows that produce no contact are not reported.
         */
        public void contact(Contact contact, int curPosition, int totalCount);
        public void onFinish();
    }

    /**
     * True when at least one Data row of the contact is starred. A null cursor counts as not
     * starred. The cursor is closed before returning.
     */
    public boolean isContactStarred(String id){
        boolean isStarred = false;
        Uri uri = ContactsContract.Data.CONTENT_URI;
        // Data rows carry their contact's starred flag, so any data row of a starred contact makes
        // the count positive.
        String where = ContactsContract.Data.STARRED + "='1' and " + ContactsContract.Data.CONTACT_ID + "=?";
        Cursor cursor = mContext.getContentResolver().query(uri, null, where, new String[]{String.valueOf(id)}, null);
        if (cursor == null || cursor.getCount() <= 0) {
            isStarred = false;
        } else {
            isStarred = true;
        }
        if (cursor != null)
            cursor.close();
        return isStarred;
    }

    /**
     * Collects starred contacts from Data rows into one Contact per contact id, adding phone rows
     * to it as they appear, and returns them sorted by display name. A contact enters the map only
     * at a phone row with a non-empty name; rows seen before that are ignored for it.
     */
    public ArrayList<Contact> getFavoritesContact(){

        HashMap<String, Contact> lookupMap = new HashMap<String, Contact>();

        ContentResolver cr = mContext.getContentResolver();
        Uri uri = ContactsContract.Data.CONTENT_URI;
        String[] projection = new String[] {ContactsContract.Data.CONTACT_ID,
                ContactsContract.Data.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.STARRED };
        // The filter already limits rows to starred contacts, so the test below always passes for
        // them through its starred half.
        String where = ContactsContract.Data.STARRED + "='1'";
        Cursor cursor = cr.query(uri, null, where, null, null);
        cursor.moveToFirst();
        int cId = cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID);
        int cName = cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
        int cStarred = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.STARRED);
        int photo_uri = cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI);
        int mimetype = cursor.getColumnIndex(ContactsContract.Data.MIMETYPE);
        int data1 = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
       int times_contacted = cursor.getColumnIndex(ContactsContract.Contacts.TIMES_CONTACTED);
        int last_time_contacted = cursor.getColumnIndex(ContactsContract.Contacts.LAST_TIME_CONTACTED);
        // Each Data row is one detail of a contact, so a contact with a phone and an email takes
        // two iterations; lookupMap merges them by contact id.
        while (!cursor.isAfterLast()) {
            String contactId = cursor.getString(cId);
            String timesContactedString = cursor.getString(times_contacted);
            String lastTimeContactedString = cursor.getString(last_time_contacted);
            String formattedTimeStamp = CommonUtils.formatTimeStamp(lastTimeContactedString, "MMM dd, yyyy hh:mm a");
            int timescontacted = Integer.parseInt(timesContactedString);
            // This is null the first time a contact id is seen, which tells getContactDetail to
            // create the Contact.
            Contact contact = (Contact) lookupMap.get(contactId);
            if(cursor.getInt(cStarred) != 0 || (timescontacted>0 && formattedTimeStamp!=null)){
                getContactDetail(contact,contactId,cursor,lookupMap,cName,cStarred,photo_uri,mimetype,data1);
            }
            cursor.moveToNext();
        }
        cursor.close();
        // asList turns the merged map into a list sorted by name.
        return asList(lookupMap);
    }

    /**
     * Sets STARRED to 1 on the aggregate contact with this _ID, which needs the contacts write
     * permission. The updated row count is not checked, so an unknown id changes nothing without
     * any signal.
     */
    public void addContactsToFavorite(String contactId){
        System.out.println(">>> add to fav contact ID ::::"+contactId);
        ContentResolver cr = mContext.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.STARRED, 1);
        cr.update(ContactsContract.Contacts.CONTENT_URI, values,
                ContactsContract.Contacts._ID + "=?",
                new String[]{"" + contactId});
    }

    /**
     * Same update with STARRED set to 0, which removes the contact from favourites.
     */
    public void removeContactFromFavorite(String contactId){
        System.out.println(">>> add to fav contact ID ::::"+contactId);
        ContentResolver cr = mContext.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.STARRED, 0);
        cr.update(ContactsContract.Contacts.CONTENT_URI, values,
                ContactsContract.Contacts._ID + "=?",
                new String[]{"" + contactId});
    }

    /**
     * Merges one Data row into lookupMap. With no existing contact, it builds one from the row's
     * name, starred and photo columns and stores it only if the name is non-empty and the row is a
     * phone row; otherwise the new object is dropped. With an existing contact, only phone rows
     * add anything. The int parameters are column indexes into cursor, which must sit on the row
     * to read.
     */
    public void getContactDetail(Contact contact,String contactId,Cursor cursor,HashMap<String, Contact>lookupMap,int cName,int cStarred,int photo_uri,int mimetype,int data1){

        if (contact == null) {
            // Reassigning the parameter does not change the caller's variable, so the map is the
            // only place the new object is kept.
            contact = new Contact(contactId);
            ColumnMapper.mapDisplayName(cursor, contact, cName);
            ColumnMapper.mapStarred(cursor, contact, cStarred);
            ColumnMapper.mapPhoto(cursor, contact, photo_uri);

            String name = cursor.getString(cName);
            if (name == null || name.isEmpty()) {
                // skip any contacts with no names
            } else {
                // Rows are matched against the phone MIME type; email, name and other rows of a
                // new contact leave it out of the map until a phone row comes.
                switch (cursor.getString(mimetype)) {
                    case ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE:
                        ColumnMapper.mapPhoneNumber(cursor, contact, data1);
                        lookupMap.put(contactId, contact);
                        System.out.println("\tsub(" + contactId + "): " 
                                + name + " - " + contact.isStarred());
                        break;
                  default:
                        // skip any other kind
                        break;
                }
            }
        } else {
            switch (cursor.getString(mimetype)) {
                case ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE:
                    ColumnMapper.mapPhoneNumber(cursor, contact, data1);
                    break;

                default:
                    // skip any other data entries
                    break;
            }
        }
    }
    
    /**
     * Returns null only for a null map; otherwise it returns a new list, so sorting does not touch
     * the map.
     */
    public ArrayList<Contact> asList(HashMap<String, Contact> lookupMap){
        if(lookupMap == null){
            return null;
        }
        ArrayList<Contact> list = new ArrayList<Contact>(lookupMap.size());
        for (Contact contact : lookupMap.values()) {
            list.add(contact);
        }
        Log.e("TAG", "asList: "+list.size() );
        // The sort is case-insensitive by display name, so "bob" comes before "Carol".
        Collections.sort(list, new CustomComparator());

        return list;
    }

    /**
     * It is an inner class, not static, so it is created from a FetchContacts instance, as asList
     * does.
     */
    public class CustomComparator implements Comparator<Contact> {
        @Override
        public int compare(Contact c1, Contact c2) {
            // ## Ascending order
            if(c1!=null && c2!=null)
                return c1.displayName.compareToIgnoreCase(c2.displayName); // To compare string values
            return 0;
        }
    }


    /**
     * Lists the contact's email addresses with a type label, skipping empty addresses and exact
     * repeats of the same address and type. Being synchronized, it locks this instance and cannot
     * run alongside the other synchronized readers on the same object. Any exception returns what
     * was gathered so far.
     */
    public synchronized ArrayList<ContactDetail> getAllEmailAddress(String ContactID) {
        ArrayList<ContactDetail> contactDetailArrayList = new ArrayList<>();
        Cursor cursor = null;

        HashMap<String, Integer> hashMap2 = new HashMap<>();
        String PROJECTION[] = {
                ContactsContract.CommonDataKinds.Email.DATA,
                ContactsContract.CommonDataKinds.Email.TYPE};
        try {
            cursor = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, PROJECTION,
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?", new String[]{String.valueOf(ContactID)}, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                    int columnIndex_e = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE);

                    while (!cursor.isAfterLast()) {
                        String address = cursor.getString(columnIndex);
                        int type = cursor.getInt(columnIndex_e);
                        // Types outside the switch keep this default label.
                        String typeMain = "Mobile";
                        if ((address != null && !TextUtils.isEmpty(address)) && !(hashMap2.containsKey(address + type))) {

                            switch (type) {
                                case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
                                    typeMain = "Home";
                                    break;
                                case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
                                    typeMain = "Work";
                                    break;
                                case ContactsContract.CommonDataKinds.Email.TYPE_OTHER:
                                    typeMain = "Other";
                                    break;
                                case ContactsContract.CommonDataKinds.Email.TYPE_MOBILE:
                                    typeMain = "Mobile";
                                    break;
                                case ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM:
                                    typeMain = "Custom";
                                    break;
                            }
                            contactDetailArrayList.add(new ContactDetail(address, type, typeMain));
                            hashMap2.put(address + type, type);
                        }

                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contactDetailArrayList;
    }

    /**
     * Lists the contact's phone numbers as stored, with a type label, skipping empty numbers and
     * repeats of the same text and type. It also overwrites the public phoneNumber, contactName
     * and photo fields row by row.
     */
    public synchronized ArrayList<ContactDetail> getAllTypeContacts(String contactId) {
        ArrayList<ContactDetail> phoneNumbers = new ArrayList();
        HashMap<String, Integer> hashMap = new HashMap<>();
        hashMap.clear();
        Cursor phones = null;
        ContentResolver cr = mContext.getContentResolver();
        try {
            phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{String.valueOf(contactId)}, null);
            // A null cursor throws here and is caught, which gives an empty list.
            if (phones.moveToFirst()) {
                do {
                    phoneNumber = "";//reset phone number
                    contactName = "";//reset contact name
                    photo = ""; //reset contact photo
                    phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    int type = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                    contactName = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    if (Build.VERSION.SDK_INT >= 11)
                        photo = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                    else
                        photo = "";
                    // Repeats are found by comparing raw strings, so "98765 43210" and
                    // "9876543210" of the same type are both kept.
                    if (phoneNumber != null && !TextUtils.isEmpty(phoneNumber)//numbers that are not null
                            && !(hashMap.containsKey(phoneNumber + type))) { //if contains same entry

                        // Types not listed below, such as TYPE_WORK_MOBILE, keep the "Mobile"
                        // label.
                        String typeMain = "Mobile";
                        switch (type) {
                            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                                typeMain = "Home";
                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                                typeMain = "Mobile";
                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                                typeMain = "Home Fax";
                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                                typeMain = "Work Fax";
                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
                                typeMain = "Main";
                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                                typeMain = "Other";
                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
                                typeMain = "Pager";
                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                                typeMain = "Work";
                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
                                typeMain = "Custom";
                                break;

                        }

                        phoneNumbers.add(new ContactDetail(phoneNumber, type, typeMain));
                        hashMap.put(phoneNumber + type, type);
                    }
                } while (phones.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (phones != null) {
                phones.close();
            }
        }
        return phoneNumbers;
    }

    /**
     * Lists the street part of each postal address with a type label, dropping addresses with no
     * street and repeats of the same street and type.
     */
    public synchronized ArrayList<ContactDetail> getAddresses(String contactId) {
        ArrayList<ContactDetail> phoneNumbers = new ArrayList();
        HashMap<String, Integer> hashMap = new HashMap<>();
        hashMap.clear();
        Cursor phones = null;
        Uri uri = ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI;
        // Query and loop for every postal address of the contact
        ContentResolver cr = mContext.getContentResolver();
        try {
            phones = cr.query(uri, null, ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + "=?", new String[]{String.valueOf(contactId)}, null);

            // Calling moveToNext from the start position, before the first row, visits every row,
            // so no moveToFirst is needed. A null cursor throws and is caught, which gives an
            // empty list.
            while (phones.moveToNext()) {

                String address = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));

                int type = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
                if (address != null && !TextUtils.isEmpty(address)
                        && !(hashMap.containsKey(address + type))) {

                    // Types outside the switch keep "Other".
                    String typeMain = "Other";
                    switch (type) {
                        case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME:
                            typeMain = "Home";
                            break;
                        case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK:
                            typeMain = "Work";
                            break;
                        case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM:
                            typeMain = "Custom";
                            break;
                        case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER:
                            typeMain = "Other";
                            break;

                    }

                    phoneNumbers.add(new ContactDetail(address, type, typeMain));
                    hashMap.put(address + type, type);
                }
            }
        } catch (Exception e) {
        } finally {
            if (phones != null) {
                phones.close();
            }
        }
        return phoneNumbers;
    }

    /**
     * Copies account name and type from the contact's first raw contact row onto the given
     * Contact. No sort order is given, so for a contact joined from several accounts, the provider
     * decides which one is used. The contact is left unchanged when there are no rows or the query
     * fails.
     */
    public void getContactAccount(Context context, Contact contact, String contactId) {
        Cursor cursor = null;
        try {
            String[] projection = {
                    ContactsContract.RawContacts.ACCOUNT_NAME,
                    ContactsContract.RawContacts.ACCOUNT_TYPE
            };

            String selection = ContactsContract.RawContacts.CONTACT_ID + "=?";
            String[] selectionArgs = {contactId};

            cursor = context.getContentResolver().query(
                    ContactsContract.RawContacts.CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    null
            );

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String accountName = cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_NAME));
                String accountType = cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE));

                contact.setAccount(accountName);
                contact.setAccountType(accountType);
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public String getEmail(Context context, String ContactID) {

        String email = "";
        Cursor s = null;
        String PROJECTION[] = {ContactsContract.CommonDataKinds.Email.DATA,
                ContactsContract.CommonDataKinds.Email.TYPE};

        try {
            s = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, PROJECTION,
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?", new String[]{String.valueOf(ContactID)}, null);

            if (s != null) {
                if (s.moveToFirst()) {
                    int columnIndex = s.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);

                    while (!s.isAfterLast()) {
                        String address = s.getString(columnIndex);
                        email = email.isEmpty() ? address : email + ", " + address;
                        s.moveToNext();
                    }
                }
                s.close();
            }
        } catch (Exception e) {
        } finally {
            if (s != null) {
                s.close();
            }
        }
        return email;
    }

    /**
     * Adds each phone number of the contact to the contact's map from phone type to numbers, so
     * calling it twice for one contact lists every number twice. Numbers are reduced to national
     * digits where possible.
     */
    public void setAllTypesOfContacts(Context context, Contact contact, String contactId) {

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{String.valueOf(contactId)}, null);
            if (cursor.moveToFirst()) {
                do {
                    String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    int phoneType = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                    PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();

                    try {
                        // With an empty region, only numbers starting with '+' parse. "+91 98765
                        // 43210" becomes "9876543210", while "098765 43210" fails and the catch
                        // keeps "09876543210".
                        Phonenumber.PhoneNumber phoneNumber1 = phoneNumberUtil.parse(phoneNumber.trim(), "");
                        phoneNumber = String.valueOf(phoneNumber1.getNationalNumber()).replaceAll("[^0-9]", "");
                    } catch (NumberParseException e) {
                        // An unparsed number is reduced to its digits.
                        phoneNumber = phoneNumber.replaceAll("[^0-9]", "");
                    }

                    // For a type already present, the number is appended to its list, or to a new
                    // list if the stored one is null.
                    if (contact.getAllNumbersWithType() != null && contact.getAllNumbersWithType().containsKey(phoneType)) {
                        ArrayList<String> list = contact.getAllNumbersWithType().get(phoneType);
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        list.add(phoneNumber);
                        contact.getAllNumbersWithType().put(phoneType, list);
                    } else {
                        // When the map is null or lacks this type, a new map holding the types
                        // already stored plus this number replaces the contact's map.
                        HashMap<Integer, ArrayList<String>> hashMap = new HashMap<>();
                        if (contact.getAllNumbersWithType() != null)
                            hashMap.putAll(contact.getAllNumbersWithType());
                        ArrayList<String> numberList = new ArrayList<>();
                        numberList.add(phoneNumber);
                        hashMap.put(phoneType, numberList);
                        contact.setAllNumbersWithType(hashMap);
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Builds a fresh map from phone type to the contact's numbers in national digit form, without
     * touching any Contact. Like getAllTypeContacts, it overwrites the public phoneNumber,
     * contactName and photo fields and leaves the last row's values in them.
     */
    public HashMap<Integer, ArrayList<String>> getAllTypesOfContacts(Context context, String contactId) {

        Cursor cursor = null;
        HashMap<Integer, ArrayList<String>> allNumbersWithType = new HashMap<>();
        try {
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{String.valueOf(contactId)}, null);
            System.out.println(">>> number is 33::::" + cursor.getCount());
            if (cursor.moveToFirst()) {
                do {
                    phoneNumber = "";//reset phone number
                    contactName = "";//reset contact name
                    photo = ""; //reset contact photo
                    phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    int phoneType = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                    contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    if (Build.VERSION.SDK_INT >= 11)
                        photo = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                    else
                        photo = "";
                    PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();

                    try {
                        // The default country code from preferences is passed as libphonenumber's
                        // region argument. A '+' number parses whatever the region, and any
                        // failure cuts the number down to its digits.
                        Phonenumber.PhoneNumber phoneNumber1 = phoneNumberUtil.parse(phoneNumber.trim(), PreferenceManager.getDefaultCountryCode());
                        phoneNumber = String.valueOf(phoneNumber1.getNationalNumber()).replaceAll("[^0-9]", "");
                    } catch (NumberParseException e) {
                        e.printStackTrace();
                        phoneNumber = phoneNumber.replaceAll("[^0-9]", "");
                    }

                    System.out.println(">>> number is 44::::" + phoneNumber);


                    // Numbers of one type are kept in cursor order, repeats included.
                    if (allNumbersWithType.containsKey(phoneType)) {
                        ArrayList<String> list = allNumbersWithType.get(phoneType);
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        list.add(phoneNumber);
                        allNumbersWithType.put(phoneType, list);
                    } else {
                        ArrayList<String> numberList = new ArrayList<>();
                        numberList.add(phoneNumber);
                        allNumbersWithType.put(phoneType, numberList);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return allNumbersWithType;
    }

    /**
     * Returns an open cursor over the contact's organization Data rows with company and title,
     * sorted by the primary sort key. The caller must close it, and it may be null.
     */
    public Cursor getOrganizationsCursor(Context context, String contactID) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = ContactsContract.Data.CONTENT_URI;
        // The id and the MIME type are bound arguments that fill the two '?' placeholders in
        // order.
        String[] whereParameters = new String[]{contactID, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};
        String whereClauseOrg = ContactsContract.Data.CONTACT_ID + " = ? and " + ContactsContract.Data.MIMETYPE + " = ?";

        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Organization.CONTACT_ID,
                ContactsContract.CommonDataKinds.Organization.COMPANY,
                ContactsContract.CommonDataKinds.Organization.TITLE,
        };
        String sortOrder = ContactsContract.CommonDataKinds.Organization.SORT_KEY_PRIMARY + "";

        return contentResolver.query(uri, projection, whereClauseOrg, whereParameters, sortOrder);
    }
}

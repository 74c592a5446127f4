/*
 * Reads the Android contacts provider and turns what it finds into Contact objects, either lists
 * saved as Gson JSON through PreferenceManager or per-contact lookups of favourites, emails,
 * numbers, addresses, accounts and organizations. fastestContactRead walks the contacts table
 * sorted by upper-cased display name and takes the first phone row of each contact. It splits that
 * number into country code and national number with GetNumberCountryCode, then routes the contact
 * into contactList or otherContactsData before saving every list. Progress goes to a
 * contactObserver: contact(...) once per reported contact, then onFinish(). The result lists and
 * the phoneNumber, contactName and photo fields are instance state that the methods overwrite, so
 * one instance holds only its latest run.
 */
package com.raltavio.backupandrestore.backupcontacts.models;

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
import com.raltavio.backupandrestore.backupcontacts.Database.DBAdapter;
import com.raltavio.backupandrestore.backupcontacts.utils.CommonUtils;
import com.raltavio.backupandrestore.backupcontacts.utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class FetchContacts {
    private static final String TAG = "FetchContacts";
    /**
     * Overwritten on each cursor row by getAllTypeContacts and getAllTypesOfContacts, so after
     * either returns they hold the values of the last row read.
     */
    public String phoneNumber = "", contactName = "", photo = "";
    /**
     * Gson type token describing a List of Contact, the shape of the JSON lists written to
     * PreferenceManager.
     */
    Type contactType = new TypeToken<List<Contact>>() {
    }.getType();
    /**
     * A new list replaces this one at the start of each fastestContactRead. It collects contacts
     * whose digit string is new in the run and whose normalised phone number is shorter than 14
     * characters, and is saved through setContactList.
     */
    ArrayList<Contact> contactList;
    /**
     * Digit-only forms of every number seen by fastestContactRead. The list is cleared at the start
     * of each run.
     */
    ArrayList<String> headerLatter = new ArrayList<>();
    /**
     * Emptied at the start of fastestContactRead, which then stores it with the other lists.
     */
    private ArrayList<Contact> NotFoundContacts;
    /**
     * Used for every content resolver query and handed to DBAdapter, so its lifetime must cover
     * this object's use.
     */
    private final Context mContext;
    /**
     * Used only by GetSimDetail and GetSimDetailNew, which open it before each getSimData lookup.
     */
    private final DBAdapter dba;
    /**
     * Catch-all list, replaced at the start of each fastestContactRead. It receives duplicates,
     * numbers of 14 or more characters, and nameless contacts without a phone number, and is saved
     * through setOtherContactsData.
     */
    private ArrayList<Contact> otherContactsData;

    // constructor
    public FetchContacts(Context context) {
        mContext = context;
        // One DBAdapter per FetchContacts, created eagerly even though only the SIM lookups touch
        // it.
        dba = new DBAdapter(context);
    }

    //region fastestContactRead

    /**
     * fast version to read phone contacts
     */
    public void fastestContactRead(contactObserver callback) {
        String name;
        Contact c;
        Cursor coursour;

        // Column names of the aggregated Contacts table; the outer cursor is read through these.
        Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
        String _ID = ContactsContract.Contacts._ID;
        String DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME;
        String HAS_PHONE_NUMBER = ContactsContract.Contacts.HAS_PHONE_NUMBER;


        // Columns of the Phone data table, queried once per contact. FAV is a Contacts column and
        // is therefore read from the outer cursor, not the phone cursor.
        Uri PhoneContentUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String DATA = ContactsContract.CommonDataKinds.Phone.NUMBER;
        String CONTACT_ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
        String FAV = ContactsContract.Contacts.STARRED;


        // Fresh lists each run, so results replace rather than merge with an earlier run. Clearing
        // headerLatter limits digit-based duplicate detection to this run.
        contactList = new ArrayList<>();
        otherContactsData = new ArrayList<>();
        NotFoundContacts = new ArrayList<>();
        headerLatter.clear();
        ContentResolver contentResolver;
        contentResolver = mContext.getContentResolver();

        // Case-insensitive ascending order by display name; for example "alice" sorts before "Bob"
        // because both compare as upper case.
        String sortOrder = "upper(" + DISPLAY_NAME + ") ASC";


        // Queries every column of every aggregated contact. A null cursor skips all saving, but
        // onFinish is still called below.
        coursour = contentResolver.query(CONTENT_URI, null, null,
                null, sortOrder);


        // if result is not null
        if (coursour != null) {
            // No contacts: an empty JSON array is stored for the main list and the synced flag is
            // set. The other two lists are not written in this branch.
            if (coursour.getCount() == 0) {
                PreferenceManager.setContactList(new Gson().toJson(contactList));
                PreferenceManager.setIsContactSynced(true);
            } else {

                // loop through cursor
                for (int i = 0; i < coursour.getCount(); i++) {

                    coursour.moveToPosition(i);

                    String contact_id = coursour.getString(coursour.getColumnIndex(_ID));

                    name = coursour
                            .getString(coursour.getColumnIndex(DISPLAY_NAME));


                    String hasPhone = coursour
                            .getString(coursour
                                    .getColumnIndex(HAS_PHONE_NUMBER));


                    // contacts without a phone number are only kept when their display name is missing
                    if (Long.parseLong(hasPhone) > 0 || name == null || name.equalsIgnoreCase("")) {


                        // Contacts with a phone go through the phone-table lookup; the else branch
                        // handles nameless contacts without one.
                        if (Long.parseLong(hasPhone) > 0) {

                            Cursor cursor = null;
                            try {

                                // Phone rows of just this contact id. Only the first row is read,
                                // so a contact with several numbers contributes a single number
                                // here.
                                cursor = contentResolver.query(PhoneContentUri, null, CONTACT_ID + " = ?", new String[]{contact_id}, "upper(" + DISPLAY_NAME + ") ASC");

                                if (cursor != null && cursor.getCount() != 0) {

                                    cursor.moveToFirst();

                                    // The id, name, number and photo come from the phone row,
                                    // while the starred state comes from the outer Contacts row of
                                    // the same contact.
                                    String id = cursor.getString(cursor.getColumnIndex(CONTACT_ID));
                                    String disName = cursor.getString(cursor.getColumnIndex(DISPLAY_NAME));
                                    String number = cursor.getString(cursor.getColumnIndex(DATA));
                                    boolean isfav = coursour.getInt(coursour.getColumnIndex(FAV)) != 0;
                                    // PHOTO_URI is read from the phone row; below HONEYCOMB the
                                    // photo is stored as an empty string.
                                    String strPhoto = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHOTO_URI)) : "";


                                    // A phone row with a null number yields no Contact and no
                                    // callback for this contact.
                                    if (number != null) {

                                        c = new Contact();
                                        c.setContactID(id);
                                        c.setDisplayName(disName);
                                        c.setFormattedNumber(number);
                                        c.setStarred(isfav);
                                        c.setStrPhoto(strPhoto);
                                        c.setCompany("");
                                        c.setJobTitle("");
                                        Log.d(TAG, "fastestContactRead: " + disName);
                                        // Any exception during dedup or normalisation is
                                        // swallowed. Such a contact may already be recorded in
                                        // headerLatter while sitting in neither list, yet the
                                        // callback below still fires.
                                        try {
                                            // skip numbers that were already read
                                            String changeNumber = c.getFormattedNumber().replaceAll("[^0-9]", "");
                                            // Duplicate check on digits only, so "+91 98765-43210"
                                            // and "919876543210" both become "919876543210" and
                                            // the second goes to otherContactsData. "09876543210"
                                            // is a different string and is kept.
                                            if (!headerLatter.contains(changeNumber)) {
                                                headerLatter.add(changeNumber);
                                                // Sets the split phone number and country code on c.
                                                // That must happen before the length test, which
                                                // reads getPhoneNumber.
                                                GetNumberCountryCode(c, number);
                                                // Membership uses Contact's own equals; a contact
                                                // already present is diverted to otherContactsData.
                                                if (!contactList.contains(c)) {

                                                    // Tested on the normalised national part: a 10-digit
                                                    // number such as "9876543210" stays in contactList,
                                                    // while 14 or more characters go to
                                                    // otherContactsData.
                                                    if (c.getPhoneNumber().length() < 14)
                                                        contactList.add(c);
                                                    else
                                                        otherContactsData.add(c);

                                                } else {
                                                    otherContactsData.add(c);

                                                }
                                            } else {
                                                otherContactsData.add(c);

                                            }
                                        } catch (Exception e) {
                                        }
                                        if (callback != null) {
                                            // Reports each contact that got a Contact object,
                                            // whichever list it landed in. total is the outer
                                            // cursor count, so positions skip over contacts that
                                            // were dropped.
                                            callback.contact(c, i, coursour.getCount());
                                        }


                                    }
                                }

                            } catch (Exception e) {
                                // A failing phone query for one contact is printed and the loop
                                // continues with the next contact.
                                e.printStackTrace();
                            } finally {
                                // The per-contact phone cursor is closed here whether the lookup
                                // succeeded or failed.
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }


                        } else {
                            // Nameless contact without a phone. It is flagged CONTACTBOOK_SEARCH,
                            // given account details, and stored only in otherContactsData with no
                            // callback.
                            c = new Contact();
                            c.setFlag(Contact.CONTACTBOOK_SEARCH);
                            c.setDisplayName(name);
                            c.setContactID(contact_id);
                            c.setCompany("");
                            c.setJobTitle("");

                            // Fills account name and type from the first raw contact of this id,
                            // if there is one.
                            getContactAccount(mContext, c, contact_id);
                            otherContactsData.add(c);
                        }
                    }
                }
                // The three lists are serialised with Gson and saved separately. The synced flag
                // is set last, after all lists are written.
                PreferenceManager.setContactList(new Gson().toJson(contactList));
                PreferenceManager.setNotFoundContactList(new Gson().toJson(NotFoundContacts));
                PreferenceManager.setOtherContactsData(new Gson().toJson(otherContactsData));
                PreferenceManager.setIsContactSynced(true);

            }
        }
        // Closed outside the null check above, so the outer cursor is released on both the empty
        // and the non-empty path.
        if (coursour != null)
            coursour.close();

        // onFinish runs once per call: after an empty result, after a full walk, and also when the
        // query returned null.
        if (callback != null)
            callback.onFinish();


    }

    //endregion

    private void GetNumberCountryCode(Contact contactDetail, String phoneNumberI) {

        // A single leading zero is dropped, e.g. "09876543210" becomes "9876543210". A number
        // starting "00" keeps its second zero.
        if (phoneNumberI.startsWith("0")) {
            phoneNumberI = phoneNumberI.substring(1, phoneNumberI.length());
        }
        // A "+0" prefix loses both characters, e.g. "+044..." becomes "44...". Such a number then
        // has no "+" and falls to the default-country branches below.
        if (phoneNumberI.startsWith("+0")) {
            phoneNumberI = phoneNumberI.substring(2, phoneNumberI.length());
        }

        // Numbers with "+" are parsed by libphonenumber with no default region. For
        // "+919876543210" the country code is "91" and the phone number is "9876543210".
        if (phoneNumberI.startsWith("+")) {

            try {
                PhoneNumberUtil instance = PhoneNumberUtil.getInstance();
                Phonenumber.PhoneNumber numberProto = instance.parse(phoneNumberI.trim(), "");
                String countryCode = String.valueOf(numberProto.getCountryCode());

                contactDetail.setPhoneNumber(String.valueOf(numberProto.getNationalNumber()).replaceAll("[^0-9]", ""));
                contactDetail.setCountryCode(countryCode);

            } catch (NumberParseException e) {
                System.err.println("NumberParseException was thrown: " + e.toString());
                // On a parse failure the prefix-stripped raw string, still containing "+", is
                // stored with the default country code.
                contactDetail.setPhoneNumber(phoneNumberI);
                contactDetail.setCountryCode(PreferenceManager.getDefaultCountryCode());

            }

        } else if (phoneNumberI.startsWith(PreferenceManager.getDefaultCountryCode())) {

            // This branch runs when the raw number begins with the default country code's digits.
            // code keeps digits only, and a per-country length test decides whether that prefix
            // really is a country code.
            String code = phoneNumberI.replaceAll("[^0-9]", "");
            // For "91", more than 10 digits means the prefix is split off. "919876543210" (12
            // digits) gives "91" and "9876543210", while "9198765432" (10 digits) is kept whole
            // with code "91".
            if (PreferenceManager.getDefaultCountryCode().equals("91")) {

                if (code.length() > 10) {
                    String mCode = code.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String phone = code.substring(PreferenceManager.getDefaultCountryCode().length(), code.length());

                    contactDetail.setCountryCode(mCode);
                    contactDetail.setPhoneNumber(phone);
                } else {
                    contactDetail.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    contactDetail.setPhoneNumber(code);
                }

            } else if (PreferenceManager.getDefaultCountryCode().equals("95")) {

                // For "95" the split happens above 8 digits, e.g. "95912345678" (11) gives "95"
                // and "912345678".
                if (code.length() > 8) {
                    String mCode = code.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String phone = code.substring(PreferenceManager.getDefaultCountryCode().length(), code.length());

                    contactDetail.setCountryCode(mCode);
                    contactDetail.setPhoneNumber(phone);
                } else {
                    contactDetail.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    contactDetail.setPhoneNumber(code);
                }

            } else if (PreferenceManager.getDefaultCountryCode().equals("298")) {


                // For "298" the split happens above 5 digits, e.g. "298123456" (9) gives "298" and
                // "123456", while "29812" stays whole.
                if (code.length() > 5) {
                    String mCode = code.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String phone = code.substring(PreferenceManager.getDefaultCountryCode().length(), code.length());

                    contactDetail.setCountryCode(mCode);
                    contactDetail.setPhoneNumber(phone);
                } else {
                    contactDetail.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    contactDetail.setPhoneNumber(code);
                }

            } else if (PreferenceManager.getDefaultCountryCode().equals("233")) {

                // For "233" the split happens above 9 digits, e.g. "233241234567" (12) gives "233"
                // and "241234567".
                if (code.length() > 9) {
                    String mCode = code.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String phone = code.substring(PreferenceManager.getDefaultCountryCode().length(), code.length());

                    contactDetail.setCountryCode(mCode);
                    contactDetail.setPhoneNumber(phone);
                } else {
                    contactDetail.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    contactDetail.setPhoneNumber(code);
                }

            } else if (PreferenceManager.getDefaultCountryCode().equals("39")) {

                // For "39" the split happens above 10 digits, the same threshold as "91".
                if (code.length() > 10) {
                    String mCode = code.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String phone = code.substring(PreferenceManager.getDefaultCountryCode().length(), code.length());

                    contactDetail.setCountryCode(mCode);
                    contactDetail.setPhoneNumber(phone);
                } else {
                    contactDetail.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    contactDetail.setPhoneNumber(code);
                }

            } else {

                // Any other default code is split off with no length test. With default "44",
                // "447700900123" gives "44" and "7700900123", and a local number that merely
                // starts with "44" is split the same way.
                String mCode = code.substring(0, PreferenceManager.getDefaultCountryCode().length());
                String phone = code.substring(PreferenceManager.getDefaultCountryCode().length(), code.length());

                contactDetail.setCountryCode(mCode);
                contactDetail.setPhoneNumber(phone);
            }

        } else {

            // Everything else keeps its digits with the default country code, e.g. "(987)
            // 654-3210" becomes "9876543210". This includes numbers whose leading zero was
            // stripped above.
            contactDetail.setPhoneNumber(phoneNumberI.replaceAll("[^0-9]", ""));
            contactDetail.setCountryCode(PreferenceManager.getDefaultCountryCode());

        }

    }

    /**
     * Applies the same prefix rules as the Contact overload but returns only the country code, for
     * example "91" for "+919876543210".
     */
    private String GetNumberCountryCode(String phoneNumberI) {

        // Starts from the default code, so a parse failure or any number not matching a rule below
        // returns the default.
        String code = PreferenceManager.getDefaultCountryCode();

        if (phoneNumberI.startsWith("0")) {
            phoneNumberI = phoneNumberI.substring(1, phoneNumberI.length());
        }
        if (phoneNumberI.startsWith("+0")) {
            phoneNumberI = phoneNumberI.substring(2, phoneNumberI.length());
        }

        if (phoneNumberI.startsWith("+")) {
            try {
                Phonenumber.PhoneNumber numberProto = PhoneNumberUtil.getInstance().parse(phoneNumberI.trim(), "");
                code = String.valueOf(numberProto.getCountryCode());
            } catch (NumberParseException e) {
                System.err.println("NumberParseException was thrown: " + e.toString());
            }
        } else if (phoneNumberI.startsWith(PreferenceManager.getDefaultCountryCode())) {

            // Same per-country digit thresholds as the Contact overload; the prefix replaces the
            // default only when the number is long enough.
            String digits = phoneNumberI.replaceAll("[^0-9]", "");
            if (PreferenceManager.getDefaultCountryCode().equals("91")) {
                if (digits.length() > 10) {
                    code = digits.substring(0, PreferenceManager.getDefaultCountryCode().length());
                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("95")) {
                if (digits.length() > 8) {
                    code = digits.substring(0, PreferenceManager.getDefaultCountryCode().length());
                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("298")) {
                if (digits.length() > 5) {
                    code = digits.substring(0, PreferenceManager.getDefaultCountryCode().length());
                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("233")) {
                if (digits.length() > 9) {
                    code = digits.substring(0, PreferenceManager.getDefaultCountryCode().length());
                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("39")) {
                if (digits.length() > 10) {
                    code = digits.substring(0, PreferenceManager.getDefaultCountryCode().length());
                }
            } else {
                code = digits.substring(0, PreferenceManager.getDefaultCountryCode().length());
            }
        }

        return code;
    }

    //CheckNumberAddSim
    private void GetSimDetailNew(Contact con) {


        // With no country code the SIM table is skipped and the contact goes straight to the
        // contactList or otherContactsData check.
        if (!con.getCountryCode().equals("")) {
            Cursor c = null;
            try {
                // Any exception, including a non-numeric country code in parseInt, leaves c null
                // and is handled as not found.
                dba.open();
                c = dba.getSimData(Integer.parseInt(con.getCountryCode()), con.getPhoneNumber());
            } catch (Exception e) {
            }

            if (c != null) {
                // An empty result cursor places the contact in no list at all.
                if (c.getCount() > 0) {

                    try {
                        if (c.moveToFirst()) {

                            do {
                                // A null first column marks a not-found row. Each row routes the
                                // contact again, so a multi-row result can add the same contact
                                // more than once.
                                if (c.getString(0) == null) {

                                    Log.d("coursour", "Not Found" + c.getCount() + " --------" + con.getDisplayName() + "------------" + con.getCountryCode() + "---" + con.getPhoneNumber() + "--------");

                                    if (!NotFoundContacts.contains(con)) {

                                        // Not-found numbers of 7 to 13 characters go to
                                        // NotFoundContacts, e.g. "98765432"; shorter or longer
                                        // ones, e.g. "12345", go to otherContactsData.
                                        if (con.getPhoneNumber().length() > 6 && con.getPhoneNumber().length() < 14)
                                            NotFoundContacts.add(con);
                                        else
                                            otherContactsData.add(con);

                                    } else {
                                        otherContactsData.add(con);
                                    }
                                } else {


                                    // Columns 4, 2 and 5 of the SIM row are copied as sim name,
                                    // country and state before the contact is routed.
                                    con.setSimname(c.getString(4));
                                    con.setCountry(c.getString(2));
                                    con.setState(c.getString(5));

                                    Log.d("coursour", "Found" + c.getCount() + " --------" + con.getDisplayName() + "------------" + con.getCountryCode() + "---" + con.getPhoneNumber() + "--------" + c.getString(4));

                                    if (!contactList.contains(con)) {

                                        if (con.getPhoneNumber().length() < 14)
                                            contactList.add(con);
                                        else
                                            otherContactsData.add(con);

                                    } else {
                                        otherContactsData.add(con);

                                    }
                                }


                            } while (c.moveToNext());
                        }
                    } finally {
                        // Closes the result cursor after all rows have been routed, even if
                        // routing throws.
                        c.close();
                    }
                }
            } else {
                // A failed lookup uses the same 7-to-13-character rule as a not-found row.
                if (!NotFoundContacts.contains(con)) {

                    if (con.getPhoneNumber().length() > 6 && con.getPhoneNumber().length() < 14)
                        NotFoundContacts.add(con);
                    else
                        otherContactsData.add(con);

                } else {
                    otherContactsData.add(con);
                }
            }


        } else {
            if (!contactList.contains(con)) {

                if (con.getPhoneNumber().length() < 14)
                    contactList.add(con);
                else
                    otherContactsData.add(con);

            } else {
                otherContactsData.add(con);

            }
        }
    }

    /**
     * Identical to GetSimDetailNew except for not-found rows, where a number of 6 characters or
     * fewer goes to contactList instead of otherContactsData.
     */
    private void GetSimDetail(Contact con) {


        if (!con.getCountryCode().equals("")) {
            Cursor c = null;
            try {
                dba.open();
                c = dba.getSimData(Integer.parseInt(con.getCountryCode()), con.getPhoneNumber());
            } catch (Exception e) {
            }
            if (c != null) {
                if (c.getCount() > 0) {

                    try {
                        if (c.moveToFirst()) {

                            do {
                                if (c.getString(0) == null) {

                                    Log.d("coursour", "Not Found" + c.getCount() + " --------" + con.getDisplayName() + "------------" + con.getCountryCode() + "---" + con.getPhoneNumber() + "--------");

                                    if (!NotFoundContacts.contains(con)) {
                                        // For example "12345" goes to contactList, "98765432" to
                                        // NotFoundContacts and a 14-character number to
                                        // otherContactsData.
                                        if (con.getPhoneNumber().length() <= 6) {
                                            contactList.add(con);
                                        } else if (con.getPhoneNumber().length() > 6 && con.getPhoneNumber().length() < 14) {
                                            NotFoundContacts.add(con);
                                        } else {
                                            otherContactsData.add(con);
                                        }
                                    } else {
                                        otherContactsData.add(con);
                                    }
                                } else {


                                    con.setSimname(c.getString(4));
                                    con.setCountry(c.getString(2));
                                    con.setState(c.getString(5));

                                    Log.d("coursour", "Found" + c.getCount() + " --------" + con.getDisplayName() + "------------" + con.getCountryCode() + "---" + con.getPhoneNumber() + "--------" + c.getString(4));

                                    if (!contactList.contains(con)) {

                                        if (con.getPhoneNumber().length() < 14)
                                            contactList.add(con);
                                        else
                                            otherContactsData.add(con);

                                    } else {
                                        otherContactsData.add(con);

                                    }
                                }


                            } while (c.moveToNext());
                        }
                    } finally {
                        c.close();
                    }
                }
            } else {
                // A failed lookup has no short-number case here, so "12345" goes to
                // otherContactsData rather than contactList.
                if (!NotFoundContacts.contains(con)) {

                    if (con.getPhoneNumber().length() > 6 && con.getPhoneNumber().length() < 14)
                        NotFoundContacts.add(con);
                    else
                        otherContactsData.add(con);

                } else {
                    otherContactsData.add(con);
                }
            }


        } else {
            if (!contactList.contains(con)) {

                if (con.getPhoneNumber().length() < 14)
                    contactList.add(con);
                else
                    otherContactsData.add(con);

            } else {
                otherContactsData.add(con);

            }
        }
    }

    /**
     * Reads starred and frequently contacted phone contacts. Every match is reported to the observer;
     * only the frequently contacted, non-starred ones are returned.
     */
    public ArrayList<Contact> fastestFavoritesRead(contactObserver callback) {

        // Here CONTACT_ID holds Contacts._ID, because the outer cursor reads the aggregated
        // contacts table.
        Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
        String CONTACT_ID = ContactsContract.Contacts._ID;
        String DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME;

        Uri PhoneContentUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;


        // Only frequently contacted, non-starred contacts are added to the returned list.
        ArrayList<Contact> favContacts = new ArrayList<>();
        Cursor cur = null;
        ContentResolver contentResolver;
        try {
            contentResolver = mContext.getContentResolver();
            String sortOrder = "upper(" + DISPLAY_NAME + ") ASC";
            cur = contentResolver.query(CONTENT_URI, null, null, null, sortOrder);

            if (cur != null && cur.getCount() != 0) {
                for (int i = 0; i < cur.getCount(); i++) {
                    cur.moveToPosition(i);

                    String contact_id = cur.getString(cur.getColumnIndex(CONTACT_ID));
                    // Both values are read as strings. timesContacted is parsed to an int below,
                    // and lastTimeContacted is formatted for the frequency test.
                    String timesContacted = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.TIMES_CONTACTED));
                    String lastTimeContacted = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.LAST_TIME_CONTACTED));

                    String hasPhone = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));


                    if (Long.parseLong(hasPhone) > 0) {

                        Cursor phoneCursor = null;
                        try {
                            // These reads and parses are inside the inner try, so a failure here
                            // skips only this contact.
                            boolean isfav = cur.getInt(cur.getColumnIndex(ContactsContract.Contacts.STARRED)) != 0;
                            String strFavTime = CommonUtils.formatTimeStamp(lastTimeContacted, "MMM dd, yyyy hh:mm a");
                            int timesCont = Integer.parseInt(timesContacted);
                            // Selected when starred, or when contacted at least once and
                            // CommonUtils.formatTimeStamp returned a non-null text.
                            if (isfav || (timesCont > 0 && strFavTime != null)) {

                                String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?";
                                String[] args = new String[]{contact_id};
                                // Only the first phone row of the contact is used, sorted by the
                                // same name order as the outer query.
                                phoneCursor = contentResolver.query(PhoneContentUri, null, selection, args, sortOrder);

                                if (phoneCursor != null && phoneCursor.getCount() != 0) {

                                    phoneCursor.moveToFirst();

                                    String id = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                                    String disName = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                    String number = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    String strPhoto = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI)) : "";

                                    Contact con = new Contact();
                                    con.setContactID(id);
                                    con.setDisplayName(disName);
                                    con.setFormattedNumber(number);
                                    con.setStarred(isfav);
                                    con.setStrPhoto(strPhoto);

                                    // The flag records why the contact was selected; a contact
                                    // that is both starred and frequent gets STARRED_CONTACT.
                                    if (isfav) {
                                        con.setFlag(Contact.STARRED_CONTACT);

                                    } else {
                                        con.setFlag(Contact.FREQUENT_CONTACT);

                                    }

                                    if (callback != null) {
                                        // The observer receives starred and frequent contacts
                                        // alike; i is the position in the outer cursor.
                                        callback.contact(con, i, cur.getCount());
                                    }

                                    // Starred contacts are reported but not returned.
                                    if (!isfav) {
                                        favContacts.add(con);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (phoneCursor != null) {
                                phoneCursor.close();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            // The finally block closes the outer cursor and calls onFinish even if the outer loop
            // failed, so the observer always hears the end.
            if (cur != null) {
                cur.close();
            }
            if (callback != null) {
                callback.onFinish();
            }
        }
        return favContacts;
    }

    /**
     * True only for ASCII letters; 'é' or a digit gives false.
     */
    private static boolean isEnglishLetter(char c) {
        return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
    }

    /**
     * True when any data row of the contact is starred. The cursor is closed before returning.
     */
    public boolean isContactStarred(String contactId) {

        Cursor starredContactsCursor = mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data.STARRED + "='1' and " + ContactsContract.Data.CONTACT_ID + "=?", new String[]{"" + contactId}, null);
        if (starredContactsCursor != null) {
            boolean starred = starredContactsCursor.getCount() > 0;
            starredContactsCursor.close();
            return starred;
        }

        // A null cursor from the provider counts as not starred.
        return false;
    }

    public ArrayList<Contact> getFavoritesContact() {
        final String[] PROJECTION = {
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.Contacts.STARRED,
        };

        // Keyed by contact id, so the many Data rows of one starred contact fold into a single
        // Contact.
        HashMap<String, Contact> contacts = new HashMap<>();

        ContentResolver contentResolver = mContext.getContentResolver();

        // Every Data row of any mimetype whose STARRED is 1, with all columns, since null is
        // passed as the projection.
        Cursor favCursor = contentResolver.query(
                ContactsContract.Data.CONTENT_URI,
                null,
                ContactsContract.Data.STARRED + "='" + 1 + "'",
                null,
                null);

        // Column indexes are looked up once and reused for every row and in getContactDetail.
        final int CONTACTID_INDEX = favCursor.getColumnIndex(ContactsContract.Data.CONTACT_ID);
        final int DISPLAYNAME_INDEX = favCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        final int STARRED_INDEX = favCursor.getColumnIndex(ContactsContract.Contacts.STARRED);

        // These constants from the data kinds name the Data table's own photo URI and mimetype
        // columns.
        final int PHOTOO_URI = favCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHOTO_URI);
        final int MIME_TYPE = favCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.MIMETYPE);

        final int DATA = favCursor.getColumnIndex(ContactsContract.Data.DATA1);
        final int TIMES_CONTACT = favCursor.getColumnIndex(ContactsContract.Data.TIMES_CONTACTED);
        final int LAST_CONTACT = favCursor.getColumnIndex(ContactsContract.Data.LAST_TIME_CONTACTED);

        // move to first, then try to access
        if (favCursor.moveToFirst()) {
            // Walks every starred Data row; several rows usually share a contact id.
            while (!favCursor.isAfterLast()) {
                String contactId = favCursor.getString(CONTACTID_INDEX);

                String strFavTime = CommonUtils.formatTimeStamp(favCursor.getString(LAST_CONTACT), "MMM dd, yyyy hh:mm a");
                // A null or non-numeric count throws here and ends the whole method, since nothing
                // catches it.
                int timesCont = Integer.parseInt(favCursor.getString(TIMES_CONTACT));

                // Null for the first row of an id; getContactDetail creates the Contact then and
                // stores it only in the phone case.
                Contact contact = contacts.get(contactId);
                // The query selects only starred rows, so the starred test holds for every row and
                // each row reaches getContactDetail.
                if (favCursor.getInt(STARRED_INDEX) != 0 || (timesCont > 0 && strFavTime != null))
                    getContactDetail(contact, contactId, favCursor, contacts,
                            DISPLAYNAME_INDEX,
                            STARRED_INDEX,
                            PHOTOO_URI,
                            MIME_TYPE,
                            DATA);
                favCursor.moveToNext();
            }
        }
        favCursor.close();

        // Returns the map's contacts sorted by display name.
        return asList(contacts);
    }

    public void addContactsToFavorite(String contactId) {
        System.out.println(">>> add to fav contact ID ::::" + contactId);
        // Sets STARRED on the aggregated contact row with this _ID; the number of updated rows is
        // not used.
        String where = ContactsContract.Contacts._ID + "=?";
        String[] params = new String[]{"" + contactId};

        ContentResolver cr = mContext.getContentResolver();

        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.STARRED, 1);
        cr.update(ContactsContract.Contacts.CONTENT_URI, values, where, params);

    }

    public void removeContactFromFavorite(String contactId) {
        System.out.println(">>> add to fav contact ID ::::" + contactId);
        // Same update as addContactsToFavorite but writes STARRED = 0.
        String where = ContactsContract.Contacts._ID + "=?";
        String[] params = new String[]{"" + contactId};

        ContentResolver cr = mContext.getContentResolver();

        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.STARRED, 0);
        cr.update(ContactsContract.Contacts.CONTENT_URI, values, where, params);
    }

    public void getContactDetail(Contact contact, String contactId, Cursor cursor, HashMap<String, Contact> contacts,
                                 final int DISPLAYNAME_INDEX,
                                 final int STARRED_INDEX,
                                 final int PHOTO_URI_INDEX,
                                 final int MIME_TYPE_INDEX,
                                 final int DATA_INDEX) {
        // The Contact is built from the first row seen for the id. The reassignment is local, so
        // it reaches the caller only through contacts.put.
        if (contact == null) {
            contact = new Contact(contactId);
            ColumnMapper.mapDisplayName(cursor, contact, DISPLAYNAME_INDEX);
            ColumnMapper.mapStarred(cursor, contact, STARRED_INDEX);
            ColumnMapper.mapPhoto(cursor, contact, PHOTO_URI_INDEX);


            String name = cursor.getString(DISPLAYNAME_INDEX);
            // An empty name stores nothing, so the next row for this id starts again from a null
            // contact.
            if (name == null || name.isEmpty())
                return;

            String mimeType = cursor.getString(MIME_TYPE_INDEX);

            // Only phone rows store a new contact. If an email row comes first, nothing is stored
            // and a later phone row builds the Contact afresh.
            switch (mimeType) {
                case ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE: { // only phones are handled
                    ColumnMapper.mapPhoneNumber(cursor, contact, DATA_INDEX);

                    contacts.put(contactId, contact);
                    System.out.println("\tsub(" + contactId + "): " + name + " - " + contact.isStarred());
                }
                break;
                default:
                    break;
            }

        } else {
            // A contact already stored gets each further phone row passed to
            // ColumnMapper.mapPhoneNumber; other mimetypes change nothing.
            String mimeType = cursor.getString(MIME_TYPE_INDEX);

            switch (mimeType) {
                case ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE: {
                    ColumnMapper.mapPhoneNumber(cursor, contact, DATA_INDEX);
                }
                break;
            }
        }
    }


    public ArrayList<Contact> asList(HashMap<String, Contact> contactList) {
        // A null map gives null rather than an empty list.
        if (contactList == null)
            return null;

        // Copies the map's values, whose order is unspecified, then sorts them so callers see name
        // order.
        ArrayList<Contact> contacts = new ArrayList<>(contactList.size());
        for (Contact contact : contactList.values()) {
            contacts.add(contact);
        }
        Log.e("TAG", "asList: " + contacts.size());
        Collections.sort(contacts, new CustomComparator());
        return contacts;
    }

    //region CustomComparator

    public class CustomComparator implements Comparator<Contact> {
        @Override
        public int compare(Contact o1, Contact o2) {
            // Case-insensitive order by displayName, e.g. "bob" before "Carol". A null Contact on
            // either side compares equal.
            if (o1 != null && o2 != null) {
                return o1.displayName.compareToIgnoreCase(o2.displayName);
            }
            return 0;
        }
    }

    //endregion

    public synchronized ArrayList<ContactDetail> getAllEmailAddress(String contactID) {
        // synchronized on the instance, so the per-contact lookups here and below do not run at
        // the same time on one instance.
        ArrayList<ContactDetail> contactDetails = new ArrayList<>();
        HashMap<String, Integer> temp = new HashMap<>();
        String[] PROJECTION = new String[]{ContactsContract.CommonDataKinds.Email.ADDRESS,
                ContactsContract.CommonDataKinds.Email.TYPE};

        Cursor c = null;
        try {
            ContentResolver context = mContext.getContentResolver();
            c = context.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, PROJECTION,
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?", new String[]{"" + contactID}, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    int columnNVId = c.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS);
                    int columnVId = c.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE);
                    while (c.isAfterLast() == false) {

                        String strEmail = c.getString(columnNVId);
                        int typeEmail = c.getInt(columnVId);

                        // Null or empty addresses and repeated address-type pairs are skipped.
                        if ((strEmail != null) && !TextUtils.isEmpty(strEmail) && !(temp.containsKey(strEmail+typeEmail))) {

                            String emailType = "";

                            // Maps Email.TYPE values 0 to 4 to labels; 4 and any unknown value
                            // both give "Mobile".
                            switch (typeEmail) {
                                case 0:
                                    emailType = "Custom"; break;
                                case 1:
                                    emailType = "Home"; break;
                                case 2:
                                    emailType = "Work"; break;
                                case 3:
                                    emailType = "Other"; break;
                                    case 4:
                                    emailType = "Mobile";break;

                                default:
                                    emailType = "Mobile";

                                    break;
                            }




                            ContactDetail cd = new ContactDetail(strEmail, typeEmail, emailType);
                            contactDetails.add(cd);
                            temp.put(strEmail+typeEmail, typeEmail);
                        }

                        c.moveToNext();
                    }
                }
                c.close();
            }
        } catch (Exception e) {
            if (c != null)
                c.close();
        } finally {
            if (c != null)
                c.close();

        }
        // Empty when the contact has no email rows or the query returned null.
        return contactDetails;
    }

    /**
     * Returns one labelled ContactDetail per distinct number-and-type pair of the contact. It also
     * overwrites the phoneNumber, contactName and photo fields on every row.
     */
    public synchronized ArrayList<ContactDetail> getAllTypeContacts(String contactID) {
        ArrayList<ContactDetail> PhoneNumbers = new ArrayList<>();
        HashMap<String, Integer> temp = new HashMap<>();
        temp.clear();
        Cursor c = null;
        try {
            c = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{"" + contactID},
                    null);


            // A null cursor makes moveToFirst throw; the catch then returns the still-empty list.
            if (c.moveToFirst()) {
                do {
                    phoneNumber = "";
                    contactName = "";
                    photo = "";

                    phoneNumber = c.getString(c
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));


                    int typePhone = c.getInt(c
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));

                    contactName = c.getString(c
                            .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        photo = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                    } else
                        photo = "";


                    // Repeated number-type pairs are dropped, but "123" as Home and "123" as
                    // Mobile both stay.
                    if ((phoneNumber != null) && !TextUtils.isEmpty(phoneNumber) && !(temp.containsKey(phoneNumber+typePhone))) {
                        String phoneType = "";

                        // Phone.TYPE values 0 to 7 and 12 get labels. The default branch sits
                        // among the cases, but a switch still matches 12 first, and any other
                        // value becomes "Mobile".
                        switch (typePhone){
                            case 0:
                                phoneType = "Custom";break;
                            case 1:
                                phoneType ="Home";break;
                            case 2:
                                phoneType = "Mobile";break;
                            case 3:
                                phoneType = "Work";break;
                            case 4:
                                phoneType = "Work Fax";break;
                            case 5:
                                phoneType = "Home Fax";break;
                            case 6:
                                phoneType = "Pager";break;
                            case 7:
                                phoneType = "Other";break;
                            default:
                                phoneType = "Mobile";
                                break;
                            case  12:
                                phoneType = "Main";break;
                        }


                        ContactDetail cd = new ContactDetail(phoneNumber, typePhone, phoneType);

                        PhoneNumbers.add(cd);
                        temp.put(phoneNumber+ typePhone, typePhone);
                    }


                } while (c.moveToNext());
            }

        } catch (Exception e) {
            if (c != null)
                c.close();
        } finally {
            if (c != null)
                c.close();
        }
        return PhoneNumbers;
    }

    /**
     * Collects the street of each postal address of the contact with a type label, dropping
     * repeated street-type pairs.
     */
    public synchronized ArrayList<ContactDetail> getAddresses(String contactID) {
        ArrayList<ContactDetail> address = new ArrayList<>();
        HashMap<String, Integer> temp = new HashMap<>();
        temp.clear();
        Cursor c = null;
        try {
            ContentResolver context = mContext.getContentResolver();


            Uri uri = ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI;

            // Organization.CONTACT_ID names the same contact_id column as StructuredPostal, so
            // this selects the contact's postal rows.
            c = context.query(uri, null,
                    ContactsContract.CommonDataKinds.Organization.CONTACT_ID + "=?",
                    new String[]{"" + contactID}, null);

            while (c.moveToNext()) {
                String streetNVId = c
                        .getString(c
                                .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));

                String addType = "";
                // Phone.TYPE names the same generic column that holds StructuredPostal's type, so
                // the address type is read correctly.
                int typeAdd = c
                        .getInt(c
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));

                // Types 0 to 3 get their labels; anything else is labelled "Other".
                switch (typeAdd){
                    case 0:
                        addType = "Custom";break;
                    case 1:
                        addType ="Home";break;
                    case 2:
                        addType = "Work";break;
                    case 3:
                        addType = "Other";break;
                    default:
                        addType = "Other";
                        break;
                }

                // Rows without a street, or repeating a street-type pair already seen, add
                // nothing.
                if ((streetNVId != null) && !TextUtils.isEmpty(streetNVId) && !(temp.containsKey(streetNVId+typeAdd))) {

                    ContactDetail cd = new ContactDetail(streetNVId, typeAdd, addType);

                    address.add(cd);
                    temp.put(streetNVId+ typeAdd, typeAdd);
                }
            }

        } catch (Exception e) {
            if (c != null)
                c.close();
        } finally {
            if (c != null)
                c.close();
        }
        return address;
    }

    public void getContactAccount(Context context, Contact c, String id) {

        Cursor cur = null;
        try {
            // Asks only for account name and type of the raw contacts behind this aggregated id.
            cur = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[]{ContactsContract.RawContacts.ACCOUNT_NAME, ContactsContract.RawContacts.ACCOUNT_TYPE}, ContactsContract.RawContacts.CONTACT_ID + "=?", new String[]{id}, null);
            if (cur != null && cur.getCount() > 0) {
                // Only the first raw contact is used; with none, c keeps whatever account it had.
                cur.moveToFirst();
                c.setAccount(cur.getString(cur.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_NAME)));
                c.setAccountType(cur.getString(cur.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE)));
                cur.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * method to fetch the Email address using contact ID
     */
    public String getEmail(Context context, String contactID){

        String       result         = "";

        String[]     PROJECTION     = new String[] {ContactsContract.CommonDataKinds.Email.DATA, ContactsContract.CommonDataKinds.Email.TYPE };
        Cursor email = null;
        try {
            email = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, PROJECTION, ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?", new String[]{"" + contactID}, null);
            if(email != null) {
                if (email.moveToFirst()) {
                    int columnNVId = email.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                    while (!email.isAfterLast()) {

                        String strEmail_ = email.getString(columnNVId);


                        result += result.isEmpty() ? strEmail_ : ", " + strEmail_;
                        email.moveToNext();
                    }
                }
                email.close();
            }
        }
        catch(Exception e)
        {
            if(email != null)
                email.close();
        }
        return result;
    }

    public void setAllTypesOfContacts(Context context, Contact c, String contactID) {
        Cursor cursor = null;
        try {

            // Reads every phone row of the contact and adds each number to c's map under its
            // Phone.TYPE value.
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{"" + contactID}, null);

            if (cursor.moveToFirst()) {
                do {

                    String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                    int type = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));

                    PhoneNumberUtil instance = PhoneNumberUtil.getInstance();

                    try {
                        // Parsed with no region, so only numbers written with "+" normally
                        // succeed. "+91 98765 43210" becomes "9876543210", while "(987) 654-3210"
                        // fails and is stripped to "9876543210".
                        Phonenumber.PhoneNumber numberProto = instance.parse(number.trim(), "");

                        number = String.valueOf(numberProto.getNationalNumber());

                        number = number.replaceAll("[^0-9]", "");

                    } catch (NumberParseException e) {
                        number = number.replaceAll("[^0-9]", "");
                    }

                    // The type already has a list: the number is appended, with a new list made if
                    // the entry holds null.
                    if (c.getAllNumbersWithType() != null && c.getAllNumbersWithType().containsKey(type)) {

                        ArrayList<String> list = c.getAllNumbersWithType().get(type);

                        if (list == null) {
                            list = new ArrayList<>();
                        }

                        list.add(number);
                        c.getAllNumbersWithType().put(type, list);

                    } else {

                        // When the contact has no map, a new map holding this number is set.
                        // Otherwise the number is added under its type to the existing map.
                        HashMap<Integer, ArrayList<String>> integerArrayListHashMap = new HashMap<>();

                        ArrayList<String> list = new ArrayList<>();
                        list.add(number);

                        integerArrayListHashMap.put(type, list);

                        if (c.getAllNumbersWithType() == null) {
                            c.setAllNumbersWithType(integerArrayListHashMap);
                        } else {
                            c.getAllNumbersWithType().put(type, list);
                        }

                    }

                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Builds a new map from Phone.TYPE to the contact's numbers, e.g. {2: ["9876543210"], 1:
     * ["221234"]}. It overwrites the phoneNumber, contactName and photo fields on the way.
     */
    public HashMap<Integer, ArrayList<String>> getAllTypesOfContacts(Context context, String contactID) {

        HashMap<Integer, ArrayList<String>> integerArrayListHashMap = new HashMap<>();
        Cursor cursor = null;
        try {


            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{"" + contactID}, null);


            System.out.println(">>> number is 33::::" + cursor.getCount());

            if (cursor.moveToFirst()) {
                do {
                    phoneNumber = "";
                    contactName = "";
                    photo = "";

                    // getting phone number
                    phoneNumber = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                    int type = cursor.getInt(cursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));

                    contactName = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        photo = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                    } else
                        photo = "";

                    PhoneNumberUtil instance = PhoneNumberUtil.getInstance();

                    try {
                        // Unlike setAllTypesOfContacts, this passes the default country code as
                        // the region argument. A parse failure falls back to digits only.
                        Phonenumber.PhoneNumber numberProto = instance.parse(phoneNumber.trim(), PreferenceManager.getDefaultCountryCode());

                        phoneNumber = String.valueOf(numberProto.getNationalNumber());

                        phoneNumber = phoneNumber.replaceAll("[^0-9]", "");

                    } catch (NumberParseException e) {
                        e.printStackTrace();
                        phoneNumber = phoneNumber.replaceAll("[^0-9]", "");
                    }

                    System.out.println(">>> number is 44::::" + phoneNumber);

                    // The first number of a type creates its list and later numbers of that type
                    // are appended, so duplicates are kept.
                    if (integerArrayListHashMap.containsKey(type)) {

                        ArrayList<String> list = integerArrayListHashMap.get(type);

                        if (list == null) {
                            list = new ArrayList<>();
                        }

                        list.add(phoneNumber);
                        integerArrayListHashMap.put(type, list);

                    } else {
                        ArrayList<String> list = new ArrayList<>();
                        list.add(phoneNumber);
                        integerArrayListHashMap.put(type, list);
                    }

                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return integerArrayListHashMap;
    }

    /**
     * Returns the open cursor of the contact's Organization rows, with contact id, company and
     * title columns. The caller must close it; it may be null.
     */
    public Cursor getOrganizationsCursor(Context context, String contactId) {
        String[] projection = {
                ContactsContract.Data.CONTACT_ID,
                ContactsContract.CommonDataKinds.Organization.COMPANY,
                ContactsContract.CommonDataKinds.Organization.TITLE
        };

        String[] selectionArgs = {
                contactId,
                ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE
        };

        // Both placeholders are bound in order: the contact id first, then the Organization
        // mimetype.
        String where = ContactsContract.Data.CONTACT_ID + " = ? and " + ContactsContract.Data.MIMETYPE + " = ?";

        String sortOrder =
                ContactsContract.Contacts.SORT_KEY_PRIMARY;

        Uri contactUri = ContactsContract.Data.CONTENT_URI;

        return context.getContentResolver().query(
                contactUri,
                projection,
                where,
                selectionArgs,
                sortOrder);
    }

    //region notifyContact
    public interface contactObserver{
        /**
         * Called for each reported contact. position is its index in the sorted outer cursor and
         * total_contacts is that cursor's count.
         */
        void contact(Contact c,int position,int total_contacts);
        /**
         * Called once when a read method ends, including after an empty or failed read.
         */
        void onFinish();

    }
    //endregion
}

/*
 * Reads the device's contacts through the Android contacts provider and turns them into Contact
 * objects for backup. The main pass, fastestContactRead, walks each aggregated contact in
 * upper-cased name order, takes its first phone row, splits that number into a country code and a
 * local part, and files the result into a primary list or a secondary list before saving the lists
 * as JSON through PreferenceManager. Callers follow progress through a contactObserver, which
 * receives each built contact and one onFinish call. The remaining methods serve detail and
 * favourites screens: frequent and starred contacts, per-contact numbers, emails, postal
 * addresses, accounts and organization rows, plus starring and unstarring a contact. The lists and
 * the public phoneNumber, contactName and photo fields belong to the instance, so later calls on
 * the same instance overwrite them.
 */
package com.raltavio.backupandrestore.contactsmanagerbackup.models;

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
import com.raltavio.backupandrestore.contactsmanagerbackup.Database.DBAdapter;
import com.raltavio.backupandrestore.contactsmanagerbackup.utils.CommonUtils;
import com.raltavio.backupandrestore.contactsmanagerbackup.utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Each instance keeps state between calls: the lists built by fastestContactRead, the seen-number
 * set used to drop repeated numbers, and scratch fields written by the per-contact phone lookups.
 * Every query goes through the Context given to the constructor, so that Context must stay valid
 * for as long as the instance is used.
 */
public class FetchContacts {

    private static final String TAG = "FetchContacts";
    /**
     * Primary result of fastestContactRead: contacts whose number was new in this instance and
     * whose local part is shorter than 14 characters. It is replaced with a new list at the start
     * of each read and saved through PreferenceManager.setContactList at the end.
     */
    ArrayList<Contact> contactList;
    private final Context mContext;
    /**
     * These three public fields are overwritten on every phone row read by getAllTypeContacts and
     * getAllTypesOfContacts. After such a call they hold the last row's number, display name and
     * photo URI, or empty strings when no row was read.
     */
    public String phoneNumber = "";
    public String contactName = "";
    public String photo = "";
    Type contactType = new TypeToken<List<Contact>>() {}.getType();
    private final DBAdapter dba;
    /**
     * Secondary result of fastestContactRead. It receives repeated numbers, numbers whose local
     * part is 14 or more characters long, and contacts that have no phone number and no name. It
     * is saved through PreferenceManager.setOtherContactsData.
     */
    private ArrayList<Contact> otherContactsData;
    /**
     * NotFoundContacts is replaced with a new list at the start of each read and saved as JSON
     * next to the other two lists. headerLatter holds the digits-only form of every number already
     * accepted; fastestContactRead never clears it, so a second read on the same instance treats
     * numbers seen in the first read as repeats.
     */
    private ArrayList<Contact> NotFoundContacts;    ArrayList<String> headerLatter = new ArrayList<>();

    /**
     * Only stores the Context and builds the DBAdapter. No query runs until one of the read
     * methods is called.
     */
    public FetchContacts(Context context) {
        mContext = context;
        dba = new DBAdapter(mContext);
    }

    /**
     * Callback for fastestContactRead and fastestFavoritesRead. contact is called once for each
     * Contact built from a phone row, and onFinish is called once when the pass ends. Both methods
     * call it on the thread that started the read.
     */
    public interface contactObserver {

        /**
         * position is the row index in the full contacts cursor and count is that cursor's row
         * count. Contacts that are filtered out still use up an index, so positions can jump: with
         * 200 rows, callbacks might arrive for 0, 1, 4 and so on, and the last one may be below
         * 199.
         */
        void contact(Contact contact, int position, int count);

        /**
         * Called after the contacts cursor is closed. It is also called when the provider returns
         * no cursor, so it is the one signal that a read has ended.
         */
        void onFinish();
    }

    /**
     * Builds and saves the contact lists in one pass. For each contact row it queries that
     * contact's phone rows, builds a Contact from the first one, normalises the number with
     * GetNumberCountryCode and files it into contactList or otherContactsData. Contacts with no
     * number and no name are filed with their account. All three lists are saved and the synced
     * flag is set only after the loop, so an exception thrown outside the inner try/catch leaves
     * the earlier saved lists in place.
     */
    public void fastestContactRead(contactObserver observer) {
        Cursor phones = null;
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        Uri phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        // New lists on every call, so a call never mixes in results from an earlier read. The
        // seen-number set headerLatter is not reset here.
        contactList = new ArrayList<>();
        otherContactsData = new ArrayList<>();
        NotFoundContacts = new ArrayList<>();

        ContentResolver cr = mContext.getContentResolver();
        // A null projection returns every Contacts column; the loop later reads _ID, DISPLAY_NAME,
        // HAS_PHONE_NUMBER and STARRED from it. Sorting on upper(name) makes the order ignore
        // case, so the saved list comes out in alphabetical order.
        Cursor cursor = cr.query(uri, null, null, null, "upper(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC");


        // When the provider returns null, nothing is saved and the synced flag is left as it was,
        // but onFinish still runs below.
        if (cursor != null) {
            // An empty address book still counts as synced: an empty JSON array is saved as the
            // contact list. The not-found and other lists are not written in this branch.
            if (cursor.getCount() == 0) {
                PreferenceManager.setContactList(new Gson().toJson(contactList));
                PreferenceManager.setIsContactSynced(true);
            } else {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    // HAS_PHONE_NUMBER is stored as "0" or "1". A null value here would throw
                    // outside the inner try and end the whole read.
                    long hasPhoneNumber = Long.parseLong(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));


                    // Lets through contacts that have a number, plus nameless contacts that have
                    // none. A named contact with no phone number is skipped without any callback
                    // or list entry.
                    if (hasPhoneNumber > 0 || name == null || name.equalsIgnoreCase("")) {
                        if (hasPhoneNumber > 0) {
                            try {
                                // Phone rows are queried one contact at a time by CONTACT_ID, so a
                                // book with N contacts that have numbers costs N extra queries.
                                phones = cr.query(phoneUri, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, "upper(" + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + ") ASC");
                                if (phones != null) {
                                    // Jumping to the next contact from inside the try still runs
                                    // the finally block, so this empty cursor is closed.
                                    if (phones.getCount() == 0) {
                                        continue;
                                    }

                                    // Only the first phone row is used, in display-name order. Any
                                    // further numbers of the contact are not read here;
                                    // getAllTypeContacts and setAllTypesOfContacts read them all.
                                    phones.moveToFirst();
                                    String contactID = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                                    String contactDisplayName = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                    String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                                    // STARRED comes from the outer Contacts cursor, which is still
                                    // on row i, not from the phone row.
                                    boolean isStarred = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.STARRED)) != 0;
                                    // PHOTO_URI exists from API level 11. On older devices the
                                    // photo becomes an empty string.
                                    String photoUri = Build.VERSION.SDK_INT >= 11 ? phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI)) : ""; // API Level 11

                                    // A phone row with a null NUMBER produces no Contact and no
                                    // observer callback for this contact.
                                    if (phoneNumber != null) {
                                        Contact contact = new Contact();
                                        contact.setContactID(contactID);
                                        contact.setDisplayName(contactDisplayName);
                                        contact.setFormattedNumber(phoneNumber);
                                        contact.setStarred(isStarred);
                                        contact.setStrPhoto(photoUri);

                                        // Company and job title are not read in this pass. They
                                        // are set to empty strings so each saved entry carries
                                        // both fields.
                                        contact.setCompany("");
                                        contact.setJobTitle("");

                                        Log.d(TAG, "fastestContactRead: " + contactDisplayName);
                                        try {
                                            // Digits-only key used to spot repeats across
                                            // contacts. For example "+91 98765-43210" becomes
                                            // "919876543210".
                                            String mainNumber = contact.getFormattedNumber().replaceAll("[^0-9]", "");
                                            // Only the first contact with a given digit string can
                                            // reach contactList; later ones go to
                                            // otherContactsData. Formatting still counts: "+91
                                            // 98765 43210" gives "919876543210" while "098765
                                            // 43210" gives "09876543210", so these two are not
                                            // treated as repeats.
                                            if (!headerLatter.contains(mainNumber)) {
                                                headerLatter.add(mainNumber);
                                                // Fills the contact's country code and local number
                                                // from the raw number string, not from the
                                                // digits-only key. The length check below relies on
                                                // the local number this sets.
                                                GetNumberCountryCode(contact, phoneNumber);
                                                // contains relies on Contact.equals, so what counts
                                                // as the same contact here is decided by that class.
                                                if (!contactList.contains(contact)) {
                                                    // Local parts of up to 13 characters go to the main
                                                    // list. A 14-character local part, for example from
                                                    // a number saved with extension digits, goes to
                                                    // otherContactsData.
                                                    if (contact.getPhoneNumber().length() < 14) {
                                                        contactList.add(contact);
                                                    } else {
                                                        otherContactsData.add(contact);
                                                    }
                                                } else {
                                                    otherContactsData.add(contact);
                                                }
                                            } else {
                                                otherContactsData.add(contact);
                                            }

                                        } catch (Exception e) {
                                        }
                                        // This callback runs whether or not the filing above
                                        // threw, because the exception is caught first. The
                                        // observer therefore sees every contact that had a
                                        // non-null number.
                                        if (observer != null) {
                                            observer.contact(contact, i, cursor.getCount());
                                        }
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // Closes the phone cursor for every path out of the try: normal
                                // end, continue and caught exception.
                                if (phones != null) {
                                    phones.close();
                                }
                            }
                        } else {
                            // Contacts with neither a number nor a name are kept for review
                            // instead of dropped. They are flagged CONTACTBOOK_SEARCH and filed
                            // straight into otherContactsData, without a country code or a local
                            // number.
                            Contact contact = new Contact();
                            contact.setFlag(Contact.CONTACTBOOK_SEARCH);

                            contact.setDisplayName(name);
                            contact.setContactID(id);

                            contact.setCompany("");
                            contact.setJobTitle("");

                            // Adds the account name and type of the contact's first raw contact,
                            // so the entry shows which account owns it.
                            getContactAccount(mContext, contact, id);
                            otherContactsData.add(contact);
                        }
                    }
                }
                // All three lists are saved together after the loop. In this path NotFoundContacts
                // is still the empty list created at the start of the call.
                PreferenceManager.setContactList(new Gson().toJson(contactList));
                PreferenceManager.setNotFoundContactList(new Gson().toJson(NotFoundContacts));
                PreferenceManager.setOtherContactsData(new Gson().toJson(otherContactsData));
                // The synced flag is set only after every list has been saved.
                PreferenceManager.setIsContactSynced(true);
            }
        }

        // Closed after the loop, not in a finally block, so an exception that escapes the loop
        // leaves this cursor open.
        if (cursor != null) {
            cursor.close();
        }

        // Runs for the null-cursor, empty and normal cases alike.
        if (observer != null) {
            observer.onFinish();
        }
    }

    /**
     * Splits a raw number into country code and local number and stores both on the contact.
     * Numbers with a leading "+" go through libphonenumber. Numbers that start with the stored
     * default code have that prefix cut off, with a length rule for a few codes. All other numbers
     * keep the default code and become digits only.
     */
    private void GetNumberCountryCode(Contact contact, String mainNumber) {

        // A single leading trunk zero is dropped first: "09876543210" becomes "9876543210", which
        // then goes on to the checks below.
        if (mainNumber.startsWith("0")) {
            mainNumber = mainNumber.substring(1, mainNumber.length());
        }
        // A "+0" prefix loses both characters, so the number no longer starts with "+". For
        // example "+044 20 7946 0000" becomes "44 20 7946 0000" and is handled by the default-code
        // branches.
        if (mainNumber.startsWith("+0")) {
            mainNumber = mainNumber.substring(2, mainNumber.length());
        }

        // With an empty region argument, libphonenumber can only parse numbers written in
        // international form. The leading "+" checked here is what allows it.
        if (mainNumber.startsWith("+")) {
            String countryCode = "";
            Phonenumber.PhoneNumber phoneNumber = null;
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            try {
                // Example: "+91 98765 43210" parses to country code 91 and national number
                // 9876543210, so the contact gets "91" and "9876543210".
                phoneNumber = phoneUtil.parse(mainNumber.trim(), "");
                countryCode = String.valueOf(phoneNumber.getCountryCode());
                mainNumber = String.valueOf(phoneNumber.getNationalNumber()).replaceAll("[^0-9]", "");
                contact.setPhoneNumber(mainNumber);
                contact.setCountryCode(countryCode);
            } catch (NumberParseException e) {
                System.err.println("NumberParseException was thrown: " + e.toString());
                // On a parse failure the string is stored as it stands, including the "+" and any
                // separators, and the stored default country code is used.
                contact.setPhoneNumber(mainNumber);
                contact.setCountryCode(PreferenceManager.getDefaultCountryCode());
            }
        } else if (mainNumber.startsWith(PreferenceManager.getDefaultCountryCode())) {
            // The prefix check runs on the raw string and separators are removed only afterwards.
            // So "91 98765 43210" takes this branch, but "(91) 98765 43210" does not.
            mainNumber = mainNumber.replaceAll("[^0-9]", "");

            // For these codes the prefix is only treated as a country code when the digit string
            // is longer than a local number. With default "91", "919876543210" (12 digits) splits
            // into "91" and "9876543210", while "91234" (5 digits) stays whole under code "91".
            if (PreferenceManager.getDefaultCountryCode().equals("91")) {
                if (mainNumber.length() > 10) {
                    String countryCode = mainNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String PhoneNumber = mainNumber.substring(PreferenceManager.getDefaultCountryCode().length(), mainNumber.length());
                    contact.setCountryCode(countryCode);
                    contact.setPhoneNumber(PhoneNumber);
                } else {
                    contact.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    contact.setPhoneNumber(mainNumber);
                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("95")) {
                // Same rule with a threshold of more than 8 digits: a 10-digit string starting
                // with "95" is split, an 8-digit one is not.
                if (mainNumber.length() > 8) {
                    String countryCode = mainNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String PhoneNumber = mainNumber.substring(PreferenceManager.getDefaultCountryCode().length(), mainNumber.length());
                    contact.setCountryCode(countryCode);
                    contact.setPhoneNumber(PhoneNumber);
                } else {
                    contact.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    contact.setPhoneNumber(mainNumber);
                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("298")) {
                // Threshold of more than 5 digits. Below that the whole string is treated as a
                // local number under code "298".
                if (mainNumber.length() > 5) {
                    String countryCode = mainNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String PhoneNumber = mainNumber.substring(PreferenceManager.getDefaultCountryCode().length(), mainNumber.length());
                    contact.setCountryCode(countryCode);
                    contact.setPhoneNumber(PhoneNumber);

                } else {
                    contact.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    contact.setPhoneNumber(mainNumber);

                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("233")) {
                // Threshold of more than 9 digits: "233201234567" (12 digits) splits into "233"
                // and "201234567".
                if (mainNumber.length() > 9) {
                    String countryCode = mainNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String PhoneNumber = mainNumber.substring(PreferenceManager.getDefaultCountryCode().length(), mainNumber.length());
                    contact.setCountryCode(countryCode);
                    contact.setPhoneNumber(PhoneNumber);
                } else {
                    contact.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    contact.setPhoneNumber(mainNumber);
                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("39")) {
                // Threshold of more than 10 digits, the same as for "91".
                if (mainNumber.length() > 10) {
                    String countryCode = mainNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String PhoneNumber = mainNumber.substring(PreferenceManager.getDefaultCountryCode().length(), mainNumber.length());
                    contact.setCountryCode(countryCode);
                    contact.setPhoneNumber(PhoneNumber);
                } else {
                    contact.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    contact.setPhoneNumber(mainNumber);
                }

            } else {
                // Any other default code is always cut off as a prefix, whatever the length. With
                // default "44", "447700900123" becomes "44" and "7700900123".
                String countryCode = mainNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                String PhoneNumber = mainNumber.substring(PreferenceManager.getDefaultCountryCode().length(), mainNumber.length());

                contact.setCountryCode(countryCode);
                contact.setPhoneNumber(PhoneNumber);
            }

        } else {
            // A number with no "+" and no default-code prefix is taken as local. "98765 43210"
            // with default "91" is stored as "9876543210" under "91".
            contact.setPhoneNumber(mainNumber.replaceAll("[^0-9]", ""));
            contact.setCountryCode(PreferenceManager.getDefaultCountryCode());
        }
    }

    private String GetNumberCountryCode(String mainNumber) {
        String countryCode = PreferenceManager.getDefaultCountryCode();

        if (mainNumber.startsWith("0")) {
            mainNumber = mainNumber.substring(1, mainNumber.length());
        }
        if (mainNumber.startsWith("+0")) {
            mainNumber = mainNumber.substring(2, mainNumber.length());
        }

        if (mainNumber.startsWith("+")) {
            Phonenumber.PhoneNumber phoneNumber = null;
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            try {
                phoneNumber = phoneUtil.parse(mainNumber.trim(), "");
                countryCode = String.valueOf(phoneNumber.getCountryCode());
                mainNumber = String.valueOf(phoneNumber.getNationalNumber()).replaceAll("[^0-9]", "");
            } catch (NumberParseException e) {
                System.err.println("NumberParseException was thrown: " + e.toString());
            }
        } else if (mainNumber.startsWith(PreferenceManager.getDefaultCountryCode())) {
            mainNumber = mainNumber.replaceAll("[^0-9]", "");

            if (PreferenceManager.getDefaultCountryCode().equals("91")) {
                if (mainNumber.length() > 10) {
                    countryCode = mainNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    mainNumber = mainNumber.substring(PreferenceManager.getDefaultCountryCode().length(), mainNumber.length());
                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("95")) {
                if (mainNumber.length() > 8) {
                    countryCode = mainNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    mainNumber = mainNumber.substring(PreferenceManager.getDefaultCountryCode().length(), mainNumber.length());
                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("298")) {
                if (mainNumber.length() > 5) {
                    countryCode = mainNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    mainNumber = mainNumber.substring(PreferenceManager.getDefaultCountryCode().length(), mainNumber.length());
                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("233")) {
                if (mainNumber.length() > 9) {
                    countryCode = mainNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    mainNumber = mainNumber.substring(PreferenceManager.getDefaultCountryCode().length(), mainNumber.length());
                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("39")) {
                if (mainNumber.length() > 10) {
                    countryCode = mainNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    mainNumber = mainNumber.substring(PreferenceManager.getDefaultCountryCode().length(), mainNumber.length());
                }

            } else {
                countryCode = mainNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                mainNumber = mainNumber.substring(PreferenceManager.getDefaultCountryCode().length(), mainNumber.length());
            }
        }

        return countryCode;
    }

    private void GetSimDetailNew(Contact contact) {
        if (!(contact.getCountryCode().equals(""))) {
            Cursor countryData = null;
            try {
                dba.open();
                countryData = dba.getSimData(Integer.parseInt(contact.getCountryCode()), contact.getPhoneNumber());
            } catch (Exception e) {
            }

            if (countryData != null) {
                if (countryData.getCount() > 0) {
                    try {
                        if (countryData.moveToFirst()) {
                            do {
                                String phoneNumber = countryData.getString(0);

                                if (phoneNumber == null) {
                                    Log.d("coursour", "Not Found" + countryData.getCount() + " --------"
                                            + contact.getDisplayName() + "------------" + contact.getCountryCode() + "---" +
                                            contact.getPhoneNumber() + "--------");
                                    if (!NotFoundContacts.contains(contact)) {
                                        if (contact.getPhoneNumber().length() > 6 && contact.getPhoneNumber().length() < 14) {
                                            NotFoundContacts.add(contact);
                                        } else {
                                            otherContactsData.add(contact);
                                        }
                                    } else {
                                        otherContactsData.add(contact);
                                    }
                                } else {
                                    contact.setSimname(countryData.getString(4));
                                    contact.setCountry(countryData.getString(2));
                                    contact.setState(countryData.getString(5));

                                    Log.d("coursour", "Found" + countryData.getCount() + " --------"
                                            + contact.getDisplayName() + "------------" + contact.getCountryCode() + "---" +
                                            contact.getPhoneNumber() + "--------" + countryData.getString(4));
                                    if (!contactList.contains(contact)) {
                                        if (contact.getPhoneNumber().length() < 14) {
                                            contactList.add(contact);
                                        } else {
                                            otherContactsData.add(contact);
                                        }
                                    } else {
                                        otherContactsData.add(contact);
                                    }
                                }

                            } while (countryData.moveToNext());
                        }
                    } finally {
                        countryData.close();
                    }
                }
            } else {
                if (!NotFoundContacts.contains(contact)) {
                    if (contact.getPhoneNumber().length() > 6 && contact.getPhoneNumber().length() < 14) {
                        NotFoundContacts.add(contact);
                    } else {
                        otherContactsData.add(contact);
                    }
                } else {
                    otherContactsData.add(contact);
                }
            }
        } else {
            if (!contactList.contains(contact)) {
                if (contact.getPhoneNumber().length() < 14) {
                    contactList.add(contact);
                } else {
                    otherContactsData.add(contact);
                }
            } else {
                otherContactsData.add(contact);
            }
        }
    }

    private void GetSimDetail(Contact contact) {
        if (!(contact.getCountryCode().equals(""))) {
            Cursor countryData = null;
            try {
                dba.open();
                countryData = dba.getSimData(Integer.parseInt(contact.getCountryCode()), contact.getPhoneNumber());
            } catch (Exception e) {
            }

            if (countryData != null) {
                if (countryData.getCount() > 0) {
                    try {
                        if (countryData.moveToFirst()) {
                            do {
                                String phoneNumber = countryData.getString(0);

                                if (phoneNumber == null) {
                                    Log.d("coursour", "Not Found" + countryData.getCount() + " --------"
                                            + contact.getDisplayName() + "------------" + contact.getCountryCode() + "---" +
                                            contact.getPhoneNumber() + "--------");
                                    if (!NotFoundContacts.contains(contact)) {
                                        if (contact.getPhoneNumber().length() <= 6) {
                                            contactList.add(contact);
                                        } else if (contact.getPhoneNumber().length() > 6 && contact.getPhoneNumber().length() < 14) {
                                            NotFoundContacts.add(contact);
                                        } else {
                                            otherContactsData.add(contact);
                                        }
                                    } else {
                                        otherContactsData.add(contact);
                                    }
                                } else {
                                    contact.setSimname(countryData.getString(4));
                                    contact.setCountry(countryData.getString(2));
                                    contact.setState(countryData.getString(5));

                                    Log.d("coursour", "Found" + countryData.getCount() + " --------"
                                            + contact.getDisplayName() + "------------" + contact.getCountryCode() + "---" +
                                            contact.getPhoneNumber() + "--------" + countryData.getString(4));
                                    if (!contactList.contains(contact)) {
                                        if (contact.getPhoneNumber().length() < 14) {
                                            contactList.add(contact);
                                        } else {
                                            otherContactsData.add(contact);
                                        }
                                    } else {
                                        otherContactsData.add(contact);
                                    }
                                }

                            } while (countryData.moveToNext());
                        }
                    } finally {
                        countryData.close();
                    }
                }
            } else {
                if (!NotFoundContacts.contains(contact)) {
                    if (contact.getPhoneNumber().length() > 6 && contact.getPhoneNumber().length() < 14) {
                        NotFoundContacts.add(contact);
                    } else {
                        otherContactsData.add(contact);
                    }
                } else {
                    otherContactsData.add(contact);
                }
            }
        } else {
            if (!contactList.contains(contact)) {
                if (contact.getPhoneNumber().length() < 14) {
                    contactList.add(contact);
                } else {
                    otherContactsData.add(contact);
                }
            } else {
                otherContactsData.add(contact);
            }
        }
    }

    /**
     * Collects frequent and starred contacts from the contacts table. A contact qualifies when it
     * is starred, or when it has been contacted at least once and its last-contact time formats to
     * a non-null string. Both kinds go to the observer, but only frequent, non-starred contacts
     * are added to the returned list, which keeps the provider's upper-cased name order.
     */
    public ArrayList<Contact> fastestFavoritesRead(contactObserver observer) {
        Cursor phones = null;
        Cursor cursor = null;
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        Uri phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        ArrayList<Contact> favourites = new ArrayList<>();
        try {
            ContentResolver cr = mContext.getContentResolver();
            cursor = cr.query(uri, null, null, null, "upper(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC");
            if (cursor != null && cursor.getCount() != 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    // TIMES_CONTACTED and LAST_TIME_CONTACTED are read as strings. They are
                    // converted below inside the per-contact try, so a bad value only skips that
                    // contact.
                    String timesContact = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.TIMES_CONTACTED));
                    String lastTimeContact = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LAST_TIME_CONTACTED));
                    long hasPhoneNumber = Long.parseLong(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));

                    // Same filter as in fastestContactRead. Only the hasPhoneNumber branch does
                    // any work here, so contacts without a number never become favourites.
                    if (hasPhoneNumber > 0 || name == null || name.equalsIgnoreCase("")) {
                        if (hasPhoneNumber > 0) {

                            try {
                                boolean isStarred = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.STARRED)) != 0;

                                // A null result from CommonUtils.formatTimeStamp is treated below
                                // as no known last contact, which keeps the contact out of the
                                // frequent list unless it is starred.
                                String time = CommonUtils.formatTimeStamp(lastTimeContact, "MMM dd, yyyy hh:mm a");
                                // A null or non-numeric count throws NumberFormatException. It is
                                // caught at the end of this try, so the contact is skipped and the
                                // loop goes on.
                                int timeContacted = Integer.parseInt(timesContact);

                                // Example: a contact with 3 calls and a valid last time qualifies
                                // as frequent. A starred contact qualifies even with 0 calls.
                                if (isStarred || (timeContacted > 0 && time != null)) {
                                    phones = cr.query(phoneUri, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, "upper(" + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + ") ASC");
                                    if (phones != null) {
                                        if (phones.getCount() == 0) {
                                            // Leaving from inside the try still runs the finally
                                            // block, which closes this empty phone cursor.
                                            continue;
                                        }

                                        // Only the first phone row is used, just as in
                                        // fastestContactRead.
                                        phones.moveToFirst();
                                        String contactID = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                                        String contactDisplayName = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                        String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                                        String photoUri = Build.VERSION.SDK_INT >= 11 ? phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI)) : ""; // API Level 11

                                        Contact contact = new Contact();
                                        contact.setContactID(contactID);
                                        contact.setDisplayName(contactDisplayName);

                                        contact.setFormattedNumber(phoneNumber);
                                        contact.setStarred(isStarred);
                                        contact.setStrPhoto(photoUri);

                                        // The flag tells the two groups apart in the observer's
                                        // callback, since both are delivered through the same
                                        // method.
                                        if (!isStarred) {
                                            contact.setFlag(Contact.FREQUENT_CONTACT);
                                        } else {
                                            contact.setFlag(Contact.STARRED_CONTACT);
                                        }
                                        if (observer != null) {
                                            observer.contact(contact, i, cursor.getCount());
                                        }
                                        // Starred contacts are reported only through the observer.
                                        // A caller that passes a null observer gets only the
                                        // frequent ones.
                                        if (!isStarred) {
                                            favourites.add(contact);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (phones != null) {
                                    phones.close();
                                }
                            }
                        }
                    }

                }
            }
        } catch (Exception e) {
            // the contacts collected so far are still returned
        } finally {
            // Runs after a failure too: any error caught above still ends with the cursor closed,
            // onFinish called, and the contacts collected so far returned.
            if (cursor != null)
                cursor.close();
            if (observer != null)
                observer.onFinish();
        }

        return favourites;
    }

    /**
     * True when at least one Data row of the contact has STARRED set. A starred contact with no
     * data rows would return false. A null cursor also gives false.
     */
    public boolean isContactStarred(String contactId) {
        Cursor favoritesCur = mContext.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.StructuredName.STARRED + "='1'"
                        + " and " + ContactsContract.Data.CONTACT_ID + "=?",
                new String[]{String.valueOf(contactId)}, null); // NON-NLS

        boolean starred = favoritesCur != null && favoritesCur.getCount() > 0;
        if (favoritesCur != null) {
            favoritesCur.close();
        }
        return starred;
    }

    /**
     * Builds a sorted list of starred contacts from the Data table. Each contact appears there
     * once per data row (name, phone, email and so on), so rows are merged in a map keyed by
     * contact id and only contacts with a phone row end up in the result.
     */
    public ArrayList<Contact> getFavoritesContact() {
        HashMap<String, Contact> contactsHashMap = new HashMap<>();

        ContentResolver cr = mContext.getContentResolver();
        String[] projection = new String[]{
                ContactsContract.Data._ID,
                ContactsContract.Data.DISPLAY_NAME,
                ContactsContract.Contacts.STARRED
        };

        String selection = ContactsContract.CommonDataKinds.StructuredName.STARRED + "='1'"; // NON-NLS

        // A null projection returns every Data column. The projection array built above is not
        // passed to the query.
        Cursor c = cr.query(ContactsContract.Data.CONTENT_URI, null, selection, null, null);

        // On an empty cursor moveToFirst leaves the cursor after the last row, so the loop does
        // not run and an empty list is returned.
        c.moveToFirst();
        //Getting column indexes based on columns the cursor received
        final int contactIDColumn = c.getColumnIndex(ContactsContract.Data.CONTACT_ID);
        final int displayNameColumn = c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME);
        final int starredColumn = c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.STARRED);
        // Phone.PHOTO_URI and Phone.NUMBER resolve to columns of the shared Data view. NUMBER is
        // the generic data1 column, so on non-phone rows it holds other data, which is why
        // getContactDetail maps it only for phone rows.
        final int photoColumn = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI);
        final int mimetypeColumn = c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE);
        final int phoneNumberColumn = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

        final int timesContactedColumn = c.getColumnIndex(ContactsContract.Contacts.TIMES_CONTACTED);
        final int lastTimeContactedColumn = c.getColumnIndex(ContactsContract.Contacts.LAST_TIME_CONTACTED);
        while (!c.isAfterLast()) {
            final String Id = c.getString(contactIDColumn);
            // Null until a phone row of this contact has been stored in the map. getContactDetail
            // uses that to decide between creating and extending an entry.
            Contact contact = contactsHashMap.get(Id);
            String timesContact = c.getString(timesContactedColumn);
            String lastTimeContact = c.getString(lastTimeContactedColumn);

            String time = CommonUtils.formatTimeStamp(lastTimeContact, "MMM dd, yyyy hh:mm a");
            // This conversion runs before the inclusion check and outside any try, so a null or
            // non-numeric count ends the whole method with an exception.
            int timeContacted = Integer.parseInt(timesContact);

            // Same inclusion rule as fastestFavoritesRead: starred, or contacted at least once
            // with a formatted last-contact time.
            if (c.getInt(starredColumn) != 0 || (timeContacted > 0 && time != null))
                getContactDetail(contact, Id, c, contactsHashMap, displayNameColumn, starredColumn, photoColumn, mimetypeColumn, phoneNumberColumn);

            c.moveToNext();
        }

        c.close();

        // Map values have no useful order, so asList sorts them by display name before returning.
        return asList(contactsHashMap);
    }

    /**
     * add contact to favorites
     ***/
    public void addContactsToFavorite(String contactId) {
        System.out.println(">>> add to fav contact ID ::::" + contactId);
        // Getting access to the contact  
        ContentResolver cr = mContext.getContentResolver();
        // GroupMembership.STARRED resolves to the contact's "starred" column, and the update
        // targets the aggregate Contacts row whose _ID matches. The number of updated rows is
        // ignored, so an unknown id fails silently. Writing to the provider needs the
        // WRITE_CONTACTS permission, and a missing permission makes update throw
        // SecurityException.
        ContentValues values = new ContentValues();
        // Add the favorites entry  
        values.put(ContactsContract.CommonDataKinds.GroupMembership.STARRED, Integer.valueOf(1));
        // Update the contact  
        cr.update(
                ContactsContract.Contacts.CONTENT_URI,
                values,
                ContactsContract.Contacts._ID + "=?",
                new String[]{"" + contactId}
        );
    }

    /**
     * remove from favorites
     ***/
    public void removeContactFromFavorite(String contactId) {
        System.out.println(">>> add to fav contact ID ::::" + contactId);
        // Getting access to the contact
        ContentResolver cr = mContext.getContentResolver();
        // Same update as addContactsToFavorite with the value 0, which clears the star on the
        // aggregate contact row.
        ContentValues values = new ContentValues();
        // Remove the favorites entry  
        values.put(ContactsContract.CommonDataKinds.GroupMembership.STARRED, Integer.valueOf(0));
        // Update the contact  
        cr.update(
                ContactsContract.Contacts.CONTENT_URI,
                values,
                ContactsContract.Contacts._ID + "=?",
                new String[]{"" + contactId}
        );
    }

    /**
     * Merges one Data row into the map. A contact's first row creates a Contact from the name,
     * starred and photo columns, but the Contact is stored only when that row has a non-empty
     * display name and is a phone row. When the first row is of another type, the new Contact is
     * dropped and a later phone row starts over.
     */
    public void getContactDetail(Contact contact, String id, Cursor c, HashMap<String, Contact> contactsHashMap, int displayNameColumn,
                                 int starredColumn, int photoColumn, int mimetypeColumn, int phoneNumberColumn) {
        if (contact == null) {
            // The Contact(id) constructor puts the contact id in the new object before the row's
            // columns are mapped in.
            contact = new Contact(id);

            // The ColumnMapper calls fill the new Contact from the current row using the column
            // indexes chosen by the caller.
            ColumnMapper.mapDisplayName(c, contact, displayNameColumn);
            ColumnMapper.mapStarred(c, contact, starredColumn);
            ColumnMapper.mapPhoto(c, contact, photoColumn);

            String displayName = c.getString(displayNameColumn);

            // Rows with a null or empty display name never create an entry, so nameless starred
            // contacts are left out of the result.
            if (displayName != null && !displayName.isEmpty()) {
                String mimeType = c.getString(mimetypeColumn);

                // only phone rows create a new entry in the map
                switch (mimeType) {
                    case ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE:
                        ColumnMapper.mapPhoneNumber(c, contact, phoneNumberColumn);

                        // Keyed by contact id, so later rows of the same contact take the else
                        // branch below instead of building a second Contact.
                        contactsHashMap.put(id, contact);

                        System.out.println("\tsub(" + id + "): " + displayName + " - " + contact.isStarred());
                        break;
                }
            }
        } else {
            // An existing entry is only changed by further phone rows. Email, name and other row
            // types are ignored.
            String mimeType = c.getString(mimetypeColumn);

            switch (mimeType) {
                case ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE:
                    ColumnMapper.mapPhoneNumber(c, contact, phoneNumberColumn);
                    break;
            }
        }
    }

    /**
     * Turns the merged map into a list sorted by display name without regard to case. A null map
     * gives null and an empty map gives an empty list.
     */
    public ArrayList<Contact> asList(HashMap<String, Contact> contactsHashMap) {
        if (contactsHashMap == null) {
            return null;
        }

        ArrayList<Contact> contacts = new ArrayList<Contact>(contactsHashMap.size());

        for (Contact contact : contactsHashMap.values()) {
            contacts.add(contact);
        }
        Log.e("TAG", "asList: " + contacts.size());
        // Collections.sort is stable, so contacts whose names compare equal keep the map's
        // iteration order.
        Collections.sort(contacts, new CustomComparator());

        return contacts;
    }

    /**
     * Returns one ContactDetail per distinct (email, type) pair of the contact, with a readable
     * label. Any exception ends the read and returns whatever was collected, which can be an empty
     * list.
     */
    public synchronized ArrayList<ContactDetail> getAllEmailAddress(String contactId) {
        ArrayList<ContactDetail> numbers = new ArrayList<>();
        HashMap<String, Integer> checker = new HashMap<>();
        String[] projection = new String[]{ContactsContract.CommonDataKinds.Email.DATA, ContactsContract.CommonDataKinds.Email.TYPE};

        Cursor emails = null;
        try {
            ContentResolver cr = mContext.getContentResolver();

            emails = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?", new String[]{String.valueOf(contactId)}, null);

            if (emails != null) {
                // moveToFirst returns false on an empty cursor, so a contact without emails gets
                // an empty list.
                if (emails.moveToFirst()) {
                    //For Email
                    final int contactNumberColumn = emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                    final int contactTypeColumn = emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE);

                    while (!emails.isAfterLast()) {
                        String number = emails.getString(contactNumberColumn);
                        int type = emails.getInt(contactTypeColumn);

                        String phoneNumberType = "";

                        if (number != null && !TextUtils.isEmpty(number) && !checker.containsKey(number + type)) {
                            // The numbers follow the Email type constants: 0 custom, 1 home, 2
                            // work, 3 other, 4 mobile. Any other value is also shown as "Mobile".
                            switch (type) {
                                case 0:
                                    phoneNumberType = "Custom";
                                    break;

                                case 1:
                                    phoneNumberType = "Home";
                                    break;


                                case 2:
                                    phoneNumberType = "Work";
                                    break;

                                case 3:
                                    phoneNumberType = "Other";
                                    break;

                                case 4:
                                    phoneNumberType = "Mobile";
                                    break;

                                default:
                                    phoneNumberType = "Mobile";
                                    break;
                            }
                            numbers.add(new ContactDetail(number, type, phoneNumberType));
                            checker.put(number + type, type);
                        }
                        emails.moveToNext();
                    }
                }
                // The finally block closes the same cursor again. Closing an already closed Cursor
                // is a no-op.
                emails.close();
            }

        } catch (Exception e) {
        } finally {
            if (emails != null) {
                emails.close();
            }
        }
        return numbers;
    }

    /**
     * used to return all types of contacts per contact.
     *
     * @param contactId contactId
     * @return array list containing the number of all types
     */
    public synchronized ArrayList<ContactDetail> getAllTypeContacts(String contactId) {


        // Synchronized because rows are written into the shared phoneNumber, contactName and photo
        // fields. The result keeps the provider's row order and drops repeats of the same number
        // under the same type.
        ArrayList<ContactDetail> numbers = new ArrayList<>();
        HashMap<String, Integer> checker = new HashMap<>();

        checker.clear();

        Cursor phones = null;
        try {
            ContentResolver cr = mContext.getContentResolver();

            // A null projection returns every Phone column, including DISPLAY_NAME and PHOTO_URI,
            // which are read into the shared fields.
            phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                    new String[]{String.valueOf(contactId)},
                    null);

            // A null cursor throws here. The exception is caught below, so the method returns an
            // empty list instead of failing.
            if (phones.moveToFirst()) {
                do {

                    // The shared fields are reset at the start of each row, so after the loop they
                    // describe the last phone row read.
                    phoneNumber = "";
                    contactName = "";
                    photo = "";
                    phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                    int type = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));

                    contactName = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    photo = Build.VERSION.SDK_INT >= 11 ? phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI)) : ""; // API Level 11

                    String phoneNumberType = "";

                    // Dedup key is the raw number text plus the type number. "555 0100" and
                    // "5550100" under the same type count as different entries.
                    if (phoneNumber != null && !TextUtils.isEmpty(phoneNumber) && !checker.containsKey(phoneNumber + type)) {

                        // Labels follow the Phone type constants: 0 custom, 1 home, 2 mobile, 3
                        // work, 4 work fax, 5 home fax, 6 pager, 7 other, 12 main. Every other
                        // type is shown as "Mobile".
                        switch (type) {
                            case 0:
                                phoneNumberType = "Custom";
                                break;

                            case 1:
                                phoneNumberType = "Home";
                                break;

                            case 2:
                                phoneNumberType = "Mobile";
                                break;


                            case 3:
                                phoneNumberType = "Work";
                                break;

                            case 4:
                                phoneNumberType = "Work Fax";
                                break;

                            case 5:
                                phoneNumberType = "Home Fax";
                                break;

                            case 6:
                                phoneNumberType = "Pager";
                                break;

                            case 7:
                                phoneNumberType = "Other";
                                break;


                            case 12:
                                phoneNumberType = "Main";
                                break;

                            default:
                                phoneNumberType = "Mobile";
                                break;
                        }
                        numbers.add(new ContactDetail(phoneNumber, type, phoneNumberType));
                        checker.put(phoneNumber + type, type);
                    }

                } while (phones.moveToNext());
            }

        } catch (Exception e) {
        } finally {
            if (phones != null) {
                phones.close();
            }
        }

        return numbers;
    }

    /**
     * Returns the distinct (street, type) pairs of a contact's postal addresses with a readable
     * label. Errors end the read early and return the addresses collected so far.
     */
    public synchronized ArrayList<ContactDetail> getAddresses(String address_contactId) {
        ArrayList<ContactDetail> address = new ArrayList<>();
        HashMap<String, Integer> checker = new HashMap<>();
        checker.clear();

        Cursor structuredPostal = null;
        try {
            Uri uri = ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI;
            structuredPostal = mContext.getContentResolver().query(uri, null, ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + "=?", new String[]{String.valueOf(address_contactId)}, null);
            // A new cursor starts before the first row, so moveToNext moves to the first row and
            // returns false when there are none.
            while (structuredPostal.moveToNext()) {
                String postal = "";
                String addressType = "";
                // DATA4 is the StructuredPostal STREET column, so only the street part is kept;
                // city, region and postcode are not read.
                postal = structuredPostal.getString(structuredPostal.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DATA4));
                int type = structuredPostal.getInt(structuredPostal.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));

                // Same dedup rule as the phone and email readers: street text plus type number.
                if (postal != null && !TextUtils.isEmpty(postal) && !checker.containsKey(postal + type)) {
                    // Uses the StructuredPostal type constants 0 custom, 1 home, 2 work, 3 other.
                    // Unknown values are labelled "Other".
                    switch (type) {
                        case 0:
                            addressType = "Custom";
                            break;

                        case 1:
                            addressType = "Home";
                            break;

                        case 2:
                            addressType = "Work";
                            break;

                        case 3:
                            addressType = "Other";
                            break;

                        default:
                            addressType = "Other";
                            break;
                    }
                    address.add(new ContactDetail(postal, type, addressType));
                    checker.put(postal + type, type);
                }
            }
        } catch (Exception e) {
        } finally {
            if (structuredPostal != null) {
                structuredPostal.close();
            }
        }

        return address;
    }

    // get phone account while getting contact.
    public void getContactAccount(Context m, Contact contact, String contactId) {
        // Copies the account name and type of the first matching raw contact onto the contact. A
        // contact merged from several accounts shows only one of them, chosen by the provider's
        // row order. When no row matches, the contact is left unchanged.
        Cursor cursor = null;
        try {
            cursor = m.getContentResolver().query(
                    ContactsContract.RawContacts.CONTENT_URI,
                    new String[]{
                            ContactsContract.RawContacts.ACCOUNT_NAME,
                            ContactsContract.RawContacts.ACCOUNT_TYPE
                    },
                    ContactsContract.RawContacts.CONTACT_ID + "=?",
                    new String[]{contactId},
                    null);

            // The cursor is also closed here, and again in finally. The second close has no
            // effect.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                contact.setAccount(cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_NAME)));
                contact.setAccountType(cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE)));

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

    //get email (only) while getting contact.
    public String getEmail(Context mContext, String contactId) {

        String email_address = "";
        String[] projection = new String[]{ContactsContract.CommonDataKinds.Email.DATA, ContactsContract.CommonDataKinds.Email.TYPE};

        Cursor emails = null;
        try {
            ContentResolver cr = mContext.getContentResolver();

            emails = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?", new String[]{String.valueOf(contactId)}, null);

            if (emails != null) {
                if (emails.moveToFirst()) {
                    //For Email
                    final int contactNumberColumn = emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                    while (!emails.isAfterLast()) {
                        String number = emails.getString(contactNumberColumn);
                        // TextUtils.isEmpty is true for null as well, so rows with a null address
                        // are skipped.
                        if (!TextUtils.isEmpty(number)) {
                            email_address += email_address.isEmpty() ? number : "," + number;
                        }
                        emails.moveToNext();
                    }
                }
                emails.close();
            }

        } catch (Exception e) {
        } finally {
            if (emails != null) {
                emails.close();
            }
        }
        return email_address;
    }

    // get all types of contact with their type.
    public void setAllTypesOfContacts(final Context mContext, Contact contact, String contactId) {
        // Adds every phone number of the contact to its map from phone type to numbers. Numbers
        // are cut down to digits first, and repeats are kept. The map is replaced by a copy when a
        // new type appears and changed in place when the type is already present.
        Cursor phones = null;

        try {
            ContentResolver cr = mContext.getContentResolver();
            phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                    new String[]{String.valueOf(contactId)},
                    null);

            // A null cursor throws here and is caught below, leaving the contact unchanged.
            if (phones.moveToFirst()) {
                do {
                    String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    int type = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));

                    // A null NUMBER throws here. The catch below ends the loop, so the numbers
                    // from earlier rows stay on the contact and later rows are not read.
                    phoneNumber = phoneNumber.trim();
                    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                    try {
                        // With an empty region only "+"-prefixed numbers parse. "+1 415-555-0100"
                        // becomes national number "4155550100".
                        Phonenumber.PhoneNumber phoneNumberObject = phoneUtil.parse(phoneNumber, "");
                        phoneNumber = String.valueOf(phoneNumberObject.getNationalNumber()).replaceAll("[^0-9]", "");
                    } catch (NumberParseException e) {
                        // Numbers without "+" fail to parse and are reduced to digits. "(415)
                        // 555-0100" also becomes "4155550100", but "0415 555 0100" keeps its
                        // leading zero.
                        phoneNumber = phoneNumber.replaceAll("[^0-9]", "");
                    }

                    // When the type is already present, the number is appended to that type's
                    // list. If that list is null, a fresh list is put in its place.
                    if (contact.getAllNumbersWithType() != null && contact.getAllNumbersWithType().containsKey(type)) {
                        ArrayList<String> oldPhones = contact.getAllNumbersWithType().get(type);
                        if (oldPhones == null) {
                            oldPhones = new ArrayList<>();
                        }
                        oldPhones.add(phoneNumber);
                        contact.getAllNumbersWithType().put(type, oldPhones);
                    } else {
                        // A new type means a new HashMap holding the old entries plus this one.
                        // The contact's map is swapped for it, so references to the old map no
                        // longer match the contact.
                        HashMap<Integer, ArrayList<String>> x = new HashMap<>();
                        if (contact.getAllNumbersWithType() != null) {
                            x.putAll(contact.getAllNumbersWithType());
                        }
                        ArrayList<String> oldPhones = new ArrayList<>();

                        oldPhones.add(phoneNumber);
                        x.put(type, oldPhones);
                        contact.setAllNumbersWithType(x);
                    }
                } while (phones.moveToNext());
            }

        } catch (Exception e) {
        } finally {
            if (phones != null) {
                phones.close();
            }
        }
    }

    // get all types of contact with their type.
    public HashMap<Integer, ArrayList<String>> getAllTypesOfContacts(Context mContext, String contactId) {

        // Returns a new map from phone type to the contact's numbers, each reduced to digits.
        // Numbers of the same type keep provider order, including repeats. This method also writes
        // the shared phoneNumber, contactName and photo fields but is not synchronized.
        HashMap<Integer, ArrayList<String>> contactListMap = new HashMap<>();

        Cursor phones = null;
        try {
            ContentResolver cr = mContext.getContentResolver();
            phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{String.valueOf(contactId)}, null);
            // A null cursor throws on getCount. The exception is caught below, so the caller gets
            // an empty map.
            System.out.println(">>> number is 33::::" + "" + phones.getCount());

            if (phones.moveToFirst()) {
                do {

                    // The shared fields end up holding the last row's values, with phoneNumber in
                    // its digits-only form.
                    phoneNumber = "";
                    contactName = "";
                    photo = "";
                    phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                    int type = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));

                    contactName = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    photo = Build.VERSION.SDK_INT >= 11 ? phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI)) : ""; // API Level 11

                    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                    try {
                        // The stored default country code is passed as libphonenumber's region
                        // argument. When parsing fails, the number is reduced to its digits
                        // instead.
                        Phonenumber.PhoneNumber phoneNumberObject = phoneUtil.parse(phoneNumber.trim(), PreferenceManager.getDefaultCountryCode());
                        phoneNumber = String.valueOf(phoneNumberObject.getNationalNumber()).replaceAll("[^0-9]", "");
                    } catch (NumberParseException e) {
                        e.printStackTrace();
                        phoneNumber = phoneNumber.replaceAll("[^0-9]", "");
                    }

                    System.out.println(">>> number is 44::::" + phoneNumber);

                    ArrayList<String> numbers = new ArrayList<>();
                    // Appends to the list for an existing type, or starts a one-element list for a
                    // new type. Either way, the map entry for the type ends up holding this
                    // number.
                    if (contactListMap.containsKey(type)) {
                        numbers = contactListMap.get(type);
                        if (numbers == null)
                            numbers = new ArrayList<>();
                        numbers.add(phoneNumber);
                        contactListMap.put(type, numbers);
                    } else {
                        numbers.add(phoneNumber);
                        contactListMap.put(type, numbers);
                    }
                } while (phones.moveToNext());
            }

        } catch (Exception e) {
        } finally {
            if (phones != null) {
                phones.close();
            }
        }
        return contactListMap;
    }

    /**
     * Queries the organization rows (company and title) of the contact.
     *
     * @param contactId contactId
     * @return the cursor over the organization rows
     */
    public Cursor getOrganizationsCursor(Context mContext, String contactId) {
        // Returns an open cursor of the contact's organization rows with the columns contact_id,
        // company and title. The caller must close it, and it may be null if the provider returns
        // nothing.
        ContentResolver cr = mContext.getContentResolver();
        Uri contentUri = ContactsContract.Data.CONTENT_URI;
        // Phone.CONTACT_ID and Note.MIMETYPE resolve to the shared Data columns contact_id and
        // mimetype. The filter therefore matches organization rows of this contact only.
        String whereCondition = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? and " + ContactsContract.CommonDataKinds.Note.MIMETYPE + " = ?";
        String[] selectionArgs = new String[]{contactId, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};
        String[] projectionArray = new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Organization.COMPANY,
                ContactsContract.CommonDataKinds.Organization.TITLE};
        // Sorting on SORT_KEY_PRIMARY orders rows by the contact's name sort key. All rows here
        // belong to one contact, so this does not change their relative order in a meaningful way.
        String sortOrder = ContactsContract.CommonDataKinds.Organization.SORT_KEY_PRIMARY;

        return cr.query(contentUri, projectionArray, whereCondition, selectionArgs, sortOrder);
    }

    /**
     * Orders contacts by displayName without regard to case; asList uses it. It is an inner class,
     * so creating one needs a FetchContacts instance.
     */
    public class CustomComparator implements Comparator<Contact> {

        @Override
        public int compare(Contact o1, Contact o2) {
            // When either side is null the comparator returns 0, so a null entry counts as equal
            // to every other entry.
            if (o1 != null && o2 != null) {
                return o1.displayName.compareToIgnoreCase(o2.displayName);
            }

            return 0;
        }
    }


    private static boolean isEnglishLetter(char c) {
        return (('A' <= c && c <= 'Z') || ('a' <= c && c <= 'z'));
    }
}

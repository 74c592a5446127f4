/*
 * Reads the device address book through the Android contacts provider, sorts the contacts into
 * lists and saves those lists as JSON through PreferenceManager. It also answers per-contact
 * lookups for phone numbers, emails, postal addresses, accounts and organization rows, and can
 * star or unstar a contact. fastestContactRead walks every contact in name order, takes the first
 * phone row of each and builds a Contact. It then splits that number into a country code and a
 * national part with GetNumberCountryCode and routes the contact into contactList or
 * otherContactsData before serializing the lists. The result lists are created by
 * fastestContactRead and the GetSimDetail methods add to the same lists, so they are non-null only
 * after fastestContactRead has run on this instance; both full reads report progress and
 * completion through contactObserver. getFavoritesContact gathers starred Data rows into a map
 * keyed by contact id through getContactDetail and returns them sorted by name via asList.
 */
package com.raltavio.backupandrestore.contactbackupandrestorebackup.models;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.Database.DBAdapter;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.utils.CommonUtils;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * One instance holds a DBAdapter and the lists built by fastestContactRead. Only
 * getAllEmailAddress, getAllTypeContacts and getAddresses are synchronized, so the other methods,
 * which write to the shared fields, take no lock of their own.
 */
public class FetchContacts {
    private static final String TAG = "FetchContacts";
    /**
     * Overwritten for every phone row read by getAllTypeContacts and getAllTypesOfContacts, so
     * after either call these fields hold the values of the last row read; getAllTypesOfContacts
     * leaves phoneNumber in the digit form it derived.
     */
    public String phoneNumber = "";
    public String contactName = "";
    public String photo = "";
    /**
     * Captures the generic type List<Contact> at runtime, which Gson needs to turn a stored JSON
     * array back into Contact objects rather than plain maps.
     */
    Type contactType = new TypeToken<List<Contact>>() {
    }.getType();
    /**
     * Digit-only forms of the numbers fastestContactRead has accepted; a number already in it
     * sends the next contact that has it to otherContactsData. It is not reset when
     * fastestContactRead starts, so its entries carry over between calls on the same instance.
     */
    ArrayList<String> headerLatter = new ArrayList<String>();
    private final Context mContext;
    /**
     * Database helper, created once per instance; the GetSimDetail methods open it before each
     * getSimData lookup.
     */
    private final DBAdapter dba;
    /**
     * Both are emptied at the start of fastestContactRead, which then stores them as JSON.
     */
    private ArrayList<Contact> NotFoundContacts,otherContactsData;
    /**
     * Contacts accepted as primary entries. It is recreated on each fastestContactRead call and
     * later added to by the GetSimDetail methods, which use contains, and so Contact's equals, to
     * keep a contact from entering it twice.
     */
    ArrayList<Contact> contactList;

    /**
     * The context is kept for content resolver access in the instance methods that do not take a
     * context of their own.
     */
    public FetchContacts(Context mContext) {
        this.mContext = mContext;
        dba = new DBAdapter(mContext);
    }

    /**
     * Builds the full contact lists in one pass. Each contact from the Contacts table, sorted by
     * upper-cased display name, is kept only if it has a phone number or lacks a display name.
     * Contacts with a phone become Contact objects built from their first Phone row, and nameless
     * ones without a phone become search-flagged placeholders. At the end the three lists are
     * written to preferences as JSON, the synced flag is set, and the observer, if given, gets
     * onFinish.
     */
    public void fastestContactRead(contactObserver contactObserverLocal) {

        Uri uriContact;
        String contactId;

        ContentResolver contentResolver;
        Cursor Cursor = null;
        String ID = ContactsContract.Contacts._ID;
        String hasPhone = ContactsContract.Contacts.HAS_PHONE_NUMBER;
        String name = ContactsContract.Contacts.DISPLAY_NAME;

        uriContact = ContactsContract.Contacts.CONTENT_URI;
        Uri uriPhone = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        // All three lists are replaced on every call, so entries from a previous run are dropped;
        // headerLatter is not replaced.
        contactList = new ArrayList<>();
        otherContactsData = new ArrayList<>();
        NotFoundContacts = new ArrayList<>();
        String contactDisplayName = "";

        contentResolver = mContext.getContentResolver();
        // A null projection returns every column; the sort puts names in case-insensitive order,
        // e.g. "alice" before "Bob".
        Cursor = contentResolver.query(uriContact, null, null, null, "upper(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC");
        if (Cursor != null && Cursor.getCount() != 0) {
            // Moving by absolute position keeps i equal to the row index, which the observer
            // receives as progress.
            for (int i = 0; i < Cursor.getCount(); i++) {
                Cursor.moveToPosition(i);
                contactId = Cursor.getString(Cursor.getColumnIndex(ID));
                contactDisplayName = Cursor.getString(Cursor.getColumnIndex(name));

                // HAS_PHONE_NUMBER comes back as text such as "1" or "0" and is parsed to a number
                // for the test below.
                long hasPhoneNumber = Long.parseLong(Cursor.getString(Cursor.getColumnIndex(hasPhone)));

                // A contact with a display name but no phone number matches neither part of this
                // test and is skipped without any callback.
                if (hasPhoneNumber > 0 || contactDisplayName == null || contactDisplayName.equalsIgnoreCase("")) {

                    if (hasPhoneNumber > 0) {

                        Cursor phoneCursor = null;
                        try {
                            // Phone rows are filtered by this contact's id. Only the first row is
                            // read below, so a contact with three numbers contributes just one of
                            // them.
                            phoneCursor = contentResolver.query(uriPhone, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId},
                                    "upper(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC");
                            if (phoneCursor != null && phoneCursor.getCount() != 0) {

                                phoneCursor.moveToFirst();
                                String contactId1 = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                                String contactDisplayName1 = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                String phoneNumber1 = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                // The starred state comes from the outer Contacts row, not from
                                // the phone row.
                                boolean starred = Cursor.getInt(Cursor.getColumnIndex(ContactsContract.Contacts.STARRED)) != 0;
                                String photoUri = "";

                                // PHOTO_URI exists only from API level 11, so older devices get an
                                // empty photo string.
                                if (Build.VERSION.SDK_INT >= 11) {
                                    photoUri = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                                } else {
                                    photoUri = "";
                                }


                                // A first phone row with no number produces no Contact and no
                                // observer callback for this contact.
                                if (phoneNumber1 != null) {

                                    Contact contact = new Contact();
                                    contact.setContactID(contactId1);
                                    contact.setDisplayName(contactDisplayName1);
                                    contact.setFormattedNumber(phoneNumber1);
                                    contact.setStarred(starred);
                                    contact.setStrPhoto(photoUri);
                                    contact.setCompany("");
                                    contact.setJobTitle("");
                                    Log.d(TAG, "fastestContactRead: "+contactDisplayName1);
                                    try {
                                        // Strips everything but digits for the duplicate check,
                                        // e.g. "(022) 555-0123" becomes "0225550123", so two
                                        // contacts whose numbers differ only in spacing or
                                        // punctuation count as the same number.
                                        String mobNumber = contact.getFormattedNumber().replaceAll("[^0-9]", "");

                                        // A repeated number sends the contact straight to
                                        // otherContactsData without GetNumberCountryCode, so this
                                        // method leaves its phone number and country code unset.
                                        if (!headerLatter.contains(mobNumber)) {

                                            headerLatter.add(mobNumber);

                                            // Must run before the length test below, because that
                                            // test reads the phone number this call sets.
                                            GetNumberCountryCode(contact,phoneNumber1);

                                            // contains relies on Contact's equals; a contact equal
                                            // to one already listed goes to otherContactsData.
                                            if (!contactList.contains(contact)) {
                                                // The limit applies to the national part after
                                                // splitting: "9876543210" (10 digits) goes to
                                                // contactList, while a result of 14 or more digits
                                                // goes to otherContactsData.
                                                if (contact.getPhoneNumber().length() < 14)
                                                    contactList.add(contact);
                                                else
                                                    otherContactsData.add(contact);

                                            } else
                                                otherContactsData.add(contact);
                                        }
                                        else {

                                            otherContactsData.add(contact);
                                        }

                                    } catch (Exception e) {

                                    }
                                    // Runs for every contact built from a non-null number,
                                    // whichever list it went to. It also runs when the try above
                                    // failed, in which case the contact is in no list but is still
                                    // reported here.
                                    if (contactObserverLocal != null) {
                                        contactObserverLocal.contact(contact, i, Cursor.getCount());
                                    }

                                }
                            }

                        } catch (Exception e) {
                            // A failure in the phone query or in reading its columns is printed,
                            // and the loop goes on with the next contact; the finally block closes
                            // the phone cursor either way.
                            ThrowableExtension.printStackTrace(e);
                        } finally {
                            if (phoneCursor != null)
                                phoneCursor.close();
                        }
                    } else {

                        // Reached only for a contact with neither a phone number nor a display
                        // name. It gets the search flag and the account of its first raw contact,
                        // then goes to otherContactsData with no observer callback.
                        Contact contact = new Contact();
                        contact.setFlag(Contact.CONTACTBOOK_SEARCH);
                        contact.setDisplayName(contactDisplayName);
                        contact.setContactID(contactId);
                        contact.setCompany("");
                        contact.setJobTitle("");
                        getContactAccount(mContext, contact, contactId);
                        otherContactsData.add(contact);
                    }
                }
            }
            // Nothing in this method adds to NotFoundContacts, so it is saved here as the empty
            // JSON array "[]".
            PreferenceManager.setContactList(new Gson().toJson(contactList));
            PreferenceManager.setNotFoundContactList(new Gson().toJson(NotFoundContacts));
            PreferenceManager.setOtherContactsData(new Gson().toJson(otherContactsData));
            // The synced flag is set only after all three lists have been written.
            PreferenceManager.setIsContactSynced(true);
        }
        else if (Cursor != null) {
            PreferenceManager.setContactList(new Gson().toJson(contactList));
            PreferenceManager.setIsContactSynced(true);

        }
        if (Cursor != null)
            Cursor.close();
        // onFinish follows the cursor close and is reached whether the provider returned rows, no
        // rows, or a null cursor.
        if (contactObserverLocal != null) {
            contactObserverLocal.onFinish();
        }

    }

    /**
     * Splits a raw number into country code and national number and stores both on the contact. A
     * leading "0" is removed first and then a leading "+0", so "0123" and "+0123" both become
     * "123", while "00123" only loses its first zero. Numbers starting with "+" go to
     * libphonenumber, numbers starting with the default country code are split by length rules,
     * and all others keep the default code with their digits.
     */
    private void GetNumberCountryCode(Contact contact,String contactNumber){
        if (contactNumber.startsWith("0"))
            contactNumber = contactNumber.substring(1, contactNumber.length());

        if (contactNumber.startsWith("+0"))
            contactNumber = contactNumber.substring(2, contactNumber.length());

        if (contactNumber.startsWith("+")) {

            PhoneNumberUtil mPhoneNumberUtil;
            mPhoneNumberUtil = PhoneNumberUtil.getInstance();
            try {
                // An empty region means only numbers in international form parse; "+91 98765
                // 43210" gives country code 91 and national number 9876543210.
                Phonenumber.PhoneNumber mPhoneNumber = mPhoneNumberUtil.parse(contactNumber.trim(), "");

                String countryCode = String.valueOf(mPhoneNumber.getCountryCode());
                // The national number is a long, so any leading zero of the national part is lost
                // in this string.
                String formattedNumber = String.valueOf(mPhoneNumber.getNationalNumber()).replaceAll("[^0-9]", "");

                contact.setPhoneNumber(formattedNumber);
                contact.setCountryCode(countryCode);

            } catch (NumberParseException e) {
                // On a parse failure the number is stored as it stands, plus sign and punctuation
                // included, with the default country code.
                System.err.println("NumberParseException was thrown: " + e.toString());

                contact.setPhoneNumber(contactNumber);
                contact.setCountryCode(PreferenceManager.getDefaultCountryCode());
            }
        } else if (contactNumber.startsWith(PreferenceManager.getDefaultCountryCode())) {

            // Digits only, so "91-98765-43210" becomes "919876543210" before counting.
            String mobNumber = contactNumber.replaceAll("[^0-9]", "");
            if (PreferenceManager.getDefaultCountryCode().equals("91")) {
                if (mobNumber.length() > 10) {
                    String countryCode = mobNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String formattedNumber = mobNumber.substring(PreferenceManager.getDefaultCountryCode().length(), mobNumber.length());

                    contact.setCountryCode(countryCode);
                    contact.setPhoneNumber(formattedNumber);

                } else {
                    contact.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    contact.setPhoneNumber(mobNumber);
                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("95")) {
                if (mobNumber.length() > 8) {
                    String countryCode = mobNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String formattedNumber = mobNumber.substring(PreferenceManager.getDefaultCountryCode().length(), mobNumber.length());

                    contact.setCountryCode(countryCode);
                    contact.setPhoneNumber(formattedNumber);

                } else {
                    contact.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    contact.setPhoneNumber(mobNumber);
                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("298")) {
                if (mobNumber.length() > 5) {
                    String countryCode = mobNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String formattedNumber = mobNumber.substring(PreferenceManager.getDefaultCountryCode().length(), mobNumber.length());

                    contact.setCountryCode(countryCode);
                    contact.setPhoneNumber(formattedNumber);

                } else {
                    contact.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    contact.setPhoneNumber(mobNumber);
                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("233")) {
                if (mobNumber.length() > 9) {
                    String countryCode = mobNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String formattedNumber = mobNumber.substring(PreferenceManager.getDefaultCountryCode().length(), mobNumber.length());

                    contact.setCountryCode(countryCode);
                    contact.setPhoneNumber(formattedNumber);

                } else {
                    contact.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    contact.setPhoneNumber(mobNumber);
                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("39")) {
                if (mobNumber.length() > 10) {
                    String countryCode = mobNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String formattedNumber = mobNumber.substring(PreferenceManager.getDefaultCountryCode().length(), mobNumber.length());

                    contact.setCountryCode(countryCode);
                    contact.setPhoneNumber(formattedNumber);

                } else {
                    contact.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    contact.setPhoneNumber(mobNumber);
                }
            } else {
                String countryCode = mobNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                String formattedNumber = mobNumber.substring(PreferenceManager.getDefaultCountryCode().length(), mobNumber.length());

                contact.setCountryCode(countryCode);
                contact.setPhoneNumber(formattedNumber);

            }
        } else {
            // A number with neither "+" nor the default prefix, e.g. "555-0123", gives phone
            // "5550123" under the default country code.
            contact.setPhoneNumber(contactNumber.replaceAll("[^0-9]", ""));
            contact.setCountryCode(PreferenceManager.getDefaultCountryCode());
        }
    }
    /**
     * Returns only the country code, following the same branches as the overload above. It starts
     * from the default code and replaces it only when a "+" number parses or a default-prefixed
     * number is split.
     */
    private String GetNumberCountryCode(String contactNumber) {
        String countryCode = PreferenceManager.getDefaultCountryCode();

        if (contactNumber.startsWith("0"))
            contactNumber = contactNumber.substring(1, contactNumber.length());

        if (contactNumber.startsWith("+0"))
            contactNumber = contactNumber.substring(2, contactNumber.length());

        if (contactNumber.startsWith("+")) {

            PhoneNumberUtil mPhoneNumberUtil;
            mPhoneNumberUtil = PhoneNumberUtil.getInstance();
            try {
                Phonenumber.PhoneNumber mPhoneNumber = mPhoneNumberUtil.parse(contactNumber.trim(), "");

                String countryCode1 = String.valueOf(mPhoneNumber.getCountryCode());
                String formattedNumber = String.valueOf(mPhoneNumber.getNationalNumber()).replaceAll("[^0-9]", "");

                countryCode = countryCode1;


            } catch (NumberParseException e) {
                // On a parse failure the default code set at the start is returned.
                System.err.println("NumberParseException was thrown: " + e.toString());
            }
        } else if (contactNumber.startsWith(PreferenceManager.getDefaultCountryCode())) {

            String mobNumber = contactNumber.replaceAll("[^0-9]", "");
            if (PreferenceManager.getDefaultCountryCode().equals("91")) {
                if (mobNumber.length() > 10) {
                    String countryCode1 = mobNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String formattedNumber = mobNumber.substring(PreferenceManager.getDefaultCountryCode().length(), mobNumber.length());

                    countryCode = countryCode1;

                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("95")) {
                if (mobNumber.length() > 8) {
                    String countryCode1 = mobNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String formattedNumber = mobNumber.substring(PreferenceManager.getDefaultCountryCode().length(), mobNumber.length());

                    countryCode = countryCode1;

                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("298")) {
                if (mobNumber.length() > 5) {
                    String countryCode1 = mobNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String formattedNumber = mobNumber.substring(PreferenceManager.getDefaultCountryCode().length(), mobNumber.length());

                    countryCode = countryCode1;

                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("233")) {
                if (mobNumber.length() > 9) {
                    String countryCode1 = mobNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String formattedNumber = mobNumber.substring(PreferenceManager.getDefaultCountryCode().length(), mobNumber.length());

                    countryCode = countryCode1;

                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("39")) {
                if (mobNumber.length() > 10) {
                    String countryCode1 = mobNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String formattedNumber = mobNumber.substring(PreferenceManager.getDefaultCountryCode().length(), mobNumber.length());

                    countryCode = countryCode1;

                }
            } else {
                String countryCode1 = mobNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                String formattedNumber = mobNumber.substring(PreferenceManager.getDefaultCountryCode().length(), mobNumber.length());

                countryCode = countryCode1;

            }
        }
        return countryCode;


    }

    /**
     * Looks up the contact's code and number in the local database through dba and routes the
     * contact by the result. With a country code, each returned row either marks the contact not
     * found, when column 0 is null, or copies columns 4, 2 and 5 into simname, country and state
     * and lists it in contactList; a missing cursor also counts as not found. An empty country
     * code skips the lookup and applies the contactList rule directly.
     */
    private void GetSimDetailNew(Contact contact) {
        if (!contact.getCountryCode().equals("")) {
            Cursor cor = null;

            try {

                dba.open();

                // parseInt and database failures are swallowed and leave cor null, so a
                // non-numeric code such as "abc" ends in the not-found branch below.
                cor = dba.getSimData(Integer.parseInt(contact.getCountryCode()), contact.getPhoneNumber());

            } catch (Exception e) {

            }
            if (cor != null) {
                // A cursor with zero rows adds the contact to no list.
                if (cor.getCount() > 0) {
                    try {

                        if (cor.moveToFirst()) {
                            // The contact is routed once per row, so a two-row result can add it
                            // to one list and then, through contains, to otherContactsData.
                            do {
                                if (cor.getString(0) == null) {
                                    Log.d("coursour", "Not Found" + cor.getCount() + " --------" + contact.getDisplayName() + "------------"
                                            + contact.getCountryCode() + "---" + contact.getPhoneNumber() + "--------");

                                    if (!NotFoundContacts.contains(contact)) {

                                        // Not-found numbers of 7 to 13 digits, e.g. "1234567", go
                                        // to NotFoundContacts; shorter or longer ones go to
                                        // otherContactsData.
                                        if (contact.getPhoneNumber().length() > 6 && contact.getPhoneNumber().length() < 14)
                                            NotFoundContacts.add(contact);
                                        else
                                            otherContactsData.add(contact);

                                    } else
                                        otherContactsData.add(contact);

                                } else {

                                    // These positions follow the column layout of getSimData's
                                    // result, so a change in that query's column order changes
                                    // which values land here.
                                    contact.setSimname(cor.getString(4));
                                    contact.setCountry(cor.getString(2));
                                    contact.setState(cor.getString(5));

                                    Log.d("coursour", "Found" + cor.getCount() + " --------" + contact.getDisplayName() + "------------"
                                            + contact.getCountryCode() + "---" + contact.getPhoneNumber() + "--------" + cor.getString(4));

                                    if (!contactList.contains(contact)) {

                                        if (contact.getPhoneNumber().length() < 14)
                                            contactList.add(contact);
                                        else
                                            otherContactsData.add(contact);

                                    } else
                                        otherContactsData.add(contact);
                                }
                            } while (cor.moveToNext());
                        }
                    } finally {
                        cor.close();
                    }
                }
            } else {
                // A null cursor, from a failed open or query, gets the same 7-to-13-digit rule as
                // a not-found row.
                if (!NotFoundContacts.contains(contact)) {

                    if (contact.getPhoneNumber().length() > 6 && contact.getPhoneNumber().length() < 14)
                        NotFoundContacts.add(contact);
                    else
                        otherContactsData.add(contact);

                } else
                    otherContactsData.add(contact);
            }
        } else {
            // Without a country code no lookup is made, and the contact joins contactList if its
            // number is shorter than 14 digits.
            if (!contactList.contains(contact)) {

                if (contact.getPhoneNumber().length() < 14)
                    contactList.add(contact);
                else
                    otherContactsData.add(contact);

            } else
                otherContactsData.add(contact);
        }
    }

    /**
     * Same lookup and routing as GetSimDetailNew, except that a not-found row for a number of 6
     * digits or fewer sends the contact to contactList.
     */
    private void GetSimDetail(Contact contact) {
        if (!contact.getCountryCode().equals("")) {
            Cursor cor = null;

            try {

                dba.open();

                cor = dba.getSimData(Integer.parseInt(contact.getCountryCode()), contact.getPhoneNumber());

            } catch (Exception e) {

            }
            if (cor != null) {
                if (cor.getCount() > 0) {
                    try {

                        if (cor.moveToFirst()) {
                            do {
                                if (cor.getString(0) == null) {
                                    Log.d("coursour", "Not Found" + cor.getCount() + " --------" + contact.getDisplayName() + "------------"
                                            + contact.getCountryCode() + "---" + contact.getPhoneNumber() + "--------");

                                    if (!NotFoundContacts.contains(contact)) {

                                        // E.g. "12345" goes to contactList, "1234567" to
                                        // NotFoundContacts, and a 14-digit number to
                                        // otherContactsData.
                                        if (contact.getPhoneNumber().length() <= 6)
                                            contactList.add(contact);
                                        else if (contact.getPhoneNumber().length() > 6 && contact.getPhoneNumber().length() < 14)
                                            NotFoundContacts.add(contact);
                                        else
                                            otherContactsData.add(contact);

                                    } else
                                        otherContactsData.add(contact);

                                } else {

                                    contact.setSimname(cor.getString(4));
                                    contact.setCountry(cor.getString(2));
                                    contact.setState(cor.getString(5));

                                    Log.d("coursour", "Found" + cor.getCount() + " --------" + contact.getDisplayName() + "------------"
                                            + contact.getCountryCode() + "---" + contact.getPhoneNumber() + "--------" + cor.getString(4));

                                    if (!contactList.contains(contact)) {

                                        if (contact.getPhoneNumber().length() < 14)
                                            contactList.add(contact);
                                        else
                                            otherContactsData.add(contact);

                                    } else
                                        otherContactsData.add(contact);
                                }
                            } while (cor.moveToNext());
                        }
                    } finally {
                        cor.close();
                    }
                }
            } else {
                // A null cursor keeps the stricter rule without the short-number case, so a
                // 5-digit number goes to otherContactsData here.
                if (!NotFoundContacts.contains(contact)) {

                    if (contact.getPhoneNumber().length() > 6 && contact.getPhoneNumber().length() < 14)
                        NotFoundContacts.add(contact);
                    else
                        otherContactsData.add(contact);

                } else
                    otherContactsData.add(contact);
            }
        } else {
            if (!contactList.contains(contact)) {

                if (contact.getPhoneNumber().length() < 14)
                    contactList.add(contact);
                else
                    otherContactsData.add(contact);

            } else
                otherContactsData.add(contact);
        }
    }


    /**
     * Reads starred and previously contacted contacts, reports each to the observer, and returns
     * only the non-starred ones, flagged FREQUENT_CONTACT. Starred contacts are flagged
     * STARRED_CONTACT and reach the caller only through the observer. Any failure in the outer
     * loop is swallowed, and the finally block closes the cursor and calls onFinish, so the caller
     * gets a list, possibly partial or empty.
     */
    public ArrayList<Contact> fastestFavoritesRead(contactObserver contactObserverLocal) {
        Uri uriContact;
        String contactId;

        ContentResolver contentResolver;
        Cursor Cursor = null;
        String ID = ContactsContract.Contacts._ID;
        String hasPhone = ContactsContract.Contacts.HAS_PHONE_NUMBER;
        String name = ContactsContract.Contacts.DISPLAY_NAME;
        String times_contacted = ContactsContract.Contacts.TIMES_CONTACTED;
        String last_time_contacted = ContactsContract.Contacts.LAST_TIME_CONTACTED;

        uriContact = ContactsContract.Contacts.CONTENT_URI;
        Uri uriPhone = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        ArrayList<Contact> favorites = new ArrayList<>();
        try {
            contentResolver = mContext.getContentResolver();
            Cursor = contentResolver.query(uriContact, null, null, null, "upper(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC");

            if (Cursor != null && Cursor.getCount() != 0) {

                for (int i = 0; i < Cursor.getCount(); i++) {

                    Cursor.moveToPosition(i);
                    contactId = Cursor.getString(Cursor.getColumnIndex(ID));
                    String contactDisplayName = Cursor.getString(Cursor.getColumnIndex(name));
                    // TIMES_CONTACTED and LAST_TIME_CONTACTED are read as text here and converted
                    // inside the per-contact try.
                    String time_contacted = Cursor.getString(Cursor.getColumnIndex(times_contacted));
                    String lastTimeContacted = Cursor.getString(Cursor.getColumnIndex(last_time_contacted));

                    // A non-numeric value here throws to the outer catch and ends the loop,
                    // returning the favorites found so far.
                    long hasPhoneNumber = Long.parseLong(Cursor.getString(Cursor.getColumnIndex(hasPhone)));

                    // Nameless contacts without a phone pass this test but do nothing further in
                    // this method.
                    if (hasPhoneNumber > 0 || contactDisplayName == null || contactDisplayName.equalsIgnoreCase("")) {

                        if (hasPhoneNumber > 0) {

                            Cursor phoneCursor = null;
                            try {
                                boolean starred = Cursor.getInt(Cursor.getColumnIndex(ContactsContract.Contacts.STARRED)) != 0;
                                // A null result from formatTimeStamp counts as never contacted in
                                // the test below.
                                lastTimeContacted = CommonUtils.formatTimeStamp(lastTimeContacted, "MMM dd, yyyy hh:mm a");
                                // A null count makes parseInt throw; the inner catch prints it and
                                // the contact is skipped.
                                int time_contacted_int = Integer.parseInt(time_contacted);
                                // Only starred contacts and contacts that were contacted before are read
                                if (!starred && (time_contacted_int <= 0 || lastTimeContacted == null)) {
                                    // continue still passes through the finally block, where the
                                    // phone cursor is still null.
                                    continue;
                                }
                                phoneCursor = contentResolver.query(uriPhone, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId},
                                        "upper(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC");
                                if (phoneCursor != null && phoneCursor.getCount() != 0) {

                                    // Only the first phone row is used, as in fastestContactRead.
                                    phoneCursor.moveToFirst();
                                    String contactId1 = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                                    String contactDisplayName1 = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                    String phoneNumber1 = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    String photoUri = "";

                                    if (Build.VERSION.SDK_INT >= 11) {
                                        photoUri = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                                    } else {
                                        photoUri = "";
                                    }

                                    Contact contact = new Contact();
                                    contact.setContactID(contactId1);
                                    contact.setDisplayName(contactDisplayName1);
                                    contact.setFormattedNumber(phoneNumber1);
                                    contact.setStarred(starred);
                                    contact.setStrPhoto(photoUri);
                                    try {
                                        if (starred) {
                                            contact.setFlag(Contact.STARRED_CONTACT);
                                        } else {
                                            contact.setFlag(Contact.FREQUENT_CONTACT);
                                        }
                                        // The observer receives the outer row index and total
                                        // count, as in fastestContactRead.
                                        if (contactObserverLocal != null)
                                            contactObserverLocal.contact(contact, i, Cursor.getCount());
                                        // Starred contacts stop after the callback; a contact that
                                        // is starred and was called 5 times is reported but not
                                        // returned.
                                        if (!starred) {
                                            favorites.add(contact);
                                        }

                                    } catch (Exception e) {
                                        ThrowableExtension.printStackTrace(e);
                                    }
                                }
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                            } finally {
                                if (phoneCursor != null)
                                    phoneCursor.close();
                            }
                        }
                    }
                }
            }

        } catch (Exception exc) {
        } finally {
            if (Cursor != null)
                Cursor.close();

            if (contactObserverLocal != null) {
                contactObserverLocal.onFinish();
            }
        }

        return favorites;
    }

    /**
     * Any Data row of the contact with STARRED='1' makes it count as starred. The cursor is closed
     * before returning.
     */
    public boolean isContactStarred(String Id) {
        ContentResolver cr = mContext.getContentResolver();
        Cursor cur = cr.query(ContactsContract.Data.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.StructuredName.STARRED + "='1'" +
                        " and " + ContactsContract.CommonDataKinds.Photo.CONTACT_ID + "=?",
                new String[]{String.valueOf(Id)},
                null);
        boolean isStarred = cur != null && cur.getCount() > 0;
        if (cur != null)
            cur.close();
        return isStarred;
    }

    /**
     * Builds a name-sorted list of contacts from starred Data rows. Rows are walked in provider
     * order. getContactDetail creates a Contact on the first qualifying phone row of each contact
     * id and adds further numbers for later rows, and asList then sorts the result by display
     * name.
     */
    public ArrayList<Contact> getFavoritesContact() {
        HashMap<String, Contact> _cList = new HashMap<String, Contact>();
        ContentResolver cr = mContext.getContentResolver();
        String[] projection = new String[]{
                ContactsContract.Data._ID,
                ContactsContract.Data.DISPLAY_NAME,
                ContactsContract.Data.STARRED
        };

        String selection = ContactsContract.Data.STARRED + "='1'";

        // A null projection returns every Data column, which the index lookups below rely on,
        // including MIMETYPE and PHOTO_URI.
        Cursor cur = cr.query(ContactsContract.Data.CONTENT_URI,
                null,
                selection,
                null,
                null);
        // On an empty result isAfterLast is true at once, so the loop is skipped and an empty list
        // comes back.
        cur.moveToFirst();

        // Get all the other indices
        int contactId = cur.getColumnIndex(ContactsContract.Data.CONTACT_ID);
        int contactDisplayName = cur.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
        int starred = cur.getColumnIndex(ContactsContract.Data.STARRED);
        int photo = cur.getColumnIndex(ContactsContract.Data.PHOTO_URI);
        int mimeTypeIdx = cur.getColumnIndex(ContactsContract.Data.MIMETYPE);
        int dataIdx = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
        int times_contacted = cur.getColumnIndex(ContactsContract.Contacts.TIMES_CONTACTED);
        int last_time_contacted = cur.getColumnIndex(ContactsContract.Contacts.LAST_TIME_CONTACTED);


        while (!cur.isAfterLast()) {
            String id = cur.getString(contactId);
            // Null the first time a contact id appears, which tells getContactDetail to create the
            // entry.
            Contact currentCntc = _cList.get(id);
            String time_contacted = cur.getString(times_contacted);
            String lastTimeContacted = cur.getString(last_time_contacted);
            lastTimeContacted = CommonUtils.formatTimeStamp(lastTimeContacted, "MMM dd, yyyy hh:mm a");
            int time_contacted_int = Integer.parseInt(time_contacted);

            // A row qualifies if it is starred, or if the contact was contacted at least once and
            // formatTimeStamp produced text for its last contact time.
            if (cur.getInt(starred) != 0 || (time_contacted_int > 0 && lastTimeContacted != null)) {
                getContactDetail(currentCntc, id, cur, _cList, contactDisplayName, starred, photo, mimeTypeIdx, dataIdx);
            }
            cur.moveToNext();
        }
        cur.close();


        return asList(_cList);
    }

    /**
     * Writes STARRED=1 to the Contacts row with this id. The update needs the contacts write
     * permission, and an id that matches no row changes nothing.
     */
    public void addContactsToFavorite(String contactId) {
        System.out.println(">>> add to fav contact ID ::::" + contactId);
        ContentResolver cr = mContext.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.STARRED, 1);
        cr.update(ContactsContract.Contacts.CONTENT_URI, values,
                ContactsContract.Contacts._ID + "=?", new String[]{"" + contactId});
    }

    /**
     * Same update with STARRED=0; unstarring a contact that is not starred leaves it as it was.
     */
    public void removeContactFromFavorite(String contactId) {
        System.out.println(">>> add to fav contact ID ::::" + contactId);
        ContentResolver cr = mContext.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.STARRED, 0);
        cr.update(ContactsContract.Contacts.CONTENT_URI, values,
                ContactsContract.Contacts._ID + "=?", new String[]{"" + contactId});
    }

    /**
     * Adds one Data row to _cList. For an unseen id it creates a Contact and maps name, starred
     * state and photo, but stores it only if the name is non-empty and the row is a phone row; a
     * rejected first row leaves the map unchanged, so the next row for that id starts over. For a
     * known id, each further phone row goes through ColumnMapper.mapPhoneNumber on the stored
     * Contact, and rows of other MIME types are ignored.
     */
    public void getContactDetail(Contact currentCntc, String id, Cursor cur,
                                 HashMap<String, Contact> _cList, int contactDisplayName,
                                 int starred, int photo, int mimeTypeIdx, int dataIdx) {
        if (currentCntc == null) {
            currentCntc = new Contact(id);
            ColumnMapper.mapDisplayName(cur, currentCntc, contactDisplayName);
            ColumnMapper.mapStarred(cur, currentCntc, starred);
            ColumnMapper.mapPhoto(cur, currentCntc, photo);
            String displayName = cur.getString(contactDisplayName);

            // A missing name drops the row before the MIME check, so nameless contacts never reach
            // the map.
            if (displayName == null || displayName.isEmpty()) {
                return;
            }
            // Only Phone rows have a case, so a first row holding, say, an email keeps the contact
            // out until a phone row with the same id arrives.
            switch (cur.getString(mimeTypeIdx)) {
                case (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE):
                    ColumnMapper.mapPhoneNumber(cur, currentCntc, dataIdx);

                    // Add it to the hashmap
                    _cList.put(id, currentCntc);
                    System.out.println("\tsub(" + id + "): " + displayName + " - " + currentCntc.isStarred());
                    break;
            }
        } else {
            // The contact was already in the hashmap, we're looking at another
            // of its rows
            switch (cur.getString(mimeTypeIdx)) {
                case (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE):
                    ColumnMapper.mapPhoneNumber(cur, currentCntc, dataIdx);
                    break;
            }
        }
    }

    /**
     * Orders contacts by display name ignoring case, e.g. "bob" before "Carol"; a null contact on
     * either side compares as equal. As an inner class it needs an enclosing FetchContacts, which
     * asList supplies.
     */
    public class CustomComparator implements Comparator<Contact> {
        @Override
        public int compare(Contact o1, Contact o2) {
            if (o1 != null && o2 != null) {
                return o1.displayName.compareToIgnoreCase(o2.displayName);
            } else
                return 0;
        }
    }

    /**
     * Copies the map's values into a list sized to the map and sorts it with CustomComparator; a
     * null map gives null and an empty map gives an empty list. Collections.sort is stable, so
     * contacts whose names match ignoring case keep the HashMap's iteration order.
     */
    public ArrayList<Contact> asList(HashMap<String, Contact> _cList) {
        if (_cList == null)
            return null;

        ArrayList<Contact> _ar = new ArrayList<Contact>(_cList.size());
        for (Contact cntc : _cList.values()) {
            _ar.add(cntc);
        }
        Log.e("TAG", "asList: " + _ar.size());
        Collections.sort(_ar, new CustomComparator());
        return _ar;
    }

    public synchronized ArrayList<ContactDetail> getAllEmailAddress(String Id) {
        ArrayList<ContactDetail> email = new ArrayList<>();
        HashMap<String, Integer> typeMap = new HashMap<>();
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Email.DATA,
                ContactsContract.CommonDataKinds.Email.TYPE
        };

        Cursor cursor = null;
        try {
            // Phone.CONTACT_ID names the same contact_id column as Email.CONTACT_ID, so this
            // filter applies to the email rows.
            cursor = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{String.valueOf(Id)}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int data = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                    int typeIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE);
                    while (!cursor.isAfterLast()) {
                        String emailId = cursor.getString(data);
                        int typeData = cursor.getInt(typeIndex);
                        if (emailId != null && !TextUtils.isEmpty(emailId) && (!typeMap.containsKey(emailId + typeData))) {
                            String emailType = "Other";
                            // Types 0 to 3 get their own labels and type 4 gets "Mobile"; every
                            // other value also falls to "Mobile".
                            switch (typeData) {
                                case 0:
                                    emailType = "Custom";
                                    break;
                                case 1:
                                    emailType = "Home";
                                    break;
                                case 2:
                                    emailType = "Work";
                                    break;
                                case 3:
                                    emailType = "Other";
                                    break;
                                case 4:
                                    emailType = "Mobile";
                                    break;

                                default:
                                    emailType = "Mobile";
                                    break;
                            }
                            email.add(new ContactDetail(emailId, typeData, emailType));
                            typeMap.put(emailId + typeData, typeData);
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

        return email;
    }

    /**
     * Lists each distinct number-and-type pair from the contact's phone rows, with a label. A null
     * cursor or any read failure is caught and ends the walk with what has been gathered. The
     * public phoneNumber, contactName and photo fields are overwritten on each row.
     */
    public synchronized ArrayList<ContactDetail> getAllTypeContacts(String contactId) {

        ArrayList<ContactDetail> _fnlArray = new ArrayList<>();
        HashMap<String, Integer> typeMap = new HashMap<>();
        typeMap.clear();

        Cursor localCursor1 = null;
        try {
            localCursor1 = mContext.getContentResolver()
                    .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                    + " = ?", new String[]{String.valueOf(contactId)}, null);

                if (localCursor1.moveToFirst()) {
                    do {
                        phoneNumber = "";
                        contactName = "";
                        photo = "";

                        phoneNumber = localCursor1.getString(localCursor1
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                        int type = localCursor1.getInt(localCursor1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));

                        contactName = localCursor1.getString(localCursor1
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

                        if (Build.VERSION.SDK_INT >= 11) {
                            photo = localCursor1.getString(localCursor1
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                        } else {
                            photo = "";
                        }

                        // continue in a do-while jumps to the loop condition, so the cursor still
                        // advances past the empty row.
                        if (phoneNumber == null || TextUtils.isEmpty(phoneNumber)) {
                            continue;
                        }
                        // E.g. "555-0123" as Mobile (2) and as Work (3) give two entries, while a
                        // repeated Mobile "555-0123" is skipped; "5550123" as Mobile counts as
                        // different because the text is not normalised.
                        if (!typeMap.containsKey(phoneNumber + type)) {
                            String strNumberType = "Mobile";
                            // Types with no case here, such as 8, keep the starting label
                            // "Mobile"; 12 gives "Main".
                            switch (type) {
                                case 12:
                                    strNumberType = "Main";
                                    break;
                                case 0:
                                    strNumberType = "Custom";
                                    break;

                                case 1:
                                    strNumberType = "Home";
                                    break;
                                case 2:
                                    strNumberType = "Mobile";
                                    break;
                                case 3:
                                    strNumberType = "Work";
                                    break;
                                case 4:
                                    strNumberType = "Work Fax";
                                    break;
                                case 5:
                                    strNumberType = "Home Fax";
                                    break;
                                case 6:
                                    strNumberType = "Pager";
                                    break;
                                case 7:
                                    strNumberType = "Other";
                                    break;
                            }
                            _fnlArray.add(new ContactDetail(phoneNumber, type, strNumberType));
                            typeMap.put(phoneNumber + type, type);

                        }

                    } while (localCursor1.moveToNext());

                }

        } catch (Exception e) {
        } finally {
            if (localCursor1 != null)
                localCursor1.close();
        }

        return _fnlArray;

    }

    /**
     * Lists each distinct street-and-type pair from the contact's postal rows. Only the STREET
     * column is read, so rows with no street are skipped even if they hold a city. A null cursor
     * throws inside the try and yields an empty list.
     */
    public synchronized ArrayList<ContactDetail> getAddresses(String id) {
        ArrayList<ContactDetail> _fnlArray = new ArrayList<>();
        HashMap<String, Integer> typeMap = new HashMap<>();
        Uri uri = ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI;
        typeMap.clear();

        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver()
                    .query(uri, null,
                            ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + "=?", new String[]{String.valueOf(id)}, null);

            // moveToNext from the initial before-first position visits every row, starting with
            // the first.
            while (cursor.moveToNext()) {
                String strAddress = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                int type = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
                if (strAddress != null && !TextUtils.isEmpty(strAddress) && !typeMap.containsKey(strAddress + type)) {
                    String strAddressType = "Other";
                    // Types 0 to 3 get their labels; any other type keeps "Other".
                    switch (type) {

                        case 0:
                            strAddressType = "Custom";
                            break;

                        case 1:
                            strAddressType = "Home";
                            break;
                        case 2:
                            strAddressType = "Work";
                            break;
                        case 3:
                            strAddressType = "Other";
                            break;
                    }
                    _fnlArray.add(new ContactDetail(strAddress, type, strAddressType));
                    typeMap.put(strAddress + type, type);

                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return _fnlArray;
    }

    /**
     * Copies the account name and type of the contact's first raw contact onto the given Contact.
     * When a contact merges several raw contacts, only the first row the provider returns is used,
     * and with none the Contact is left untouched. Failures are printed and the cursor is closed
     * in finally.
     */
    public void getContactAccount(Context context, Contact contact, String contact_Id) {
        Cursor contactsCur = null;
        try {
            Uri rawuri = ContactsContract.RawContacts.CONTENT_URI;
            String[] projection = new String[]{ContactsContract.RawContacts.ACCOUNT_NAME, ContactsContract.RawContacts.ACCOUNT_TYPE};
            String selection = ContactsContract.RawContacts.CONTACT_ID + "=?";
            String[] selectionArgs = new String[]{contact_Id};
            String sortOrder = null;
            contactsCur = context.getContentResolver().query(rawuri, projection, selection, selectionArgs, sortOrder);
            if (contactsCur == null || contactsCur.getCount() <= 0) return;
            contactsCur.moveToFirst();
            contact.setAccount(contactsCur.getString(contactsCur.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_NAME)));
            contact.setAccountType(contactsCur.getString(contactsCur.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE)));
            contactsCur.close();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (contactsCur != null) {
                contactsCur.close();
            }
        }
    }

    /**
     * Joins all of the contact's email addresses with ", ". A null address adds the text "null".
     * Errors give back what was built so far.
     */
    public String getEmail(Context context, String id) {
        String email = "";

        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Email.DATA,
                ContactsContract.CommonDataKinds.Email.TYPE
        };

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{String.valueOf(id)}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int data = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);

                    while (!cursor.isAfterLast()) {
                        String emailS = cursor.getString(data);
                        email += email.isEmpty() ? emailS : ", " + emailS;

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
        return email;
    }

    /**
     * Fills the contact's type-to-numbers map from its phone rows. Each number is parsed with an
     * empty region, which succeeds only for numbers starting with "+"; otherwise its digits are
     * kept. Numbers are not checked for duplicates, so calling this twice for the same contact
     * lists each number twice.
     */
    public void setAllTypesOfContacts(Context context, Contact contact, String contactId) {
        Cursor localCursor1 = null;
        try {
            localCursor1 = context.getContentResolver()
                    .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                    + " = ?", new String[]{String.valueOf(contactId)}, null);

            if (localCursor1.moveToFirst()) {
                do {
                    String number = localCursor1.getString(localCursor1
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                    int type = localCursor1.getInt(localCursor1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));

                    PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
                    String formatedNumber = "";
                    try {
                        // "+91 98765 43210" gives "9876543210"; "022-5550123" fails to parse and
                        // becomes "0225550123" below. A null number makes trim throw, and because
                        // that is not a NumberParseException the outer catch ends the walk.
                        Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(number.trim(), "");
                        formatedNumber = String.valueOf(phoneNumber.getNationalNumber()).replaceAll("[^0-9]", "");

                    } catch (NumberParseException e) {
                        formatedNumber = number.replaceAll("[^0-9]", "");
                    }

                    // A fresh map is created only when the contact has none yet. Each unseen
                    // type is then added to the existing map, keeping lists of earlier types.
                    if (contact.getAllNumbersWithType() != null && contact.getAllNumbersWithType().containsKey(type)) {
                        ArrayList<String> list = contact.getAllNumbersWithType().get(type);
                        if (list == null)
                            list = new ArrayList<>();
                        list.add(formatedNumber);
                        HashMap<Integer, ArrayList<String>> map = contact.getAllNumbersWithType();
                        map.put(type, list);

                    } else {
                        HashMap<Integer, ArrayList<String>> map = contact.getAllNumbersWithType();
                        if (map == null)
                            map = new HashMap<>();
                        ArrayList<String> list = new ArrayList<>();
                        list.add(formatedNumber);
                        map.put(type, list);
                        contact.setAllNumbersWithType(map);
                    }

                } while (localCursor1.moveToNext());

            }

        } catch (Exception e) {

        } finally {
            if (localCursor1 != null)
                localCursor1.close();
        }
    }

    /**
     * Builds a fresh map from phone type to the digit forms of the contact's numbers. Each number
     * is parsed with the default country code as the region argument, falling back to digits only
     * when parsing fails. Other failures are swallowed and return the map as built so far. Like
     * getAllTypeContacts, it overwrites the public phoneNumber, contactName and photo fields row
     * by row.
     */
    public HashMap<Integer, ArrayList<String>> getAllTypesOfContacts(Context context, String contactId) {
        HashMap<Integer, ArrayList<String>> map = new HashMap<>();
        Cursor localCursor1 = null;
        try {
            localCursor1 = context.getContentResolver()
                    .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                    + " = ?", new String[]{String.valueOf(contactId)}, null);

            // A null cursor throws here, before any row is read, so the map comes back empty.
            System.out.println(">>> number is 33::::" + localCursor1.getCount());

            if (localCursor1.moveToFirst()) {
                do {
                    phoneNumber = "";
                    contactName = "";
                    photo = "";

                    phoneNumber = localCursor1.getString(localCursor1
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                    int type = localCursor1.getInt(localCursor1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));

                    contactName = localCursor1.getString(localCursor1
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

                    if (Build.VERSION.SDK_INT >= 11) {
                        photo = localCursor1.getString(localCursor1
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                    } else {
                        photo = "";
                    }

                    PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
                    try {
                        Phonenumber.PhoneNumber parsedNumber = phoneNumberUtil.parse(phoneNumber.trim(), PreferenceManager.getDefaultCountryCode());
                        String formatedNumber = String.valueOf(parsedNumber.getNationalNumber()).replaceAll("[^0-9]", "");
                        phoneNumber = formatedNumber;
                    } catch (NumberParseException e) {
                        ThrowableExtension.printStackTrace(e);
                        phoneNumber = phoneNumber.replaceAll("[^0-9]", "");
                    }
                    System.out.println(">>> number is 44::::" + phoneNumber);

                    // E.g. two Mobile rows (type 2) and one Home row (type 1) give {2: [first,
                    // second], 1: [third]}, with list order following cursor order.
                    if (!map.containsKey(type)) {
                        ArrayList<String> list = new ArrayList<>();
                        list.add(phoneNumber);
                        map.put(type, list);
                    } else {
                        ArrayList<String> list = map.get(type);
                        if (list == null)
                            list = new ArrayList<>();
                        list.add(phoneNumber);
                        map.put(type, list);
                    }

                } while (localCursor1.moveToNext());

            }

        } catch (Exception e) {

        } finally {
            if (localCursor1 != null)
                localCursor1.close();
        }
        return map;
    }

    /**
     * Accepts ASCII letters only: 'q' and 'Q' pass, while 'é', digits and spaces do not. && binds
     * tighter than ||, so this reads as the upper-case range or the lower-case range.
     */
    private static boolean isEnglishLetter(char character) {
        return character >= 'A' && character <= 'Z' || character >= 'a'
                && character <= 'z';
    }

    /**
     * Returns an open cursor over the contact's Organization data rows, holding contact id,
     * organization data and title, sorted by the primary sort key. The caller must close it, and
     * ContentResolver.query may return null.
     */
    public Cursor getOrganizationsCursor(Context cxt, String contactId) {
        String orgWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
        String[] orgWhereParams = new String[]{contactId, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};
        String[] proj = new String[]{ContactsContract.Contacts.Data.CONTACT_ID, ContactsContract.CommonDataKinds.Organization.DATA, ContactsContract.CommonDataKinds.Organization.TITLE};
        String sort = ContactsContract.Contacts.Data.SORT_KEY_PRIMARY;
        Cursor cur = cxt.getContentResolver()
                .query(ContactsContract.Data.CONTENT_URI, proj, orgWhere, orgWhereParams, sort);

        return cur;
    }

    /**
     * Called synchronously by fastestContactRead and fastestFavoritesRead; onFinish comes once,
     * after the last contact callback of a read that reaches its end.
     */
    public interface contactObserver {
        /**
         * flag is the contact's row index in the Contacts cursor and flag1 that cursor's row
         * count, so the tenth of 200 contacts arrives as (9, 200). Indexes can skip values where
         * contacts were filtered out.
         */
        void contact(Contact contact, int flag, int flag1);

        void onFinish();
    }


}

/*
 * Reads the device contacts provider into Contact objects, splits each phone number into a country
 * code and a national number, and saves the results as JSON through PreferenceManager.
 * fastestContactRead walks every aggregated contact in upper-cased name order, takes the first
 * phone row of each, drops repeats by comparing digits-only numbers in headerLatter, and files
 * each Contact into contactList or otherContactsData before writing all lists and marking the sync
 * done. A contactObserver passed by the caller gets a callback per contact and one onFinish. Other
 * methods read starred or contacted entries, set or clear STARRED, and gather emails, numbers,
 * postal streets, accounts and organization rows for one contact id. The list fields and the
 * public phoneNumber, contactName and photo fields are instance state that each call resets or
 * overwrites.
 */
package com.raltavio.backupandrestore.contactsbackuprestore.models;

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
import com.raltavio.backupandrestore.contactsbackuprestore.Database.DBAdapter;
import com.raltavio.backupandrestore.contactsbackuprestore.utils.CommonUtils;
import com.raltavio.backupandrestore.contactsbackuprestore.utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * An instance keeps the lists of one scan between the reading method and the helpers that sort
 * contacts into them. Create it with a Context whose content resolver can read contacts.
 */
public class FetchContacts {
    private static final String TAG = "FetchContacts";
    /**
     * Every query here goes through this context, except the methods that take their own Context
     * argument.
     */
    private final Context mContext;

    /**
     * getAllTypeContacts and getAllTypesOfContacts reset these three fields for each phone row and
     * then fill them. After either call returns, they hold the values of the last row read.
     */
    public String phoneNumber = "";
    public String contactName = "";
    public String photo = "";
    /**
     * Gson type for List<Contact>, set once in the constructor.
     */
    Type contactType = null;
    /**
     * Contacts accepted by the current scan whose national number has fewer than 14 digits. A new
     * list replaces it on each fastestContactRead.
     */
    ArrayList<Contact> contactList;
    /**
     * Holds the digits-only form of every number already accepted in the current scan. It is
     * cleared at the start of each fastestContactRead.
     */
    ArrayList<String> headerLatter = new ArrayList<>();
    /**
     * Both are emptied at the start of fastestContactRead, which then stores them as JSON.
     */
    private ArrayList<Contact> otherContactsData, NotFoundContacts;
    /**
     * Created in the constructor but opened only inside GetSimDetail and GetSimDetailNew, right
     * before getSimData.
     */
    private final DBAdapter dba;

    /**
     * Gets the DBAdapter and the Gson list type ready; it does not touch the contacts provider.
     */
    public FetchContacts(Context context) {
        this.mContext = context;
        // The anonymous TypeToken subclass is needed because Java erases generic arguments at run
        // time; the subclass keeps List<Contact> in its superclass signature, where Gson can read
        // it.
        contactType = new TypeToken<List<Contact>>() {

        }.getType();
        dba = new DBAdapter(context);
    }

    /**
     * Runs synchronously on the caller's thread and blocks it for the whole scan: one query for
     * all contacts, then one phone query and at most one account query per contact. When the
     * contacts cursor is non-empty it writes three JSON lists to PreferenceManager; when it is
     * empty it writes only the contact list. onFinish is always the last callback.
     */
    public void fastestContactRead(contactObserver contactObserver) {
        Uri contactUri = ContactsContract.Contacts.CONTENT_URI;

        Uri phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        // New lists and a cleared headerLatter keep a second scan on the same instance from
        // inheriting the first scan's entries or its duplicate filter. NotFoundContacts gets
        // entries only from GetSimDetail and GetSimDetailNew.
        contactList = new ArrayList<>();
        otherContactsData = new ArrayList<>();
        NotFoundContacts = new ArrayList<>();
        headerLatter.clear();

        String photo = "";
        ContentResolver mcontentResolver = mContext.getContentResolver();
        // Wrapping the name in upper() makes the sort ignore case, so "bob" sorts between "Alice"
        // and "Carl" and not after every capitalised name.
        String sortOrder = "upper(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC";
        Cursor mCursor = mcontentResolver.query(contactUri, null, null, null, sortOrder);
        if (mCursor != null) {
            // With no contacts at all, only an empty contact list ("[]") is stored and the sync
            // flag set; the not-found and other lists keep whatever PreferenceManager held before.
            if (mCursor.getCount() == 0) {
                PreferenceManager.setContactList((new Gson().toJson(contactList)));
                PreferenceManager.setIsContactSynced(true);
            } else {
                // Walks by absolute position, so the same i is the progress index passed to the
                // observer.
                for (int i = 0; i < mCursor.getCount(); i++) {
                    Cursor phoneCursor = null;
                    mCursor.moveToPosition(i);
                    String id = mCursor.getString(mCursor.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = mCursor.getString(mCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                    // HAS_PHONE_NUMBER arrives as text and is parsed here, outside any try. A null
                    // or non-numeric value throws NumberFormatException out of the method before
                    // the cursor is closed and before onFinish.
                    long phoneCount = Long.parseLong(mCursor.getString(mCursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));

                    // Contacts without a phone number are only kept when they have no display name
                    if (phoneCount > 0 || name == null || name.equalsIgnoreCase("")) {


                        // Only contacts the provider marks as having a number get a phone query.
                        // The else branch is reached only for contacts with no number and an empty
                        // or null name.
                        if (phoneCount > 0) {

                            try {
                                String sortOrder2 = "upper(" + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + ") ASC";

                                // The contact id is bound as a selection argument, so the query
                                // matches only phone rows of this contact.
                                phoneCursor = mcontentResolver.query(phoneUri, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, sortOrder2);
                                int sdk = Build.VERSION.SDK_INT;
                                if (phoneCursor != null) {
                                    if (phoneCursor.getCount() != 0) {
                                        // Only the first phone row is used, so a contact with
                                        // several numbers contributes one. Every row here shares
                                        // the same display name, so the sort does not decide which
                                        // row comes first.
                                        phoneCursor.moveToFirst();
                                        String contid = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                                        String DisplayName = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                        String PhoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                        // The starred state comes from the outer contacts cursor,
                                        // which is still on position i.
                                        boolean isStarred = mCursor.getInt(mCursor.getColumnIndex(ContactsContract.Contacts.STARRED)) != 0;
                                        // PHOTO_URI exists from API level 11, so older devices get
                                        // an empty photo string instead of a column lookup.
                                        if (sdk >= 11)
                                            photo = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                                        else
                                            photo = "";

                                        // A row with a null number creates no Contact and triggers
                                        // no observer callback for this position.
                                        if (PhoneNumber != null) {
                                            Contact contact = new Contact();
                                            contact.setContactID(contid);
                                            contact.setDisplayName(DisplayName);
                                            contact.setFormattedNumber(PhoneNumber);
                                            contact.setStarred(isStarred);
                                            contact.setStrPhoto(photo);
                                            contact.setCompany("");
                                            contact.setJobTitle("");
                                            Log.d(TAG, "fastestContactRead: "+DisplayName);

                                            try {
                                                // The digits-only form is the duplicate key: "+1
                                                // (555) 010-2000" and "15550102000" both become
                                                // "15550102000", so the second contact seen with
                                                // that number goes to otherContactsData without a
                                                // country-code split.
                                                if (!headerLatter.contains(contact.getFormattedNumber().replaceAll("[^0-9]", ""))) {
                                                    headerLatter.add(contact.getFormattedNumber().replaceAll("[^0-9]", ""));
                                                    // Fills the contact's phone number and country code;
                                                    // the length test below needs that phone number.
                                                    GetNumberCountryCode(contact, PhoneNumber);
                                                    // Membership uses Contact's own equals. A contact
                                                    // judged equal to one already kept goes to
                                                    // otherContactsData.
                                                    if (!contactList.contains(contact)) {
                                                        // Only national numbers of 13 digits or fewer enter
                                                        // the main list; 14 or more go to otherContactsData.
                                                        if (contact.getPhoneNumber().length() < 14)
                                                            contactList.add(contact);
                                                        else
                                                            otherContactsData.add(contact);
                                                    } else {
                                                        otherContactsData.add(contact);
                                                    }
                                                } else {
                                                    otherContactsData.add(contact);
                                                }
                                            } catch (Exception e) {
                                            }

                                            // Called for every contact with a non-null number,
                                            // duplicates included, and also when the split above
                                            // threw. i is zero-based, so progress is (i + 1) of
                                            // getCount(), e.g. 50 of 200 when i is 49.
                                            if (contactObserver != null)
                                                contactObserver.contact(contact, i, mCursor.getCount());
                                        }

                                    }
                                }

                            } catch (Exception ex) {
                                // A failure here affects only this contact; the loop continues
                                // with the next position, and finally still closes its phone
                                // cursor.
                                ex.printStackTrace();
                            } finally {
                                if (phoneCursor != null) {
                                    phoneCursor.close();
                                }
                            }
                        } else {
                            // Contacts with no number and no name are kept for reference only:
                            // flagged CONTACTBOOK_SEARCH, given account details and placed in
                            // otherContactsData, with no observer callback.
                            Contact contact = new Contact();
                            contact.setFlag(Contact.CONTACTBOOK_SEARCH);
                            contact.setDisplayName(name);

                            contact.setContactID(id);
                            contact.setCompany("");
                            contact.setJobTitle("");

                            // Uses the stored mContext and fills account name and type from the
                            // first raw contact row found.
                            getContactAccount(mContext, contact, id);
                            otherContactsData.add(contact);
                        }


                    }
                }

                // All three lists are written only after the loop ends, so an exception thrown
                // inside the loop but outside its try blocks leaves the stored lists unchanged.
                PreferenceManager.setContactList((new Gson().toJson(contactList)));
                PreferenceManager.setNotFoundContactList((new Gson().toJson(NotFoundContacts)));
                PreferenceManager.setOtherContactsData(new Gson().toJson(otherContactsData));

                // The sync flag is set after the lists are written, so any code that waits for it
                // finds them stored.
                PreferenceManager.setIsContactSynced(true);
            }

        }

        if (mCursor != null) {
            mCursor.close();
        }

        // Reached whether the cursor was null, empty or fully read, so observers get exactly one
        // onFinish per call unless an exception escapes earlier.
        if (contactObserver != null) contactObserver.onFinish();
    }

    // Splits the raw number into country code and national number, falling back to the default country code
    private void GetNumberCountryCode(Contact contact, String PhoneNumber) {

        // Holds the code split from the number in the "+" and default-code branches.
        String countryCode = "";
        // One leading zero is removed, e.g. "09876" becomes "9876"; "0091..." only loses its first
        // zero and so matches none of the "+" rules.
        if (PhoneNumber.startsWith("0")) {
            PhoneNumber = PhoneNumber.substring(1, PhoneNumber.length());
        }
        // A "+0" prefix is dropped entirely, leaving a number with neither plus nor zero, which
        // then falls to the default-code branches.
        if (PhoneNumber.startsWith("+0")) {
            PhoneNumber = PhoneNumber.substring(2, PhoneNumber.length());
        }
        // Only numbers in international form reach the parser; parsing with an empty region
        // succeeds only when a "+" gives the country code.
        if (PhoneNumber.startsWith("+")) {
            try {
                PhoneNumberUtil util = PhoneNumberUtil.getInstance();
                // For "+1 555 010 2000" this yields country code 1 and national number 5550102000.
                Phonenumber.PhoneNumber parsedNumber = util.parse(PhoneNumber.trim(), "");
                countryCode = String.valueOf(parsedNumber.getCountryCode());
                // getNationalNumber returns a long, so the stored national number carries no
                // leading zeros and no formatting.
                final String mobile = String.valueOf(parsedNumber.getNationalNumber()).replaceAll("[^0-9]", "");
                contact.setPhoneNumber(mobile);
                contact.setCountryCode(countryCode);

            } catch (NumberParseException e) {
                // On a parse failure the number is kept as it stands here, plus sign and spacing
                // included, paired with the default country code.
                System.err.println("NumberParseException was thrown: " + e.toString());
                contact.setPhoneNumber(PhoneNumber);
                contact.setCountryCode(PreferenceManager.getDefaultCountryCode());
            }
        } else if (PhoneNumber.startsWith(PreferenceManager.getDefaultCountryCode())) {
            // The prefix test above ran on the raw string, so "91 98765 43210" matches a default
            // of "91" but "(91) 98765" does not. From here only digits remain.
            PhoneNumber = PhoneNumber.replaceAll("[^0-9]", "");

            // When the default code is 91, only numbers longer than 10 digits are split:
            // "919876543210" (12 digits) gives code "91" and "9876543210", while "9123456789" (10
            // digits) is kept whole because its "91" is part of the national number.
            if (PreferenceManager.getDefaultCountryCode().equals("91")) {
                if (PhoneNumber.length() > 10) {
                    countryCode = PhoneNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    final String mobile = PhoneNumber.substring(PreferenceManager.getDefaultCountryCode().length(), PhoneNumber.length());
                    contact.setCountryCode(countryCode);
                    contact.setPhoneNumber(mobile);
                } else {
                    contact.setCountryCode(PreferenceManager.getDefaultCountryCode());

                    contact.setPhoneNumber(PhoneNumber);
                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("95")) {
                // Same rule with a threshold of 8 digits: longer numbers lose the two-digit
                // prefix, shorter ones are kept whole under the default code.
                if (PhoneNumber.length() > 8) {
                    countryCode = PhoneNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    final String mobile = PhoneNumber.substring(PreferenceManager.getDefaultCountryCode().length(), PhoneNumber.length());
                    contact.setCountryCode(countryCode);
                    contact.setPhoneNumber(mobile);
                } else {
                    contact.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    contact.setPhoneNumber(PhoneNumber);
                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("298")) {
                // Same rule with a threshold of 5 digits and a three-character prefix: "29812345"
                // (8 digits) splits into "298" and "12345".
                if (PhoneNumber.length() > 5) {
                    countryCode = PhoneNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    final String mobile = PhoneNumber.substring(PreferenceManager.getDefaultCountryCode().length(), PhoneNumber.length());
                    contact.setCountryCode(countryCode);
                    contact.setPhoneNumber(mobile);
                } else {
                    contact.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    contact.setPhoneNumber(PhoneNumber);
                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("233")) {
                // Same rule with a threshold of 9 digits and a three-character prefix.
                if (PhoneNumber.length() > 9) {
                    countryCode = PhoneNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    final String mobile = PhoneNumber.substring(PreferenceManager.getDefaultCountryCode().length(), PhoneNumber.length());
                    contact.setCountryCode(countryCode);
                    contact.setPhoneNumber(mobile);
                } else {
                    contact.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    contact.setPhoneNumber(PhoneNumber);
                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("39")) {
                // Same threshold as the 91 case: more than 10 digits splits off the two-digit
                // prefix.
                if (PhoneNumber.length() > 10) {
                    countryCode = PhoneNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    final String mobile = PhoneNumber.substring(PreferenceManager.getDefaultCountryCode().length(), PhoneNumber.length());
                    contact.setCountryCode(countryCode);
                    contact.setPhoneNumber(mobile);
                } else {
                    contact.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    contact.setPhoneNumber(PhoneNumber);
                }
            } else {
                // Any other default code is always cut off the front, whatever the length: with a
                // default of "44", "4412345" becomes "44" and "12345", and a number equal to the
                // code leaves an empty national number.
                countryCode = PhoneNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                final String mobile = PhoneNumber.substring(PreferenceManager.getDefaultCountryCode().length(), PhoneNumber.length());
                contact.setCountryCode(countryCode);
                contact.setPhoneNumber(mobile);
            }
        } else {
            // Numbers with no "+" and no default-code prefix keep all their digits: "(555)
            // 010-2000" becomes "5550102000" under the default country code.
            contact.setPhoneNumber(PhoneNumber.replaceAll("[^0-9]", ""));
            contact.setCountryCode(PreferenceManager.getDefaultCountryCode());
        }
    }

    /**
     * Returns only the country code, following the same prefix rules as the Contact overload
     * without storing anything. The national numbers it computes are discarded.
     */
    private String GetNumberCountryCode(String PhoneNumber) {

        // Starts from the default, so a failed parse, a short number in a listed country, or a
        // number with no "+" and no default prefix all return the default code.
        String countryCode = PreferenceManager.getDefaultCountryCode();
        if (PhoneNumber.startsWith("0")) {
            PhoneNumber = PhoneNumber.substring(1, PhoneNumber.length());
        }
        if (PhoneNumber.startsWith("+0")) {
            PhoneNumber = PhoneNumber.substring(2, PhoneNumber.length());
        }
        if (PhoneNumber.startsWith("+")) {
            try {
                PhoneNumberUtil util = PhoneNumberUtil.getInstance();
                Phonenumber.PhoneNumber parsedNumber = util.parse(PhoneNumber.trim(), "");
                countryCode = String.valueOf(parsedNumber.getCountryCode());
                // Computed here but not returned; only countryCode leaves the method.
                final String mobile = String.valueOf(parsedNumber.getNationalNumber()).replaceAll("[^0-9]", "");

            } catch (NumberParseException e) {
                System.err.println("NumberParseException was thrown: " + e.toString());
            }
        } else if (PhoneNumber.startsWith(PreferenceManager.getDefaultCountryCode())) {
            PhoneNumber = PhoneNumber.replaceAll("[^0-9]", "");

            if (PreferenceManager.getDefaultCountryCode().equals("91")) {
                if (PhoneNumber.length() > 10) {
                    countryCode = PhoneNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    final String mobile = PhoneNumber.substring(PreferenceManager.getDefaultCountryCode().length(), PhoneNumber.length());
                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("95")) {
                if (PhoneNumber.length() > 8) {
                    countryCode = PhoneNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    final String mobile = PhoneNumber.substring(PreferenceManager.getDefaultCountryCode().length(), PhoneNumber.length());
                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("298")) {
                if (PhoneNumber.length() > 5) {
                    countryCode = PhoneNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    final String mobile = PhoneNumber.substring(PreferenceManager.getDefaultCountryCode().length(), PhoneNumber.length());
                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("233")) {
                if (PhoneNumber.length() > 9) {
                    countryCode = PhoneNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    final String mobile = PhoneNumber.substring(PreferenceManager.getDefaultCountryCode().length(), PhoneNumber.length());
                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("39")) {
                if (PhoneNumber.length() > 10) {
                    countryCode = PhoneNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    final String mobile = PhoneNumber.substring(PreferenceManager.getDefaultCountryCode().length(), PhoneNumber.length());
                }
            } else {
                countryCode = PhoneNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                final String mobile = PhoneNumber.substring(PreferenceManager.getDefaultCountryCode().length(), PhoneNumber.length());
            }
        }
        // For "+1 555 010 2000" this returns "1"; for "(555) 010-2000" it returns the default
        // code.
        return countryCode;
    }

    /**
     * Looks up the contact's code and number in the local database and files the contact into one
     * of the three lists. Unlike GetSimDetail, a not-found number of 6 digits or fewer goes to
     * otherContactsData.
     */
    private void GetSimDetailNew(Contact contact) {
        // An empty country code skips the database and goes straight to the length rule for
        // contactList at the bottom.
        if (!contact.getCountryCode().equals("")) {
            Cursor Simdata = null;
            try {

                // Any failure here, including a non-numeric country code that makes
                // Integer.parseInt throw, is swallowed and leaves Simdata null, which takes the
                // not-found path.
                dba.open();
                Simdata = dba.getSimData(Integer.parseInt(contact.getCountryCode()), contact.getPhoneNumber());
            } catch (Exception ex) {

            }
            // A null cursor counts as not found; a cursor with no rows adds the contact to no list
            // at all.
            if (Simdata != null) {
                if (Simdata.getCount() > 0) {
                    try {
                        if (Simdata.moveToFirst()) {
                            do {
                                // A row whose first column is null counts as a miss; any other row
                                // counts as a match.
                                if (Simdata.getString(0) == null) {
                                    Log.d("coursour", "Not Found" + Simdata.getCount() + " --------" + contact.getDisplayName() + "------------" + contact.getCountryCode() + "---" + contact.getPhoneNumber() + "--------");
                                    if (!NotFoundContacts.contains(contact)) {
                                        if (contact.getPhoneNumber().length() > 6 && contact.getPhoneNumber().length() < 14)
                                            NotFoundContacts.add(contact);
                                        else
                                            otherContactsData.add(contact);
                                    } else {
                                        otherContactsData.add(contact);
                                    }
                                } else {
                                    // Columns 4, 2 and 5 of the matched row give the simname,
                                    // country and state, in that order of use.
                                    contact.setSimname(Simdata.getString(4));
                                    contact.setCountry(Simdata.getString(2));
                                    contact.setState(Simdata.getString(5));
                                    Log.d("coursour", "Found" + Simdata.getCount() + " --------" + contact.getDisplayName() + "------------" + contact.getCountryCode() + "---" + contact.getPhoneNumber() + "--------" + Simdata.getString(4));
                                    // With several matching rows this block runs once per row;
                                    // after the first addition contains() is true, so each later
                                    // row adds the same contact to otherContactsData.
                                    if (!contactList.contains(contact)) {
                                        if (contact.getPhoneNumber().length() < 14)
                                            contactList.add(contact);
                                        else
                                            otherContactsData.add(contact);
                                    } else {
                                        otherContactsData.add(contact);
                                    }
                                }
                            } while (Simdata.moveToNext());
                        }
                    } finally {
                        Simdata.close();
                    }
                }
            } else {
                // Not-found numbers of 7 to 13 digits go to NotFoundContacts; shorter or longer
                // ones go to otherContactsData.
                if (!NotFoundContacts.contains(contact)) {
                    if (contact.getPhoneNumber().length() > 6 && contact.getPhoneNumber().length() < 14)
                        NotFoundContacts.add(contact);
                    else
                        otherContactsData.add(contact);
                } else {
                    otherContactsData.add(contact);
                }
            }
        } else {
            // With no country code there is nothing to look up, so only the 14-digit limit decides
            // between contactList and otherContactsData.
            if (!contactList.contains(contact)) {
                if (contact.getPhoneNumber().length() < 14)
                    contactList.add(contact);
                else
                    otherContactsData.add(contact);
            } else {
                otherContactsData.add(contact);
            }
        }
    }

    /**
     * Same lookup and filing as GetSimDetailNew except for short numbers, noted where they are
     * handled.
     */
    private void GetSimDetail(Contact contact) {
        if (!contact.getCountryCode().equals("")) {
            Cursor Simdata = null;
            try {

                dba.open();
                Simdata = dba.getSimData(Integer.parseInt(contact.getCountryCode()), contact.getPhoneNumber());
            } catch (Exception ex) {

            }
            if (Simdata != null) {
                if (Simdata.getCount() > 0) {
                    try {
                        if (Simdata.moveToFirst()) {
                            do {
                                if (Simdata.getString(0) == null) {
                                    Log.d("coursour", "Not Found" + Simdata.getCount() + " --------" + contact.getDisplayName() + "------------" + contact.getCountryCode() + "---" + contact.getPhoneNumber() + "--------");
                                    if (!NotFoundContacts.contains(contact)) {
                                        // Here a not-found number of 6 digits or fewer goes
                                        // straight into contactList, without the contains() check
                                        // used elsewhere.
                                        if (contact.getPhoneNumber().length() <= 6)
                                            contactList.add(contact);
                                        else {
                                            if (contact.getPhoneNumber().length() > 6 && contact.getPhoneNumber().length() < 14)
                                                NotFoundContacts.add(contact);
                                            else
                                                otherContactsData.add(contact);
                                        }
                                    } else {
                                        otherContactsData.add(contact);
                                    }
                                } else {
                                    contact.setSimname(Simdata.getString(4));
                                    contact.setCountry(Simdata.getString(2));
                                    contact.setState(Simdata.getString(5));
                                    Log.d("coursour", "Found" + Simdata.getCount() + " --------" + contact.getDisplayName() + "------------" + contact.getCountryCode() + "---" + contact.getPhoneNumber() + "--------" + Simdata.getString(4));
                                    if (!contactList.contains(contact)) {
                                        if (contact.getPhoneNumber().length() < 14)
                                            contactList.add(contact);
                                        else
                                            otherContactsData.add(contact);
                                    } else {
                                        otherContactsData.add(contact);
                                    }
                                }
                            } while (Simdata.moveToNext());
                        }
                    } finally {
                        Simdata.close();
                    }
                }
            } else {
                if (!NotFoundContacts.contains(contact)) {
                    if (contact.getPhoneNumber().length() > 6 && contact.getPhoneNumber().length() < 14)
                        NotFoundContacts.add(contact);
                    else
                        otherContactsData.add(contact);
                } else {
                    otherContactsData.add(contact);
                }
            }
        } else {
            if (!contactList.contains(contact)) {
                if (contact.getPhoneNumber().length() < 14)
                    contactList.add(contact);
                else
                    otherContactsData.add(contact);
            } else {
                otherContactsData.add(contact);
            }
        }
    }

    /**
     * Runs on the caller's thread and walks all contacts, reporting through the observer every
     * contact that has a number and is starred or has a contact count and time. Only the
     * non-starred ones go into the returned list, each flagged FREQUENT_CONTACT.
     */
    public ArrayList<Contact> fastestFavoritesRead(contactObserver contactObserver) {
        Uri contactUri = ContactsContract.Contacts.CONTENT_URI;
        Uri phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        String photo = "";
        ArrayList<Contact> contactArrayList = new ArrayList<>();

        ContentResolver mcontentResolver = mContext.getContentResolver();
        String sortOrder = "upper(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC";
        Cursor mCursor = null;
        try {
            mCursor = mcontentResolver.query(contactUri, null, null, null, sortOrder);
            // A null or empty cursor returns an empty list but still reaches the finally block, so
            // onFinish is still called.
            if (mCursor != null && mCursor.getCount() != 0) {
                for (int i = 0; i < mCursor.getCount(); i++) {
                    mCursor.moveToPosition(i);
                    Cursor phoneCursor = null;
                    String id = mCursor.getString(mCursor.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = mCursor.getString(mCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                    String timesContacted = mCursor.getString(mCursor.getColumnIndex(ContactsContract.Contacts.TIMES_CONTACTED));
                    String lastTimeContacted = mCursor.getString(mCursor.getColumnIndex(ContactsContract.Contacts.LAST_TIME_CONTACTED));

                    long phoneCount = Long.parseLong(mCursor.getString(mCursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));


                    // Contacts with a name but no number pass this test yet do nothing, since all
                    // work happens inside the phoneCount branch.
                    if (phoneCount > 0 || (name != null && !name.equalsIgnoreCase(""))) {
                        if (phoneCount > 0) {

                            try {
                                // The outer cursor gives the starred flag, so the value is that of
                                // the aggregated contact.
                                boolean favorites = (mCursor.getInt(mCursor.getColumnIndex(ContactsContract.Contacts.STARRED)) != 0);
                                // The formatted timestamp is used only as a null test in the
                                // condition below.
                                lastTimeContacted = CommonUtils.formatTimeStamp(lastTimeContacted, "MMM dd, yyyy hh:mm a");
                                // A null or non-numeric TIMES_CONTACTED makes this throw; the
                                // catch below skips the contact and the loop goes on.
                                int count = Integer.parseInt(timesContacted);

                                // Only starred or previously contacted entries are read
                                if (favorites || (count > 0 && lastTimeContacted != null)) {
                                    String sortOrder2 = "upper(" + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + ") ASC";
                                    // The phone query runs only for contacts that passed the
                                    // filter, so contacts filtered out cost no extra query.
                                    phoneCursor = mcontentResolver.query(phoneUri, null,
                                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, sortOrder2);
                                    int sdk = Build.VERSION.SDK_INT;
                                    if (phoneCursor != null) {
                                        if (phoneCursor.getCount() != 0) {
                                            phoneCursor.moveToFirst();
                                            String contid = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                                            String DisplayName = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                            String PhoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                            if (sdk >= 11)
                                                photo = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                                            else
                                                photo = "";

                                            Contact contact = new Contact();
                                            contact.setContactID(contid);
                                            contact.setDisplayName(DisplayName);
                                            contact.setFormattedNumber(PhoneNumber);

                                            contact.setStarred(favorites);
                                            contact.setStrPhoto(photo);
                                            // Every reported contact gets exactly one of the two
                                            // flags, chosen by the starred state alone.
                                            if (!favorites) contact.setFlag(Contact.FREQUENT_CONTACT);
                                            else contact.setFlag(Contact.STARRED_CONTACT);
                                            if (contactObserver != null)
                                                contactObserver.contact(contact, i, mCursor.getCount());

                                            // Starred contacts reach the observer but not the
                                            // returned list.
                                            if (!favorites)
                                                contactArrayList.add(contact);
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            } finally {
                                if (phoneCursor != null) {
                                    phoneCursor.close();
                                }
                            }
                        }


                    }
                }
            }
        } catch (Exception ex) {

        } finally {
            if (mCursor != null) {
                mCursor.close();
            }

            // Inside finally, so the observer gets onFinish after an exception as well as after a
            // normal pass.
            if (contactObserver != null) contactObserver.onFinish();
        }

        // Never null; empty when nothing matched or an exception stopped the scan early.
        return contactArrayList;
    }

    /**
     * The cursor this method opens is closed before returning. Any Data row with STARRED set for that contact
     * counts as starred.
     */
    public boolean isContactStarred(String contactId) {
        Uri uri = ContactsContract.Data.CONTENT_URI;
        // The literal '1' matches the provider's integer starred value; only the contact id is
        // passed as an argument.
        String select = ContactsContract.Data.STARRED + "='1' and "
                + ContactsContract.Data.CONTACT_ID + "=?";
        Cursor contacts = mContext.getContentResolver().query(uri, null, select, new String[]{String.valueOf(contactId)}, null);
        // A null cursor counts as not starred.
        boolean starred = contacts != null && contacts.getCount() > 0;
        if (contacts != null) {
            contacts.close();
        }
        return starred;
    }

    /**
     * Builds one Contact per contact id from starred Data rows, keeping only contacts with a name
     * and at least one phone row, and returns them sorted by display name.
     */
    public ArrayList<Contact> getFavoritesContact() {
        HashMap<String, Contact> map = new HashMap<>();

        ContentResolver cr = mContext.getContentResolver();

        String[] projection = {ContactsContract.Data._ID,
                ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data.STARRED};
        // Selects Data rows, not contacts, so a starred contact with a name row, an email row and
        // two phone rows appears four times; the map below merges the rows by contact id.
        Cursor cur = cr.query(ContactsContract.Data.CONTENT_URI, null,
                ContactsContract.Data.STARRED + "='1'", null, null);

        int columnIdIdx, columnNameIdx, columnStarredIdx, columnPhotoIdx, columnMimeIdx, columnPhoneIdx, column3;
        String contactId = null;

        // Column indices are looked up once and reused for every row; a column absent from the
        // result gives -1.
        cur.moveToFirst();
        columnIdIdx = cur.getColumnIndex(ContactsContract.Data.CONTACT_ID);
        columnNameIdx = cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
        columnStarredIdx = cur.getColumnIndex(ContactsContract.Contacts.STARRED);
        columnPhotoIdx = cur.getColumnIndex(ContactsContract.Contacts.PHOTO_URI);
        columnMimeIdx = cur.getColumnIndex(ContactsContract.Data.MIMETYPE);

        columnPhoneIdx = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

        column3 = cur.getColumnIndex(ContactsContract.Contacts.TIMES_CONTACTED);

        int columnLastContacted = cur.getColumnIndex(ContactsContract.Contacts.LAST_TIME_CONTACTED);

        // Every row is visited; a contact's entry exists in the map only after its first phone row
        // has been handled.
        while (!cur.isAfterLast()) {
            contactId = cur.getString(columnIdIdx);
            // Null on the first row seen for this contact, which tells getContactDetail to create
            // one.
            Contact contact = map.get(contactId);

            String timesContacted = cur.getString(column3);
            String lastTimeContacted = cur.getString(columnLastContacted);

            lastTimeContacted = CommonUtils.formatTimeStamp(lastTimeContacted, "MMM dd, yyyy hh:mm a");
            // Not guarded here: a null or non-numeric TIMES_CONTACTED throws NumberFormatException
            // out of this method.
            int count = Integer.parseInt(timesContacted);

            // The rows were selected by STARRED='1', so the contact-count test is reached only
            // when the starred column reads 0.
            if (cur.getInt(columnStarredIdx) != 0 || (count > 0 && lastTimeContacted != null))
                getContactDetail(contact, contactId, cur, map, columnNameIdx, columnStarredIdx, columnPhotoIdx, columnMimeIdx, columnPhoneIdx);

            cur.moveToNext();
        }

        cur.close();

        // The map has no order, so asList sorts the values by display name before returning.
        return asList(map);
    }

    /**
     * Sets STARRED to 1 on the aggregated contact with this _ID; an id that matches nothing
     * updates no rows. Writing to the provider needs the WRITE_CONTACTS permission.
     */
    public void addContactsToFavorite(String id) {
        System.out.println(">>> add to fav contact ID ::::" + id);
        ContentResolver cr = mContext.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.STARRED, 1);
        Uri contacturi = ContactsContract.Contacts.CONTENT_URI;
        // The number of updated rows is not returned, so callers cannot tell whether the id
        // matched.
        int count = cr.update(contacturi, values, ContactsContract.Contacts._ID + "=?", new String[]{"" + id});
    }

    /**
     * Same update as addContactsToFavorite but with STARRED set to 0, removing the contact from
     * the starred set.
     */
    public void removeContactFromFavorite(String id) {
        System.out.println(">>> add to fav contact ID ::::" + id);
        ContentResolver cr = mContext.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.STARRED, 0);
        Uri contacturi = ContactsContract.Contacts.CONTENT_URI;
        int count = cr.update(contacturi, values, ContactsContract.Contacts._ID + "=?", new String[]{"" + id});
    }

    /**
     * Handles one Data row: the first phone row with a non-empty name creates and stores the
     * Contact, and later phone rows for a stored contact pass their number to ColumnMapper. Rows
     * of other MIME types change nothing.
     */
    public void getContactDetail(Contact contact, String contactId, Cursor cur, HashMap<String, Contact> map, int columnNameIdx, int columnStarredIdx, int columnPhotoIdx, int columnMimeIdx, int columnPhoneIdx) {
        // A Contact built from a non-phone row or a row with no name is discarded; a later phone
        // row for the same id builds it again.
        if (contact == null) {
            contact = new Contact(contactId);

            ColumnMapper.mapDisplayName(cur, contact, columnNameIdx);
            ColumnMapper.mapStarred(cur, contact, columnStarredIdx);
            ColumnMapper.mapPhoto(cur, contact, columnPhotoIdx);

            // The name is read again straight from the cursor to decide whether the row is kept;
            // the mapped copy on the contact is not checked.
            String strName = cur.getString(columnNameIdx);
            if (strName != null && !strName.isEmpty()) {
                String strMime = cur.getString(columnMimeIdx);
                // A switch on a String throws NullPointerException when the MIME type is null.
                switch (strMime) {
                    case ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE: {
                        ColumnMapper.mapPhoneNumber(cur, contact, columnPhoneIdx);
                        map.put(contactId, contact);
                        System.out.println("\tsub(" + contactId + "): " + strName + " - " + contact.isStarred());
                        break;
                    }
                }
            }
        } else {
            // For a contact already in the map, only the number is mapped; name, starred flag and
            // photo keep the values from its first phone row.
            String strMime = cur.getString(columnMimeIdx);
            switch (strMime) {
                case ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE: {
                    ColumnMapper.mapPhoneNumber(cur, contact, columnPhoneIdx);
                    break;
                }
            }
        }
    }

    /**
     * Copies the map's values into a new list sorted by display name, ignoring case; a null map
     * returns null, not an empty list.
     */
    public ArrayList<Contact> asList(HashMap<String, Contact> map) {
        // Callers must handle null here, unlike the other list-returning methods, which always
        // return a list.
        if (map == null) {
            return null;
        }

        ArrayList<Contact> list = new ArrayList<>(map.size());
        for (Contact c : map.values()) {
            list.add(c);
        }

        Log.e("TAG", "asList: "+list.size() );
        // Sorting gives a fixed order even though the HashMap iteration order is not fixed.
        Collections.sort(list, new CustomComparator());

        return list;
    }

    /**
     * Orders contacts by display name ignoring case, so "alice" comes before "Bob". A null on
     * either side compares as equal to anything.
     */
    public class CustomComparator implements Comparator<Contact> {
        @Override
        public int compare(Contact o1, Contact o2) {
            // Reads the displayName field directly, so a contact with a null name on the left
            // throws NullPointerException.
            if (o1 != null && o2 != null)
                return o1.displayName.compareToIgnoreCase(o2.displayName);
            else
                return 0;
        }
    }

    /**
     * to get all the emails registered by contact
     *
     * @param contactid contact id
     * @return list of emails
     */
    public synchronized ArrayList<ContactDetail> getAllEmailAddress(String contactid) {
        // Emails come back in provider order; a failure partway returns the entries collected so
        // far.
        ArrayList<ContactDetail> list = new ArrayList<>();
        HashMap<String, Integer> values = new HashMap<String, Integer>();

        Cursor cursor = null;
        String[] projection = new String[]{ContactsContract.CommonDataKinds.Email.DATA,
                ContactsContract.CommonDataKinds.Email.TYPE};
        try {
            cursor = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection,
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?", new String[]{String.valueOf(contactid)}, null);

            if (cursor != null) {
                // Declared outside the loop and reassigned for every new email before use.
                String type = "";
                if (cursor.moveToFirst()) {
                    int nameIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                    int typeIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE);
                    while (!cursor.isAfterLast()) {
                        String email = cursor.getString(nameIdx);
                        int emailType = cursor.getInt(typeIdx);
                        if (email != null && !TextUtils.isEmpty(email))
                        {
                            // Duplicate address-and-type rows, which can come from several raw
                            // contacts, are skipped.
                            if (!values.containsKey(email + emailType)) {
                                switch (emailType) {
                                    case ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM:
                                        type = "Custom";
                                        break;
                                    case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
                                        type = "Home";
                                        break;

                                    case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
                                        type = "Work";
                                        break;

                                    case ContactsContract.CommonDataKinds.Email.TYPE_OTHER:
                                        type = "Other";
                                        break;

                                    case ContactsContract.CommonDataKinds.Email.TYPE_MOBILE:
                                        type = "Mobile";
                                        break;

                                    // Types not listed above, including unexpected values, are
                                    // labelled "Mobile".
                                    default:
                                        type = "Mobile";
                                        break;
                                }
                                list.add(new ContactDetail(email, emailType, type));
                                values.put(email + emailType, emailType);
                            }
                        }
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception ex) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * to get all the phone numbers registered by contact
     *
     * @param contactId for the contact number is required
     * @return list of phonenumbers
     */
    public synchronized ArrayList<ContactDetail> getAllTypeContacts(String contactId) {
        // Synchronized on this instance because it also overwrites the shared public phoneNumber,
        // contactName and photo fields.
        ArrayList<ContactDetail> list = new ArrayList<>();
        // Key is the raw number joined with its type, so "555-0102" and "5550102" of the same type
        // are both kept because their text differs.
        HashMap<String, Integer> values = new HashMap<String, Integer>();
        values.clear();
        Cursor phones = null;
        try {
            phones = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{String.valueOf(contactId)}, null);

            // A null cursor throws NullPointerException here, which the empty catch turns into an
            // empty list.
            if (phones.moveToFirst()) {
                do {
                    // The shared fields are cleared per row, so after the loop they hold the
                    // values of the last phone row.
                    phoneNumber = "";
                    contactName = "";
                    photo = "";
                    phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    int emailType = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                    contactName = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    // PHOTO_URI is read only on API level 11 or newer.
                    if (Build.VERSION.SDK_INT >= 11) {
                        photo = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                    } else {
                        photo = "";
                    }

                    String type;

                    if (phoneNumber != null && !TextUtils.isEmpty(phoneNumber))
                    {
                        // Repeated number-and-type rows are dropped, keeping the first label
                        // computed.
                        if (!values.containsKey(phoneNumber + emailType)) {
                            switch (emailType) {
                                case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
                                    type = "Custom";
                                    break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                                    type = "Home";
                                    break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                                    type = "Mobile";
                                    break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                                    type = "Work";
                                    break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
                                    type = "Main";
                                    break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                                    type = "Work Fax";
                                    break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                                    type = "Home Fax";
                                    break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
                                    type = "Pager";
                                    break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                                    type = "Other";
                                    break;

                                // Unknown phone types, including assistant or car types not listed
                                // above, are labelled "Mobile".
                                default:
                                    type = "Mobile";
                                    break;
                            }
                            list.add(new ContactDetail(phoneNumber, emailType, type));
                            values.put(phoneNumber + emailType, emailType);
                        }
                    }

                } while (phones.moveToNext());
            }
        } catch (Exception ex) {

        } finally {
            if (phones != null) {
                phones.close();
            }
        }

        return list;
    }

    /**
     * Get addresses from ContactsContract
     *
     * @param contactid contact id
     * @return List of addresses
     */
    public synchronized ArrayList<ContactDetail> getAddresses(String contactid) {
        // Returns only the STREET part of each postal address, labelled by type.
        Cursor cur = null;
        ArrayList<ContactDetail> list = new ArrayList<>();
        HashMap<String, Integer> values = new HashMap<String, Integer>();
        values.clear();
        try {
            Uri uri = ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI;
            String selection = ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + "=?";

            cur = mContext.getContentResolver().query(uri, null, selection, new String[]{String.valueOf(contactid)}, null);

            // moveToNext on a fresh cursor moves to the first row, so every row is read; a null
            // cursor throws here and yields an empty list.
            while (cur.moveToNext()) {
                String type;
                // Other address parts such as city or postcode are not read.
                String strAddress = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                int addresstype = cur.getInt(cur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));

                if (strAddress != null && !TextUtils.isEmpty(strAddress))
                {
                    // The same street under two types is kept twice; an exact street-and-type
                    // repeat is skipped.
                    if (!values.containsKey(strAddress + addresstype)) {
                        switch (addresstype) {
                            case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM:
                                type = "Custom";
                                break;
                            case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME:
                                type = "Home";
                                break;
                            case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK:
                                type = "Work";
                                break;
                            case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER:
                                type = "Other";
                                break;
                            // Unknown address types are labelled "Other", unlike emails and
                            // phones, which fall back to "Mobile".
                            default:
                                type = "Other";
                                break;
                        }

                        list.add(new ContactDetail(strAddress, addresstype, type));
                        values.put(strAddress + addresstype, addresstype);
                    }
                }

            }
        } catch (Exception ex) {

        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return list;
    }

    /**
     * getting the contact's account name and account type
     *
     * @param mContext
     * @param contact
     * @param id
     */
    public void getContactAccount(Context mContext, Contact contact, String id) {
        // Uses the Context passed in, not the instance context. A contact with no raw contact rows
        // keeps its account fields unchanged.
        Cursor cur = null;
        try {
            // Raw contacts are the per-account records behind one aggregated contact, so several
            // rows can match one id.
            cur = mContext.getContentResolver()
                    .query(ContactsContract.RawContacts.CONTENT_URI,
                            new String[]{
                                    ContactsContract.RawContacts.ACCOUNT_NAME,
                                    ContactsContract.RawContacts.ACCOUNT_TYPE},
                            ContactsContract.RawContacts.CONTACT_ID + "=?",
                            new String[]{id}, null);

            // Only the first raw contact row is used, so a contact merged from several accounts
            // gets the account of whichever row comes first.
            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();

                // Get the account name and type from the raw contacts record.
                String accountName = cur.getString(cur.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_NAME));
                String accountType = cur.getString(cur.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE));

                // Either value may be null, e.g. for contacts not tied to any account.
                contact.setAccount(accountName);
                contact.setAccountType(accountType);

                cur.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * to get email of perticular contact
     *
     * @param context
     * @param contactid is used to get email address by contactid
     * @return all email addresses of the contact joined with ", "
     */
    public String getEmail(Context context, String contactid) {
        // Addresses are joined with ", ", so "a@x" and "b@y" give "a@x, b@y". A null address
        // adds the text "null".
        String isRegistered = "";
        // Only the address column is read; the type column is fetched but not used.
        String[] projection = new String[]{ContactsContract.CommonDataKinds.Email.DATA, ContactsContract.CommonDataKinds.Email.TYPE};
        Cursor cur = null;
        try {
            // Uses the Context passed in. No sort order is given, so the joined order is the
            // provider's.
            cur = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection,
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?", new String[]{String.valueOf(contactid)}, null);

            if (cur != null) {
                if (cur.moveToFirst()) {
                    int nameIdx = cur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                    while (!cur.isAfterLast()) {
                        String email = cur.getString(nameIdx);
                        // The first address is added alone and each later one with a ", " before
                        // it.
                        isRegistered += isRegistered.isEmpty() ? email : ", " + email;
                        cur.moveToNext();
                    }
                }
                cur.close();
            }
        } catch (Exception e) {
            // After an exception, whatever was joined before it is still returned.
            if (cur != null)
                cur.close();
        }

        return isRegistered;
    }

    /**
     * Groups the contact's numbers by phone type into contact.getAllNumbersWithType(). When a type
     * is new, it is added to a copy of the existing map, so numbers collected earlier under other
     * types are kept.
     */
    public void setAllTypesOfContacts(Context context, Contact contact, String contactid) {
        // Adds this contact's numbers, grouped by phone type, to contact.getAllNumbersWithType()
        // without clearing earlier entries, so calling it twice lists each number twice.
        Cursor phones = null;
        try {
            phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{String.valueOf(contactid)}, null);

            // A null cursor throws here and is swallowed, leaving the contact unchanged.
            if (phones.moveToFirst()) {
                do {
                    String phoneNumberStr = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    int phoneNumberTypeInt = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));

                    // Parsing with an empty region succeeds only for numbers written with "+".
                    PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
                    Phonenumber.PhoneNumber phoneNumber;
                    try {
                        // "+1 555 010 2000" becomes "5550102000". A null number throws
                        // NullPointerException from trim, which the outer catch takes, ending the
                        // loop at that row.
                        phoneNumber = phoneNumberUtil.parse(phoneNumberStr.trim(), "");
                        phoneNumberStr = String.valueOf(phoneNumber.getNationalNumber()).replaceAll("[^0-9]", "");
                    } catch (NumberParseException e) {
                        // Numbers without "+" fail to parse and keep all their digits: "(555)
                        // 010-2000" becomes "5550102000".
                        phoneNumberStr = phoneNumberStr.replaceAll("[^0-9]", "");
                    }

                    // When the type is already present, its list is appended in place and put back
                    // under the same key.
                    if (contact.getAllNumbersWithType() != null && contact.getAllNumbersWithType().containsKey(phoneNumberTypeInt)) {

                        ArrayList<String> temp = contact.getAllNumbersWithType().get(phoneNumberTypeInt);
                        if (temp == null) {
                            temp = new ArrayList();
                        }
                        temp.add(phoneNumberStr);
                        contact.getAllNumbersWithType().put(phoneNumberTypeInt, temp);
                    } else {
                        // A new type gets a new map holding every existing entry plus the new one,
                        // which is then set on the contact.
                        HashMap<Integer, ArrayList<String>> map = new HashMap<>();
                        if (contact.getAllNumbersWithType() != null) {
                            map.putAll(contact.getAllNumbersWithType());
                        }
                        ArrayList<String> numberTypeI = new ArrayList<>();
                        numberTypeI.add(phoneNumberStr);
                        map.put(phoneNumberTypeInt, numberTypeI);
                        contact.setAllNumbersWithType(map);
                    }
                } while (phones.moveToNext());
            }
        } catch (Exception ex) {

        } finally {
            if (phones != null) {
                phones.close();
            }
        }
    }

    /**
     * Builds a fresh map of phone type to national numbers. Like setAllTypesOfContacts, every
     * type is kept. It also overwrites the shared public phoneNumber, contactName and photo
     * fields.
     */
    public HashMap<Integer, ArrayList<String>> getAllTypesOfContacts(Context context, String contactid) {
        Cursor phones = null;

        // A new map per call; nothing from earlier calls is carried over.
        HashMap<Integer, ArrayList<String>> map = new HashMap<>();
        try {
            phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{String.valueOf(contactid)}, null);
            // A null cursor throws NullPointerException here, before the loop, and the method
            // returns an empty map.
            System.out.println(">>> number is 33::::" + phones.getCount());
            if (phones.moveToFirst()) {
                do {
                    // Each phone row resets and fills the shared public fields, so after the call
                    // they describe the last row.
                    phoneNumber = "";
                    contactName = "";
                    photo = "";

                    phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    int phoneNumberTypeInt = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                    contactName = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    if (Build.VERSION.SDK_INT >= 11) {
                        photo = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                    } else {
                        photo = "";
                    }

                    PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
                    Phonenumber.PhoneNumber phoneNumber1;
                    try {
                        // The stored default country code is passed as the region argument; a
                        // number written with "+" parses from its own prefix whatever that
                        // argument is.
                        phoneNumber1 = phoneNumberUtil.parse(phoneNumber.trim(), PreferenceManager.getDefaultCountryCode());
                        phoneNumber = String.valueOf(phoneNumber1.getNationalNumber()).replaceAll("[^0-9]", "");
                    } catch (NumberParseException e) {
                        e.printStackTrace();
                        phoneNumber = phoneNumber.replaceAll("[^0-9]", "");
                    }

                    System.out.println(">>> number is 44::::" + phoneNumber);

                    // Numbers of one type are kept in row order, e.g. two mobile rows give {2:
                    // ["5550102000", "5550103000"]}.
                    if (map.containsKey(phoneNumberTypeInt)) {

                        ArrayList<String> temp = map.get(phoneNumberTypeInt);
                        if (temp == null) {
                            temp = new ArrayList();
                        }
                        temp.add(phoneNumber);
                        map.put(phoneNumberTypeInt, temp);
                    } else {
                        ArrayList<String> numberTypeI = new ArrayList<>();
                        numberTypeI.add(phoneNumber);
                        map.put(phoneNumberTypeInt, numberTypeI);
                    }
                } while (phones.moveToNext());
            }
        } catch (Exception ex) {

        } finally {
            if (phones != null) {
                phones.close();
            }
        }

        return map;
    }

    /**
     * Returns a cursor over this contact's organization rows with columns contact id, company and
     * title, in that order. The caller owns the cursor and must close it; it may be null.
     */
    public Cursor getOrganizationsCursor(Context context, String contactid) {
        String whereOrg = ContactsContract.Data.CONTACT_ID + " = ? and " + ContactsContract.Data.MIMETYPE + " = ?";
        String[] whereParametersOrg = new String[]{contactid, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};
        String[] projectionOrg = new String[]{ContactsContract.CommonDataKinds.Organization.CONTACT_ID, ContactsContract.CommonDataKinds.Organization.COMPANY, ContactsContract.CommonDataKinds.Organization.TITLE};
        // Sorts by the provider's sort_key column, which orders contacts by name.
        String sortOrder = "sort_key";

        // Both the contact id and the organization MIME type are bound as arguments, so only
        // organization rows of this contact match.
        return context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                projectionOrg,
                whereOrg,
                whereParametersOrg,
                sortOrder);
    }

    /**
     * Accepts only ASCII letters A to Z in either case; accented letters such as 'é' return false.
     */
    private static boolean isEnglishLetter(char c) {
        return ('A' <= c && c <= 'Z') || ('a' <= c && c <= 'z');
    }

    /**
     * Callback interface for the contact-reading methods, which call it synchronously on their own
     * thread; a null observer is allowed and skipped.
     */
    public interface contactObserver {
        /**
         * i is the zero-based position in the full contacts cursor and count is that cursor's
         * size, so skipped contacts leave gaps in i.
         */
        void contact(Contact contact, int i, int count);

        /**
         * Called once when a read ends, after the last contact callback.
         */
        void onFinish();
    }
}

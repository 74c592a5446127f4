/*
 * Reads the device's contacts through the Android contacts provider and turns them into Contact
 * objects for backup and display. fastestContactRead walks every aggregate contact and takes the
 * first phone row of each. It drops repeated numbers by their digits, splits each number into a
 * country code and a national number, and sorts the contacts into a main list or an "other" list.
 * It then saves the lists as JSON through PreferenceManager and marks the contacts as synced. A
 * favourites path picks out starred or frequently contacted contacts, either per contact or by
 * grouping Data rows by contact id into a map sorted by name. Other helpers read one contact's
 * emails, typed numbers, postal addresses, account and organization rows, and set or clear the
 * starred flag.
 */
package com.raltavio.backupandrestore.contact.models;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.raltavio.backupandrestore.contact.Database.DBAdapter;
import com.raltavio.backupandrestore.contact.utils.CommonUtils;
import com.raltavio.backupandrestore.contact.utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * The three result lists, seenNumbers and the public phoneNumber/contactName/photo fields are
 * mutable instance state. Only getAllEmailAddress, getAllTypeContacts and getAddresses are
 * synchronized; every other method uses this state without a lock.
 */
public class FetchContacts {
    /**
     * getAllTypeContacts and getAllTypesOfContacts overwrite these three fields once per phone
     * row. After such a call they hold the values from the last row read, or "" or null if the
     * last row had none.
     */
    public String phoneNumber = "";
    public String contactName = "";
    public String photo = "";
    private static final String TAG = "FetchContacts";
    /**
     * Contacts accepted into the main result: their national number has fewer than 14 characters
     * and they are not already present by Contact equality. fastestContactRead creates this list
     * again on each call and saves it as JSON; until that first call the field is null.
     */
    ArrayList<Contact> contactList;
    /**
     * Catch-all list. It receives repeated numbers, national numbers of 14 or more characters,
     * contacts already in another list, and unnamed contacts that have no phone number.
     */
    private ArrayList<Contact> otherContactsData;
    /**
     * Only the GetSimDetail methods add to this list. fastestContactRead resets it to empty and
     * saves it, so the JSON it writes for this list is an empty array.
     */
    private ArrayList<Contact> NotFoundContacts;
    /**
     * Captures the generic type List<Contact> at runtime through Gson's TypeToken, so JSON in this
     * shape can be read back as a typed list instead of raw maps.
     */
    Type contactType = new TypeToken<List<Contact>>() {
    }.getType();
    /**
     * Digit-only numbers already seen, used to spot the same number written in different ways. It
     * is cleared at the start of every call.
     */
    ArrayList<String> seenNumbers = new ArrayList<>();
    private final Context mContext;
    /**
     * The GetSimDetail methods open this adapter before each lookup; it is built from the same
     * context passed to the constructor.
     */
    private final DBAdapter dba;

    public FetchContacts(Context context) {
        mContext = context;
        dba = new DBAdapter(mContext);
    }

    /**
     * Walks Contacts.CONTENT_URI row by row. A contact with a phone number becomes a Contact built
     * from its first phone row; an unnamed contact with no number becomes a placeholder. Each
     * phone contact with a non-null number is reported to the observer with its cursor position
     * and the total, and onFinish is called at the end even when the query returns null. The lists
     * are saved to PreferenceManager only when the cursor is non-null.
     */
    public void fastestContactRead(contactObserver o) {
        final Uri uri = ContactsContract.Contacts.CONTENT_URI;
        final Uri numberUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        // The lists are replaced, not cleared, so a previous call's results are dropped and not
        // merged. seenNumbers is cleared so repeats are only detected within this run.
        contactList = new ArrayList<>();
        otherContactsData = new ArrayList<>();
        NotFoundContacts = new ArrayList<>();
        seenNumbers.clear();
        ContentResolver cr = mContext.getContentResolver();
        // Phone.DISPLAY_NAME names the same display_name column that the Contacts table has, so
        // this sort applies here. Wrapping it in upper() makes the order case-insensitive, so
        // "alice" sorts next to "Alice".
        final Cursor cursor = cr.query(uri, null, null, null, "upper(" + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + ") ASC");
        if (cursor != null) {
            if (cursor.getCount() != 0) {
                // Iterates by index rather than moveToNext so that i can be passed to the observer
                // as a progress position alongside cursor.getCount().
                for (int i = 0; i < cursor.getCount(); i++) {

                    cursor.moveToPosition(i);
                    final String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

                    final String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    // HAS_PHONE_NUMBER is read as text and parsed. Any value above zero means the
                    // provider holds at least one phone row for this contact.
                    long haveNumber = Long.parseLong(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));
                    // A contact is kept if it has a number or if it has no name. A named contact
                    // with no phone number fails this test and is recorded in no list at all.
                    if (haveNumber > 0 || name == null || name.equalsIgnoreCase("")) {
                        if (haveNumber > 0) {
                            Cursor cNumberUri = null;
                            try {
                                // Second query for this contact's phone rows, sorted the same way.
                                // Only the first row is used below, so a contact with several
                                // numbers contributes just one.
                                cNumberUri = cr.query(numberUri, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, "upper(" + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + ") ASC");
                                if (cNumberUri != null && cNumberUri.getCount() != 0) {
                                    cNumberUri.moveToFirst();

                                    String phoneContactId = cNumberUri.getString(cNumberUri.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                                    String Displayname = cNumberUri.getString(cNumberUri.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                    String number = cNumberUri.getString(cNumberUri.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    // The starred flag comes from the outer aggregate-contact
                                    // cursor, not from the phone row.
                                    boolean isStarred = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.STARRED)) != 0;


                                    String photoUri = "";
                                    // PHOTO_URI is only read on API 11 and above; on older devices
                                    // photoUri stays "".
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                        photoUri = cNumberUri.getString(cNumberUri.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                                    }
                                    // A phone row with a null number produces no Contact and no
                                    // observer callback.
                                    if (number != null) {
                                        Contact phn = new Contact();
                                        phn.setContactID(phoneContactId);
                                        phn.setDisplayName(Displayname);
                                        phn.setFormattedNumber(number);
                                        phn.setStarred(isStarred);
                                        phn.setStrPhoto(photoUri);
                                        phn.setCompany("");
                                        phn.setJobTitle("");
                                        Log.d(TAG, "fastestContactRead: " + Displayname);
                                        try {
                                            // The repeat check works on digits only. For example,
                                            // "+91 98765-43210" and "+919876543210" both reduce to
                                            // "919876543210", so the second one goes to
                                            // otherContactsData. "098765 43210" reduces to
                                            // "09876543210" and counts as a different number.
                                            String num = phn.getFormattedNumber().replaceAll("[^0-9]", "");
                                            if (!seenNumbers.contains(num)) {
                                                seenNumbers.add(num);
                                                // Fills in phoneNumber and countryCode. This must
                                                // happen before the length check below, which reads
                                                // getPhoneNumber().
                                                GetNumberCountryCode(phn, number);
                                                if (!contactList.contains(phn)) {
                                                    // The limit applies to the national part only. For
                                                    // example, a 10-digit national number is accepted,
                                                    // while a 14-digit one goes to otherContactsData.
                                                    if (phn.getPhoneNumber().length() < 14) {
                                                        contactList.add(phn);
                                                    } else {
                                                        otherContactsData.add(phn);
                                                    }

                                                } else {
                                                    otherContactsData.add(phn);
                                                }
                                            } else {
                                                otherContactsData.add(phn);
                                            }
                                        } catch (Exception ex) {

                                        }

                                        // Reached for each phone contact with a non-null number,
                                        // whichever list it went to or if it went to none.
                                        // Positions skip contacts that were not reported, so they
                                        // are not contiguous.
                                        if (o != null) {
                                            o.contact(phn, i, cursor.getCount());
                                        }
                                    }

                                }
                            } catch (Exception ex) {
                                // A failure while reading this contact's phone rows is logged and
                                // the loop moves on to the next contact. The finally block still
                                // closes the phone cursor.
                                ex.printStackTrace();
                            } finally {
                                if (cNumberUri != null) {
                                    cNumberUri.close();
                                }
                            }
                        } else {
                            // Unnamed contact with no phone number. It is flagged
                            // CONTACTBOOK_SEARCH, given its account details and filed under
                            // otherContactsData. The observer is not called for it.
                            Contact phn = new Contact();
                            phn.setFlag(Contact.CONTACTBOOK_SEARCH);
                            phn.setDisplayName(name);
                            phn.setContactID(contactId);
                            phn.setCompany("");
                            phn.setJobTitle("");

                            getContactAccount(mContext, phn, contactId);
                            otherContactsData.add(phn);
                        }
                    }
                }
                // All three lists are stored as JSON strings, and the synced flag is set only
                // after they are written.
                PreferenceManager.setContactList(new Gson().toJson(contactList));
                PreferenceManager.setNotFoundContactList(new Gson().toJson(NotFoundContacts));
                PreferenceManager.setOtherContactsData(new Gson().toJson(otherContactsData));
                PreferenceManager.setIsContactSynced(true);
            } else {
                // Empty-cursor case: an empty main list is saved and the flag is set, but the
                // stored not-found and other lists keep their previous values. With a null cursor
                // nothing is saved and the flag is left unchanged.
                PreferenceManager.setContactList(new Gson().toJson(contactList));
                PreferenceManager.setIsContactSynced(true);
            }

        }

        if (cursor != null) {
            cursor.close();
        }
        if (o != null) {
            // The observer hears onFinish after the outer cursor is closed, once per call that
            // completes.
            o.onFinish();
        }
    }

    /**
     * Splits number into a country code and a national number and stores both on phn. Numbers
     * with no "+" and no default-code prefix get the default code and all of their digits.
     */
    private void GetNumberCountryCode(Contact phn, String number) {
        // Strips one leading "0", for example "09876543210" becomes "9876543210". A "+0" prefix is
        // removed with its "+", for example "+044..." becomes "44...". That number then no longer
        // starts with "+" and is handled by the default-code or digits-only branches.
        if (number.startsWith("0")) {
            number = number.substring(1, number.length());
        }
        if (number.startsWith("+0")) {
            number = number.substring(2, number.length());
        }

        // International form. libphonenumber parses it with an empty region, so the "+" code
        // decides the country. For example, "+91 98765 43210" gives CC "91" and national number
        // "9876543210".
        if (number.startsWith("+")) {
            try {
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(number.trim(), "");
                String CC = String.valueOf(phoneNumber.getCountryCode());
                number = String.valueOf(phoneNumber.getNationalNumber()).replaceAll("[^0-9]", "");
                phn.setPhoneNumber(number);
                phn.setCountryCode(CC);

            } catch (NumberParseException e) {
                // On a parse failure the number is stored as it is, still holding "+" and any
                // spaces, paired with the default code.
                System.err.println("NumberParseException was thrown: " + e.toString());
                phn.setPhoneNumber(number);
                phn.setCountryCode(PreferenceManager.getDefaultCountryCode());
            }
        } else if (number.startsWith(PreferenceManager.getDefaultCountryCode())) {
            number = number.replaceAll("[^0-9]", "");
            // For the listed default codes, the number is split only when its digit count is above
            // a per-code threshold: 10 for "91", 8 for "95", 5 for "298", 9 for "233" and 10 for
            // "39". Otherwise the whole digit string is kept as the national number. For example,
            // with "91", "919876543210" (12 digits) gives CC "91" and PN "9876543210", while
            // "9198765432" (10 digits) is kept whole.
            if (PreferenceManager.getDefaultCountryCode().equals("91")) {
                if (number.length() > 10) {
                    String CC = number.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String PN = number.substring(PreferenceManager.getDefaultCountryCode().length(), number.length());
                    phn.setCountryCode(CC);
                    phn.setPhoneNumber(PN);
                } else {
                    phn.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    phn.setPhoneNumber(number);
                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("95")) {
                if (number.length() > 8) {
                    String CC = number.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String PN = number.substring(PreferenceManager.getDefaultCountryCode().length(), number.length());
                    phn.setCountryCode(CC);
                    phn.setPhoneNumber(PN);
                } else {
                    phn.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    phn.setPhoneNumber(number);
                }

            } else if (PreferenceManager.getDefaultCountryCode().equals("298")) {
                if (number.length() > 5) {
                    String CC = number.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String PN = number.substring(PreferenceManager.getDefaultCountryCode().length(), number.length());
                    phn.setCountryCode(CC);
                    phn.setPhoneNumber(PN);
                } else {
                    phn.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    phn.setPhoneNumber(number);
                }

            } else if (PreferenceManager.getDefaultCountryCode().equals("233")) {
                if (number.length() > 9) {
                    String CC = number.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String PN = number.substring(PreferenceManager.getDefaultCountryCode().length(), number.length());
                    phn.setCountryCode(CC);
                    phn.setPhoneNumber(PN);
                } else {
                    phn.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    phn.setPhoneNumber(number);
                }

            } else if (PreferenceManager.getDefaultCountryCode().equals("39")) {
                if (number.length() > 10) {
                    String CC = number.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String PN = number.substring(PreferenceManager.getDefaultCountryCode().length(), number.length());
                    phn.setCountryCode(CC);
                    phn.setPhoneNumber(PN);
                } else {
                    phn.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    phn.setPhoneNumber(number);
                }

            } else {
                // For any other default code the prefix is always cut off, with no length check.
                // For example, with default "44", "4412345678" gives CC "44" and PN "12345678".
                String CC = number.substring(0, PreferenceManager.getDefaultCountryCode().length());
                String PN = number.substring(PreferenceManager.getDefaultCountryCode().length(), number.length());
                phn.setCountryCode(CC);
                phn.setPhoneNumber(PN);
            }
        } else {
            // No "+" and no default-code prefix: every non-digit is removed and the default code
            // is assigned.
            phn.setPhoneNumber(number.trim().replaceAll("[^0-9]", ""));
            phn.setCountryCode(PreferenceManager.getDefaultCountryCode());
        }
    }


    /**
     * Applies the same prefix stripping, parsing and thresholds as the Contact version, but
     * returns only the country code. It returns the default code when the number has no "+" and no
     * default prefix, when parsing fails, or when the digit count does not exceed the threshold
     * for that code.
     */
    private String GetNumberCountryCode(String number) {
        // Starting from the default code means every branch that sets nothing still returns a
        // usable code.
        String CountryCode = PreferenceManager.getDefaultCountryCode();
        String PhoneNum = "";
        if (number.startsWith("0")) {
            number = number.substring(1, number.length());
        }
        if (number.startsWith("+0")) {
            number = number.substring(2, number.length());
        }

        if (number.startsWith("+")) {
            try {
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(number.trim(), "");
                String CC = String.valueOf(phoneNumber.getCountryCode());
                number = String.valueOf(phoneNumber.getNationalNumber()).replaceAll("[^0-9]", "");
                PhoneNum = number;
                CountryCode = CC;

            } catch (NumberParseException e) {
                System.err.println("NumberParseException was thrown: " + e.toString());
            }
        } else if (number.startsWith(PreferenceManager.getDefaultCountryCode())) {
            number = number.replaceAll("[^0-9]", "");
            if (PreferenceManager.getDefaultCountryCode().equals("91")) {
                if (number.length() > 10) {
                    CountryCode = number.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    PhoneNum = number.substring(PreferenceManager.getDefaultCountryCode().length(), number.length());
                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("95")) {
                if (number.length() > 8) {
                    CountryCode = number.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    PhoneNum = number.substring(PreferenceManager.getDefaultCountryCode().length(), number.length());
                }

            } else if (PreferenceManager.getDefaultCountryCode().equals("298")) {
                if (number.length() > 5) {
                    CountryCode = number.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    PhoneNum = number.substring(PreferenceManager.getDefaultCountryCode().length(), number.length());
                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("233")) {
                if (number.length() > 9) {
                    CountryCode = number.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    PhoneNum = number.substring(PreferenceManager.getDefaultCountryCode().length(), number.length());
                }

            } else if (PreferenceManager.getDefaultCountryCode().equals("39")) {
                if (number.length() > 10) {
                    CountryCode = number.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    PhoneNum = number.substring(PreferenceManager.getDefaultCountryCode().length(), number.length());
                }
            } else {
                CountryCode = number.substring(0, PreferenceManager.getDefaultCountryCode().length());
                PhoneNum = number.substring(PreferenceManager.getDefaultCountryCode().length(), number.length());
            }
        }
        return CountryCode;
    }

    /**
     * Files the contact by the result of dba.getSimData for its numeric country code and national
     * number. It appends to the lists that fastestContactRead creates, so those must exist first.
     * An empty country code skips the lookup and files the contact directly.
     */
    private void GetSimDetailNew(Contact phn) {
        if (!phn.getCountryCode().equals("")) {
            Cursor cursor = null;
            try {

                dba.open();
                // Integer.parseInt fails on a non-numeric code. That failure, or a failure to open
                // the adapter, is swallowed and leaves cursor null, which leads to the not-found
                // branch below.
                cursor = dba.getSimData(Integer.parseInt(phn.getCountryCode()), phn.getPhoneNumber());
            } catch (Exception ex) {
            }
            if (cursor != null) {
                // A cursor with zero rows adds the contact to no list.
                if (cursor.getCount() > 0) {
                    try {

                        if (cursor.moveToFirst()) {
                            do {
                                // A null first column counts as no match. Numbers of 7 to 13
                                // characters go to NotFoundContacts and everything else goes to
                                // otherContactsData.
                                if (cursor.getString(0) == null) {
                                    Log.d("coursour", "Not Found" + cursor.getCount() + " --------" + phn.getDisplayName() + "------------" + phn.getCountryCode() + "---" + phn.getPhoneNumber() + "--------");
                                    if (!NotFoundContacts.contains(phn)) {
                                        if (phn.getPhoneNumber().length() > 6 && phn.getPhoneNumber().length() < 14) {
                                            NotFoundContacts.add(phn);
                                        } else {
                                            otherContactsData.add(phn);
                                        }
                                    } else {
                                        otherContactsData.add(phn);
                                    }


                                } else {

                                    // A matching row supplies columns 4, 2 and 5, which are stored
                                    // as sim name, country and state. When several rows match, the
                                    // first adds the contact to contactList, and later rows find
                                    // it already there and add it to otherContactsData.
                                    phn.setSimname(cursor.getString(4));
                                    phn.setCountry(cursor.getString(2));
                                    phn.setState(cursor.getString(5));

                                    Log.d("coursour", "Found" + cursor.getCount() + " --------" + phn.getDisplayName() + "------------" + phn.getCountryCode() + "---" + phn.getPhoneNumber() + "--------" + cursor.getString(4));
                                    if (!contactList.contains(phn)) {
                                        if (phn.getPhoneNumber().length() < 14) {
                                            contactList.add(phn);
                                        } else {
                                            otherContactsData.add(phn);
                                        }

                                    } else {
                                        otherContactsData.add(phn);
                                    }

                                }
                            } while (cursor.moveToNext());
                        }
                    } finally {

                        cursor.close();

                    }
                }
            } else {
                // A null cursor is treated like an unmatched row, using the same 7-to-13-character
                // rule.
                if (!NotFoundContacts.contains(phn)) {
                    if (phn.getPhoneNumber().length() > 6 && phn.getPhoneNumber().length() < 14) {
                        NotFoundContacts.add(phn);
                    } else {
                        otherContactsData.add(phn);
                    }
                } else {
                    otherContactsData.add(phn);
                }

            }
        } else {
            // With no country code there is nothing to look up, so the contact is filed by length
            // alone: under 14 characters goes to contactList.
            if (!contactList.contains(phn)) {
                if (phn.getPhoneNumber().length() < 14) {
                    contactList.add(phn);
                } else {
                    otherContactsData.add(phn);
                }

            } else {
                otherContactsData.add(phn);
            }

        }
    }

    /**
     * Same flow as GetSimDetailNew, with one difference. When a row's first column is null, a
     * number of 6 or fewer characters is added to contactList instead of otherContactsData. The
     * null-cursor branch below does not apply that rule.
     */
    private void GetSimDetail(Contact phn) {
        if (!phn.getCountryCode().equals("")) {
            Cursor cursor = null;
            try {

                dba.open();
                cursor = dba.getSimData(Integer.parseInt(phn.getCountryCode()), phn.getPhoneNumber());

            } catch (Exception ex) {
            }
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    try {
                        if (cursor.moveToFirst()) {
                            do {

                                if (cursor.getString(0) == null) {
                                    Log.d("coursour", "Not Found" + cursor.getCount() + " --------" + phn.getDisplayName() + "------------" + phn.getCountryCode() + "---" + phn.getPhoneNumber() + "--------");
                                    if (!NotFoundContacts.contains(phn)) {
                                        // Short numbers, 6 characters or fewer, are accepted as
                                        // main contacts even without a lookup match, but only on
                                        // this branch.
                                        if (phn.getPhoneNumber().length() <= 6) {
                                            contactList.add(phn);
                                        } else if (phn.getPhoneNumber().length() > 6 && phn.getPhoneNumber().length() < 14) {
                                            NotFoundContacts.add(phn);
                                        } else {
                                            otherContactsData.add(phn);
                                        }

                                    } else {
                                        otherContactsData.add(phn);
                                    }

                                } else {
                                    phn.setSimname(cursor.getString(4));
                                    phn.setCountry(cursor.getString(2));
                                    phn.setState(cursor.getString(5));

                                    Log.d("coursour", "Found" + cursor.getCount() + " --------" + phn.getDisplayName() + "------------" + phn.getCountryCode() + "---" + phn.getPhoneNumber() + "--------" + cursor.getString(4));
                                    if (!contactList.contains(phn)) {
                                        if (phn.getPhoneNumber().length() < 14) {
                                            contactList.add(phn);
                                        } else {
                                            otherContactsData.add(phn);
                                        }

                                    } else {
                                        otherContactsData.add(phn);
                                    }

                                }
                            } while (cursor.moveToNext());
                        }
                    } finally {

                        cursor.close();
                    }
                }
            } else {
                if (!NotFoundContacts.contains(phn)) {
                    if (phn.getPhoneNumber().length() > 6 && phn.getPhoneNumber().length() < 14) {
                        NotFoundContacts.add(phn);
                    } else {
                        otherContactsData.add(phn);
                    }
                } else {
                    otherContactsData.add(phn);
                }

            }
        } else {
            if (!contactList.contains(phn)) {
                if (phn.getPhoneNumber().length() < 14) {
                    contactList.add(phn);
                } else {
                    otherContactsData.add(phn);
                }

            } else {
                otherContactsData.add(phn);
            }

        }
    }

    /**
     * Returns the contacts that have a phone number, are not starred, and were contacted at least
     * once with a formattable last-contact time. Starred contacts are reported to the observer
     * with STARRED_CONTACT but left out of the returned list. The local list shadows the field, so
     * the field is not changed.
     */
    public ArrayList<Contact> fastestFavoritesRead(contactObserver o) {
        final Uri uri = ContactsContract.Contacts.CONTENT_URI;
        final Uri numberUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        final ArrayList<Contact> contactList = new ArrayList<>();
        Cursor cursor = null;
        try {
            ContentResolver cr = mContext.getContentResolver();
            cursor = cr.query(uri, null, null, null, "upper(" + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + ") ASC");
            if (cursor != null && cursor.getCount() != 0) {

                for (int i = 0; i < cursor.getCount(); i++) {

                    cursor.moveToPosition(i);
                    final String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    final String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    String times_contacted = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.TIMES_CONTACTED));
                    String last_time_contacted = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LAST_TIME_CONTACTED));
                    long haveNumber = Long.parseLong(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));
                    // The whole test reduces to haveNumber > 0, because the trailing check must
                    // hold whatever the name is.
                    if ((haveNumber > 0 || (name != null && !name.equalsIgnoreCase(""))) && haveNumber > 0) {
                        Cursor cNumberUri = null;
                        try {
                            boolean isStarred = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.STARRED)) != 0;
                            String lastContactedDate = CommonUtils.formatTimeStamp(last_time_contacted, "MMM dd, yyyy hh:mm a");
                            // If TIMES_CONTACTED cannot be parsed, the inner catch logs it and
                            // only this contact is skipped.
                            int timesContactedCount = Integer.parseInt(times_contacted);

                            // A contact qualifies if it is starred, or if it has a positive
                            // contact count and a last-contact time that
                            // CommonUtils.formatTimeStamp turns into a non-null string.
                            if (isStarred || (timesContactedCount > 0 && lastContactedDate != null)) {
                                cNumberUri = cr.query(numberUri, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, "upper(" + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + ") ASC");

                                if (cNumberUri != null && cNumberUri.getCount() != 0) {
                                    cNumberUri.moveToFirst();
                                    String phoneContactId = cNumberUri.getString(cNumberUri.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                                    String Displayname = cNumberUri.getString(cNumberUri.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                    String number = cNumberUri.getString(cNumberUri.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    String photoUri = "";
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                        photoUri = cNumberUri.getString(cNumberUri.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                                    }
                                    Contact phn = new Contact();
                                    phn.setContactID(phoneContactId);
                                    phn.setDisplayName(Displayname);
                                    phn.setFormattedNumber(number);
                                    phn.setStarred(isStarred);
                                    phn.setStrPhoto(photoUri);
                                    if (!isStarred) {
                                        // The flag records why the contact qualified. Unstarred
                                        // contacts got here through their contact count.
                                        phn.setFlag(Contact.FREQUENT_CONTACT);
                                    } else {
                                        phn.setFlag(Contact.STARRED_CONTACT);
                                    }
                                    if (o != null) {
                                        o.contact(phn, i, cursor.getCount());
                                    }
                                    if (!isStarred) {
                                        contactList.add(phn);
                                    }
                                }
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            if (cNumberUri != null) {
                                cNumberUri.close();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // stop reading and return what has been collected so far
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (o != null) {
                o.onFinish();
            }
        }
        return contactList;
    }

    /**
     * Returns true if any Data row of this contact is starred. A null cursor or no matching rows
     * gives false, and the cursor is closed on every path.
     */
    public boolean isContactStarred(String contactID) {
        ContentResolver cr = mContext.getContentResolver();

        Cursor cursor = cr.query(ContactsContract.Data.CONTENT_URI, null, "starred='1' and contact_id=?", new String[]{String.valueOf(contactID)}, null);

        try {
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Builds a map from contact id to Contact using Data rows marked starred, then returns the
     * values sorted by name. The query passes null as the projection, so every Data column is
     * returned, including the mimetype and number columns read below. An empty result makes
     * isAfterLast true at once and returns an empty list.
     */
    public ArrayList<Contact> getFavoritesContact() {
        HashMap<String, Contact> contactMap = new HashMap<>();
        ContentResolver cr = mContext.getContentResolver();

        String[] projection = new String[]{
                "_id",
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.STARRED
        };

        Cursor cursor = cr.query(ContactsContract.Data.CONTENT_URI, null, "starred='1'", null, null);
        cursor.moveToFirst();

        int indexContactId = cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID);
        int indexContactName = cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
        int indexStarred = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.STARRED);
        int indexPhoto = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.PHOTO_URI);
        int indexMimeType = cursor.getColumnIndex(ContactsContract.Data.MIMETYPE);
        int indexNumber = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
        int times_contactedIndex = cursor.getColumnIndex(ContactsContract.Contacts.TIMES_CONTACTED);
        int last_time_contactedIndex = cursor.getColumnIndex(ContactsContract.Contacts.LAST_TIME_CONTACTED);
        while (!cursor.isAfterLast()) {
            String contactId = cursor.getString(indexContactId);

            // Null until getContactDetail has put an entry for this id in the map. This lookup is
            // what lets later rows of the same contact add their numbers to one object.
            Contact contact = contactMap.get(contactId);

            String timesContacted = cursor.getString(times_contactedIndex);
            String lastContacted = cursor.getString(last_time_contactedIndex);
            String last_time_contacted = CommonUtils.formatTimeStamp(lastContacted, "MMM dd, yyyy hh:mm a");
            // The contact count is parsed for every row before the filter below.
            int times_contacted = Integer.parseInt(timesContacted);


            // Because the query already selects starred='1', the starred test is what decides for
            // these rows.
            if (cursor.getInt(indexStarred) != 0 || (times_contacted > 0 && last_time_contacted != null)) {
                getContactDetail(contact, contactId, cursor, contactMap, indexContactName, indexStarred, indexPhoto, indexMimeType, indexNumber);
            }
            cursor.moveToNext();
        }
        cursor.close();
        return asList(contactMap);
    }


    /**
     * Sets STARRED to 1 on the aggregate contact row whose _id matches. The provider applies it to
     * that contact's raw contacts.
     */
    public void addContactsToFavorite(String id) {
        System.out.println(">>> add to fav contact ID ::::" + id);
        ContentResolver cr = mContext.getContentResolver();
        ContentValues cv = new ContentValues();
        cv.put(ContactsContract.Contacts.STARRED, 1);
        cr.update(ContactsContract.Contacts.CONTENT_URI,
                cv,
                ContactsContract.Contacts._ID + "=?",
                new String[]{"" + id});
    }

    /**
     * Reverse of addContactsToFavorite: writes STARRED = 0 for the contact with this _id.
     */
    public void removeContactFromFavorite(String id) {
        System.out.println(">>> add to fav contact ID ::::" + id);
        ContentResolver cr = mContext.getContentResolver();
        ContentValues cv = new ContentValues();
        cv.put(ContactsContract.Contacts.STARRED, 0);
        cr.update(ContactsContract.Contacts.CONTENT_URI,
                cv,
                ContactsContract.Contacts._ID + "=?",
                new String[]{"" + id});
    }


    /**
     * Handles one Data row for getFavoritesContact. For a new id it builds a Contact, but adds it
     * to the map only when the row is a phone row and the name is non-empty. A contact whose first
     * row is some other kind is built again from scratch on its next row. For an id already in the
     * map, only further phone rows change it, through ColumnMapper.mapPhoneNumber.
     */
    public void getContactDetail(Contact contact, String contactId, Cursor cursor, HashMap<String, Contact> contactMap, int indexContactName, int indexStarred, int indexPhoto, int indexMimeType, int indexNumber) {
        if (contact == null) {
            // Reassigning the parameter does not reach the caller; the map is the only thing that
            // carries this object out.
            contact = new Contact(contactId);
            ColumnMapper.mapDisplayName(cursor, contact, indexContactName);
            ColumnMapper.mapStarred(cursor, contact, indexStarred);
            ColumnMapper.mapPhoto(cursor, contact, indexPhoto);

            String contactName = cursor.getString(indexContactName);
            if (contactName != null && !contactName.isEmpty()) {
                String mimeType = cursor.getString(indexMimeType);
                switch (mimeType) {
                    case ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE:
                        ColumnMapper.mapPhoneNumber(cursor, contact, indexNumber);
                        contactMap.put(contactId, contact);
                        System.out.println("\tsub(" + contactId + "): " + contactName + " - " + contact.isStarred());
                        break;
                }
            }
        } else {
            String mimeType = cursor.getString(indexMimeType);
            switch (mimeType) {
                case ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE:
                    ColumnMapper.mapPhoneNumber(cursor, contact, indexNumber);
                    break;
            }
        }

    }


    /**
     * HashMap values come out in no set order, so the copy is sorted here to give a
     * case-insensitive order by display name. A null map gives null, not an empty list.
     */
    public ArrayList<Contact> asList(HashMap<String, Contact> contactMap) {
        if (contactMap == null) {
            return null;
        }

        ArrayList<Contact> list = new ArrayList<Contact>(contactMap.size());
        for (Contact contact : contactMap.values()) {
            list.add(contact);
        }
        Log.e("TAG", "asList: " + list.size());
        Collections.sort(list, new CustomComparator());


        return list;
    }

    /**
     * Compares display names ignoring case. If either Contact is null they count as equal,
     * returning 0.
     */
    public class CustomComparator implements Comparator<Contact> {
        @Override
        public int compare(Contact s1, Contact s2) {
            if (s1 != null && s2 != null) {
                return s1.displayName.compareToIgnoreCase(s2.displayName);
            }
            return 0;
        }
    }

    public synchronized ArrayList<ContactDetail> getAllEmailAddress(String contactId) {
        ArrayList<ContactDetail> emails = new ArrayList<ContactDetail>();
        HashMap<String, Integer> checkList = new HashMap<String, Integer>();

        String[] projection = new String[]{ContactsContract.CommonDataKinds.Email.DATA,
                ContactsContract.CommonDataKinds.Email.TYPE};
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Email.CONTENT_URI
                    , projection
                    , "contact_id=?"
                    , new String[]{contactId}
                    , null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int emailColumnIndex = cursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                    int typeColumnIndex = cursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE);
                    String email = "";
                    String email_type = "";
                    while (!cursor.isAfterLast()) {
                        email = cursor.getString(emailColumnIndex);
                        int type = cursor.getInt(typeColumnIndex);
                        if (email != null
                                && !TextUtils.isEmpty(email)
                                && !checkList.containsKey(email + type)) {
                            switch (type) {
                                case ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM:
                                    email_type = "Custom";
                                    break;
                                case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
                                    email_type = "Home";
                                    break;
                                case ContactsContract.CommonDataKinds.Email.TYPE_MOBILE:
                                    email_type = "Mobile";
                                    break;
                                case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
                                    email_type = "Work";
                                    break;
                                case ContactsContract.CommonDataKinds.Email.TYPE_OTHER:
                                    email_type = "Other";
                                    break;
                                default:
                                    email_type = "Mobile";
                                    break;
                            }
                            emails.add(new ContactDetail(email, type,
                                    email_type));
                            checkList.put(email + type, type);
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
        return emails;
    }

    /**
     * Lists this contact's phone rows as ContactDetail entries with a label, updating the public
     * phoneNumber, contactName and photo fields on each row. Numbers are compared as stored, so
     * "98765 43210" and "9876543210" with the same type are both kept. Types with no case here are
     * labelled "Mobile". A null cursor throws inside the try and an empty list is returned.
     */
    public synchronized ArrayList<ContactDetail> getAllTypeContacts(String contactId) {
        ArrayList<ContactDetail> contact_numbers = new ArrayList<ContactDetail>();
        HashMap<String, Integer> checkList = new HashMap<String, Integer>();
        checkList.clear();
        Cursor phones = null;

        try {
            phones = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                            + " = ?", new String[]{contactId}, null);
            String contact_type = "";
            if (phones.moveToFirst()) {
                do {
                    phoneNumber = "";
                    contactName = "";
                    photo = "";
                    phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    int type = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                    contactName = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        photo = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                    } else {
                        photo = "";
                    }
                    // The dedupe key is the raw number joined to its type, so the same number
                    // stored once as Home and once as Work gives two entries.
                    if (phoneNumber != null
                            && !TextUtils.isEmpty(phoneNumber)
                            && !checkList.containsKey(phoneNumber + type)) {
                        switch (type) {
                            case Phone.TYPE_CUSTOM:
                                contact_type = "Custom";
                                break;

                            case Phone.TYPE_HOME:
                                contact_type = "Home";
                                break;

                            case Phone.TYPE_MOBILE:
                                contact_type = "Mobile";
                                break;

                            case Phone.TYPE_WORK:
                                contact_type = "Work";
                                break;

                            case Phone.TYPE_FAX_WORK:
                                contact_type = "Work Fax";
                                break;

                            case Phone.TYPE_FAX_HOME:
                                contact_type = "Home Fax";
                                break;

                            case Phone.TYPE_PAGER:
                                contact_type = "Pager";
                                break;

                            case Phone.TYPE_OTHER:
                                contact_type = "Other";
                                break;
                            case Phone.TYPE_MAIN:
                                contact_type = "Main";
                                break;
                            default:
                                contact_type = "Mobile";
                                break;
                        }
                        contact_numbers.add(new ContactDetail(phoneNumber, type,
                                contact_type));
                        checkList.put(phoneNumber + type, type);
                    }
                } while (phones.moveToNext());
            }

        } catch (Exception e) {
        } finally {
            if (phones != null) {
                phones.close();
            }
        }
        return contact_numbers;
    }

    /**
     * Lists this contact's postal addresses using only the STREET column, deduplicated by street
     * plus type. Types with no case here are labelled "Other". moveToNext from the starting
     * position visits every row, and a null cursor ends in the empty catch with an empty list.
     */
    public synchronized ArrayList<ContactDetail> getAddresses(String contactId) {
        ArrayList<ContactDetail> addrList = new ArrayList<ContactDetail>();
        HashMap<String, Integer> checkList = new HashMap<String, Integer>();
        checkList.clear();
        Cursor addrCur = null;
        try {
            Uri uri = ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI;
            addrCur = mContext.getContentResolver().
                    query(uri, null,
                            ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + "=?",
                            new String[]{contactId}, null);
            String adress_type = "";
            while (addrCur.moveToNext()) {
                String addr = addrCur.getString(addrCur
                        .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                int type = addrCur.getInt(addrCur
                        .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
                if (addr != null
                        && !TextUtils.isEmpty(addr)
                        && !checkList.containsKey(addr + type)) {
                    switch (type) {
                        case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM:
                            adress_type = "Custom";
                            break;
                        case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME:
                            adress_type = "Home";
                            break;
                        case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK:
                            adress_type = "Work";
                            break;
                        case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER:
                            adress_type = "Other";
                            break;
                        default:
                            adress_type = "Other";
                            break;
                    }
                    addrList.add(new ContactDetail(addr, type,
                            adress_type));
                    checkList.put(addr + type, type);
                }
            }
        } catch (Exception e) {
        } finally {
            if (addrCur != null) {
                addrCur.close();
            }
        }
        return addrList;
    }

    /**
     * Copies the account name and type from the first raw contact row returned for this contact.
     * With several raw contacts, which one comes first depends on provider order, because no sort
     * is given. With none, phn is left unchanged.
     */
    public void getContactAccount(Context context, Contact phn, String contactId) {
        Cursor cursor = null;
        try {

            cursor = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[]{ContactsContract.RawContacts.ACCOUNT_NAME, ContactsContract.RawContacts.ACCOUNT_TYPE}, ContactsContract.RawContacts.CONTACT_ID + "=?", new String[]{contactId}, null);


            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                phn.setAccount(cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_NAME)));
                phn.setAccountType(cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE)));
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    public String getEmail(Context context, String contactId) {
        String emails = "";

        String[] projection = new String[]{ContactsContract.CommonDataKinds.Email.DATA,
                ContactsContract.CommonDataKinds.Email.TYPE};

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Email.CONTENT_URI
                    , projection
                    , "contact_id=?"
                    , new String[]{contactId}
                    , null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int emailColumnIndex = cursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);

                    while (!cursor.isAfterLast()) {
                        String email = cursor.getString(emailColumnIndex);
                        emails += emails.isEmpty() ? email : ", " + email;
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

        return emails;
    }

    /**
     * Adds each of the contact's numbers to phn's type-to-numbers map, grouped by phone type.
     * Existing entries are kept, so calling this twice lists each number twice.
     */
    public void setAllTypesOfContacts(Context context, Contact phn, String contactId) {
        Cursor phones = null;
        try {
            phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                            + " = ?", new String[]{contactId}, null);
            if (phones.moveToFirst()) {
                do {
                    String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    int type = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));

                    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

                    try {
                        // With an empty region only "+" numbers parse, and they are reduced to
                        // their national number. Other numbers take the catch path and keep all
                        // their digits, so "+91 98765 43210" gives "9876543210" but "098765 43210"
                        // gives "09876543210".
                        Phonenumber.PhoneNumber oPHONENUMBER = phoneUtil.parse(phoneNumber.trim(), "");
                        phoneNumber = String.valueOf(oPHONENUMBER.getNationalNumber()).replaceAll("[^0-9]", "");
                    } catch (NumberParseException e) {
                        phoneNumber = phoneNumber.replaceAll("[^0-9]", "");
                    }
                    if (phn.getAllNumbersWithType() != null &&
                            phn.getAllNumbersWithType().containsKey(type)) {
                        ArrayList<String> numbers = phn.getAllNumbersWithType().get(type);
                        // A key that maps to null still gets a fresh list, so the number is not
                        // lost.
                        if (numbers == null) {
                            numbers = new ArrayList<String>();
                        }
                        numbers.add(phoneNumber);
                        phn.getAllNumbersWithType().put(type, numbers);
                    } else if (phn.getAllNumbersWithType() != null) {
                        ArrayList<String> numbers = new ArrayList<String>();
                        numbers.add(phoneNumber);
                        phn.getAllNumbersWithType().put(type, numbers);
                    } else {
                        // When phn has no map, a new map holding only this type is set on phn.
                        HashMap<Integer, ArrayList<String>> map = new HashMap<>();
                        ArrayList<String> numbers = new ArrayList<String>();
                        numbers.add(phoneNumber);
                        map.put(type, numbers);
                        phn.setAllNumbersWithType(map);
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

    /**
     * Builds a new type-to-numbers map for the contact, also overwriting the public phoneNumber,
     * contactName and photo fields on each row. For example, "+91 98765 43210" stored as
     * Phone.TYPE_MOBILE (2) gives {2: ["9876543210"]}. If an exception occurs, the map built so
     * far is returned.
     */
    public HashMap<Integer, ArrayList<String>> getAllTypesOfContacts(Context context, String contactId) {

        HashMap<Integer, ArrayList<String>> allNumbersWithType = new HashMap<>();
        Cursor phones = null;
        try {
            phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                            + " = ?", new String[]{contactId}, null);
            System.out.println(">>> number is 33::::" + phones.getCount());
            if (phones.moveToFirst()) {
                do {
                    phoneNumber = "";
                    contactName = "";
                    photo = "";
                    phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    int type = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                    contactName = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        photo = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                    } else {
                        photo = "";
                    }
                    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                    try {
                        // Unlike setAllTypesOfContacts, the default country code is passed as the
                        // region argument. When parsing fails, all digits of the stored number are
                        // kept.
                        Phonenumber.PhoneNumber oPHONENUMBER = phoneUtil.parse(phoneNumber.trim(), PreferenceManager.getDefaultCountryCode());
                        phoneNumber = String.valueOf(oPHONENUMBER.getNationalNumber()).replaceAll("[^0-9]", "");
                    } catch (NumberParseException e) {
                        e.printStackTrace();
                        phoneNumber = phoneNumber.replaceAll("[^0-9]", "");
                    }
                    System.out.println(">>> number is 44::::" + phoneNumber);
                    // Numbers of the same type are gathered in one list in provider order;
                    // repeated numbers are not removed.
                    if (allNumbersWithType.containsKey(type)) {

                        ArrayList<String> numbers = allNumbersWithType.get(type);
                        if (numbers == null) {
                            numbers = new ArrayList<String>();
                        }
                        numbers.add(phoneNumber);
                        allNumbersWithType.put(type, numbers);
                    } else {
                        ArrayList<String> numbers = new ArrayList<String>();
                        numbers.add(phoneNumber);
                        allNumbersWithType.put(type, numbers);
                    }

                } while (phones.moveToNext());
            }

        } catch (Exception e) {
        } finally {
            if (phones != null) {
                phones.close();
            }
        }
        return allNumbersWithType;
    }

    /**
     * Returns a cursor over the contact's Organization data rows, with the columns contact id,
     * company and title, sorted by Organization.SORT_KEY_PRIMARY. The caller must close it, and it
     * is null if the provider returns null.
     */
    public Cursor getOrganizationsCursor(Context context, String contactId) {
        final Uri dataUri = ContactsContract.Data.CONTENT_URI;
        final String[] orgsArgs = new String[]{contactId,
                ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};

        final String[] orgsProjection = new String[]{ContactsContract.Data.CONTACT_ID,
                ContactsContract.CommonDataKinds.Organization.COMPANY,
                ContactsContract.CommonDataKinds.Organization.TITLE};

        return context.getContentResolver().query(
                dataUri, orgsProjection,
                ContactsContract.Data.CONTACT_ID + " = ? and " + ContactsContract.Data.MIMETYPE + " = ?",
                orgsArgs, ContactsContract.CommonDataKinds.Organization.SORT_KEY_PRIMARY);
    }

    private static boolean isEnglishLetter(char c) {
        // Only ASCII letters count: 'A' and 'z' give true, while 'é', digits and spaces give
        // false.
        return 'A' <= c && c <= 'Z' || 'a' <= c && c <= 'z';
    }


    /**
     * Progress callback used by fastestContactRead and fastestFavoritesRead, which call it
     * directly on their own thread. contact reports each Contact they build together with its
     * cursor position and the cursor's total row count. onFinish marks the end of a read.
     */
    public interface contactObserver {
        void contact(Contact contect, int position, int Total);

        void onFinish();
    }
}

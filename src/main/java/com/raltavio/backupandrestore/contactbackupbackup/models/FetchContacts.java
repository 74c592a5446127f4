/*
 * Reads the device address book through the Android contacts provider and turns its rows into
 * Contact objects. fastestContactRead walks every contact, keeps the first phone number of each,
 * splits it into country code and national number, and sorts the results into lists that are saved
 * to PreferenceManager as Gson JSON. Its three lists and the headerLatter number set are instance
 * state that it resets at the start of each call, and it reports progress to an optional
 * contactObserver before one final onFinish. The other public methods are standalone per-contact
 * lookups of phones, emails, addresses, accounts and organizations, plus reading and toggling the
 * starred flag. getAllTypeContacts and getAllTypesOfContacts also overwrite the public
 * phoneNumber, contactName and photo fields row by row.
 */
package com.raltavio.backupandrestore.contactbackupbackup.models;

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
import com.raltavio.backupandrestore.contactbackupbackup.Database.DBAdapter;
import com.raltavio.backupandrestore.contactbackupbackup.utils.CommonUtils;
import com.raltavio.backupandrestore.contactbackupbackup.utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Wraps a Context, from which every query takes its ContentResolver. Instances hold per-run state,
 * so one instance should not run two reads at once without outside ordering; only the three lookup
 * methods marked synchronized lock the instance.
 */
public class FetchContacts {
    private static final String TAG = "FetchContacts";
    /**
     * phoneNumber, contactName and photo are overwritten for each phone row read by
     * getAllTypeContacts and getAllTypesOfContacts. After a normal loop they hold the values of
     * the last row read, and before any such call they are empty strings.
     */
    public String phoneNumber = "";
    public String contactName = "";
    public String photo = "";
    Type contactType = new TypeToken<List<Contact>>() {
    }.getType();
    /**
     * Contacts whose number was not seen earlier in the run and whose national number is under 14
     * characters. fastestContactRead assigns a new list on every call, so this list only reflects
     * the latest run.
     */
    ArrayList<Contact> contactList;
    /**
     * Digit-only forms of every number accepted so far in the current fastestContactRead run. A
     * later contact whose number has the same digits counts as a duplicate. The list is cleared,
     * not replaced, at the start of each run.
     */
    ArrayList<String> headerLatter = new ArrayList<>();
    private Context mContext;
    private DBAdapter dba;
    /**
     * otherContactsData takes duplicates, over-long numbers and nameless contacts without numbers.
     * NotFoundContacts is created fresh on each run and serialized next to the other two lists.
     */
    private ArrayList<Contact> NotFoundContacts, otherContactsData;

    /**
     * The DBAdapter is only constructed here and is not opened; opening happens at the point of
     * use.
     */
    public FetchContacts(Context c) {
        mContext = c;
        dba = new DBAdapter(mContext);
    }

    /**
     * Walks every Contacts row sorted by name. A row with a phone number yields one Contact built
     * from its first phone row. A row with no number and a null or empty name yields a
     * CONTACTBOOK_SEARCH placeholder. A row with a name but no number is skipped. Each phone-built
     * Contact is passed to the observer. After the loop the three lists are saved as JSON and the
     * synced flag is set. onFinish runs even when the provider returns a null cursor.
     */
    public void fastestContactRead(final contactObserver observer) {

        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        Uri numberUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;


        // Fresh lists, plus clearing headerLatter, keep numbers from an earlier run from being
        // treated as duplicates in this one.
        contactList = new ArrayList<>();
        otherContactsData = new ArrayList<>();
        NotFoundContacts = new ArrayList<>();
        headerLatter.clear();

        ContentResolver cr = mContext.getContentResolver();
        // The sort order string goes into the provider's ORDER BY, so upper(...) makes the
        // ordering case-insensitive. For example, "adam" sorts before "Bella".
        Cursor cur = cr.query(uri, null, null, null, "upper(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC");

        if (cur != null) {

            if (cur.getCount() != 0) {


                // The loop index i is the row position in this cursor and is passed to the
                // observer together with the total row count. Skipped rows send no callback, so
                // the positions an observer sees can jump, for example 0, 1, 4.
                for (int i = 0; i < cur.getCount(); i++) {
                    cur.moveToPosition(i);
                    String contactId = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                    String contactName = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    long numberCount = Long.parseLong(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));
                    // A row enters this branch when it has a phone number or when its name is null
                    // or empty. For example, a named contact with HAS_PHONE_NUMBER 0 is dropped,
                    // while an unnamed one with 0 takes the else branch below.
                    if (numberCount > 0 || contactName == null || contactName.equalsIgnoreCase("")) {
                        if (numberCount > 0) {

                            Cursor phonesCursor = null;
                            try {
                                // The contact id is passed as a bound selection argument. Only the
                                // first row of this cursor is read, so a contact with several
                                // numbers contributes a single Contact, using whichever number
                                // sorts first.
                                phonesCursor = cr.query(numberUri, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                        + " = ?", new String[]{contactId}, "upper(" + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + ") ASC");
                                if (phonesCursor != null && phonesCursor.getCount() != 0) {


                                    phonesCursor.moveToFirst();

                                    String id = phonesCursor.getString(phonesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                                    String name = phonesCursor.getString(phonesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                    String number = phonesCursor.getString(phonesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    // STARRED is read from the outer Contacts cursor, which is
                                    // still positioned on row i. The phone cursor is only used for
                                    // id, name, number and photo.
                                    boolean isStarred = cur.getInt(cur.getColumnIndex(ContactsContract.Contacts.STARRED)) != 0;
                                    String photoUri;
                                    // PHOTO_URI is read only on Honeycomb or later. Older releases
                                    // store an empty string instead.
                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                                        photoUri = phonesCursor.getString(phonesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                                    } else {
                                        photoUri = "";
                                    }
                                    // When the first phone row has a null number, no Contact is
                                    // created and the observer gets no callback for this position.
                                    if (number != null) {
                                        Contact contactItem = new Contact();
                                        contactItem.setContactID(id);
                                        contactItem.setDisplayName(name);
                                        contactItem.setFormattedNumber(number);
                                        contactItem.setStarred(isStarred);
                                        contactItem.setStrPhoto(photoUri);
                                        contactItem.setCompany("");
                                        contactItem.setJobTitle("");


                                        Log.d(TAG, "fastestContactRead: " + name);

                                        try {
                                            // numbers already read for another contact go to the other list
                                            String digits = contactItem.getFormattedNumber().replaceAll("[^0-9]", "");
                                            if (!headerLatter.contains(digits)) {
                                                headerLatter.add(digits);
                                                // This call sets phoneNumber and countryCode on the
                                                // item. It must run before the length test below,
                                                // which reads getPhoneNumber.
                                                GetNumberCountryCode(contactItem, number);
                                                // contains relies on Contact.equals. An item it
                                                // reports as present is moved to otherContactsData
                                                // even though its digits were new.
                                                if (!contactList.contains(contactItem)) {
                                                    // The limit applies to the national part left after
                                                    // splitting. For example, default code "91" and
                                                    // number "919876543210" leave "9876543210" (10
                                                    // chars), which is kept in contactList.
                                                    if (contactItem.getPhoneNumber().length() < 14) {
                                                        contactList.add(contactItem);
                                                    } else {
                                                        otherContactsData.add(contactItem);
                                                    }
                                                } else {
                                                    otherContactsData.add(contactItem);
                                                }
                                            } else {
                                                otherContactsData.add(contactItem);
                                            }
                                        } catch (Exception e) {

                                        }
                                        // The observer is called for every Contact built from a
                                        // non-null number. This includes ones sent to
                                        // otherContactsData and ones whose classification above
                                        // threw, because that exception is swallowed before this
                                        // point.
                                        if (observer != null) {
                                            observer.contact(contactItem, i, cur.getCount());
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // A failure while querying or reading the phone rows skips only
                                // this contact. The finally block still closes the phone cursor,
                                // and the loop moves on to the next row.
                                e.printStackTrace();
                            } finally {
                                if (phonesCursor != null) {
                                    phonesCursor.close();
                                }
                            }


                        } else {
                            // Placeholder for a contact with no number and no usable name. It
                            // carries the raw contact id and, through getContactAccount, the
                            // account it belongs to. It is stored in otherContactsData only, and
                            // the observer is not told about it.
                            Contact contact = new Contact();
                            contact.setFlag(Contact.CONTACTBOOK_SEARCH);
                            contact.setDisplayName(contactName);
                            contact.setContactID(contactId);
                            contact.setCompany("");
                            contact.setJobTitle("");
                            getContactAccount(mContext,contact, contactId);
                            otherContactsData.add(contact);
                        }

                    }
                }

                // Each list is turned into a JSON array with a new Gson instance, so readers of
                // these preferences get the full list from this run and nothing is merged in.
                PreferenceManager.setContactList(new Gson().toJson(this.contactList));

                PreferenceManager.setNotFoundContactList(new Gson().toJson(this.NotFoundContacts));

                PreferenceManager.setOtherContactsData(new Gson().toJson((this.otherContactsData)));

                PreferenceManager.setIsContactSynced(true);
            } else {
                // With zero contacts only an empty contact list "[]" and the synced flag are
                // written. The not-found and other-contacts preferences keep whatever an earlier
                // run stored.
                PreferenceManager.setContactList(new Gson().toJson(this.contactList));
                PreferenceManager.setIsContactSynced(true);

            }

        }

        // The Contacts cursor is closed only after both the loop and the saves finish, because the
        // loop reads STARRED from it while each phone cursor is open.
        if (cur != null) {
            cur.close();
        }
        if (observer != null) {
            observer.onFinish();
        }


    }


    /**
     * Splits a raw number into country code and national digits and stores both on the item. It
     * first drops a leading "0", then a leading "+0". A "+" number is parsed with libphonenumber.
     * A number that starts with the default code is split by that code's length, for some codes
     * only above a length threshold. Any other number becomes its digits with the default code.
     */
    private void GetNumberCountryCode(Contact contactItem, String phoneNumber) {

        String number = phoneNumber;

        // For example, "09876543210" becomes "9876543210". It then follows the later branches like
        // a number typed without the zero.
        if (number.startsWith("0")) {
            number = number.substring(1, number.length());
        }

        // For example, "+0044123" becomes "044123", which no longer starts with "+" and so is not
        // parsed by libphonenumber.
        if (number.startsWith("+0")) {
            number = number.substring(2, number.length());
        }

        if (number.startsWith("+")) {

            try {
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                // An empty region means no default country is assumed. The number must carry its
                // own "+" prefix, which this branch guarantees. For example, "+44 20 7946 0000"
                // parses to code 44 and national number 2079460000.
                Phonenumber.PhoneNumber num = phoneUtil.parse(number.trim(), "");
                String cc = String.valueOf(num.getCountryCode());
                String num1 = String.valueOf(num.getNationalNumber()).replaceAll("[^0-9]", "");

                contactItem.setPhoneNumber(num1);
                contactItem.setCountryCode(cc);



            } catch (NumberParseException e) {
                System.err.println("NumberParseException was thrown: " + e.toString());
                // When parsing fails, the number is stored as it stands, with its "+" and
                // separators. This differs from every other branch here, which stores digits only.
                contactItem.setPhoneNumber(number);
                contactItem.setCountryCode(PreferenceManager.getDefaultCountryCode());



            }
        } else if (number.startsWith(PreferenceManager.getDefaultCountryCode())) {
            // The prefix test compares the text before any stripping. With default "91", "91 98765
            // 43210" matches, while "(91) 98765" does not, because the "(" comes first.
            String firstLined = number.replaceAll("[^0-9]", "");
            // For the five codes listed here, a split happens only when the digit string is longer
            // than a threshold: 91 above 10, 95 above 8, 298 above 5, 233 above 9, 39 above 10. A
            // shorter string is kept whole as a national number that happens to begin with the
            // code digits.
            if (PreferenceManager.getDefaultCountryCode().equals("91")) {
                // Code for India
                if (firstLined.length() > 10) {
                    // The split uses the length of the code string. For example, with "91" and
                    // "919876543210", cc is "91" and the rest is "9876543210".
                    String cc = firstLined.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String num1 = firstLined.substring(PreferenceManager.getDefaultCountryCode().length(), firstLined.length());

                    contactItem.setCountryCode(cc);
                    contactItem.setPhoneNumber(num1);



                } else {
                    // At or under the threshold the whole digit string is the number. For example,
                    // with "91" and "9198765432" (10 digits), the stored phone is "9198765432"
                    // with code "91".
                    contactItem.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    contactItem.setPhoneNumber(firstLined);

                }


            } else if (PreferenceManager.getDefaultCountryCode().equals("95")) {
                // Code for Myanmar
                if 	(firstLined.length() > 8) {
                    String cc = firstLined.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String num1 = firstLined.substring(PreferenceManager.getDefaultCountryCode().length(), firstLined.length());

                    contactItem.setCountryCode(cc);
                    contactItem.setPhoneNumber(num1);


                } else {
                    contactItem.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    contactItem.setPhoneNumber(firstLined);

                }

            } else if (PreferenceManager.getDefaultCountryCode().equals("298")) {
                // Code for Faroe Island
                if 	(firstLined.length() > 5) {
                    String cc = firstLined.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String num1 = firstLined.substring(PreferenceManager.getDefaultCountryCode().length(), firstLined.length());

                    contactItem.setCountryCode(cc);
                    contactItem.setPhoneNumber(num1);


                } else {
                    contactItem.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    contactItem.setPhoneNumber(firstLined);


                }

            } else if (PreferenceManager.getDefaultCountryCode().equals("233")) {
                // Code for Ghana
                if 	(firstLined.length() > 9) {
                    String cc = firstLined.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String num1 = firstLined.substring(PreferenceManager.getDefaultCountryCode().length(), firstLined.length());

                    contactItem.setCountryCode(cc);
                    contactItem.setPhoneNumber(num1);



                } else {
                    contactItem.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    contactItem.setPhoneNumber(firstLined);

                }

            } else if (PreferenceManager.getDefaultCountryCode().equals("39")) {
                // Code for Italy
                if 	(firstLined.length() > 10) {
                    String cc = firstLined.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String num1 = firstLined.substring(PreferenceManager.getDefaultCountryCode().length(), firstLined.length());
                    contactItem.setCountryCode(cc);
                    contactItem.setPhoneNumber(num1);


                } else {
                    contactItem.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    contactItem.setPhoneNumber(firstLined);

                }

            } else {
                // Any other default code splits with no length check. For example, with default
                // "1" and "15550100", the code is "1" and the number is "5550100".
                String cc = firstLined.substring(0, PreferenceManager.getDefaultCountryCode().length());
                String num1 = firstLined.substring(PreferenceManager.getDefaultCountryCode().length(), firstLined.length());
                contactItem.setCountryCode(cc);
                contactItem.setPhoneNumber(num1);

            }

        } else {
            // Numbers with neither "+" nor the default-code prefix keep all their digits and take
            // the default code. For example, "98765 43210" becomes "9876543210" with the default
            // code.
            contactItem.setPhoneNumber(number.replaceAll("[^0-9]", ""));
            contactItem.setCountryCode(PreferenceManager.getDefaultCountryCode());


        }
    }

    private String GetNumberCountryCode(String phoneNumber) {
        String cc = PreferenceManager.getDefaultCountryCode();
        String number = phoneNumber;

        if (number.startsWith("0")) {
            number = number.substring(1, number.length());
        }

        if (number.startsWith("+0")) {
            number = number.substring(2, number.length());
        }

        if (number.startsWith("+")) {

            try {
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                Phonenumber.PhoneNumber num = phoneUtil.parse(number.trim(), "");
                cc = String.valueOf(num.getCountryCode());
                String num1 = String.valueOf(num.getNationalNumber()).replaceAll("[^0-9]", "");

            } catch (NumberParseException e) {
                System.err.println("NumberParseException was thrown: " + e.toString());

            }
        } else if (number.startsWith(PreferenceManager.getDefaultCountryCode())) {
            String firstLined = number.replaceAll("[^0-9]", "");
            if (PreferenceManager.getDefaultCountryCode().equals("91")) {
                // Code for India
                if (firstLined.length() > 10) {
                    cc = firstLined.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String num1 = firstLined.substring(PreferenceManager.getDefaultCountryCode().length(), firstLined.length());


                }


            } else if (PreferenceManager.getDefaultCountryCode().equals("95")) {
                // Code for Myanmar
                if 	(firstLined.length() > 8) {
                    cc = firstLined.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String num1 = firstLined.substring(PreferenceManager.getDefaultCountryCode().length(), firstLined.length());


                }

            } else if (PreferenceManager.getDefaultCountryCode().equals("298")) {
                // Code for Faroe Island
                if 	(firstLined.length() > 5) {
                    cc = firstLined.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String num1 = firstLined.substring(PreferenceManager.getDefaultCountryCode().length(), firstLined.length());


                }

            } else if (PreferenceManager.getDefaultCountryCode().equals("233")) {
                // Code for Ghana
                if 	(firstLined.length() > 9) {
                    cc = firstLined.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String num1 = firstLined.substring(PreferenceManager.getDefaultCountryCode().length(), firstLined.length());


                }

            } else if (PreferenceManager.getDefaultCountryCode().equals("39")) {
                // Code for Italy
                if 	(firstLined.length() > 10) {
                    cc = firstLined.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String num1 = firstLined.substring(PreferenceManager.getDefaultCountryCode().length(), firstLined.length());

                }

            } else {
                cc = firstLined.substring(0, PreferenceManager.getDefaultCountryCode().length());
                String num1 = firstLined.substring(PreferenceManager.getDefaultCountryCode().length(), firstLined.length());

            }

        }
        return cc;
    }


    private void GetSimDetailNew(Contact contactItem) {
        if (!contactItem.getCountryCode().equals("")) {
            Cursor course = null;
            try {
                dba.open();
                course = dba.getSimData(Integer.parseInt(contactItem.getCountryCode()), contactItem.getPhoneNumber());
            } catch (Exception e) {

            }


            if (course != null) {
                if (course.getCount() > 0) {
                    try {
                        if (course.moveToFirst()) {
                            do {
                                if (course.getString(0) == null) {
                                    Log.d("coursour", "Not Found" + course.getCount() + " --------" + contactItem.getDisplayName() + "------------" + contactItem.getCountryCode() + "---" + contactItem.getPhoneNumber() + "--------");
                                   if (!NotFoundContacts.contains(contactItem)) {
                                        if ((contactItem.getPhoneNumber().length() > 6) && (contactItem.getPhoneNumber().length() < 14)) {
                                            NotFoundContacts.add(contactItem);

                                        } else {

                                            otherContactsData.add(contactItem);

                                        }
                                    } else {


                                        otherContactsData.add(contactItem);

                                    }
                                } else {
                                    contactItem.setSimname(course.getString(4));
                                    contactItem.setCountry(course.getString(2));
                                    contactItem.setState(course.getString(5));
                                    Log.d("coursour", "Found" + course.getCount() + " --------" + contactItem.getDisplayName() + "------------" + contactItem.getCountryCode() + "---" + contactItem.getPhoneNumber() + "--------" + course.getString(4));

                                    if (!contactList.contains(contactItem)) {
                                        if (contactItem.getPhoneNumber().length() < 14) {
                                            contactList.add(contactItem);

                                        } else {



                                            otherContactsData.add(contactItem);

                                        }

                                    } else {


                                        otherContactsData.add(contactItem);

                                    }


                                }

                            } while (course.moveToNext());
                        }

                    } finally {
                        course.close();
                    }

                }
            } else {


                if (!NotFoundContacts.contains(contactItem)) {
                    if ((contactItem.getPhoneNumber().length() > 6) && (contactItem.getPhoneNumber().length() < 14)) {
                        NotFoundContacts.add(contactItem);

                    } else {


                        otherContactsData.add(contactItem);

                    }
                } else {



                    otherContactsData.add(contactItem);

                }
            }
        } else {
            if (!contactList.contains(contactItem)) {
                if (contactItem.getPhoneNumber().length() < 14) {
                    contactList.add(contactItem);

                } else {




                    otherContactsData.add(contactItem);

                }

            } else {



                otherContactsData.add(contactItem);

            }
        }


    }


    private void GetSimDetail(Contact contactItem) {
        if (!contactItem.getCountryCode().equals("")) {
            Cursor course =null;
            try{
                dba.open();
               course = dba.getSimData(Integer.parseInt(contactItem.getCountryCode()), contactItem.getPhoneNumber());
            }catch (Exception e){

            }




            if (course != null) {
                if (course.getCount() > 0) {
                    try {
                        if (course.moveToFirst()) {
                            do {
                                if (course.getString(0) == null) {
                                    Log.d("coursour", "Not Found" + course.getCount() + " --------" + contactItem.getDisplayName() + "------------" + contactItem.getCountryCode() + "---" + contactItem.getPhoneNumber() + "--------");
                                    if (!NotFoundContacts.contains(contactItem)) {
                                        if (contactItem.getPhoneNumber().length() <= 6) {
                                            contactList.add(contactItem);

                                        } else if ((contactItem.getPhoneNumber().length() > 6) && (contactItem.getPhoneNumber().length() < 14)) {
                                            NotFoundContacts.add(contactItem);

                                        } else {

                                            otherContactsData.add(contactItem);

                                        }
                                    } else {



                                        otherContactsData.add(contactItem);

                                    }
                                } else {
                                    contactItem.setSimname(course.getString(4));
                                    contactItem.setCountry(course.getString(2));
                                    contactItem.setState(course.getString(5));
                                    Log.d("coursour", "Found" + course.getCount() + " --------" + contactItem.getDisplayName() + "------------" + contactItem.getCountryCode() + "---" + contactItem.getPhoneNumber() + "--------" + course.getString(4));

                                    if (!contactList.contains(contactItem)) {
                                        if (contactItem.getPhoneNumber().length() < 14) {
                                            contactList.add(contactItem);

                                        } else {


                                            otherContactsData.add(contactItem);

                                        }
                                    } else {



                                        otherContactsData.add(contactItem);

                                    }


                                }

                            } while (course.moveToNext());
                        }

                    } finally {
                        course.close();
                    }

                }
            } else {


                if (!NotFoundContacts.contains(contactItem)) {
                    if ((contactItem.getPhoneNumber().length() > 6) && (contactItem.getPhoneNumber().length() < 14)) {
                        NotFoundContacts.add(contactItem);

                    } else {


                        otherContactsData.add(contactItem);

                    }
                } else {



                    otherContactsData.add(contactItem);

                }
            }
        } else {
            if (!contactList.contains(contactItem)) {
                if (contactItem.getPhoneNumber().length() < 14) {
                    contactList.add(contactItem);

                } else {




                    otherContactsData.add(contactItem);

                }

            } else {



                otherContactsData.add(contactItem);

            }
        }


    }



    /**
     * Returns contacts that have a phone number, are not starred, and have a positive
     * TIMES_CONTACTED with a formattable last-contact time. Starred contacts are read and sent to
     * the observer too, but they are not returned. Each returned Contact uses the contact's first
     * phone row and is flagged FREQUENT_CONTACT. Any failure outside the per-contact try ends the
     * walk early, and the list built so far is returned.
     */
    public ArrayList<Contact> fastestFavoritesRead(final contactObserver observer) {

        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        Uri numberUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        ArrayList<Contact> favList = new ArrayList<>();
        Cursor cur = null;
        try {
            ContentResolver cr = mContext.getContentResolver();
            cur = cr.query(uri, null, null, null, "upper(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC");

            if (cur != null) {
                if (cur.getCount() != 0) {
                    for (int i = 0; i < cur.getCount(); i++) {
                        cur.moveToPosition(i);
                        String contactId = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                        String contactName = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        // Both contact-count columns are read as strings. times_contacted is
                        // parsed inside the per-contact try below, so a value that does not parse
                        // skips just that contact.
                        String times_contacted = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.TIMES_CONTACTED));
                        String last_time_contacted = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.LAST_TIME_CONTACTED));
                        long numberCount = Long.parseLong(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));
                        if (numberCount > 0 || contactName == null || contactName.equalsIgnoreCase("")) {

                            if (numberCount > 0) {

                                Cursor phoneCursor = null;
                                try {
                                    boolean isStarred = cur.getInt(cur.getColumnIndex(ContactsContract.Contacts.STARRED)) != 0;
                                    // formatTimeStamp is called with the stored timestamp text. A
                                    // null result is treated below as "never contacted".
                                    String lastContactTime = CommonUtils.formatTimeStamp(last_time_contacted, "MMM dd, yyyy hh:mm a");
                                    int timesValue = Integer.parseInt(times_contacted);
                                    // only starred or already contacted entries are read
                                    if (!isStarred && (timesValue <= 0 || lastContactTime == null)) {
                                        // continue inside the try still runs the finally block.
                                        // phoneCursor is still null at that point, so nothing is
                                        // closed and the loop moves on.
                                        continue;
                                    }

                                    phoneCursor = cr.query(numberUri, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                            + " = ?", new String[]{contactId}, "upper(" + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + ") ASC");
                                    if (phoneCursor != null && phoneCursor.getCount() != 0) {


                                        phoneCursor.moveToFirst();

                                        String id = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                                        String name = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                        String number = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                        String photoUri;
                                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                                            photoUri = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                                        } else {
                                            photoUri = "";
                                        }

                                        Contact contactItem = new Contact();
                                        contactItem.setContactID(id);
                                        contactItem.setDisplayName(name);
                                        contactItem.setFormattedNumber(number);
                                        contactItem.setStarred(isStarred);
                                        contactItem.setStrPhoto(photoUri);

                                        // The flag mirrors the filter: a contact got here either
                                        // by being starred or by being contacted, and the flag
                                        // records which.
                                        if (!isStarred) {
                                            contactItem.setFlag(Contact.FREQUENT_CONTACT);
                                        } else {
                                            contactItem.setFlag(Contact.STARRED_CONTACT);
                                        }

                                        if (observer != null) {
                                            observer.contact(contactItem, i, cur.getCount());
                                        }
                                        // Starred contacts stop after the observer callback. Only
                                        // the frequent ones make up the returned list.
                                        if (!isStarred) {
                                            favList.add(contactItem);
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
                }
            }
        } catch (Exception e) {
            // return what was collected so far
        } finally {
            // The finally block closes the Contacts cursor and calls onFinish whether the walk
            // ended normally or through the outer catch.
            if (cur != null) {
                cur.close();
            }
            if (observer != null) {
                observer.onFinish();
            }
        }
        return favList;
    }


    /**
     * Returns true when at least one Data row for this contact has starred set to '1'. A null
     * cursor or no matching rows gives false.
     */
    public boolean isContactStarred(String contactId) {

        Cursor cursor = mContext.getContentResolver()
                .query(ContactsContract.Data.CONTENT_URI, null, "starred='1' and contact_id=?",
                        new String[]{String.valueOf(contactId)}, null);
        boolean starred = cursor != null && cursor.getCount() > 0;
        if (cursor != null) {
            cursor.close();
        }
        return starred;
    }

    /**
     * Queries Data rows with STARRED '1' and merges them by contact id into contactMap through
     * getContactDetail. The result is the map's Contacts sorted by display name. A contact appears
     * only if one of its phone rows comes with a non-empty name.
     */
    public ArrayList<Contact> getFavoritesContact() {
        HashMap<String, Contact> contactMap = new HashMap<>();

        ContentResolver cr = mContext.getContentResolver();
        String[] projection = new String[]{
                ContactsContract.Data._ID,
                ContactsContract.Data.DISPLAY_NAME,
                ContactsContract.Data.STARRED};

        String selection = ContactsContract.Data.STARRED + "='1'";

        Cursor cursor = cr.query(ContactsContract.Data.CONTENT_URI, null, selection, null, null);

        // On an empty result moveToFirst fails and the cursor is after the last row, so the while
        // loop never runs and an empty list is returned.
        cursor.moveToFirst();

        int idIdx = cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID);
        int nameIdx = cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
        int starrredIdx = cursor.getColumnIndex(ContactsContract.Data.STARRED);
        int photoIdx = cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI);
        int mimeTypeIdx = cursor.getColumnIndex(ContactsContract.Data.MIMETYPE);
        int dataIdx = cursor.getColumnIndex(ContactsContract.Data.DATA1);

        int times_contactedIdx = cursor.getColumnIndex(ContactsContract.Contacts.TIMES_CONTACTED);
        int last_contact_timeIdx = cursor.getColumnIndex(ContactsContract.Contacts.LAST_TIME_CONTACTED);

        // Each Data row is one item of a contact (name, phone, email and so on). Several rows
        // share a contact id, which is why they are merged through the map.
        while (cursor.isAfterLast() == false) {
            String contactId = cursor.getString(idIdx);

            Contact contact = contactMap.get(contactId);
            String times_contactedIdx1 = cursor.getString(times_contactedIdx);
            String last_contact_time1 = CommonUtils.formatTimeStamp(cursor.getString(last_contact_timeIdx), "MMM dd, yyyy hh:mm a");
            int times_value = Integer.parseInt(times_contactedIdx1);
            // A row is merged when it is starred, or when the contact has a positive contact count
            // together with a formattable last-contact time.
            if (cursor.getInt(starrredIdx) != 0 || (times_value > 0 && last_contact_time1 != null))

                getContactDetail(contact, contactId, cursor, contactMap, nameIdx, starrredIdx, photoIdx, mimeTypeIdx, dataIdx);
            cursor.moveToNext();
        }

        cursor.close();
        return asList(contactMap);
    }

    /**
     * Sets STARRED to 1 on the Contacts row whose _ID matches. The number of rows updated is not
     * checked, so an unknown id changes nothing and reports nothing.
     */
    public void addContactsToFavorite(String contactId) {
        System.out.println(">>> add to fav contact ID ::::" + contactId);
        ContentResolver cr = mContext.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.STARRED, 1);
        cr.update(ContactsContract.Contacts.CONTENT_URI, values, ContactsContract.Contacts._ID + "=?", new String[]{contactId + ""});
    }

    /**
     * Same update as addContactsToFavorite, but writes STARRED 0.
     */
    public void removeContactFromFavorite(String contactId) {
        System.out.println(">>> add to fav contact ID ::::" + contactId);
        ContentResolver cr = mContext.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.STARRED, 0);
        cr.update(ContactsContract.Contacts.CONTENT_URI, values, ContactsContract.Contacts._ID + "=?", new String[]{contactId + ""});
    }

    /**
     * Merges one Data row into contactMap. When the id is not in the map yet, a Contact is built
     * from this row's name, starred flag and photo, but it is stored only when the row is a phone
     * row with a non-empty name. When the id is already present, a phone row's number is mapped
     * onto the existing Contact and other MIME types are ignored.
     */
    public void getContactDetail(Contact contact, String contactId, Cursor cursor,
                                 HashMap<String, Contact> contactMap, int nameIdx, int starrredIdx,
                                 int photoIdx, int mimeTypeIdx, int dataIdx) {
        // A null contact means no earlier row for this id was stored. A name row followed by a
        // phone row therefore builds two objects, and only the second one, from the phone row, is
        // kept.
        if (contact == null) {
            contact = new Contact(contactId);
            ColumnMapper.mapDisplayName(cursor, contact, nameIdx);
            ColumnMapper.mapStarred(cursor, contact, starrredIdx);
            ColumnMapper.mapPhoto(cursor, contact, photoIdx);
            String name = cursor.getString(nameIdx);
            if (name != null && !name.isEmpty()) {
                //Map phone only if it has name
                switch (cursor.getString(mimeTypeIdx)) {
                    case ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE:
                        ColumnMapper.mapPhoneNumber(cursor, contact, dataIdx);
                        // The map is keyed by contact id, so later phone rows of the same contact
                        // reach the else branch instead of creating another Contact.
                        contactMap.put(contactId, contact);
                        System.out.println("\tsub(" + contactId + "): " + name + " - " + contact.isStarred());
                        break;
                }
            }
        } else {
            //Add phone to existing object
            switch (cursor.getString(mimeTypeIdx)) {
                case ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE:
                    ColumnMapper.mapPhoneNumber(cursor, contact, dataIdx);
                    break;
            }
        }

    }

    /**
     * Returns null for a null map. Otherwise it copies the map's values into a list and sorts them
     * by display name, ignoring case. Collections.sort is stable, so names that compare equal keep
     * the map's iteration order, which HashMap does not define.
     */
    public ArrayList<Contact> asList(HashMap<String, Contact> contactMap) {
        if (contactMap == null) {
            return null;
        } else {
            ArrayList<Contact> contactArrayList = new ArrayList<>(contactMap.size());

            for (Contact contact : contactMap.values()) {
                contactArrayList.add(contact);
            }
            Log.e("TAG", "asList: " + contactArrayList.size());
            Collections.sort(contactArrayList, new CustomComparator());
            return contactArrayList;

        }

    }

    // get email address
    public synchronized ArrayList<ContactDetail> getAllEmailAddress(String id) {


        // Lists the distinct emails of one contact with their type labels. Rows whose address is
        // null or empty are skipped, and a repeated address with the same type is added only once.
        // Unlisted type codes get the label "Mobile". Any exception is swallowed and the entries
        // collected so far are returned.
        ArrayList<ContactDetail> emailList = new ArrayList<>();
        HashMap<String, Integer> emailMap = new HashMap<>();
        String[] projection = {ContactsContract.CommonDataKinds.Email.DATA, ContactsContract.CommonDataKinds.Email.TYPE};
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver()
                    .query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                            projection,
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?", new String[]{id}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Loop for every email of the contact
                    int emailIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                    int typeIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE);
                    while (!cursor.isAfterLast()) {
                        String email = cursor.getString(emailIdx);
                        int typeCode = cursor.getInt(typeIdx);
                        if (email != null && !TextUtils.isEmpty(email)) {
                            if (!emailMap.containsKey("" + email + typeCode)) {
                                String type;
                                switch (typeCode) {
                                    case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
                                        type = "Home";
                                        break;
                                    case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
                                        type = "Work";
                                        break;
                                    case ContactsContract.CommonDataKinds.Email.TYPE_OTHER:
                                        type = "Other";
                                        break;
                                    case ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM:
                                        type = "Custom";
                                        break;
                                    case ContactsContract.CommonDataKinds.Email.TYPE_MOBILE:
                                        type = "Mobile";
                                        break;
                                    default:
                                        type = "Mobile";
                                }
                                emailList.add(new ContactDetail(email, typeCode, type));

                                emailMap.put("" + email + typeCode, typeCode);

                            }
                        }
                        cursor.moveToNext();


                    }
                }
                cursor.close();
            }
        } catch (Exception ignore) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return emailList;
    }

    /**
     * Lists the distinct phone numbers of one contact with type labels, deduplicated on the raw
     * number text plus the type code. So "98765 43210" and "9876543210" count as different
     * entries. Unlisted type codes are labelled "Mobile". If the query returns null, moveToFirst
     * throws, the exception is caught, and an empty list is returned.
     */
    public synchronized ArrayList<ContactDetail> getAllTypeContacts(String contactId) {
        String type = "";
        ArrayList<ContactDetail> phonesList = new ArrayList<>();
        HashMap<String, Integer> contactMap = new HashMap<>();
        contactMap.clear();
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,

                    null,

                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);

            if (cursor.moveToFirst()) {

                do {


                    // The public fields are reset and then filled for every row, including rows
                    // skipped below, so they end up describing the last phone row of the contact.
                    phoneNumber = "";
                    this.contactName = "";
                    photo = "";


                    phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                    int typeCode = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));

                    this.contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {

                        photo = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));

                    } else {

                        photo = "";

                    }

                    // Null or empty numbers are skipped before labelling, so they neither reach
                    // the list nor occupy a key in contactMap.
                    if (phoneNumber != null && !TextUtils.isEmpty(phoneNumber)) {

                        if (!contactMap.containsKey("" + phoneNumber + typeCode)) {

                            switch (typeCode) {

                                case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:

                                    type = "Home";

                                    break;

                                case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:

                                    type = "Work";

                                    break;

                                case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:

                                    type = "Other";

                                    break;

                                case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:

                                    type = "Custom";

                                    break;

                                case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:

                                    type = "Mobile";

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

                                case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:

                                    type = "Main";

                                    break;

                                default:

                                    type = "Mobile";

                                    break;

                            }


                            phonesList.add(new ContactDetail(phoneNumber, typeCode, type));

                            contactMap.put("" + phoneNumber + typeCode, typeCode);

                        }

                    }

                } while (cursor.moveToNext());

            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return phonesList;


    }

    /**
     * Lists the distinct STREET values of one contact's postal addresses, deduplicated on street
     * text plus type code. Unlisted types get the label "Other". Other address parts such as city
     * are not read. Exceptions, including a null cursor, are swallowed, and the addresses
     * collected so far are returned.
     */
    public synchronized ArrayList<ContactDetail> getAddresses(String idStr) {

        String type;

        ArrayList<ContactDetail> addressList = new ArrayList<>();
        HashMap<String, Integer> addressMap = new HashMap<>();
        addressMap.clear();
        Cursor cursor = null;

        try {

            Uri addrUri = ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI;

            cursor = mContext.getContentResolver()

                    .query(addrUri, null,


                            ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + "=?",

                            new String[]{idStr}, null);

            // A fresh cursor starts before the first row, so moveToNext both reaches the first row
            // and ends the loop once the rows run out.
            while (cursor.moveToNext()) {

                String address = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));

                int typeInt = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));

                if (address != null && !TextUtils.isEmpty(address)) {

                    if (!addressMap.containsKey("" + address + typeInt)) {

                        switch (typeInt) {
                            case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME:
                                type = "Home";
                                break;
                            case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK:
                                type = "Work";
                                break;
                            case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER:
                                type = "Other";
                                break;
                            case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM:
                                type = "Custom";
                                break;
                            default:
                                type = "Other";
                                break;
                        }
                        addressList.add(new ContactDetail(address, typeInt, type));
                        addressMap.put("" + address + typeInt, typeInt);

                    }

                }

            }

        } catch (Exception ignore) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return addressList;

    }

    /**
     * Copies the account name and account type of the contact's first raw contact onto the item. A
     * contact merged from several accounts reports only whichever raw contact the provider returns
     * first. With a null or empty cursor the item is left unchanged. The mContext parameter
     * shadows the field of the same name.
     */
    public void getContactAccount(Context mContext, Contact contactItem, String id) {
        Cursor accountCursor = null;
        try {
            accountCursor = mContext.getContentResolver().query(
                    ContactsContract.RawContacts.CONTENT_URI,
                    new String[]{"account_name", "account_type"},
                    "contact_id=?",
                    new String[]{id},
                    null
            );

            if (accountCursor != null && accountCursor.getCount() > 0) {
                accountCursor.moveToFirst();
                contactItem.setAccount(accountCursor.getString(accountCursor.getColumnIndex("account_name")));
                contactItem.setAccountType(accountCursor.getString(accountCursor.getColumnIndex("account_type")));
                accountCursor.close();
            } else if (accountCursor != null) {
                accountCursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (accountCursor != null) {
                accountCursor.close();
            }
        }
    }

    public String getEmail(Context mContext, String contactID) {
        String email = "";
        String[] projection = {ContactsContract.CommonDataKinds.Email.DATA, ContactsContract.CommonDataKinds.Email.TYPE};
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver()
                    .query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                            projection,
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?", new String[]{contactID}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Loop for every email of the contact
                    int emailIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                    while (!cursor.isAfterLast()) {
                        // The first address starts the string and each later one is appended after
                        // ", ". That is why the empty check, not a counter, decides whether a
                        // separator is added.
                        email = email.isEmpty() ? cursor.getString(emailIdx) : email + ", " + cursor.getString(emailIdx);
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
        } catch (Exception ignore) {

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return email;
    }

    /**
     * Adds every phone number of the contact to the item's map of type code to numbers, creating
     * the map if the item has none. Numbers already in the map are kept, so calling this twice on
     * one item adds the same numbers again. For example, two mobile rows "+91 98765 43210" and
     * "+91 91234 56789" give {2: ["9876543210", "9123456789"]}.
     */
    public void setAllTypesOfContacts(Context mContext, Contact contactItem, String contactId) {

        Cursor phoneCursor = null;
        try {

            phoneCursor = mContext.getContentResolver()
                    .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
            if (phoneCursor.moveToFirst()) {

                do {
                    String phon = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    int typeCode = phoneCursor.getInt(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));

                    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                    try {
                        // With an empty region only "+"-prefixed numbers parse, and they become
                        // the national digits. Others fall to the catch and keep all their digits,
                        // so "098765 43210" becomes "09876543210".
                        com.google.i18n.phonenumbers.Phonenumber.PhoneNumber num = phoneUtil.parse(phon.trim(), "");
                        phon = String.valueOf(num.getNationalNumber()).replaceAll("[^0-9]", "");
                    } catch (NumberParseException e) {

                        phon = phon.replaceAll("[^0-9]", "");
                    }


                    // A type already present gets the number added to its list. Otherwise the
                    // number starts a new list for that type, in a fresh map if the Contact has none.
                    if (contactItem.getAllNumbersWithType() != null && contactItem.getAllNumbersWithType().containsKey(typeCode)) {
                        ArrayList<String> phonList = contactItem.getAllNumbersWithType().get(typeCode);
                        if (phonList == null)
                            phonList = new ArrayList<>();
                        phonList.add(phon);
                        contactItem.getAllNumbersWithType().put(typeCode, phonList);
                    } else {
                        HashMap<Integer, ArrayList<String>> stringListHashMap = new HashMap<>();
                        ArrayList<String> phonList = new ArrayList<>();
                        phonList.add(phon);

                        if (contactItem.getAllNumbersWithType() != null) {
                            contactItem.getAllNumbersWithType().put(typeCode, phonList);
                        } else {
                            stringListHashMap.put(typeCode, phonList);
                            contactItem.setAllNumbersWithType(stringListHashMap);
                        }

                    }
                } while (phoneCursor.moveToNext());
            }
        } catch (Exception ignored) {

        } finally {
            if (phoneCursor != null)
                phoneCursor.close();
        }

    }

    /**
     * Builds a new map of phone type code to number lists for one contact and returns it, without
     * touching any Contact. Each number is parsed with getDefaultCountryCode() passed as the
     * region. On success it is stored as national digits, and on failure as the original text with
     * everything but digits removed. It also overwrites the public phoneNumber, contactName and
     * photo fields for every row, so they end up holding the last row's data.
     */
    public HashMap<Integer, ArrayList<String>> getAllTypesOfContacts(Context mContext, String contactId) {

        HashMap<Integer, ArrayList<String>> stringListHashMap = new HashMap<>();
        Cursor phoneCursor = null;
        try {

            phoneCursor = mContext.getContentResolver()
                    .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
            // getCount on a null cursor throws. The outer catch then swallows it and the empty map
            // is returned.
            System.out.println(">>> number is 33::::" + phoneCursor.getCount());
            if (phoneCursor.moveToFirst()) {
                do {
                    phoneNumber = "";
                    this.contactName = "";
                    photo = "";


                    phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    int typeCode = phoneCursor.getInt(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                    this.contactName = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                        photo = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                    } else {
                        photo = "";
                    }


                    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                    try {
                        com.google.i18n.phonenumbers.Phonenumber.PhoneNumber num = phoneUtil.parse(phoneNumber.trim(), PreferenceManager.getDefaultCountryCode());
                        phoneNumber = String.valueOf(num.getNationalNumber()).replaceAll("[^0-9]", "");

                    } catch (NumberParseException e) {
                        e.printStackTrace();
                        phoneNumber = phoneNumber.replaceAll("[^0-9]", "");
                    }
                    System.out.println(">>> number is 44::::" + phoneNumber);

                    // Numbers are grouped by type in row order, and repeats are kept. For example,
                    // two TYPE_WORK rows with the same number give a list holding that number
                    // twice.
                    if (stringListHashMap.containsKey(typeCode)) {
                        ArrayList<String> phonList = stringListHashMap.get(typeCode);
                        if (phonList == null)
                            phonList = new ArrayList<>();
                        phonList.add(phoneNumber);
                        stringListHashMap.put(typeCode, phonList);
                    } else {
                        ArrayList<String> phonList = new ArrayList<>();
                        phonList.add(phoneNumber);
                        stringListHashMap.put(typeCode, phonList);
                    }

                } while (phoneCursor.moveToNext());
            }
        } catch (Exception ignored) {

        } finally {
            if (phoneCursor != null)
                phoneCursor.close();
        }
        return stringListHashMap;
    }

    /**
     * Returns an open cursor over the contact's Organization rows, with the contact id, company
     * (DATA) and TITLE columns, sorted by SORT_KEY_PRIMARY. The caller owns the cursor and must
     * close it. It may be null if the provider returns none.
     */
    public Cursor getOrganizationsCursor(Context context, String contactId) {
        String orgWhere = ContactsContract.Data.CONTACT_ID + " = ? and " + ContactsContract.Data.MIMETYPE + " = ?";
        String[] orgWhereParams = new String[]{contactId, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};
        String[] projection = {
                ContactsContract.Data.CONTACT_ID,
                ContactsContract.CommonDataKinds.Organization.DATA,
                ContactsContract.CommonDataKinds.Organization.TITLE
        };

        return context.getContentResolver().
                query(ContactsContract.Data.CONTENT_URI,
                        projection,
                        orgWhere,
                        orgWhereParams,
                        ContactsContract.CommonDataKinds.Organization.SORT_KEY_PRIMARY);
    }

    /**
     * Progress callback for the read methods. contact receives each reported Contact with its row
     * position and the total number of Contacts rows. onFinish is called once when the walk ends,
     * including after a null cursor or, in fastestFavoritesRead, an early stop.
     */
    public interface contactObserver {
        void contact(Contact contact, int pos, int count);

        void onFinish();
    }


    /**
     * Orders Contacts by displayName, ignoring case, so "bob" and "Bob" compare as equal. When
     * either argument is null it returns 0, so nulls stay where they are instead of sorting to one
     * end. It is an inner class, so an enclosing FetchContacts instance is needed to create it, as
     * asList does.
     */
    public class CustomComparator implements Comparator<Contact> {

        @Override
        public int compare(Contact o1, Contact o2) {
            if (o1 != null && o2 != null)
                return o1.displayName.compareToIgnoreCase(o2.displayName);
            else return 0;

        }
    }

    private static boolean isEnglishLetter(char inputStr)
    {
        boolean result = false;
        if ('A' <= inputStr && inputStr <= 'Z')
        {
            result = true;
        }
        if ('a' <= inputStr && inputStr <= 'z')
        {
            result = true;
        }
        return result;
    }

}

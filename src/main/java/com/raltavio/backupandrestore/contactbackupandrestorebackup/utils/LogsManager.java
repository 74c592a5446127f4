/*
 * Reads the device call log through the content resolver and turns each row into a CallLogsData
 * record. Each record is then matched against a contact list stored as JSON in preferences, so the
 * stored name, photo and country code replace the values cached in the call log. getLogs filters
 * rows by call type or by number suffix and, except for number searches, merges consecutive rows
 * from the same number. getLogStatstics instead filters by a time window built by sortingCallTime
 * and fills the public count and duration fields as it goes. Both paths run the same steps for
 * each row: type label, duration text, photo column, then checkContactExisted, which first
 * normalizes the number through GetNumberCountryCode.
 */
package com.raltavio.backupandrestore.contactbackupandrestorebackup.utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.format.DateFormat;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.models.CallLogsData;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.models.Contact;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * One instance holds a context and a contact snapshot taken at construction, so contacts saved to
 * preferences later are not seen by it. The statistics fields are overwritten by every
 * getLogStatstics call, so they always reflect only the latest call.
 */
public class LogsManager {
    /**
     * Call-type selectors for getLogs and getLogStatstics, compared only against each other and
     * not against CallLog.Calls type values. In getLogs, OUTGOING, INCOMING, MISSED and
     * PERTICULAR_NUMBER change the query, UNKNOWN_CALLS skips named rows, and any other value,
     * ALL_CALLS included, reads every row.
     */
    public static final int INCOMING_CALLS = 672;
    public static final int UNKNOWN_CALLS = 671;
    public static final int OUTGOING_CALLS = 609;
    public static final int MISSED_CALLS = 874;
    public static final int PERTICULAR_NUMBER_CALLS = 815;
    public static final int ALL_CALLS = 814;
    /**
     * Time-window codes passed to sortingCallTime; ALL_TIME makes getLogStatstics skip the window
     * entirely, and a code not listed there falls back to today.
     */
    public static final int TODAY = 101;
    public static final int YESTERDAY = 102;
    public static final int THIS_WEEK = 103;
    public static final int THIS_MONTH = 104;
    public static final int LAST_MONTH = 105;
    public static final int LAST_24_HOURS = 106;
    public static final int LAST_7_DAYS = 107;
    public static final int LAST_30_DAYS = 108;
    public static final int ALL_TIME = 109;
    private static final String TAG = "LogsManager";
    private final Context context;
    /**
     * Contacts matched through contains and indexOf, so matching follows Contact's equality; the
     * probe objects built in checkContactExisted set only phone number and country code.
     */
    private final ArrayList<Contact> ContactDatas;
    /**
     * Totals filled by getLogStatstics: call counts per type, with rejected calls counted in
     * UnusedCallsCount, and summed durations in seconds, as the call log DURATION column stores
     * them.
     */
    public int IncomingCallsCount = 0;
    public int OutgoingCallsCount = 0;
    public int MissedCallsCount = 0;
    public int UnusedCallsCount = 0;
    public long IncomingTime = 0;
    public long OutgoingTime = 0;
    /**
     * A TypeToken keeps the generic element type, which erasure would otherwise lose, so Gson can
     * build a List whose elements are Contact objects.
     */
    Type contactType = new TypeToken<List<Contact>>() {
    }.getType();

    public LogsManager(Context context) {
        this.context = context;
        // getData returns a fresh empty list instead of failing when nothing is stored or the JSON
        // cannot be read.
        ContactDatas = getData();
    }

    /**
     * Chooses a label by comparing the timestamp with the current date. Example: if now is 10
     * March and the call was 9 March at 14:05, the result is "Yesterday 02:05 PM". A call on 31
     * December, seen on 1 January, fails the same-year test and gets the full form with the year.
     * Month names follow the device locale.
     */
    public static String getFormattedDate(long timeDate) {

        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(timeDate);

        Calendar now = Calendar.getInstance();


        final String timeFormatString = "hh:mm a";

        // Day-of-year numbers repeat every year, so the year check is needed before comparing
        // them; otherwise the same date a year ago would read as "Today".
        boolean sameYear = now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR);
        if (sameYear && now.get(Calendar.DAY_OF_YEAR) == smsTime.get(Calendar.DAY_OF_YEAR)) {
            return "Today " + DateFormat.format(timeFormatString, smsTime);
        } else if (sameYear && now.get(Calendar.DAY_OF_YEAR) - smsTime.get(Calendar.DAY_OF_YEAR) == 1) {
            return "Yesterday " + DateFormat.format(timeFormatString, smsTime);
        } else if (now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)) {
            return DateFormat.format("MMMM dd hh:mm a", smsTime).toString();
        } else {
            return DateFormat.format("MMMM dd yyyy hh:mm a", smsTime).toString();
        }


    }

    /**
     * Splits milliseconds into whole hours, minutes and seconds and drops any sub-second
     * remainder. Hours and minutes appear only when non-zero, while seconds always appear.
     * Example: 3,725,000 ms gives 1 h, leaving 125,000 ms, which gives 2 m, leaving 5,000 ms, so
     * the result is "1h 2m 5s"; 60,000 ms gives "1m 0s". Values below 1 throw, so callers check
     * for a positive duration first.
     */
    public static String getDurationBreakdown(long millis) {
        if (millis < 1) {
            throw new IllegalArgumentException("Duration must be greater than zero!");
        }

        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        // Whole hours are subtracted so the minute count covers only the remainder; without it
        // 3,725,000 ms would report 62 minutes.
        millis -= TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        millis -= TimeUnit.MINUTES.toMillis(minutes);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);

        StringBuilder sb = new StringBuilder(64);
        if (hours > 0) {
            sb.append(hours);
            sb.append("h ");
        }

        if (minutes > 0) {
            sb.append(minutes);
            sb.append("m ");
        }

        sb.append(seconds);
        sb.append("s");

        return (sb.toString());
    }

    /**
     * An empty stored string and any failure while reading or parsing both produce an empty list,
     * so the constructor always gets a list to search.
     */
    private ArrayList<Contact> getData() {
        ArrayList<Contact> mContactData1;
        try {
            if (!PreferenceManager.getContactList().equals("")) {


                mContactData1 = new Gson().fromJson(PreferenceManager.getContactList(), contactType);


            } else {
                mContactData1 = new ArrayList<>();
            }
        } catch (Exception e) {
            mContactData1 = new ArrayList<>();
        }
        return mContactData1;
    }

    /**
     * Builds a selection for the requested type, queries the log newest first, maps each row and,
     * except for number searches, collapses consecutive rows. Any exception is printed and an
     * empty list is returned: rows already mapped are dropped, because result is only assigned
     * after the loop ends.
     */
    @SuppressLint("MissingPermission")
    public ArrayList<CallLogsData> getLogs(int call_type, String queryTxt) {
        ArrayList<CallLogsData> mData = new ArrayList<>();
        ArrayList<CallLogsData> result = new ArrayList<>();
        String CLAUSE = null; // selection for the requested call type, null reads all call logs
        switch (call_type) {
            case OUTGOING_CALLS:
                // query to read the outgoing call logs
                CLAUSE = CallLog.Calls.TYPE + " = " + CallLog.Calls.OUTGOING_TYPE;
                break;
            case INCOMING_CALLS:
                // query to read the incoming call logs
                CLAUSE = CallLog.Calls.TYPE + " = " + CallLog.Calls.INCOMING_TYPE;
                break;
            case PERTICULAR_NUMBER_CALLS:
                // query to read the call logs of numbers ending with the search text
                CLAUSE = CallLog.Calls.NUMBER + " LIKE ? ";
                break;
            case MISSED_CALLS:
                // query to read the missed call logs
                CLAUSE = CallLog.Calls.TYPE + " = " + CallLog.Calls.MISSED_TYPE;
                break;
            default:
                // query to read the ALL call logs
                break;

        }
        Cursor contacts = null;
        try {
            // The leading "%" with LIKE matches numbers that end with the search text. Example:
            // "1234" matches "+15551234". A "%" or "_" inside the text also acts as a wildcard.
            if (call_type == PERTICULAR_NUMBER_CALLS) {
                String SEARCH_QUERY = "%" + queryTxt;
                String sortOrder = CallLog.Calls.DATE + " DESC";
                contacts = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, CLAUSE, new String[]{SEARCH_QUERY}, sortOrder);
            } else {
                String sortOrder = CallLog.Calls.DATE + " DESC";
                contacts = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, CLAUSE, null, sortOrder);
            }
            // Column positions are looked up once per query so the row loop reads by index.
            int name = contacts.getColumnIndex(CallLog.Calls.CACHED_NAME);
            int number = contacts.getColumnIndex(CallLog.Calls.NUMBER);
            int formattedNumber = contacts.getColumnIndex(CallLog.Calls.CACHED_FORMATTED_NUMBER);
            int type = contacts.getColumnIndex(CallLog.Calls.TYPE);
            int date = contacts.getColumnIndex(CallLog.Calls.DATE);
            int duration = contacts.getColumnIndex(CallLog.Calls.DURATION);
            int photo = contacts.getColumnIndex(CallLog.Calls.CACHED_PHOTO_URI);
            // On an empty cursor moveToFirst is false, so the loop is skipped and the result stays
            // an empty list.
            contacts.moveToFirst();
            System.out.println(">>>> logs cursor size:::::" + contacts.getCount());
            if (contacts.moveToFirst()) {
                do {
                    CallLogsData temp = new CallLogsData();

                    System.out.println(">>>> logs cursor call type:::::" + call_type);
                    // In UNKNOWN_CALLS mode only rows without a cached name are kept. Inside a
                    // do-while, continue jumps to the moveToNext test, so the row is skipped
                    // without ending the loop.
                    if (call_type == UNKNOWN_CALLS) {
                        if (contacts.getString(name) != null) {
                            continue;
                        }
                    }
                    temp.setCallerName(contacts.getString(name));
                    temp.setCallerNumber(contacts.getString(number));
                    temp.setFormattedNumber(contacts.getString(formattedNumber));
                    temp.setDate(contacts.getLong(date));
                    long callDuration = contacts.getLong(duration);
                    int call_type_int = contacts.getInt(type);
                    String callType = "";
                    // Rejected calls are labelled "Missed" here; any other log type gets an empty
                    // label.
                    switch (call_type_int) {
                        case CallLog.Calls.OUTGOING_TYPE:
                            callType = "Outgoing";

                            break;
                        case CallLog.Calls.INCOMING_TYPE:
                            callType = "Incoming";

                            break;
                        case CallLog.Calls.MISSED_TYPE:

                            callType = "Missed";

                            break;
                        case CallLog.Calls.REJECTED_TYPE:

                            callType = "Missed";

                            break;

                        default:
                            break;
                    }
                    temp.setCallType(callType);
                    // The duration is stored as text holding the raw seconds value.
                    temp.setCallDuration("" + callDuration);
                    // stays "exceptions" when the photo column cannot be read
                    String profilePic = "exceptions";

                    try {

                        if (Build.VERSION.SDK_INT >= 11) {
                            profilePic = contacts.getString(photo);

                        } else {
                            profilePic = "";
                        }

                    } catch (Exception e) {
                    }
                    temp.setProfilePic(profilePic);
                    // DURATION is in seconds while getDurationBreakdown takes milliseconds, hence
                    // the factor of 1000. Example: 125 s becomes 125,000 ms, which gives "2m 5s".
                    // Zero durations, as on missed calls, get "0 Sec" and never reach the throwing
                    // check.
                    if (callDuration > 0) {
                        temp.setDurationStr(getDurationBreakdown(callDuration * 1000));
                    } else {
                        temp.setDurationStr("0 Sec");
                    }
                    // After this call the record's number may be rewritten to national digits with
                    // a country code set, and on a contact match its name and photo come from the
                    // contact. The merge step below compares these rewritten numbers.
                    checkContactExisted(temp, temp.getCallerNumber());
                    mData.add(temp);

                } while (contacts.moveToNext());
            }
            // Number searches keep every row; every other mode merges consecutive rows from the
            // same number.
            if (call_type != PERTICULAR_NUMBER_CALLS) {
                result = removeDuplicates(mData);
            } else {
                result = mData;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (contacts != null) {
                contacts.close();
            }
        }


        return result;
    }

    /**
     * Tries two lookups: first with the country code set by GetNumberCountryCode, then, if that
     * fails, with the default country code. When neither matches, the cached call-log name and
     * photo are kept. A match copies the contact's country code, photo and display name into the
     * record.
     */
    private void checkContactExisted(CallLogsData temp, String callerNumber) {
        GetNumberCountryCode(temp, callerNumber);
        Contact contact = new Contact();
        contact.setPhoneNumber(temp.getCallerNumber());
        contact.setCountryCode(temp.getCountryCode());
        if (ContactDatas.contains(contact)) {
            int index = ContactDatas.indexOf(contact);
            if (index != -1) {
                temp.setCountryCode(ContactDatas.get(index).getCountryCode());
                temp.setProfilePic(ContactDatas.get(index).getStrPhoto());
                temp.setCallerName(ContactDatas.get(index).getDisplayName());
            }
        } else {
            // retry with the default country code
            contact.setCountryCode(PreferenceManager.getDefaultCountryCode());
            if (ContactDatas.contains(contact)) {
                int index = ContactDatas.indexOf(contact);
                if (index != -1) {
                    temp.setCountryCode(ContactDatas.get(index).getCountryCode());
                    temp.setProfilePic(ContactDatas.get(index).getStrPhoto());
                    temp.setCallerName(ContactDatas.get(index).getDisplayName());
                }
            }
        }
    }

    /**
     * Normalizes a raw number into the record's country code and national number. A leading "0" is
     * removed, then a leading "+0". Numbers starting with "+" are parsed by libphonenumber.
     * Numbers starting with the default code are split into code and rest. All others keep only
     * their digits and get the default code. Example: "(415) 555-0123" becomes "4155550123" with
     * the default code.
     */
    private void GetNumberCountryCode(CallLogsData temp, String getphone) {

        if (getphone.startsWith("0")) {
            getphone = getphone.substring(1, getphone.length());
        }
        if (getphone.startsWith("+0")) {
            getphone = getphone.substring(2, getphone.length());
        }
        String contryCode = "";
        if (getphone.startsWith("+")) {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            try {
                String phoneParse = getphone;
                // An empty region works only for numbers carrying a leading "+", which is all this
                // branch receives. Example: "+14155550123" gives country code "1" and national
                // number "4155550123". On a parse failure the number is kept as is with the
                // default code.
                Phonenumber.PhoneNumber phoneNumberParsed = phoneUtil.parse(phoneParse.trim(), "");
                contryCode = String.valueOf(phoneNumberParsed.getCountryCode());
                String nation = String.valueOf(phoneNumberParsed.getNationalNumber());
                String result = nation.replaceAll("[^0-9]", "");
                temp.setCallerNumber(result);
                temp.setCountryCode(contryCode);
            } catch (NumberParseException e) {

                System.err.println("NumberParseException was thrown: " + e.toString());
                temp.setCallerNumber(getphone);
                temp.setCountryCode(PreferenceManager.getDefaultCountryCode());
            }
        } else if (getphone.startsWith(PreferenceManager.getDefaultCountryCode())) {
            // Only digits are kept before splitting, so separators cannot shift the prefix length.
            String sphone = getphone.replaceAll("[^0-9]", "");

            // For some default codes the code is split off only when the digit count exceeds a
            // national length: 91 above 10, 95 above 8, 298 above 5, 233 above 9 and 39 above 10.
            // Shorter numbers are treated as national numbers that merely begin with the same
            // digits. Example with 91: "919876543210" has 12 digits and splits into "91" and
            // "9876543210", while "9198765432" has 10 digits and stays whole.
            if (PreferenceManager.getDefaultCountryCode().equals("91")) {
                if (sphone.length() > 10) {
                    String valueOne = sphone.substring(0, PreferenceManager.getDefaultCountryCode().length());

                    String valueTwo = sphone.substring(PreferenceManager.getDefaultCountryCode().length(), sphone.length());
                    temp.setCountryCode(valueOne);
                    temp.setCallerNumber(valueTwo);
                } else {
                    temp.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    temp.setCallerNumber(sphone);
                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("95")) {
                if (sphone.length() > 8) {
                    String valueOne = sphone.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String valueTwo = sphone.substring(PreferenceManager.getDefaultCountryCode().length(), sphone.length());
                    temp.setCountryCode(valueOne);
                    temp.setCallerNumber(valueTwo);
                } else {
                    temp.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    temp.setCallerNumber(sphone);
                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("298")) {
                if (sphone.length() > 5) {
                    String valueOne = sphone.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String valueTwo = sphone.substring(PreferenceManager.getDefaultCountryCode().length(), sphone.length());
                    temp.setCountryCode(valueOne);
                    temp.setCallerNumber(valueTwo);
                } else {
                    temp.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    temp.setCallerNumber(sphone);
                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("233")) {
                if (sphone.length() > 9) {
                    String valueOne = sphone.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String valueTwo = sphone.substring(PreferenceManager.getDefaultCountryCode().length(), sphone.length());
                    temp.setCountryCode(valueOne);
                    temp.setCallerNumber(valueTwo);
                } else {
                    temp.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    temp.setCallerNumber(sphone);
                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("39")) {
                if (sphone.length() > 10) {
                    String valueOne = sphone.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String valueTwo = sphone.substring(PreferenceManager.getDefaultCountryCode().length(), sphone.length());
                    temp.setCountryCode(valueOne);
                    temp.setCallerNumber(valueTwo);
                } else {
                    temp.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    temp.setCallerNumber(sphone);
                }
            } else {
                // Any other default code is split off unconditionally by its length. Example:
                // default "44" and "447700900123" give "44" and "7700900123".
                String valueOne = sphone.substring(0, PreferenceManager.getDefaultCountryCode().length());

                String valueTwo = sphone.substring(PreferenceManager.getDefaultCountryCode().length(), sphone.length());
                temp.setCountryCode(valueOne);
                temp.setCallerNumber(valueTwo);
            }
        } else {
            // Numbers with no "+" and no default-code prefix keep only their digits and are
            // assumed to belong to the default country.
            String result = getphone.replaceAll("[^0-9]", "");
            temp.setCallerNumber(result);
            temp.setCountryCode(PreferenceManager.getDefaultCountryCode());
        }
    }

    /**
     * Merges only runs of adjacent rows whose numbers are equal, ignoring case. Because the query
     * sorts newest first, each run becomes one entry: its newest row, with callTypes listing the
     * run's types from newest to oldest. Example: A, A, B, A gives A with two types, then B, then
     * A again with one type. Entries are the same objects as in mData, so appending to the first
     * row of a run changes the returned entry.
     */
    private ArrayList<CallLogsData> removeDuplicates(ArrayList<CallLogsData> mData) {
        String lastNumber = "";
        int firstIndex = 0;
        ArrayList<CallLogsData> list = new ArrayList<>();
        for (int i = 0; i < mData.size(); i++) {

            if (!lastNumber.equalsIgnoreCase(mData.get(i).getCallerNumber())) {
                lastNumber = mData.get(i).getCallerNumber();

                CallLogsData temData = mData.get(i);
                ArrayList<String> mCallTypes = new ArrayList<>();
                mCallTypes.add(temData.getCallType());
                temData.setCallTypes(mCallTypes);
                list.add(temData);

                // firstIndex marks the row that opened the current run, which is where later rows
                // of that run add their types.
                firstIndex = i;
            } else {
                // consecutive call of the same number: merge its type into the first entry
                CallLogsData temData = mData.get(firstIndex);
                if (temData != null) {
                    temData.getCallTypes().add(mData.get(i).getCallType());
                }
            }
        }

        return list;
    }

    /**
     * Resolves the number to a contact id, then checks the Data table for a photo row belonging to
     * that contact. Returns null when the cursor is null, when no photo row exists, or when the
     * query throws. Otherwise it returns the contact's photo URI.
     */
    public Uri getPhotoUri(String number) {
        String conttactId = fetchContactIdFromPhoneNumber(number);
        ContentResolver contentResolver = context.getContentResolver();
        try {
            Cursor cursor = contentResolver
                    .query(ContactsContract.Data.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                    + "=?"
                                    + " AND "
                                    + ContactsContract.Data.MIMETYPE
                                    + "='"
                                    + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
                                    + "'", new String[]{conttactId}, null);

            if (cursor == null) {
                return null;
            }
            boolean hasPhoto = cursor.moveToFirst();
            cursor.close();
            if (!hasPhoto) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // The id becomes a contacts/<id> URI, and the Photo directory appended to it serves that
        // contact's thumbnail photo.
        Uri person = ContentUris.withAppendedId(
                ContactsContract.Contacts.CONTENT_URI, Long.parseLong(conttactId));
        Uri photoUri = Uri.withAppendedPath(person,
                ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        return photoUri;
    }

    /**
     * Looks the number up through PhoneLookup and returns the contact id read from the _ID
     * column of the last matching row. It returns an empty string when nothing matches.
     */
    public String fetchContactIdFromPhoneNumber(String phoneNumber) {
        // Uri.encode keeps characters such as "+" and spaces inside a single path segment of the
        // filter URI.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{"photo_uri", ContactsContract.Data._ID}, null,
                null, null);

        String id = "";

        if (cursor.moveToFirst()) {
            do {
                id = cursor.getString(cursor.getColumnIndex(ContactsContract.Data._ID));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return id;
    }

    /**
     * Returns a start and end time in milliseconds, as strings, for use as the BETWEEN arguments
     * in getLogStatstics; any exception yields null. Calendar is lenient, so an out-of-range day
     * or hour rolls into the neighbouring month or day. Example: day minus 1 on 1 March becomes
     * the last day of February.
     */
    public String[] sortingCallTime(int timePeriod) {
        try {

            Calendar calendarStart = Calendar.getInstance();
            Calendar calendarEnd = Calendar.getInstance();
            String startTime, endTime;
            switch (timePeriod) {
                case TODAY:
                    calendarStart.set(
                            calendarStart.get(Calendar.YEAR),
                            calendarStart.get(Calendar.MONTH),
                            calendarStart.get(Calendar.DATE),
                            0,
                            0,
                            0
                    );
                    startTime = String.valueOf(calendarStart.getTimeInMillis());
                    calendarEnd.set(
                            calendarEnd.get(Calendar.YEAR),
                            calendarEnd.get(Calendar.MONTH),
                            calendarEnd.get(Calendar.DATE),
                            23,
                            59,
                            59
                    );
                    endTime = String.valueOf(calendarEnd.getTimeInMillis());
                    break;
                case YESTERDAY:
                    calendarStart.set(
                            calendarStart.get(Calendar.YEAR),
                            calendarStart.get(Calendar.MONTH),
                            calendarStart.get(Calendar.DATE) - 1,
                            0,
                            0,
                            0
                    );
                    startTime = String.valueOf(calendarStart.getTimeInMillis());
                    calendarEnd.set(
                            calendarEnd.get(Calendar.YEAR),
                            calendarEnd.get(Calendar.MONTH),
                            calendarEnd.get(Calendar.DATE) - 1,
                            23,
                            59,
                            59
                    );
                    endTime = String.valueOf(calendarEnd.getTimeInMillis());
                    break;
                case THIS_WEEK:
                    // Day-of-week 1 is Calendar.SUNDAY, so the start is the current week's Sunday
                    // at midnight. The end is seven days after that Sunday at 23:59:59. Example: a
                    // Sunday on the 5th gives an end of the 12th at 23:59:59.
                    calendarStart.set(Calendar.DAY_OF_WEEK, 1);
                    calendarStart.set(Calendar.HOUR_OF_DAY, 0);
                    calendarStart.set(Calendar.MINUTE, 0);
                    calendarStart.set(Calendar.SECOND, 0);
                    startTime = String.valueOf(calendarStart.getTimeInMillis());
                    calendarEnd.set(
                            calendarStart.get(Calendar.YEAR),
                            calendarStart.get(Calendar.MONTH),
                            calendarStart.get(Calendar.DATE) + 7,
                            23,
                            59,
                            59
                    );
                    endTime = String.valueOf(calendarEnd.getTimeInMillis());
                    break;
                case THIS_MONTH:
                    // The start is the 1st of the month at midnight, and the end is the 1st plus
                    // 30 days at 23:59:59. Example: in January that is 1 January to 31 January
                    // 23:59:59.
                    calendarStart.set(Calendar.DAY_OF_MONTH, 1);
                    calendarStart.set(Calendar.HOUR_OF_DAY, 0);
                    calendarStart.set(Calendar.MINUTE, 0);
                    calendarStart.set(Calendar.SECOND, 0);
                    startTime = String.valueOf(calendarStart.getTimeInMillis());
                    calendarEnd.set(
                            calendarStart.get(Calendar.YEAR),
                            calendarStart.get(Calendar.MONTH),
                            calendarStart.get(Calendar.DATE) + 30,
                            23,
                            59,
                            59
                    );
                    endTime = String.valueOf(calendarEnd.getTimeInMillis());
                    break;
                case LAST_MONTH:
                    // Moving back one month before setting the day keeps the year correct in
                    // January, because December of the previous year is reached. The end uses that
                    // month's real length. Example: run in March, the window is 1 February to 28
                    // or 29 February 23:59:59.
                    calendarStart.add(Calendar.MONTH, -1);
                    calendarStart.set(Calendar.DAY_OF_MONTH, 1);
                    calendarStart.set(Calendar.HOUR_OF_DAY, 0);
                    calendarStart.set(Calendar.MINUTE, 0);
                    calendarStart.set(Calendar.SECOND, 0);
                    startTime = String.valueOf(calendarStart.getTimeInMillis());
                    calendarEnd.set(
                            calendarStart.get(Calendar.YEAR),
                            calendarStart.get(Calendar.MONTH),
                            calendarStart.getActualMaximum(Calendar.DAY_OF_MONTH),
                            23,
                            59,
                            59
                    );
                    endTime = String.valueOf(calendarEnd.getTimeInMillis());
                    break;
                case LAST_24_HOURS:
                    // In the rolling windows the roles swap: calendarStart still holds the current
                    // moment and supplies the end, while calendarEnd is moved back and supplies
                    // the start. Example: at 10:15:30 on the 5th, hour minus 24 rolls back to
                    // 10:15:30 on the 4th.
                    endTime = String.valueOf(calendarStart.getTimeInMillis());
                    calendarEnd.set(
                            calendarStart.get(Calendar.YEAR),
                            calendarStart.get(Calendar.MONTH),
                            calendarStart.get(Calendar.DATE),
                            calendarStart.get(Calendar.HOUR_OF_DAY) - 24,
                            calendarStart.get(Calendar.MINUTE),
                            calendarStart.get(Calendar.SECOND)
                    );
                    startTime = String.valueOf(calendarEnd.getTimeInMillis());
                    break;
                case LAST_7_DAYS:
                    endTime = String.valueOf(calendarStart.getTimeInMillis());
                    // The start is midnight seven days before today and the end is now. Example:
                    // on the 12th the start is the 5th at 00:00:00.
                    calendarEnd.set(
                            calendarStart.get(Calendar.YEAR),
                            calendarStart.get(Calendar.MONTH),
                            calendarStart.get(Calendar.DATE) - 7,
                            0,
                            0,
                            0
                    );
                    startTime = String.valueOf(calendarEnd.getTimeInMillis());
                    break;
                case LAST_30_DAYS:
                    endTime = String.valueOf(calendarStart.getTimeInMillis());
                    calendarEnd.set(
                            calendarStart.get(Calendar.YEAR),
                            calendarStart.get(Calendar.MONTH),
                            calendarStart.get(Calendar.DATE) - 30,
                            0,
                            0,
                            0
                    );
                    startTime = String.valueOf(calendarEnd.getTimeInMillis());
                    break;
                default:
                    // Unlisted codes, TODAY among them in effect, cover today from midnight to
                    // 23:59:59.
                    calendarStart.set(
                            calendarStart.get(Calendar.YEAR),
                            calendarStart.get(Calendar.MONTH),
                            calendarStart.get(Calendar.DATE),
                            0,
                            0,
                            0
                    );
                    startTime = String.valueOf(calendarStart.getTimeInMillis());
                    calendarEnd.set(
                            calendarEnd.get(Calendar.YEAR),
                            calendarEnd.get(Calendar.MONTH),
                            calendarEnd.get(Calendar.DATE),
                            23,
                            59,
                            59
                    );
                    endTime = String.valueOf(calendarEnd.getTimeInMillis());
                    break;
            }

            String[] range = new String[]{
                    startTime, endTime
            };
            Log.d(TAG, "sortingCallTime: Start :- " + CommonUtils.TimeFormat(Long.parseLong(startTime)) + "\n");
            Log.d(TAG, "sortingCallTime: End :- " + CommonUtils.TimeFormat(Long.parseLong(endTime)));
            return range;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Queries rows in the chosen window, or every row for ALL_TIME, newest first, and maps each
     * row as getLogs does. It also tallies counts and durations, but does not merge rows or apply
     * type filters other than UNKNOWN_CALLS. On an exception the rows mapped so far are still
     * returned, because mData is returned after the catch.
     */
    @SuppressLint("MissingPermission")
    public ArrayList<CallLogsData> getLogStatstics(int call_type, int timePeriod) {
        ArrayList<CallLogsData> mData = new ArrayList<>();
        Cursor contacts = null;
        try {
            if (timePeriod == ALL_TIME) {
                String sortOrder = CallLog.Calls.DATE + " DESC";
                contacts = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, sortOrder);
            } else {
                String[] Clause = sortingCallTime(timePeriod);
                String sortOrder = CallLog.Calls.DATE + " DESC";
                contacts = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, CallLog.Calls.DATE + " BETWEEN ? AND ?", Clause, sortOrder);
            }

            int name = contacts.getColumnIndex(CallLog.Calls.CACHED_NAME);
            int number = contacts.getColumnIndex(CallLog.Calls.NUMBER);
            int formattedNumber = contacts.getColumnIndex(CallLog.Calls.CACHED_FORMATTED_NUMBER);
            int type = contacts.getColumnIndex(CallLog.Calls.TYPE);
            int date = contacts.getColumnIndex(CallLog.Calls.DATE);
            int duration = contacts.getColumnIndex(CallLog.Calls.DURATION);
            int photo = contacts.getColumnIndex(CallLog.Calls.CACHED_PHOTO_URI);
            // Totals are reset only after the query and column lookups succeed, so a failing query
            // leaves the previous totals in place.
            MissedCallsCount = 0;
            IncomingCallsCount = 0;
            OutgoingCallsCount = 0;
            UnusedCallsCount = 0;
            IncomingTime = 0;
            OutgoingTime = 0;
            // A fresh cursor sits before the first row, so moveToNext alone visits every row, and
            // an empty cursor ends the loop at once.
            while (contacts.moveToNext()) {
                CallLogsData temp = new CallLogsData();
                // The UNKNOWN_CALLS skip happens before counting, so in that mode the totals cover
                // only rows without a cached name.
                if (call_type == UNKNOWN_CALLS) {
                    if (contacts.getString(name) != null) {
                        continue;
                    }
                }
                temp.setCallerName(contacts.getString(name));
                temp.setCallerNumber(contacts.getString(number));
                temp.setFormattedNumber(contacts.getString(formattedNumber));
                temp.setDate(contacts.getLong(date));
                long callDuration = contacts.getLong(duration);
                int call_type_int = contacts.getInt(type);
                String callType = "";
                switch (call_type_int) {
                    case CallLog.Calls.OUTGOING_TYPE:
                        callType = "Outgoing";
                        OutgoingCallsCount = OutgoingCallsCount + 1;
                        // Durations are added in seconds, straight from the DURATION column.
                        OutgoingTime = OutgoingTime + callDuration;
                        break;
                    case CallLog.Calls.INCOMING_TYPE:
                        callType = "Incoming";
                        IncomingCallsCount = IncomingCallsCount + 1;
                        IncomingTime = IncomingTime + callDuration;
                        break;
                    case CallLog.Calls.MISSED_TYPE:
                        MissedCallsCount = MissedCallsCount + 1;
                        callType = "Missed";
                        break;
                    // Rejected calls are counted here but keep an empty type label, unlike
                    // getLogs, which labels them "Missed".
                    case CallLog.Calls.REJECTED_TYPE:
                        UnusedCallsCount = UnusedCallsCount + 1;
                        break;

                    default:
                        break;
                }
                temp.setCallType(callType);
                temp.setCallDuration("" + callDuration);
                // stays "exceptions" when the photo column cannot be read
                String profilePic = "exceptions";

                try {

                    if (Build.VERSION.SDK_INT >= 11) {
                        profilePic = contacts.getString(photo);

                    } else {
                        profilePic = "";
                    }

                } catch (Exception e) {
                }
                temp.setProfilePic(profilePic);
                if (callDuration > 0) {
                    temp.setDurationStr(getDurationBreakdown(callDuration * 1000));
                } else {
                    temp.setDurationStr("0 Sec");
                }
                checkContactExisted(temp, temp.getCallerNumber());
                mData.add(temp);


            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (contacts != null) {
                contacts.close();
            }
        }

        return mData;
    }

    /**
     * Callback shape for delivering logs one at a time with a progress value, then the whole list
     * through onFinish.
     */
    public interface logsObserver {
        void logs(CallLogsData log, int progress);

        void onFinish(ArrayList<CallLogsData> log);
    }
}

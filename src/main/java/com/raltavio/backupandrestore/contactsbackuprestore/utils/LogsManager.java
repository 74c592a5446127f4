/*
 * Reads the device call log through the content resolver and turns each row into a CallLogsData,
 * filtered by call type, by number or by a date range. Each row's number is split into a country
 * code and a national number. It is then matched against a contact list that the constructor
 * decodes once from stored JSON, and a matched row takes that contact's name, photo and country
 * code. getLogs merges back-to-back rows from the same number into one entry carrying a list of
 * call types. getLogStatstics keeps every row and refills the public per-type counters and
 * talk-time totals on each call.
 */
package com.raltavio.backupandrestore.contactsbackuprestore.utils;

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
import com.raltavio.backupandrestore.contactsbackuprestore.models.CallLogsData;
import com.raltavio.backupandrestore.contactsbackuprestore.models.Contact;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LogsManager {
    /**
     * Date-range keys passed as DaySort to getLogStatstics and as sortingKey to sortingCallTime;
     * ALL_TIME is handled by skipping the date filter entirely.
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
    /**
     * Request codes for getLogs and getLogStatstics; each is a distinct value compared only
     * against these constants, never against CallLog type values.
     */
    public static final int INCOMING_CALLS = 672;
    public static final int OUTGOING_CALLS = 609;
    public static final int MISSED_CALLS = 874;
    public static final int UNKNOWN_CALLS = 671;
    public static final int ALL_CALLS = 814;
    public static final int PERTICULAR_NUMBER_CALLS = 815;
    private static final String TAG = "LogsManager";
    /**
     * Contact snapshot decoded once in the constructor; lookups in checkContactExisted read only
     * this list, so contacts stored after construction are not seen by this instance.
     */
    private final ArrayList<Contact> ContactDatas;
    /**
     * Per-type tallies and summed durations in seconds, reset and refilled only by
     * getLogStatstics; callers read them after that method returns.
     */
    public int IncomingCallsCount = 0;
    public int OutgoingCallsCount = 0;
    public int MissedCallsCount = 0;
    public int UnusedCallsCount = 0;
    public long IncomingTime = 0;
    public long OutgoingTime = 0;
    /**
     * Gson target type for decoding the stored contact JSON as a List of Contact; as a field
     * initializer it is set before the constructor body calls getData.
     */
    Type contactType = new TypeToken<List<Contact>>() {
    }.getType();
    private final Context context;

    public LogsManager(Context context) {
        this.context = context;
        // Must run after context is assigned; getData itself reads only stored preferences and
        // contactType.
        ContactDatas = getData();
    }

    /**
     * Turns epoch millis into "Today hh:mm a", "Yesterday hh:mm a", a month-day string for the
     * current year, or a full date with the year. Today and Yesterday are chosen from the
     * calendar day. Otherwise the year is used only to decide whether to print it.
     */
    public static String getFormattedDate(long dateInMillis) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateInMillis);

        Calendar now = Calendar.getInstance();
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DATE, -1);

        String format;

        if (now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
            format = "hh:mm a";
            return "Today " + DateFormat.format(format, calendar);
        } else if (yesterday.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && yesterday.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
            format = "hh:mm a";
            return "Yesterday " + DateFormat.format(format, calendar);
        } else if (now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
            format = "MMMM dd hh:mm a";
            return DateFormat.format(format, calendar).toString();
        } else {
            format = "MMMM dd yyyy hh:mm a";
            return DateFormat.format(format, calendar).toString();
        }
    }

    /**
     * Splits a duration into hours, minutes and seconds, omitting zero hours and zero minutes but
     * always printing seconds. For example, 3,725,000 ms gives 1 hour, leaving 125,000 ms, then 2
     * minutes, leaving 5,000 ms, then 5 seconds, so the result is "1h 2m 5s". Leftover
     * milliseconds below one second are dropped.
     */
    public static String getDurationBreakdown(long millis) {
        // Zero or negative input throws, which is why both callers pass only positive durations
        // and substitute "0 Sec" otherwise.
        if (millis < 1) {
            throw new IllegalArgumentException("Duration must be greater than zero!");
        }

        long hours = TimeUnit.MILLISECONDS.toHours(millis);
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

        return sb.toString();
    }

    /**
     * Any exception while reading or decoding the stored list yields an empty list, so lookups in
     * checkContactExisted can run without first checking for a missing list.
     */
    private ArrayList<Contact> getData() {
        ArrayList<Contact> ContactDatas;
        try {
            // An empty stored value skips Gson and gives an empty list.
            if (!PreferenceManager.getContactList().equals("")) {
                ContactDatas = new Gson().fromJson(PreferenceManager.getContactList(), contactType);
            } else {
                ContactDatas = new ArrayList<Contact>();
            }
        } catch (Exception e) {
            ContactDatas = new ArrayList<Contact>();
        }
        return ContactDatas;
    }

    /**
     * Queries the call log newest first for one request code and builds a display entry per kept
     * row. For PERTICULAR_NUMBER_CALLS the rows are returned as they are; for every other code,
     * consecutive rows from the same number are merged by removeDuplicates. Any exception while
     * reading is printed and yields an empty list, because optimizedCallLogs is only filled after
     * the loop completes.
     */
    @SuppressLint("MissingPermission")
    public ArrayList<CallLogsData> getLogs(int requestCode, String phoneNumber) {
        ArrayList<CallLogsData> calllog = new ArrayList<>();
        ArrayList<CallLogsData> optimizedCallLogs = new ArrayList<>();
        Cursor cursor = null;
        String selection = null;

        // UNKNOWN_CALLS and ALL_CALLS both query without a filter; UNKNOWN_CALLS narrows the rows
        // later in the loop. An unlisted code also leaves selection null and reads every call.
        switch (requestCode) {
            case LogsManager.UNKNOWN_CALLS:
                selection = null;
                break;
            case LogsManager.INCOMING_CALLS:
                // The literals 1, 2 and 3 match CallLog.Calls.INCOMING_TYPE, OUTGOING_TYPE and
                // MISSED_TYPE, the same values mapped to labels in the switch below.
                selection = CallLog.Calls.TYPE + " = 1";
                break;
            case LogsManager.OUTGOING_CALLS:
                selection = CallLog.Calls.TYPE + " = 2";
                break;
            case LogsManager.MISSED_CALLS:
                selection = CallLog.Calls.TYPE + " = 3";
                break;
            case LogsManager.ALL_CALLS:
                selection = null;
                break;
            case LogsManager.PERTICULAR_NUMBER_CALLS:
                // LIKE with the placeholder bound below; a trailing space in the clause does not
                // change the match.
                selection = CallLog.Calls.NUMBER + " LIKE ? ";
                break;
        }

        try {
            if (requestCode == PERTICULAR_NUMBER_CALLS) {
                // A leading % wildcard makes the match a suffix match, so passing "5550100" also
                // finds rows stored as "+15550100" or "05550100".
                phoneNumber = "%" + phoneNumber;

                cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, selection, new String[]{phoneNumber}, CallLog.Calls.DATE + " DESC");
            } else {
                cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, selection, null, CallLog.Calls.DATE + " DESC");
            }

            // Indexes are looked up once per query rather than once per row; getColumnIndex
            // returns -1 for a missing column, and reading that index makes the cursor throw,
            // which ends the whole read through the outer catch.
            int number = cursor.getColumnIndex(CallLog.Calls.NUMBER);
            int type = cursor.getColumnIndex(CallLog.Calls.TYPE);
            int date = cursor.getColumnIndex(CallLog.Calls.DATE);
            int duration = cursor.getColumnIndex(CallLog.Calls.DURATION);
            int cachedName = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
            int photoUri = cursor.getColumnIndex(CallLog.Calls.CACHED_PHOTO_URI);
            int mCali = cursor.getColumnIndex(CallLog.Calls.CACHED_FORMATTED_NUMBER);
            cursor.moveToFirst();

            System.out.println(">>>> logs cursor size:::::" + cursor.getCount());

            if (cursor.moveToFirst()) {
                do {
                    String dir = "";
                    CallLogsData callerGetterSetter = new CallLogsData();

                    System.out.println(">>>> logs cursor call type:::::" + requestCode);

                    // For UNKNOWN_CALLS only rows with no cached name are kept; every other code
                    // keeps all rows returned by the query.
                    if (requestCode != LogsManager.UNKNOWN_CALLS || cursor.getString(cachedName) == null) {
                        callerGetterSetter.setCallerName(cursor.getString(cachedName));
                        callerGetterSetter.setCallerNumber(cursor.getString(number));
                        callerGetterSetter.setFormattedNumber(cursor.getString(mCali));
                        callerGetterSetter.setDate(cursor.getLong(date));
                        long durationValue = cursor.getLong(duration);
                        int dircode = cursor.getInt(type);
                        // REJECTED_TYPE is labelled "Missed" here; any other type leaves the label
                        // empty.
                        switch (dircode) {
                            case CallLog.Calls.INCOMING_TYPE:
                                dir = "Incoming";
                                break;
                            case CallLog.Calls.OUTGOING_TYPE:
                                dir = "Outgoing";
                                break;
                            case CallLog.Calls.MISSED_TYPE:
                                dir = "Missed";
                                break;
                            case CallLog.Calls.REJECTED_TYPE:
                                dir = "Missed";
                                break;
                        }
                        callerGetterSetter.setCallType(dir);
                        callerGetterSetter.setCallDuration(durationValue + "");
                        String profile = "exceptions";
                        try {

                            // If the photo column cannot be read, the placeholder "exceptions"
                            // stays as the profile value. checkContactExisted may overwrite it
                            // later with the matching contact's photo.
                            profile = Build.VERSION.SDK_INT >= 11 ? cursor.getString(photoUri) : "";
                        } catch (Exception e) {
                        }
                        callerGetterSetter.setProfilePic(profile);

                        // The call log stores duration in seconds, so it is scaled to milliseconds
                        // before formatting; a 65-second call becomes "1m 5s".
                        if (durationValue > 0) {

                            callerGetterSetter.setDurationStr(getDurationBreakdown(durationValue * 1000));
                        } else {
                            callerGetterSetter.setDurationStr("0 Sec");
                        }

                        // Rewrites the caller number into its national part and sets a country
                        // code, so later grouping in removeDuplicates compares normalized numbers,
                        // not raw log strings.
                        checkContactExisted(callerGetterSetter, callerGetterSetter.getCallerNumber());

                        calllog.add(callerGetterSetter);
                    }


                } while (cursor.moveToNext());
                // Merging runs only after every row has been read and normalized, because it
                // compares the normalized caller number of each row with that of the one before
                // it.
                if (requestCode != PERTICULAR_NUMBER_CALLS) {
                    optimizedCallLogs = removeDuplicates(calllog);
                } else {
                    optimizedCallLogs = calllog;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            // Closing in finally frees the cursor whether the loop finished or threw.
            if (cursor != null) {
                cursor.close();
            }
        }
        return optimizedCallLogs;
    }

    /**
     * Normalizes the number in place, then probes the contact list with a Contact holding just the
     * number and country code; the match relies on Contact's equals. If the detected code finds no
     * contact, it retries with the default country code. On a match, the log entry takes the
     * contact's country code, photo and display name; otherwise the cached values from the call
     * log stay.
     */
    private void checkContactExisted(CallLogsData callLogsData, String contactNumber) {

        // Must run first: it sets the caller number and country code that the probe below is built
        // from.
        GetNumberCountryCode(callLogsData, contactNumber);
        Contact contactData = new Contact();
        contactData.setPhoneNumber(callLogsData.getCallerNumber());
        contactData.setCountryCode(callLogsData.getCountryCode());

        // contains and indexOf each scan the whole list, so a lookup costs several linear passes
        // per row.
        if (ContactDatas.contains(contactData)) {
            if (ContactDatas.indexOf(contactData) != -1) {
                int pos = ContactDatas.indexOf(contactData);
                callLogsData.setCountryCode(ContactDatas.get(pos).getCountryCode());
                callLogsData.setProfilePic(ContactDatas.get(pos).getStrPhoto());
                callLogsData.setCallerName(ContactDatas.get(pos).getDisplayName());
            }
        } else {

            // Covers numbers whose detected code differs from how the contact was saved, such as a
            // number dialed with an international prefix but stored under the default code.
            contactData.setCountryCode(PreferenceManager.getDefaultCountryCode());
            if (ContactDatas.contains(contactData)) {
                if (ContactDatas.indexOf(contactData) != -1) {
                    int pos = ContactDatas.indexOf(contactData);
                    callLogsData.setCountryCode(ContactDatas.get(pos).getCountryCode());
                    callLogsData.setProfilePic(ContactDatas.get(pos).getStrPhoto());
                    callLogsData.setCallerName(ContactDatas.get(pos).getDisplayName());
                }
            }
        }
    }

    /**
     * Splits a raw number into a country code and a national number and writes both onto the
     * entry. Numbers with a leading "+" go through libphonenumber; other numbers starting with the
     * default country code have that code cut off, subject to a per-code length check; anything
     * else keeps its digits and gets the default code.
     */
    private void GetNumberCountryCode(CallLogsData callerGetterSetter, String callerNum) {

        // A single leading zero is dropped before any other check, so "0123" continues as "123".
        if (callerNum.startsWith("0")) {
            callerNum = callerNum.substring(1, callerNum.length());
        }

        // A "+0" prefix is dropped whole, leaving a number with no "+", which then takes the
        // non-international path below.
        if (callerNum.startsWith("+0")) {
            callerNum = callerNum.substring(2, callerNum.length());
        }
        //parse phone with international prefix
        if (callerNum.startsWith("+")) {
            // An empty default region is passed to parse, so only numbers with a leading "+" and a
            // valid country code parse; that is why this branch requires the "+".
            try {

                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                // On success the country code and national number come from the parsed result, and
                // the national number is stored as digits only.
                Phonenumber.PhoneNumber swissNumberProto = phoneUtil.parse(callerNum.trim(), "");
                String countryCode = String.valueOf(swissNumberProto.getCountryCode());
                callerNum = String.valueOf(swissNumberProto.getNationalNumber());
                callerGetterSetter.setCallerNumber(callerNum.replaceAll("[^0-9]", ""));
                callerGetterSetter.setCountryCode(countryCode);
            } catch (NumberParseException e) {
                // On a parse failure the number is kept exactly as it was, leading "+" included,
                // with the default country code.
                System.err.println("NumberParseException was thrown: " + e.toString());
                callerGetterSetter.setCallerNumber(callerNum);
                callerGetterSetter.setCountryCode(PreferenceManager.getDefaultCountryCode());
            }
        } else {
            // The prefix check runs on the raw string, but the split below works on the
            // digits-only copy, so a number such as "91-98765-43210" still splits correctly.
            if (callerNum.startsWith(PreferenceManager.getDefaultCountryCode())) {
                String number = callerNum;
                number = number.replaceAll("[^0-9]", "");
                // For these listed default codes the prefix is removed only when the digit count
                // exceeds a per-code length, so a short local number that merely starts with the
                // same digits is kept whole. With default "91", "919876543210" has 12 digits, more
                // than 10, so it becomes code "91" and number "9876543210", while "9123" stays as
                // "9123" under code "91".
                if (PreferenceManager.getDefaultCountryCode().equals("91")) {

                    if (number.length() > 10) {

                        String countryCode = number.substring(0, PreferenceManager.getDefaultCountryCode().length());
                        String newNumber = number.substring(PreferenceManager.getDefaultCountryCode().length(), number.length());
                        callerGetterSetter.setCountryCode(countryCode);
                        callerGetterSetter.setCallerNumber(newNumber);
                    } else {
                        callerGetterSetter.setCountryCode(PreferenceManager.getDefaultCountryCode());
                        callerGetterSetter.setCallerNumber(number);
                    }
                } else if (PreferenceManager.getDefaultCountryCode().equals("95")) {


                    if (number.length() > 8) {

                        String countryCode = number.substring(0, PreferenceManager.getDefaultCountryCode().length());
                        String newNumber = number.substring(PreferenceManager.getDefaultCountryCode().length(), number.length());
                        callerGetterSetter.setCountryCode(countryCode);
                        callerGetterSetter.setCallerNumber(newNumber);
                    } else {
                        callerGetterSetter.setCountryCode(PreferenceManager.getDefaultCountryCode());
                        callerGetterSetter.setCallerNumber(number);
                    }
                } else if (PreferenceManager.getDefaultCountryCode().equals("298")) {


                    if (number.length() > 5) {

                        String countryCode = number.substring(0, PreferenceManager.getDefaultCountryCode().length());
                        String newNumber = number.substring(PreferenceManager.getDefaultCountryCode().length(), number.length());
                        callerGetterSetter.setCountryCode(countryCode);
                        callerGetterSetter.setCallerNumber(newNumber);
                    } else {
                        callerGetterSetter.setCountryCode(PreferenceManager.getDefaultCountryCode());
                        callerGetterSetter.setCallerNumber(number);
                    }
                } else if (PreferenceManager.getDefaultCountryCode().equals("233")) {


                    if (number.length() > 9) {

                        String countryCode = number.substring(0, PreferenceManager.getDefaultCountryCode().length());
                        String newNumber = number.substring(PreferenceManager.getDefaultCountryCode().length(), number.length());
                        callerGetterSetter.setCountryCode(countryCode);
                        callerGetterSetter.setCallerNumber(newNumber);
                    } else {
                        callerGetterSetter.setCountryCode(PreferenceManager.getDefaultCountryCode());
                        callerGetterSetter.setCallerNumber(number);
                    }
                } else if (PreferenceManager.getDefaultCountryCode().equals("39")) {


                    if (number.length() > 10) {

                        String countryCode = number.substring(0, PreferenceManager.getDefaultCountryCode().length());
                        String newNumber = number.substring(PreferenceManager.getDefaultCountryCode().length(), number.length());
                        callerGetterSetter.setCountryCode(countryCode);
                        callerGetterSetter.setCallerNumber(newNumber);
                    } else {
                        callerGetterSetter.setCountryCode(PreferenceManager.getDefaultCountryCode());
                        callerGetterSetter.setCallerNumber(number);
                    }
                } else {
                    // Any other default code is cut off with no length check; with default "44",
                    // "447700900000" becomes code "44" and number "7700900000".
                    String countryCode = number.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String newNumber = number.substring(PreferenceManager.getDefaultCountryCode().length(), number.length());
                    callerGetterSetter.setCountryCode(countryCode);
                    callerGetterSetter.setCallerNumber(newNumber);
                }
            } else {
                // No recognised prefix: only the digits are kept and the default country code is
                // assumed.
                callerGetterSetter.setCallerNumber(callerNum.replaceAll("[^0-9]", ""));
                callerGetterSetter.setCountryCode(PreferenceManager.getDefaultCountryCode());
            }
        }
    }

    /**
     * Merges runs of consecutive entries that share a caller number, compared ignoring case, into
     * the first entry of each run. Each kept entry gets a callTypes list holding its own call type
     * plus those of the rest of its run. Only adjacent rows merge: for the input order A, A, B, A
     * the result is A with two types, then B, then A with one type. Kept entries are the same
     * objects as in the input, not copies.
     */
    private ArrayList<CallLogsData> removeDuplicates(ArrayList<CallLogsData> list) {

        // Store unique items in result.
        ArrayList<CallLogsData> result = new ArrayList<>();

        String previousNumber = "";
        int pos = 0;
        // Loop over argument list.
        for (int i = 0; i < list.size(); i++) {

            // A new number starts a new entry; consecutive repeats add their call type to it.
            if (!previousNumber.equalsIgnoreCase(list.get(i).getCallerNumber())) {
                // A null caller number never equals the previous one, so every entry without a
                // number starts its own group.
                previousNumber = list.get(i).getCallerNumber();
                // pos indexes the input list, not result; the object at list.get(pos) is the same
                // instance that was added to result, so appending to its callTypes updates the
                // merged entry.
                pos = i;
                CallLogsData tempCallLog = list.get(i);

                ArrayList<String> callTypes = new ArrayList<>();
                callTypes.add(tempCallLog.getCallType());
                tempCallLog.setCallTypes(callTypes);

                result.add(tempCallLog);
            } else {
                // Later entries in the run are not added to result; they only contribute their
                // call type.
                CallLogsData disCallLog = list.get(pos);
                if (disCallLog != null) {
                    disCallLog.getCallTypes().add(list.get(i).getCallType());
                }
            }
        }
        return result;
    }

    /**
     * Returns the _ID column of the last matching lookup row, or "" when nothing matches.
     */
    public String fetchContactIdFromPhoneNumber(String phoneNumber) {
        // The number is URI-encoded into the lookup path, so characters such as "+" or spaces
        // reach the contacts provider intact.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));
        String[] projection = new String[]{ContactsContract.PhoneLookup.PHOTO_URI,
                ContactsContract.PhoneLookup._ID};

        String contactId = "";
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);

        // Every row is read, so when several contacts share the number, the last row's ID is
        // returned.
        if (cursor.moveToFirst()) {
            do {
                contactId = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.PhoneLookup._ID));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return contactId;
    }

    /**
     * Returns a two-element array of millisecond strings, start then end, shaped to bind to a
     * "DATE BETWEEN ? AND ?" query, or null if anything throws. Calendar.set with out-of-range day
     * or hour values rolls over into the neighbouring month or day, which the range arithmetic
     * below relies on. These set calls do not clear the millisecond field, so bounds carry the
     * current sub-second value.
     */
    public String[] sortingCallTime(int sortingKey) {
        String start = "", end = "";

        try {
            Calendar calStart = Calendar.getInstance();
            Calendar calEnd = Calendar.getInstance();

            switch (sortingKey) {
                case TODAY:
                    calStart.set(calStart.get(Calendar.YEAR), calStart.get(Calendar.MONTH),
                            calStart.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                    start = String.valueOf(calStart.getTimeInMillis());
                    calEnd.set(calEnd.get(Calendar.YEAR), calEnd.get(Calendar.MONTH),
                            calEnd.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
                    end = String.valueOf(calEnd.getTimeInMillis());
                    break;

                case YESTERDAY:
                    // On the 1st of a month, day 0 rolls back to the last day of the previous
                    // month, so "yesterday" still resolves correctly.
                    calStart.set(calStart.get(Calendar.YEAR), calStart.get(Calendar.MONTH),
                            calStart.get(Calendar.DAY_OF_MONTH) - 1, 0, 0, 0);
                    start = String.valueOf(calStart.getTimeInMillis());
                    calEnd.set(calEnd.get(Calendar.YEAR), calEnd.get(Calendar.MONTH),
                            calEnd.get(Calendar.DAY_OF_MONTH) - 1, 23, 59, 59);
                    end = String.valueOf(calEnd.getTimeInMillis());
                    break;

                case THIS_WEEK:
                    // Start is this week's Sunday at midnight, found with Sunday forced as the
                    // week's first day so the result does not depend on locale.
                    calStart.setFirstDayOfWeek(Calendar.SUNDAY);
                    calStart.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                    calStart.set(Calendar.HOUR_OF_DAY, 0);
                    calStart.set(Calendar.MINUTE, 0);
                    calStart.set(Calendar.SECOND, 0);
                    start = String.valueOf(calStart.getTimeInMillis());
                    // End is built from the start's date plus seven days, at 23:59:59; for a week
                    // starting Sunday the 3rd, that is Sunday the 10th.
                    calEnd.set(calStart.get(Calendar.YEAR), calStart.get(Calendar.MONTH),
                            calStart.get(Calendar.DAY_OF_MONTH) + 7, 23, 59, 59);
                    end = String.valueOf(calEnd.getTimeInMillis());
                    break;

                case THIS_MONTH:
                    // Start is the 1st at midnight and end is 30 days later at 23:59:59, rolling
                    // into the next month as needed; from March 1 this ends March 31.
                    calStart.set(Calendar.DAY_OF_MONTH, 1);
                    calStart.set(Calendar.HOUR_OF_DAY, 0);
                    calStart.set(Calendar.MINUTE, 0);
                    calStart.set(Calendar.SECOND, 0);
                    start = String.valueOf(calStart.getTimeInMillis());
                    calEnd.set(calStart.get(Calendar.YEAR), calStart.get(Calendar.MONTH),
                            calStart.get(Calendar.DAY_OF_MONTH) + 30, 23, 59, 59);
                    end = String.valueOf(calEnd.getTimeInMillis());
                    break;

                case LAST_MONTH:
                    // Moving back one month before setting day 1 gives the first of the previous
                    // month; add clamps the day, so this works even on the 31st.
                    calStart.add(Calendar.MONTH, -1);
                    calStart.set(Calendar.DAY_OF_MONTH, 1);
                    calStart.set(Calendar.HOUR_OF_DAY, 0);
                    calStart.set(Calendar.MINUTE, 0);
                    calStart.set(Calendar.SECOND, 0);
                    start = String.valueOf(calStart.getTimeInMillis());
                    // Day 0 of the month after start rolls back to start's last day; with today in
                    // March, start is February 1 and end is February 28 or 29 at 23:59:59.
                    calEnd.set(calStart.get(Calendar.YEAR), calStart.get(Calendar.MONTH) + 1,
                            0, 23, 59, 59);
                    end = String.valueOf(calEnd.getTimeInMillis());
                    break;

                case LAST_24_HOURS:
                    end = String.valueOf(calStart.getTimeInMillis());
                    // Subtracting 24 from the hour rolls back one day at the same time of day, so
                    // 10:30 today gives a start of 10:30 yesterday, and end is now.
                    calEnd.set(calStart.get(Calendar.YEAR), calStart.get(Calendar.MONTH),
                            calStart.get(Calendar.DAY_OF_MONTH), calStart.get(Calendar.HOUR_OF_DAY)
                                    - 24, calStart.get(Calendar.MINUTE), calStart.get(Calendar.SECOND));
                    start = String.valueOf(calEnd.getTimeInMillis());
                    break;

                case LAST_7_DAYS:
                    end = String.valueOf(calStart.getTimeInMillis());
                    // Start is midnight seven days back, so the range covers the rest of that day
                    // plus up to today's current time.
                    calEnd.set(calStart.get(Calendar.YEAR), calStart.get(Calendar.MONTH),
                            calStart.get(Calendar.DAY_OF_MONTH) - 7, 0, 0, 0);
                    start = String.valueOf(calEnd.getTimeInMillis());
                    break;

                case LAST_30_DAYS:
                    end = String.valueOf(calStart.getTimeInMillis());
                    calEnd.set(calStart.get(Calendar.YEAR), calStart.get(Calendar.MONTH),
                            calStart.get(Calendar.DAY_OF_MONTH) - 30, 0, 0, 0);
                    start = String.valueOf(calEnd.getTimeInMillis());
                    break;

                default:
                    //If no key matches, the range defaults to today
                    calStart.set(calStart.get(Calendar.YEAR), calStart.get(Calendar.MONTH),
                            calStart.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                    start = String.valueOf(calStart.getTimeInMillis());
                    calEnd.set(calEnd.get(Calendar.YEAR), calEnd.get(Calendar.MONTH),
                            calEnd.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
                    end = String.valueOf(calEnd.getTimeInMillis());
                    break;
            }

            String[] sort = {start, end};

            // Both strings are parsed back to long only for logging; a parse failure here would be
            // caught and the method would return null.
            Log.d(TAG, "sortingCallTime: Start :- " + CommonUtils.TimeFormat(Long.parseLong(start)) + "\n");
            Log.d(TAG, "sortingCallTime: End :- " + CommonUtils.TimeFormat(Long.parseLong(end)));
            return sort;
        } catch (Exception e) {

        }

        return null;
    }

    /**
     * Queries the call log, optionally limited to a date range, and returns one entry per kept row
     * without merging. It resets and recounts the public per-type counters and talk time on each
     * call, so their values describe only the most recent query. Exceptions are printed, and the
     * rows read before the failure are returned.
     */
    @SuppressLint("MissingPermission")
    public ArrayList<CallLogsData> getLogStatstics(int requestCode, int DaySort) {
        ArrayList<CallLogsData> calllog = new ArrayList<>();
        // Every case here only breaks, so the request code affects the result only through the
        // unknown-caller check inside the loop.
        switch (requestCode) {
            case LogsManager.INCOMING_CALLS:
                break;
            case LogsManager.OUTGOING_CALLS:
                break;
            case LogsManager.MISSED_CALLS:
                break;
            case LogsManager.ALL_CALLS:
                break;
            case LogsManager.UNKNOWN_CALLS:
                break;
        }

        Cursor cursor = null;


        try {
            // ALL_TIME reads every call with no date filter; any other key is turned into a DATE
            // BETWEEN range by sortingCallTime.
            if (DaySort == LogsManager.ALL_TIME) {
                cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, CallLog.Calls.DATE + " DESC");
            } else {
                String dateRangeBetweenRequest[] = sortingCallTime(DaySort);
                cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, CallLog.Calls.DATE + " BETWEEN ? AND ?", dateRangeBetweenRequest, CallLog.Calls.DATE + " DESC");
            }

            int number = cursor.getColumnIndex(CallLog.Calls.NUMBER);
            int type = cursor.getColumnIndex(CallLog.Calls.TYPE);
            int date = cursor.getColumnIndex(CallLog.Calls.DATE);
            int duration = cursor.getColumnIndex(CallLog.Calls.DURATION);
            int cachedName = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
            int photoUri = cursor.getColumnIndex(CallLog.Calls.CACHED_PHOTO_URI);
            int mCali = cursor.getColumnIndex(CallLog.Calls.CACHED_FORMATTED_NUMBER);

            // Counters are reset after the query succeeds, so a failed query leaves the previous
            // values in place.
            IncomingCallsCount = 0;
            OutgoingCallsCount = 0;
            MissedCallsCount = 0;
            UnusedCallsCount = 0;
            IncomingTime = 0;
            OutgoingTime = 0;

            // A fresh cursor starts before the first row, so moveToNext alone visits every row,
            // including the first.
            while (cursor.moveToNext()) {
                String dir = "";
                CallLogsData callerGetterSetter = new CallLogsData();

                if (requestCode != LogsManager.UNKNOWN_CALLS || cursor.getString(cachedName) == null) {

                    callerGetterSetter.setCallerName(cursor.getString(cachedName));
                    callerGetterSetter.setCallerNumber(cursor.getString(number));
                    callerGetterSetter.setFormattedNumber(cursor.getString(mCali));

                    callerGetterSetter.setDate(cursor.getLong(date));
                    long durationValue = cursor.getLong(duration);
                    int dircode = cursor.getInt(type);


                    // Only incoming and outgoing calls add to the time totals, which are in
                    // seconds as stored in the log.
                    switch (dircode) {
                        case CallLog.Calls.INCOMING_TYPE:
                            dir = "Incoming";
                            IncomingCallsCount++;
                            IncomingTime += durationValue;
                            break;
                        case CallLog.Calls.OUTGOING_TYPE:
                            dir = "Outgoing";
                            OutgoingCallsCount++;
                            OutgoingTime += durationValue;
                            break;
                        case CallLog.Calls.MISSED_TYPE:
                            MissedCallsCount++;
                            dir = "Missed";
                            break;
                        // Rejected calls are counted separately and keep an empty call type label
                        // here, unlike getLogs, which labels them "Missed".
                        case CallLog.Calls.REJECTED_TYPE:
                            UnusedCallsCount++;
                            break;
                    }

                    callerGetterSetter.setCallType(dir);
                    callerGetterSetter.setCallDuration(durationValue + "");

                    String profile = "exceptions";
                    try {
                        profile = Build.VERSION.SDK_INT >= 11 ? cursor.getString(photoUri) : "";
                    } catch (Exception e) {
                    }
                    callerGetterSetter.setProfilePic(profile);

                    if (durationValue > 0) {
                        callerGetterSetter.setDurationStr(getDurationBreakdown(durationValue * 1000));
                    } else {
                        callerGetterSetter.setDurationStr("0 Sec");
                    }

                    checkContactExisted(callerGetterSetter, callerGetterSetter.getCallerNumber());

                    calllog.add(callerGetterSetter);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return calllog;
    }

    /**
     * Resolves the number to a contact ID, then checks for a photo data row for that contact
     * before building the photo URI. Returns null when no such row exists, when the query cursor
     * is null, or when the query throws.
     */
    public Uri getPhotoUri(String number) {
        Uri photoUri = null;
        String contactId = fetchContactIdFromPhoneNumber(number);
        ContentResolver cr = context.getContentResolver();
        try {
            // The contact ID is bound as a parameter; when no contact matched, the ID is "" and
            // the query finds no rows, which leads to the null return.
            Cursor cur = cr.query(
                    ContactsContract.Data.CONTENT_URI,
                    null,
                    ContactsContract.Data.CONTACT_ID
                            + "=?"
                            + " AND "
                            + ContactsContract.Data.MIMETYPE
                            + "='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
                            + "'", new String[]{contactId}, null);
            if (cur != null) {
                // Only whether a row exists matters, so the cursor is closed right after the first
                // move.
                boolean hasPhoto = cur.moveToFirst();
                cur.close();
                if (!hasPhoto) {
                    return null; // no photo
                }
            } else {
                return null; // error in cursor process
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        photoUri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId)), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        return photoUri;
    }

    /**
     * Callback contract for receiving call log results: onFinish takes a whole list of entries,
     * while logs takes a single entry together with an int call type.
     */
    public interface logsObserver {
        void onFinish(ArrayList<CallLogsData> callLogsDatas);

        void logs(CallLogsData calllog, int callType);
    }
}

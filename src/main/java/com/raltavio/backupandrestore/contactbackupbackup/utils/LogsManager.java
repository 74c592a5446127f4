/*
 * Reads the device call log through the content resolver, turns each row into a CallLogsData entry
 * and matches it against a contact list that the constructor restores once from a Gson JSON string
 * in PreferenceManager. getLogs and getLogStatstics both run the same row pipeline: copy the
 * call-log columns, label the call type, format the duration, then split the number into country
 * code and national part via GetNumberCountryCode and overwrite name and photo from a matching
 * saved contact. getLogs can filter by call type or number suffix and then groups consecutive
 * same-number rows. getLogStatstics filters by a date window built in sortingCallTime and also
 * refreshes the public counters and duration totals. Static helpers format timestamps and
 * durations, and getPhotoUri resolves a contact photo URI from a phone number.
 */
package com.raltavio.backupandrestore.contactbackupbackup.utils;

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

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.raltavio.backupandrestore.contactbackupbackup.models.CallLogsData;
import com.raltavio.backupandrestore.contactbackupbackup.models.Contact;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LogsManager {
    /**
     * Query codes for getLogs and getLogStatstics; in getLogs only OUTGOING, INCOMING, MISSED and
     * PERTICULAR_NUMBER build a WHERE clause, so ALL_CALLS, UNKNOWN_CALLS and any other code read
     * every row, and UNKNOWN_CALLS then drops rows that carry a cached name.
     */
    public static final int UNKNOWN_CALLS = 671;
    public static final int INCOMING_CALLS = 672;
    public static final int OUTGOING_CALLS = 609;
    public static final int MISSED_CALLS = 874;
    public static final int ALL_CALLS = 814;
    public static final int PERTICULAR_NUMBER_CALLS = 815;
    /**
     * Period codes read by sortingCallTime; ALL_TIME is handled in getLogStatstics by skipping the
     * date filter, and any unlisted code falls to the same window as TODAY.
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
     * Filled by getLogStatstics and reset to zero at the start of each call, so they describe only
     * the most recent statistics query; UnusedCallsCount counts rejected calls.
     */
    public int IncomingCallsCount = 0, OutgoingCallsCount = 0, MissedCallsCount = 0, UnusedCallsCount = 0;

    private static final String TAG = "LogsManager";

    /**
     * Sums of the call log DURATION column, which holds seconds, for outgoing and incoming calls
     * of the latest getLogStatstics run.
     */
    public long IncomingTime = 0, OutgoingTime = 0;
    /**
     * A TypeToken is needed because the element type of List<Contact> is erased at runtime and
     * Gson could not otherwise build Contact objects.
     */
    Type contactType = new TypeToken<List<Contact>>() {
    }.getType();

    /**
     * Loaded once in the constructor, so later changes to the stored contact list are not seen by
     * an existing instance.
     */
    private final ArrayList<Contact> ContactDatas;
    private final Context context;

    public interface logsObserver {

        void logs(CallLogsData callLogsData, int sim);

        void onFinish(ArrayList<CallLogsData> arrayList);
    }

    /**
     * Reads the stored contacts right away, so PreferenceManager must already be usable when this
     * object is built.
     */
    public LogsManager(Context context) {
        this.context = context;
        ContactDatas = getData();


    }


    /**
     * The Today and Yesterday checks compare DAY_OF_YEAR only inside the same year: a call on 31
     * December viewed on 1 January fails sameYear and gets the full "MMMM dd yyyy hh:mm a" form
     * instead of "Yesterday".
     */
    public static String getFormattedDate(long smsTimeInMilis) {
        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(smsTimeInMilis);

        Calendar now = Calendar.getInstance();

        final String timeFormatString = "hh:mm a";
        final String dateTimeFormatString = "MMMM dd yyyy hh:mm a";
        boolean sameYear = now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR);
        if (sameYear && now.get(Calendar.DAY_OF_YEAR) == smsTime.get(Calendar.DAY_OF_YEAR)) {
            return "Today " + DateFormat.format(timeFormatString, smsTime);
        } else if (sameYear && (now.get(Calendar.DAY_OF_YEAR) - smsTime.get(Calendar.DAY_OF_YEAR)) == 1) {
            return "Yesterday " + DateFormat.format(timeFormatString, smsTime);
        } else if (sameYear) {
            return DateFormat.format("MMMM dd hh:mm a", smsTime).toString();
        } else {
            return DateFormat.format(dateTimeFormatString, smsTime).toString();
        }
    }

    /**
     * Peels whole hours, then whole minutes off the remaining milliseconds: 3,725,000 ms gives 1
     * h, leaves 125,000 ms for 2 m, then 5,000 ms for 5 s, so "1h 2m 5s". Zero hours or minutes
     * are left out, but seconds are always written, so 500 ms yields "0s".
     */
    public static String getDurationBreakdown(long millis) {

        // Callers in this class guard against this by writing "0 Sec" for a zero duration instead
        // of calling here.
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

        return (sb.toString());
    }

    /**
     * An empty stored string or any exception while parsing leaves an empty list, so a broken
     * preference value never stops construction.
     */
    private ArrayList<Contact> getData() {
        ArrayList<Contact> list;
        try {

            if (!PreferenceManager.getContactList().equals("")) {
                list = new Gson().fromJson(PreferenceManager.getContactList(), contactType);
            } else {
                list = new ArrayList<>();
            }

        } catch (Exception e) {
            list = new ArrayList<>();
        }
        return list;
    }

    @SuppressLint("MissingPermission")
    public ArrayList<CallLogsData> getLogs(int queryType, String mNumber) {
        ArrayList<CallLogsData> callLogsDataArrayList = new ArrayList<>();
        ArrayList<CallLogsData> orderdLogsList = new ArrayList<>();
        String sortOrder = CallLog.Calls.DATE + " DESC";
        // Stays null for codes without a case, which queries the whole call log.
        String where = null;
        switch (queryType) {
            case OUTGOING_CALLS:
                where = CallLog.Calls.TYPE + " = " + CallLog.Calls.OUTGOING_TYPE;
                break;
            case INCOMING_CALLS:
                where = CallLog.Calls.TYPE + " = " + CallLog.Calls.INCOMING_TYPE;
                break;
            case MISSED_CALLS:
                where = CallLog.Calls.TYPE + " = " + CallLog.Calls.MISSED_TYPE;
                break;
            case PERTICULAR_NUMBER_CALLS:
                where = CallLog.Calls.NUMBER + " LIKE ? ";
                break;
        }
        Cursor logCursor = null;
        try {
            if (queryType == PERTICULAR_NUMBER_CALLS) {
                // A leading "%" turns LIKE into a suffix match, so a stored "+15550100" or
                // "05550100" both match "5550100" whatever prefix the log kept.
                mNumber = "%" + mNumber;

                logCursor = context.getContentResolver().query(
                        CallLog.Calls.CONTENT_URI, null, where,
                        new String[]{mNumber}, sortOrder);
            } else {
                logCursor = context.getContentResolver().query(
                        CallLog.Calls.CONTENT_URI, null, where, null, sortOrder);
            }
            // Column indexes are looked up once before the loop; a null projection returns all
            // columns of the call log.
            int number = logCursor.getColumnIndex(CallLog.Calls.NUMBER);
            int type = logCursor.getColumnIndex(CallLog.Calls.TYPE);
            int date = logCursor.getColumnIndex(CallLog.Calls.DATE);
            int duration = logCursor.getColumnIndex(CallLog.Calls.DURATION);
            int name = logCursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
            int photo_uri = logCursor.getColumnIndex(CallLog.Calls.CACHED_PHOTO_URI);
            int formatted_number = logCursor.getColumnIndex(CallLog.Calls.CACHED_FORMATTED_NUMBER);


            logCursor.moveToFirst();
            System.out.println(">>>> logs cursor size:::::" + logCursor.getCount());

            if (logCursor.moveToFirst()) {

                do {
                    String callType = "";
                    CallLogsData callLogsData = new CallLogsData();
                    System.out.println(">>>> logs cursor call type:::::" + queryType);
                    // In a do-while, continue jumps to the moveToNext condition, so a skipped
                    // named row still advances the cursor.
                    if (queryType == UNKNOWN_CALLS && logCursor.getString(name) != null) {
                        continue;
                    }
                    callLogsData.setCallerName(logCursor.getString(name));
                    callLogsData.setCallerNumber(logCursor.getString(number));
                    callLogsData.setFormattedNumber(logCursor.getString(formatted_number));
                    callLogsData.setDate(logCursor.getLong(date));
                    long callDuration = logCursor.getLong(duration);


                    int dir = logCursor.getInt(type);

                    // Rejected calls are labelled "Missed"; any other type leaves callType empty.
                    switch (dir) {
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
                    }

                    callLogsData.setCallType(callType);
                    callLogsData.setCallDuration(callDuration + "");

                    // The placeholder stays only if reading the photo column throws; a matching
                    // saved contact may still replace the photo in checkContactExisted.
                    String profilePic = "exceptions";

                    try {

                        if (Build.VERSION.SDK_INT >= 11) {
                            profilePic = logCursor.getString(photo_uri);
                        } else {
                            profilePic = "";
                        }
                    } catch (Exception e) {

                    }


                    callLogsData.setProfilePic(profilePic);
                    // DURATION is in seconds and is scaled to milliseconds here; 125 s becomes
                    // 125,000 ms and formats as "2m 5s".
                    if (callDuration > 0) {
                        callLogsData.setDurationStr(getDurationBreakdown(callDuration * 1000));
                    } else {
                        callLogsData.setDurationStr("0 Sec");
                    }
                    // Runs before grouping, so removeDuplicates compares the normalised national
                    // numbers, not the raw log strings.
                    checkContactExisted(callLogsData, callLogsData.getCallerNumber());
                    callLogsDataArrayList.add(callLogsData);
                } while (logCursor.moveToNext());
            }
            // Grouping is skipped for the number query, so its rows stay one entry per call.
            if (queryType != PERTICULAR_NUMBER_CALLS) {
                orderdLogsList = removeDuplicates(callLogsDataArrayList);
            } else {
                orderdLogsList = callLogsDataArrayList;

            }
            return orderdLogsList;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return orderdLogsList;
        } finally {
            // The finally block closes the cursor on every path, including both returns.
            if (logCursor != null)
                logCursor.close();
        }

    }

    /**
     * Makes two lookups: first with the country code GetNumberCountryCode derived, then with the
     * default country code. contains and indexOf compare through Contact.equals against a probe
     * with only phone number and country code set. On a hit, the saved contact's country code,
     * photo and display name replace the entry's values.
     */
    private void checkContactExisted(CallLogsData callLogsData, String number) {
        GetNumberCountryCode(callLogsData, number);

        Contact contact = new Contact();
        contact.setPhoneNumber(callLogsData.getCallerNumber());
        contact.setCountryCode(callLogsData.getCountryCode());

        if (ContactDatas.contains(contact)) {
            int pos = ContactDatas.indexOf(contact);
            if (pos != -1) {

                int index = ContactDatas.indexOf(contact);
                callLogsData.setCountryCode(ContactDatas.get(index).getCountryCode());
                callLogsData.setProfilePic(ContactDatas.get(index).getStrPhoto());
                callLogsData.setCallerName(ContactDatas.get(index).getDisplayName());

            }
        } else {
            // The probe's code is replaced with the default code, so a number whose derived code
            // differs can still match a contact saved under the default code.
            contact.setCountryCode(PreferenceManager.getDefaultCountryCode());
            if (ContactDatas.contains(contact)) {
                int pos = ContactDatas.indexOf(contact);
                if (pos != -1) {
                    int index = ContactDatas.indexOf(contact);
                    callLogsData.setCountryCode(ContactDatas.get(index).getCountryCode());
                    callLogsData.setProfilePic(ContactDatas.get(index).getStrPhoto());
                    callLogsData.setCallerName(ContactDatas.get(index).getDisplayName());
                }
            }
        }
    }

    /**
     * Splits a raw number into country code and national part, writing both to callLogsData. One
     * leading "0" is removed first, then a leading "+0". Numbers starting with "+" go through
     * libphonenumber. Numbers starting with the default code are split by fixed length thresholds.
     * Everything else keeps its digits and gets the default code.
     */
    private void GetNumberCountryCode(CallLogsData callLogsData, String contactNameStr) {
        if (contactNameStr.startsWith("0")) {
            contactNameStr = contactNameStr.substring(1, contactNameStr.length());
        }
        if (contactNameStr.startsWith("+0")) {
            contactNameStr = contactNameStr.substring(2, contactNameStr.length());
        }
        if (contactNameStr.startsWith("+")) {

            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            try {
                String defaultRegion = "";
                // With an empty default region the parser can only read numbers in international
                // "+" form, which this branch guarantees. For example "+441234567890" gives
                // country code 44 and national number 1234567890.
                Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(contactNameStr.trim(), defaultRegion);

                String phoneNumberLogs = String.valueOf(phoneNumber.getNationalNumber());
                phoneNumberLogs = phoneNumberLogs.replaceAll("[^0-9]", "");
                String iso = String.valueOf(phoneNumber.getCountryCode());
                callLogsData.setCallerNumber(phoneNumberLogs);
                callLogsData.setCountryCode(iso);

            } catch (NumberParseException e) {
                System.err.println("NumberParseException was thrown: " + e.toString());
                // On a parse failure the number keeps its stripped form, plus sign included, and
                // gets the default code.
                callLogsData.setCallerNumber(contactNameStr);
                callLogsData.setCountryCode(PreferenceManager.getDefaultCountryCode());
            }
        } else if (contactNameStr.startsWith(PreferenceManager.getDefaultCountryCode())) {
            String phoneNumberLogs = contactNameStr;
            phoneNumberLogs = phoneNumberLogs.replaceAll("[^0-9]", "");
            // With default code 91, "919876543210" has 12 digits, more than 10, so it splits into
            // "91" and "9876543210". "9123456789" has only 10 digits and is kept whole with the
            // default code, since its leading 91 is part of the national number.
            if (PreferenceManager.getDefaultCountryCode().equals("91")) {
                if (phoneNumberLogs.length() > 10) {
                    String iso = phoneNumberLogs.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String phoneNumber = phoneNumberLogs.substring(PreferenceManager.getDefaultCountryCode().length(), phoneNumberLogs.length());
                    callLogsData.setCountryCode(iso);
                    callLogsData.setCallerNumber(phoneNumber);
                } else {
                    callLogsData.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    callLogsData.setCallerNumber(phoneNumberLogs);
                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("95")) {
                if (phoneNumberLogs.length() > 8) {
                    String iso = phoneNumberLogs.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String phoneNumber = phoneNumberLogs.substring(PreferenceManager.getDefaultCountryCode().length(), phoneNumberLogs.length());
                    callLogsData.setCountryCode(iso);
                    callLogsData.setCallerNumber(phoneNumber);
                } else {
                    callLogsData.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    callLogsData.setCallerNumber(phoneNumberLogs);
                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("298")) {
                if (phoneNumberLogs.length() > 5) {
                    String iso = phoneNumberLogs.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String phoneNumber = phoneNumberLogs.substring(PreferenceManager.getDefaultCountryCode().length(), phoneNumberLogs.length());
                    callLogsData.setCountryCode(iso);
                    callLogsData.setCallerNumber(phoneNumber);
                } else {
                    callLogsData.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    callLogsData.setCallerNumber(phoneNumberLogs);
                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("233")) {
                if (phoneNumberLogs.length() > 9) {
                    String iso = phoneNumberLogs.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String phoneNumber = phoneNumberLogs.substring(PreferenceManager.getDefaultCountryCode().length(), phoneNumberLogs.length());
                    callLogsData.setCountryCode(iso);
                    callLogsData.setCallerNumber(phoneNumber);
                } else {
                    callLogsData.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    callLogsData.setCallerNumber(phoneNumberLogs);
                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("39")) {
                if (phoneNumberLogs.length() > 10) {
                    String iso = phoneNumberLogs.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String phoneNumber = phoneNumberLogs.substring(PreferenceManager.getDefaultCountryCode().length(), phoneNumberLogs.length());
                    callLogsData.setCountryCode(iso);
                    callLogsData.setCallerNumber(phoneNumber);
                } else {
                    callLogsData.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    callLogsData.setCallerNumber(phoneNumberLogs);
                }
            } else {
                // For any other default code the prefix is split off whatever the length, so the
                // national part is everything after the code's digits.
                String iso = phoneNumberLogs.substring(0, PreferenceManager.getDefaultCountryCode().length());
                String phoneNumber = phoneNumberLogs.substring(PreferenceManager.getDefaultCountryCode().length(), phoneNumberLogs.length());
                callLogsData.setCountryCode(iso);
                callLogsData.setCallerNumber(phoneNumber);
            }
        } else {
            // Drops spaces, dashes and other non-digits, such as "555-0100" to "5550100".
            String phoneNumberLogs = contactNameStr;
            phoneNumberLogs = phoneNumberLogs.replaceAll("[^0-9]", "");
            callLogsData.setCallerNumber(phoneNumberLogs);
            callLogsData.setCountryCode(PreferenceManager.getDefaultCountryCode());
        }
    }

    /**
     * Walks the list in its current order and starts a new entry whenever the number differs,
     * ignoring case, from the previous row's number. Each kept entry gets a callTypes list
     * beginning with its own type, and later rows of the same run append their type to it. Numbers
     * A, A, B, A give three entries: A with two types, B, and A again, because only adjacent rows
     * merge.
     */
    private ArrayList<CallLogsData> removeDuplicates(ArrayList<CallLogsData> orignalList) {

        ArrayList<CallLogsData> newList = new ArrayList<>();
        // Index of the first row of the current run; it is the entry in newList that collects that
        // run's types.
        int occurence = 0;
        String number = "";
        for (int i = 0; i < orignalList.size(); i++) {
            if (!number.equalsIgnoreCase(orignalList.get(i).getCallerNumber())) {
                number = orignalList.get(i).getCallerNumber();
                occurence = i;
                CallLogsData callLogsData = orignalList.get(i);
                ArrayList<String> callTypes = new ArrayList<>();
                callTypes.add(callLogsData.getCallType());
                callLogsData.setCallTypes(callTypes);
                newList.add(callLogsData);
            } else {
                // The run head is the same object that was added to newList, so appending to its
                // callTypes updates the returned entry.
                CallLogsData callLogsData = orignalList.get(occurence);
                if (callLogsData != null) {
                    callLogsData.getCallTypes().add(orignalList.get(i).getCallType());
                }
            }
        }
        return newList;
    }


    /**
     * Returns the _ID column of the last matching row, or "" if none match.
     */
    public String fetchContactIdFromPhoneNumber(String phoneNumber) {
        // Uri.encode keeps characters such as "+" or "#" inside one path segment of the
        // PhoneLookup filter URI.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor mcursor = context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.PHOTO_URI, ContactsContract.PhoneLookup._ID}, null, null, null);

        String id = "";
        if (mcursor.moveToFirst()) {
            do {
                id = mcursor.getString(mcursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
            } while (mcursor.moveToNext());
        }
        mcursor.close();
        return id;
    }


    /**
     * Returns {start, end} as millisecond strings for the "DATE BETWEEN ? AND ?" selection, or
     * null on any exception. Calendar here is lenient, so a day or hour out of range rolls into
     * the neighbouring month or day. For example, day 0 becomes the last day of the previous
     * month.
     */
    public String[] sortingCallTime(int day) {

        String startedTime, endTime;
        try {
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();

            switch (day) {
                case TODAY:
                    start.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                    startedTime = String.valueOf(start.getTimeInMillis());
                    end.set(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
                    endTime = String.valueOf(end.getTimeInMillis());
                    break;
                case YESTERDAY:
                    start.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH) - 1, 0, 0, 0); // yesterday 12:00 AM
                    startedTime = String.valueOf(start.getTimeInMillis());
                    end.set(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH) - 1, 23, 59, 59);
                    endTime = String.valueOf(end.getTimeInMillis());
                    break;
                case THIS_WEEK:
                    // Calendar.SUNDAY is 1, so on a Wednesday (DAY_OF_WEEK 4) this adds -3 days
                    // and lands on that week's Sunday. The end is that Sunday plus seven days at
                    // 23:59:59; from Sunday the 5th the end is the 12th at 23:59:59.
                    start.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - start.get(Calendar.DAY_OF_WEEK));
                    start.set(Calendar.HOUR_OF_DAY, 0);
                    start.set(Calendar.MINUTE, 0);
                    start.set(Calendar.SECOND, 0);
                    startedTime = String.valueOf(start.getTimeInMillis());
                    end.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH) + 7, 23, 59, 59);
                    endTime = String.valueOf(end.getTimeInMillis());
                    break;
                case THIS_MONTH:
                    // The end is day 1 + 30 = 31 at 23:59:59. In a 30-day month lenient rollover
                    // makes that the 1st of the next month, and in February it falls a few days
                    // into March.
                    start.set(Calendar.DAY_OF_MONTH, 1);
                    start.set(Calendar.HOUR_OF_DAY, 0);
                    start.set(Calendar.MINUTE, 0);
                    start.set(Calendar.SECOND, 0);
                    startedTime = String.valueOf(start.getTimeInMillis());
                    end.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH) + 30, 23, 59, 59);
                    endTime = String.valueOf(end.getTimeInMillis());
                    break;
                case LAST_MONTH:
                    // The month goes back before the day is set to 1, so run in March of a
                    // non-leap year the window is 1 February to 28 February 23:59:59. From
                    // January, add rolls back to December of the previous year.
                    start.add(Calendar.MONTH, -1);
                    start.set(Calendar.DAY_OF_MONTH, 1);
                    start.set(Calendar.HOUR_OF_DAY, 0);
                    start.set(Calendar.MINUTE, 0);
                    start.set(Calendar.SECOND, 0);
                    startedTime = String.valueOf(start.getTimeInMillis());

                    end.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);
                    endTime = String.valueOf(end.getTimeInMillis());
                    break;
                case LAST_24_HOURS:
                    // The end is now. The start takes the current hour minus 24, which rolls back
                    // to the same clock time on the previous day.
                    endTime = String.valueOf(start.getTimeInMillis());
                    end.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH), start.get(Calendar.HOUR_OF_DAY) - 24, start.get(Calendar.MINUTE), start.get(Calendar.SECOND));
                    startedTime = String.valueOf(end.getTimeInMillis());
                    break;
                case LAST_7_DAYS:
                    endTime = String.valueOf(start.getTimeInMillis());
                    // The start is midnight seven days back and the end is now: on the 15th at
                    // 14:00 the window runs from the 8th at 00:00 to the 15th at 14:00.
                    end.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH) - 7, 0, 0, 0);
                    startedTime = String.valueOf(end.getTimeInMillis());
                    break;
                case LAST_30_DAYS:
                    endTime = String.valueOf(start.getTimeInMillis());
                    end.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH) - 30, 0, 0, 0);
                    startedTime = String.valueOf(end.getTimeInMillis());
                    break;


                // Any unlisted code, including ALL_TIME, gets the same window as TODAY.
                default:
                    start.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                    startedTime = String.valueOf(start.getTimeInMillis());
                    end.set(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
                    endTime = String.valueOf(end.getTimeInMillis());
                    break;
            }
            String[] duration = {startedTime, endTime};
            Log.d(TAG, "sortingCallTime: Start :- " + CommonUtils.TimeFormat(Long.parseLong(startedTime)) + "\n");
            Log.d(TAG, "sortingCallTime: End :- " + CommonUtils.TimeFormat(Long.parseLong(endTime)));
            return duration;
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressLint("MissingPermission")
    public ArrayList<CallLogsData> getLogStatstics(int queryType, int daysCount) {
        ArrayList<CallLogsData> LogsList = new ArrayList<>();
        switch (queryType) {
            case INCOMING_CALLS:
                break;
            case OUTGOING_CALLS:
                break;
            case ALL_CALLS:
                break;
            case MISSED_CALLS:
                break;
        }
        Cursor logCursor = null;
        try {


            String sortOrder = CallLog.Calls.DATE + " DESC";
            // ALL_TIME reads the whole log. Every other code binds the two millisecond bounds from
            // sortingCallTime, and BETWEEN includes both ends.
            if (daysCount == ALL_TIME) {

                logCursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, sortOrder);

            } else {
                String[] durations = sortingCallTime(daysCount);
                logCursor =
                        context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                                null, CallLog.Calls.DATE + " BETWEEN ? AND ?",
                                durations, sortOrder);
            }
            int number = logCursor.getColumnIndex(CallLog.Calls.NUMBER);
            int type = logCursor.getColumnIndex(CallLog.Calls.TYPE);
            int date = logCursor.getColumnIndex(CallLog.Calls.DATE);
            int duration = logCursor.getColumnIndex(CallLog.Calls.DURATION);
            int name = logCursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
            int contact_id = logCursor.getColumnIndex(CallLog.Calls.CACHED_PHOTO_URI);
            int formatted_number = logCursor.getColumnIndex(CallLog.Calls.CACHED_FORMATTED_NUMBER);

            // Reset before the loop so repeated calls do not add onto earlier totals; rows skipped
            // for UNKNOWN_CALLS are never counted.
            IncomingCallsCount = OutgoingCallsCount = MissedCallsCount = UnusedCallsCount = 0;
            IncomingTime = OutgoingTime = 0;
            // A fresh cursor sits before the first row, so moveToNext alone visits every row, the
            // first one included.
            while (logCursor.moveToNext()) {
                String callType = "";
                CallLogsData callLogsData = new CallLogsData();
                if (queryType == UNKNOWN_CALLS && logCursor.getString(name) != null) {
                    continue;
                }

                callLogsData.setCallerName(logCursor.getString(name));
                callLogsData.setCallerNumber(logCursor.getString(number));
                callLogsData.setFormattedNumber(logCursor.getString(formatted_number));
                callLogsData.setDate(logCursor.getLong(date));
                long callDuration =logCursor.getLong(duration);


                int dir = logCursor.getInt(type);

                switch (dir) {
                    case CallLog.Calls.OUTGOING_TYPE:
                        callType = "Outgoing";
                        OutgoingCallsCount = OutgoingCallsCount + 1;
                        OutgoingTime += callDuration;
                        break;

                    case CallLog.Calls.INCOMING_TYPE:
                        callType = "Incoming";
                        IncomingCallsCount = IncomingCallsCount + 1;
                        IncomingTime += callDuration;
                        break;

                    case CallLog.Calls.MISSED_TYPE:
                        MissedCallsCount = MissedCallsCount + 1;
                        callType = "Missed";
                        break;
                    // Rejected calls raise UnusedCallsCount but keep an empty callType here,
                    // unlike getLogs, which labels them "Missed".
                    case CallLog.Calls.REJECTED_TYPE:
                        UnusedCallsCount = UnusedCallsCount + 1;
                        break;
                }

                callLogsData.setCallType(callType);
                callLogsData.setCallDuration(callDuration + "");

                String profilePic = "exceptions";

                try {

                    if (Build.VERSION.SDK_INT >= 11) {
                        profilePic = logCursor.getString(contact_id);
                    } else {
                        profilePic = "";
                    }
                } catch (Exception e) {

                }

                callLogsData.setProfilePic(profilePic);
                if (callDuration > 0) {
                    callLogsData.setDurationStr(getDurationBreakdown((long) callDuration * 1000));
                } else {
                    callLogsData.setDurationStr("0 Sec");
                }
                // Same normalisation and contact match as in getLogs; no grouping is applied here,
                // so each call stays its own entry.
                checkContactExisted(callLogsData, callLogsData.getCallerNumber());
                LogsList.add(callLogsData);

            }

            return LogsList;


        } catch (java.lang.Exception e) {
            // Unlike getLogs, the entries gathered before the failure are returned, and the
            // counters hold whatever had been added up to that point.
            ThrowableExtension.printStackTrace(e);

            return LogsList;
        } finally {
            if (logCursor != null)
                logCursor.close();
        }

    }


    /**
     * Looks up the contact id for the number, checks that a Photo data row exists for that id, and
     * only then builds the Contacts/<id>/photo URI. It returns null when no photo row is found or
     * when the query throws.
     */
    public Uri getPhotoUri(String phoneNumber) {
        String contactId = fetchContactIdFromPhoneNumber(phoneNumber);
        ContentResolver contentResolver = context.getContentResolver();
        try {
            Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null,
                    ContactsContract.Data.CONTACT_ID
                            + "=? AND " +
                            ContactsContract.Data.MIMETYPE + "=?",
                    new String[]{contactId, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE}, null);
            if (cursor == null) {
                return null;
            }
            if (!cursor.moveToFirst()) {
                cursor.close();
                return null;
            }
            // The cursor is used only to test for a photo row, so it is closed before the URI is
            // built from the id.
            cursor.close();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        }
        return Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId)), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

    }


}

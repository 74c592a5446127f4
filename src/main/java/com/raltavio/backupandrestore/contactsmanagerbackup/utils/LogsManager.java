/*
 * Reads the device call log through the content resolver and turns each row into a CallLogsData
 * with its direction, duration text, cached name and photo. Every row's number is split into a
 * country code and a local part, then matched against a contact list that the constructor loads
 * once from PreferenceManager JSON; a match replaces the name, photo and country code. getLogs
 * then merges adjacent rows for the same number, while getLogStatstics keeps every row inside a
 * time window from sortingCallTime and fills the public counters as it goes. The remaining methods
 * format dates and durations and look up contact photos by phone number.
 */
package com.raltavio.backupandrestore.contactsmanagerbackup.utils;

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
import com.raltavio.backupandrestore.contactsmanagerbackup.models.CallLogsData;
import com.raltavio.backupandrestore.contactsmanagerbackup.models.Contact;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LogsManager {
    private static final String TAG = "LogsManager";
    /**
     * Call-type selectors passed as the type argument of getLogs and getLogStatstics; only
     * equality is tested, and ALL_CALLS and UNKNOWN_CALLS add no SQL filter, so both query every
     * row.
     */
    public static final int OUTGOING_CALLS = 609;
    public static final int INCOMING_CALLS = 672;
    public static final int ALL_CALLS = 814;
    public static final int PERTICULAR_NUMBER_CALLS = 815;
    public static final int UNKNOWN_CALLS = 671;
    public static final int MISSED_CALLS = 874;
    /**
     * Period selectors for sortingCallTime and getLogStatstics; ALL_TIME bypasses sortingCallTime,
     * and any code not listed there falls to its default branch, which is today.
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
    private final Context context;
    /**
     * Totals written only by getLogStatstics, which zeroes them after its query succeeds; the two
     * time fields add up the call log DURATION column, which is in seconds.
     */
    public int IncomingCallsCount = 0;
    public int OutgoingCallsCount = 0;
    public int MissedCallsCount = 0;
    public int UnusedCallsCount = 0;
    public long IncomingTime = 0;
    public long OutgoingTime = 0;
    /**
     * Snapshot of the saved contact list taken in the constructor; later changes to the stored
     * JSON are not seen by this instance.
     */
    private final ArrayList<Contact> ContactDatas;


    /**
     * Field initializers run before the constructor body, so this token is ready when the
     * constructor calls getData.
     */
    Type contactType = new TypeToken<List<Contact>>() {
    }.getType();

    public LogsManager(Context context) {
        this.context = context;
        ContactDatas = getData();
    }

    /**
     * Callback pairing a per-entry notification with its position and a final notification
     * carrying the whole list.
     */
    public interface logsObserver {
        void logs(CallLogsData callLogsData, int position);

        void onFinish(ArrayList<CallLogsData> callLogsDatas);
    }

    /**
     * "Today" and "Yesterday" compare the year and day of the year, while the year alone decides
     * between the last two formats.
     */
    public static String getFormattedDate(long smsTimeInMilis) {
        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(smsTimeInMilis);

        Calendar now = Calendar.getInstance();
        // add rather than a raw day-of-year subtraction lets "yesterday" roll across a year
        // boundary, so a call on Dec 31 viewed on Jan 1 still matches the second branch.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        if (now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == smsTime.get(Calendar.DAY_OF_YEAR)) {
            return "Today " + DateFormat.format("hh:mm a", smsTime);
        } else if (yesterday.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)
                && yesterday.get(Calendar.DAY_OF_YEAR) == smsTime.get(Calendar.DAY_OF_YEAR)) {
            return "Yesterday " + DateFormat.format("hh:mm a", smsTime);
        } else if (now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)) {
            return DateFormat.format("MMMM dd hh:mm a", smsTime).toString();
        } else {
            return DateFormat.format("MMMM dd yyyy hh:mm a", smsTime).toString();
        }
    }


    /**
     * Splits a millisecond span into hours, minutes and seconds and drops leftover milliseconds;
     * for example 3725000 gives 1h, 2m, 5s, so "1h 2m 5s", while 5000 gives "5s".
     */
    public static String getDurationBreakdown(long millis) {
        // Callers guard with callDuration > 0, because zero or negative input throws here instead
        // of returning text.
        if (millis < 1) {
            throw new IllegalArgumentException("Duration must be greater than zero!");
        }

        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        millis -= TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        millis -= TimeUnit.MINUTES.toMillis(minutes);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);

        StringBuilder sb = new StringBuilder(64);
        // Zero hours or minutes are left out but seconds always appear, so 3600000 yields "1h 0s".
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
     * Returns an empty list when the stored JSON is empty or Gson throws while parsing it, so
     * ContactDatas starts out as a list even when nothing was saved.
     */
    private ArrayList<Contact> getData() {
        ArrayList<Contact> hashMap = new ArrayList<>();
        try {
            if (!PreferenceManager.getContactList().equals("")) {
                Gson gson = new Gson();
                hashMap = gson.fromJson(PreferenceManager.getContactList(), contactType);
            } else {
                hashMap = new ArrayList<>();
            }
        } catch (Exception e) {
            hashMap = new ArrayList<>();
        }
        return hashMap;
    }


    /**
     * Returns one entry per call-log row of the requested type, newest first; for every type
     * except PERTICULAR_NUMBER_CALLS, adjacent rows with the same normalized number are merged
     * into one entry.
     */
    @SuppressLint("MissingPermission")
    public ArrayList<CallLogsData> getLogs(int type, String number) {
        ArrayList<CallLogsData> logs = new ArrayList<>();
        ArrayList<CallLogsData> data_array = new ArrayList<>();
        Cursor managedCursor = null;
        String selection = null;
        switch (type) {
            case OUTGOING_CALLS:
                selection = CallLog.Calls.TYPE + " = " + CallLog.Calls.OUTGOING_TYPE;
                break;
            case INCOMING_CALLS:
                selection = CallLog.Calls.TYPE + " = " + CallLog.Calls.INCOMING_TYPE;
                break;
            case MISSED_CALLS:
                selection = CallLog.Calls.TYPE + " = " + CallLog.Calls.MISSED_TYPE;
                break;
            // LIKE with the argument "%" + number matches any stored number ending in those
            // digits, e.g. "9876543210" also matches "+919876543210".
            case PERTICULAR_NUMBER_CALLS:
                selection = CallLog.Calls.NUMBER + " LIKE ? ";
                break;
        }
        try {
            if (type == PERTICULAR_NUMBER_CALLS) {

                String num = null;

                num = "%" + number;
                managedCursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null,
                        selection, new String[]{num}, CallLog.Calls.DATE + " DESC");
            } else {
                // DATE DESC puts the newest calls first, and removeDuplicates depends on this
                // order because it only merges neighbouring rows.
                managedCursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null,
                        selection, null, CallLog.Calls.DATE + " DESC");
            }
            int number_column = managedCursor.getColumnIndex(CallLog.Calls.NUMBER);
            int type_column = managedCursor.getColumnIndex(CallLog.Calls.TYPE);
            int date_column = managedCursor.getColumnIndex(CallLog.Calls.DATE);
            int duration_column = managedCursor.getColumnIndex(CallLog.Calls.DURATION);
            int name_column = managedCursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
            int photo_column = managedCursor.getColumnIndex(CallLog.Calls.CACHED_PHOTO_URI);
            int formatted_number_column = managedCursor.getColumnIndex(CallLog.Calls.CACHED_FORMATTED_NUMBER);

            managedCursor.moveToFirst();
            System.out.println(">>>> logs cursor size:::::" + managedCursor.getCount());
            if (managedCursor.moveToFirst()) {
                do {
                    CallLogsData callLogsData = new CallLogsData();
                    System.out.println(">>>> logs cursor call type:::::" + type);
                    // In a do-while, continue still runs the moveToNext condition, so a row with a
                    // cached name is skipped without ending the loop.
                    if (type == UNKNOWN_CALLS && managedCursor.getString(name_column) != null) {
                        continue;
                    }

                    callLogsData.setCallerName(managedCursor.getString(name_column));
                    callLogsData.setCallerNumber(managedCursor.getString(number_column));
                    callLogsData.setFormattedNumber(managedCursor.getString(formatted_number_column));
                    callLogsData.setDate(managedCursor.getLong(date_column));
                    long callDuration = managedCursor.getLong(duration_column);
                    int call_type = managedCursor.getInt(type_column);
                    String direction = "";
                    // Rejected calls are shown as "Missed" here; any other call type gets an empty
                    // direction.
                    switch (call_type) {
                        case CallLog.Calls.OUTGOING_TYPE:
                            direction = "Outgoing";
                            break;
                        case CallLog.Calls.INCOMING_TYPE:
                            direction = "Incoming";
                            break;
                        case CallLog.Calls.MISSED_TYPE:
                            direction = "Missed";
                            break;
                        case CallLog.Calls.REJECTED_TYPE:
                            direction = "Missed";
                            break;
                    }
                    callLogsData.setCallType(direction);


                    callLogsData.setCallDuration(callDuration + "");
                    // The placeholder survives only if reading the photo column throws; otherwise
                    // it is replaced by the column value, which may be null.
                    String pic = "exceptions";
                    try {
                        if (Build.VERSION.SDK_INT >= 11) {
                            pic = managedCursor.getString(photo_column);
                        } else {
                            pic = "";
                        }
                    } catch (Exception ignored) {
                    }
                    callLogsData.setProfilePic(pic);
                    // The call log stores whole seconds, so the value is scaled to milliseconds;
                    // zero-length calls get "0 Sec" instead of the "0s" that getDurationBreakdown
                    // would give.
                    if (callDuration > 0) {
                        callLogsData.setDurationStr(getDurationBreakdown(callDuration * 1000));
                    } else {
                        callLogsData.setDurationStr("0 Sec");
                    }
                    // Rewrites the caller number to its local part and sets the country code, so
                    // merging below compares normalized numbers, not raw ones.
                    checkContactExisted(callLogsData, callLogsData.getCallerNumber());
                    logs.add(callLogsData);

                } while (managedCursor.moveToNext());
            }
            if (type != PERTICULAR_NUMBER_CALLS) {
                data_array = removeDuplicates(logs);
            } else {
                data_array = logs;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (managedCursor != null) {
                managedCursor.close();
            }
        }
        return data_array;
    }

    /**
     * Normalizes the number, then looks it up in ContactDatas through Contact's equals, first with
     * the parsed country code and then with the default one; on a hit it copies the contact's
     * country code, photo and display name over the call-log values.
     */
    private void checkContactExisted(CallLogsData callLogsData, String phoneNo) {
        GetNumberCountryCode(callLogsData, phoneNo);
        Contact sampleContact = new Contact();
        sampleContact.setPhoneNumber(callLogsData.getCallerNumber());
        sampleContact.setCountryCode(callLogsData.getCountryCode());
        if (ContactDatas.contains(sampleContact)) {
            if (ContactDatas.indexOf(sampleContact) != -1) {
                int index = ContactDatas.indexOf(sampleContact);
                callLogsData.setCountryCode(ContactDatas.get(index).getCountryCode());
                callLogsData.setProfilePic(ContactDatas.get(index).getStrPhoto());
                callLogsData.setCallerName(ContactDatas.get(index).getDisplayName());
            }
        } else {
            sampleContact.setCountryCode(PreferenceManager.getDefaultCountryCode());
            if (ContactDatas.contains(sampleContact)) {
                if (ContactDatas.indexOf(sampleContact) != -1) {
                    int index = ContactDatas.indexOf(sampleContact);
                    callLogsData.setCountryCode(ContactDatas.get(index).getCountryCode());
                    callLogsData.setProfilePic(ContactDatas.get(index).getStrPhoto());
                    callLogsData.setCallerName(ContactDatas.get(index).getDisplayName());
                }
            }
        }
    }

    /**
     * Strips one leading "0", or "+0" if present, then splits the rest into a country code and a
     * local number written into callLogsData; the later branches only see what the earlier prefix
     * checks left.
     */
    private void GetNumberCountryCode(CallLogsData callLogsData, String selectedNumber) {
        if (selectedNumber.startsWith("0")) {
            selectedNumber = selectedNumber.substring(1, selectedNumber.length());
        }
        if (selectedNumber.startsWith("+0")) {
            selectedNumber = selectedNumber.substring(2, selectedNumber.length());
        }
        // libphonenumber is called with an empty region, so the text must start with "+";
        // "+14155550123" parses to country code 1 and national number 4155550123.
        if (selectedNumber.startsWith("+")) {
            try {
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                String phone = selectedNumber;
                String region = "";

                // phone must begin with '+'
                Phonenumber.PhoneNumber numberProto = phoneUtil.parse(phone.trim(), region);
                int countryCode = numberProto.getCountryCode();
                long nationalNumber = numberProto.getNationalNumber();
                callLogsData.setCallerNumber(String.valueOf(nationalNumber).replaceAll("[^0-9]", ""));
                callLogsData.setCountryCode(String.valueOf(countryCode));
            } catch (NumberParseException e) {
                System.err.println("NumberParseException was thrown: " + e.toString());
                callLogsData.setCallerNumber(selectedNumber);
                callLogsData.setCountryCode(PreferenceManager.getDefaultCountryCode());
            }
        } else if (selectedNumber.startsWith(PreferenceManager.getDefaultCountryCode())) {
            selectedNumber = selectedNumber.replaceAll("[^0-9]", "");
            if (PreferenceManager.getDefaultCountryCode().equals("91")) {
                // With default "91", "919876543210" has 12 digits and splits into "91" and
                // "9876543210", while the 10-digit "9123456789" is kept whole under "91".
                if (selectedNumber.length() > 10) {
                    String first = selectedNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String second = selectedNumber.substring(PreferenceManager.getDefaultCountryCode().length(), selectedNumber.length());
                    callLogsData.setCountryCode(first);
                    callLogsData.setCallerNumber(second);
                } else {
                    callLogsData.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    callLogsData.setCallerNumber(selectedNumber);
                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("95")) {
                if (selectedNumber.length() > 8) {
                    String first = selectedNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String second = selectedNumber.substring(PreferenceManager.getDefaultCountryCode().length(), selectedNumber.length());
                    callLogsData.setCountryCode(first);
                    callLogsData.setCallerNumber(second);
                } else {
                    callLogsData.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    callLogsData.setCallerNumber(selectedNumber);
                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("298")) {
                if (selectedNumber.length() > 5) {
                    String first = selectedNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String second = selectedNumber.substring(PreferenceManager.getDefaultCountryCode().length(), selectedNumber.length());
                    callLogsData.setCountryCode(first);
                    callLogsData.setCallerNumber(second);
                } else {
                    callLogsData.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    callLogsData.setCallerNumber(selectedNumber);
                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("233")) {
                if (selectedNumber.length() > 9) {
                    String first = selectedNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String second = selectedNumber.substring(PreferenceManager.getDefaultCountryCode().length(), selectedNumber.length());
                    callLogsData.setCountryCode(first);
                    callLogsData.setCallerNumber(second);
                } else {
                    callLogsData.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    callLogsData.setCallerNumber(selectedNumber);
                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("39")) {
                if (selectedNumber.length() > 10) {
                    String first = selectedNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String second = selectedNumber.substring(PreferenceManager.getDefaultCountryCode().length(), selectedNumber.length());
                    callLogsData.setCountryCode(first);
                    callLogsData.setCallerNumber(second);
                } else {
                    callLogsData.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    callLogsData.setCallerNumber(selectedNumber);
                }
            } else {
                // For any default code not listed above, the split happens whatever the length.
                String first = selectedNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                String second = selectedNumber.substring(PreferenceManager.getDefaultCountryCode().length(), selectedNumber.length());
                callLogsData.setCountryCode(first);
                callLogsData.setCallerNumber(second);
            }
        } else {
            // Numbers without a "+" or the default code prefix keep only their digits and take the
            // default country code.
            callLogsData.setCallerNumber(selectedNumber.replaceAll("[^0-9]", ""));
            callLogsData.setCountryCode(PreferenceManager.getDefaultCountryCode());
        }
    }

    /**
     * Merges runs of adjacent entries whose caller numbers are equal ignoring case; each run's
     * first and newest entry is kept and gets a callTypes list of every direction in the run,
     * newest first.
     */
    private ArrayList<CallLogsData> removeDuplicates(ArrayList<CallLogsData> logs) {
        ArrayList<CallLogsData> newlog = new ArrayList<>();
        // Starting from an empty string makes the first entry open a run; a null caller number
        // never equals temp, so it always opens a new run.
        String temp = "";
        int temp_index = 0;
        for (int i = 0; i < logs.size(); i++) {
            if (!temp.equalsIgnoreCase(logs.get(i).getCallerNumber())) {
                temp = logs.get(i).getCallerNumber();
                CallLogsData data = logs.get(i);
                ArrayList<String> types = new ArrayList<>();
                types.add(data.getCallType());
                data.setCallTypes(types);
                newlog.add(data);
                temp_index = i;
            } else {
                // temp_index indexes the input list, not newlog; the entry is the same object, so
                // appending to its types also updates the copy in newlog.
                CallLogsData main = logs.get(temp_index);
                if (main != null) {
                    main.getCallTypes().add(logs.get(i).getCallType());
                }
            }
        }
        return newlog;
    }

    /**
     * Despite its name, returns the PHOTO_URI of the last row the phone lookup yields, or an empty
     * string when the lookup has no cursor or no rows.
     */
    public String fetchContactIdFromPhoneNumber(String phoneNumber) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));
        Cursor cursor = context.getContentResolver().query(
                uri,
                new String[]{ContactsContract.PhoneLookup.PHOTO_URI, ContactsContract.PhoneLookup._ID},
                null,
                null,
                null);
        String pic = "";
        if (cursor == null) {
            return pic;
        }
        try {
            if (cursor.moveToFirst()) {
                do {
                    pic = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_URI));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return pic;
    }

    /**
     * Builds a two-element array of epoch-millisecond strings, start then end, used as the bounds
     * of a DATE BETWEEN query; returns null if anything throws.
     */
    public String[] sortingCallTime(int sortingMode) {
        try {
            Calendar cal1 = Calendar.getInstance();
            Calendar cal = Calendar.getInstance();
            String first = "";
            String second = "";
            switch (sortingMode) {
                case TODAY:
                    // The six-argument set does not clear MILLISECOND, so each bound keeps the
                    // milliseconds of the current time.
                    cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0, 0);
                    first = String.valueOf(cal.getTimeInMillis());
                    cal1.set(cal1.get(Calendar.YEAR), cal1.get(Calendar.MONTH), cal1.get(Calendar.DATE), 23, 59, 59);
                    second = String.valueOf(cal1.getTimeInMillis());
                    break;
                case YESTERDAY:
                    // Calendar is lenient by default, so DATE - 1 on March 1 becomes the last day
                    // of February.
                    cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE) - 1, 0, 0, 0);
                    first = String.valueOf(cal.getTimeInMillis());
                    cal1.set(cal1.get(Calendar.YEAR), cal1.get(Calendar.MONTH), cal1.get(Calendar.DATE) - 1, 23, 59, 59);
                    second = String.valueOf(cal1.getTimeInMillis());
                    break;
                case THIS_WEEK:
                    // Moves to the Sunday of the current week as the default Calendar defines it;
                    // the end is that Sunday's date plus seven days at 23:59:59, e.g. Sunday the
                    // 5th gives an end of the 12th at 23:59:59.
                    cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    first = String.valueOf(cal.getTimeInMillis());

                    cal1.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE) + 7, 23, 59, 59);
                    second = String.valueOf(cal1.getTimeInMillis());
                    break;
                case THIS_MONTH:
                    cal.set(Calendar.DATE, 1);
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    first = String.valueOf(cal.getTimeInMillis());

                    // The end is day 1 plus 30 days, e.g. from January 1 it is January 31 at
                    // 23:59:59, and from February 1 in a non-leap year it rolls to March 3.
                    cal1.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE) + 30, 23, 59, 59);
                    second = String.valueOf(cal1.getTimeInMillis());
                    break;
                case LAST_MONTH:
                    // The month is moved back before the day is set to 1, so from March 31 the
                    // range is February 1 00:00:00 to February's last day, found with
                    // getActualMaximum, at 23:59:59.
                    cal.add(Calendar.MONTH, -1);
                    cal.set(Calendar.DATE, 1);
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    first = String.valueOf(cal.getTimeInMillis());

                    cal1.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.getActualMaximum(Calendar.DATE), 23, 59, 59);
                    second = String.valueOf(cal1.getTimeInMillis());
                    break;
                case LAST_24_HOURS:
                    second = String.valueOf(cal.getTimeInMillis());

                    // Hour minus 24 rolls back one day, so the start is the same clock time
                    // yesterday and the end is now.
                    cal1.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), cal.get(Calendar.HOUR_OF_DAY) - 24, cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
                    first = String.valueOf(cal1.getTimeInMillis());
                    break;
                case LAST_7_DAYS:
                    second = String.valueOf(cal.getTimeInMillis());

                    // Starts at midnight seven days ago and ends now, so the window covers
                    // somewhat more than 7 × 24 hours.
                    cal1.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE) - 7, 0, 0, 0);
                    first = String.valueOf(cal1.getTimeInMillis());
                    break;
                case LAST_30_DAYS:
                    second = String.valueOf(cal.getTimeInMillis());

                    cal1.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE) - 30, 0, 0, 0);
                    first = String.valueOf(cal1.getTimeInMillis());
                    break;
                default:
                    cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0, 0);
                    first = String.valueOf(cal.getTimeInMillis());
                    cal1.set(cal1.get(Calendar.YEAR), cal1.get(Calendar.MONTH), cal1.get(Calendar.DATE), 23, 59, 59);
                    second = String.valueOf(cal1.getTimeInMillis());
                    break;
            }
            String[] date = new String[]{first, second};
            // Parsing the strings back to long only feeds these debug logs; the array returned
            // holds the strings as built.
            Log.d(TAG, "sortingCallTime: Start :- " + CommonUtils.TimeFormat(Long.parseLong(date[0])) + "\n");
            Log.d(TAG, "sortingCallTime: End :- " + CommonUtils.TimeFormat(Long.parseLong(date[1])));
            return date;
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressLint("MissingPermission")
    public ArrayList<CallLogsData> getLogStatstics(int type, int sortingMode) {
        ArrayList<CallLogsData> logs = new ArrayList<>();
        switch (type) {
            case OUTGOING_CALLS:
                break;
            case INCOMING_CALLS:
                break;
            case MISSED_CALLS:
                break;
            case PERTICULAR_NUMBER_CALLS:
                break;
        }
        Cursor managedCursor = null;
        try {
            // ALL_TIME bypasses sortingCallTime and queries without a date clause, newest first.
            if (sortingMode == ALL_TIME) {
                managedCursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null,
                        null, null, CallLog.Calls.DATE + " DESC");
            } else {
                String date[] = sortingCallTime(sortingMode);
                managedCursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null,
                        CallLog.Calls.DATE + " BETWEEN ? AND ?", date, CallLog.Calls.DATE + " DESC");
            }

            int number_column = managedCursor.getColumnIndex(CallLog.Calls.NUMBER);
            int type_column = managedCursor.getColumnIndex(CallLog.Calls.TYPE);
            int date_column = managedCursor.getColumnIndex(CallLog.Calls.DATE);
            int duration_column = managedCursor.getColumnIndex(CallLog.Calls.DURATION);
            int name_column = managedCursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
            int photo_column = managedCursor.getColumnIndex(CallLog.Calls.CACHED_PHOTO_URI);
            int formatted_number_column = managedCursor.getColumnIndex(CallLog.Calls.CACHED_FORMATTED_NUMBER);
            IncomingCallsCount = 0;
            OutgoingCallsCount = 0;
            MissedCallsCount = 0;
            UnusedCallsCount = 0;
            IncomingTime = 0;
            OutgoingTime = 0;
            // A new cursor starts before the first row, so moveToNext reaches every row including
            // the first.
            while (managedCursor.moveToNext()) {
                CallLogsData callLogsData = new CallLogsData();
                // type affects only this filter: with UNKNOWN_CALLS, rows that have a cached name
                // are skipped and not counted.
                if (type == UNKNOWN_CALLS && managedCursor.getString(name_column) != null) {
                    continue;
                }
                callLogsData.setCallerName(managedCursor.getString(name_column));
                callLogsData.setCallerNumber(managedCursor.getString(number_column));
                callLogsData.setFormattedNumber(managedCursor.getString(formatted_number_column));
                callLogsData.setDate(managedCursor.getLong(date_column));
                long callDuration = managedCursor.getLong(duration_column);
                int call_type = managedCursor.getInt(type_column);
                String direction = "";
                switch (call_type) {
                    case CallLog.Calls.OUTGOING_TYPE:
                        direction = "Outgoing";
                        OutgoingCallsCount++;
                        OutgoingTime += callDuration;
                        break;
                    case CallLog.Calls.INCOMING_TYPE:
                        direction = "Incoming";
                        IncomingCallsCount++;
                        IncomingTime += callDuration;
                        break;
                    case CallLog.Calls.MISSED_TYPE:
                        MissedCallsCount++;
                        direction = "Missed";
                        break;
                    // Rejected calls are counted in UnusedCallsCount and get an empty direction
                    // here, whereas getLogs labels them "Missed".
                    case CallLog.Calls.REJECTED_TYPE:
                        UnusedCallsCount++;
                        direction = "";
                        break;
                }
                callLogsData.setCallType(direction);
                callLogsData.setCallDuration(callDuration + "");
                String pic = "exceptions";
                try {
                    if (Build.VERSION.SDK_INT >= 11) {
                        pic = managedCursor.getString(photo_column);
                    } else {
                        pic = "";
                    }
                } catch (Exception ignored) {
                }
                callLogsData.setProfilePic(pic);
                if (callDuration > 0) {
                    callLogsData.setDurationStr(getDurationBreakdown(callDuration * 1000));
                } else {
                    callLogsData.setDurationStr("0 Sec");
                }
                checkContactExisted(callLogsData, callLogsData.getCallerNumber());
                logs.add(callLogsData);
            }
        } catch (Exception e) {
            // Unlike getLogs, an exception here still returns the rows collected before it.
            e.printStackTrace();
        } finally {
            if (managedCursor != null) {
                managedCursor.close();
            }
        }
        return logs;
    }

    /**
     * Looks up the contact id, checks the Data table for a Photo row of that contact, and only
     * then builds the contact's photo sub-URI; it returns null when no photo row exists, the
     * cursor is null or the query throws.
     */
    public Uri getPhotoUri(String phoneNumber) {
        String _id = lookupContactId(phoneNumber);

        ContentResolver contentResolver = this.context.getContentResolver();
        try {
            Cursor cursor = contentResolver
                    .query(
                            ContactsContract.Data.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                    + "=? AND "
                                    + ContactsContract.CommonDataKinds.Photo.MIMETYPE
                                    + "=?",
                            new String[]{_id, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE},
                            null);
            if (cursor != null) {
                boolean found = cursor.moveToFirst();
                cursor.close();
                if (!found) {
                    return null; // no photo
                }
            } else {
                return null; // error in cursor process
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        Uri person = ContentUris.withAppendedId(
                ContactsContract.Contacts.CONTENT_URI, Long.parseLong(_id));
        return Uri.withAppendedPath(person, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
    }

    /**
     * Returns the _ID of the first phone-lookup match, or an empty string when there is no cursor
     * or no match.
     */
    private String lookupContactId(String phoneNumber) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
        String id = "";
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
            }
            cursor.close();
        }
        return id;
    }

}

/*
 * Reads the device call log through the platform content provider and turns each row into a
 * CallLogsData entry with a type label, a readable duration, a photo URI and a normalized number
 * and country code. The constructor loads a saved contact list from PreferenceManager as JSON.
 * Each entry is matched against that list in checkContactExisted, after GetNumberCountryCode has
 * split the raw number. getLogs filters by call type or number suffix and groups runs of
 * consecutive calls from the same number. getLogStatstics filters by call type and by a date
 * window from sortingCallTime, and refills the public counters as it goes. The remaining methods
 * look up a contact's ID and photo by phone number, or format dates and durations.
 */
package com.raltavio.backupandrestore.callloghistoryandbackup.utils;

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
import com.raltavio.backupandrestore.callloghistoryandbackup.models.CallLogsData;
import com.raltavio.backupandrestore.callloghistoryandbackup.models.Contact;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LogsManager {

    private static final String TAG = "LogsManager";

    //call filters
    public static final int ALL_CALLS = 814;
    /**
     * Each code is matched by the switch statements in getLogs and getLogStatstics. UNKNOWN_CALLS
     * adds no SQL clause. Instead, rows whose cached name is non-null are skipped while the cursor
     * is read.
     */
    public static final int INCOMING_CALLS = 672;
    public static final int OUTGOING_CALLS = 609;
    public static final int MISSED_CALLS = 874;
    public static final int UNKNOWN_CALLS = 671;
    public static final int PERTICULAR_NUMBER_CALLS = 815;


    //date ranges
    public static final int ALL_TIME = 109;
    /**
     * Passed as calldis to getLogStatstics. ALL_TIME makes it query without a date clause. Every
     * other code goes through sortingCallTime, where any code without its own case gets the same
     * window as TODAY.
     */
    public static final int TODAY = 101;
    public static final int YESTERDAY = 102;
    public static final int THIS_WEEK = 103;
    public static final int THIS_MONTH = 104;
    public static final int LAST_MONTH = 105;
    public static final int LAST_24_HOURS = 106;
    public static final int LAST_7_DAYS = 107;
    public static final int LAST_30_DAYS = 108;


    /**
     * Filled once in the constructor and only read afterwards, so contacts saved later are not
     * seen by this instance.
     */
    private final ArrayList<Contact> ContactDatas;

    private final Context context;

    /**
     * Written only by getLogStatstics, which zeroes them before reading its cursor. They stay
     * valid until the next call. The two time fields are sums of the DURATION column, in seconds.
     */
    public int IncomingCallsCount = 0;
    public int OutgoingCallsCount = 0;
    public int MissedCallsCount = 0;
    public int UnusedCallsCount = 0;
    public long IncomingTime = 0;
    public long OutgoingTime = 0;
    /**
     * Gson needs the TypeToken to keep the List<Contact> element type at runtime. Being a field
     * initializer, it is set before the constructor body runs, so getData can use it.
     */
    Type contactType = new TypeToken<List<Contact>>() {
    }.getType();

    public LogsManager(Context context) {
        this.context = context;
        ContactDatas = getData();
    }

    /**
     * Example: a time earlier today gives "Today 09:05 AM". The previous day in the same year
     * gives "Yesterday …". Any other day in the current year gives "March 04 09:05 PM". Another
     * year adds the year after the day.
     */
    public static String getFormattedDate(long date) {

        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(date);

        Calendar now = Calendar.getInstance();

        boolean sameYear = now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR);
        if (sameYear && now.get(Calendar.DAY_OF_YEAR) == smsTime.get(Calendar.DAY_OF_YEAR)) {
            return "Today " + DateFormat.format("hh:mm a", smsTime);
        } else if (sameYear && now.get(Calendar.DAY_OF_YEAR) - smsTime.get(Calendar.DAY_OF_YEAR) == 1) {
            return "Yesterday " + DateFormat.format("hh:mm a", smsTime);
        } else if (now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)) {
            return DateFormat.format("MMMM dd hh:mm a", smsTime).toString();
        } else {
            return DateFormat.format("MMMM dd yyyy hh:mm a", smsTime).toString();
        }
    }

    /**
     * Splits a millisecond count into whole hours, minutes and seconds. Any leftover milliseconds
     * are dropped. Example: 3725000 gives "1h 2m 5s", 45000 gives "45s", and 3600000 gives "1h
     * 0s".
     */
    public static String getDurationBreakdown(long millis) {
        // Both callers pass seconds times 1000, and only when the duration is above zero, so they
        // never reach this throw.
        if (millis < 1) {
            throw new IllegalArgumentException("Duration must be greater than zero!");
        }

        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        // Each unit is subtracted before the next is computed, so minutes and seconds hold only
        // the remainder and not the total.
        millis -= TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        millis -= TimeUnit.MINUTES.toMillis(minutes);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);

        StringBuilder sb = new StringBuilder(64);

        // Hours and minutes are left out when they are zero. Seconds are always appended, even
        // when zero.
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
     * Parses the saved contact list from its JSON form. An empty saved string, or any exception
     * while reading or parsing, gives an empty list, so the constructor does not fail on bad data.
     */
    private ArrayList<Contact> getData() {
        ArrayList<Contact> currentData;
        try {
            if (!PreferenceManager.getContactList().equals("")) {
                Gson gson = new Gson();
                String json = PreferenceManager.getContactList();
                currentData = gson.fromJson(json, contactType);
            } else {
                currentData = new ArrayList<>();
            }
        } catch (Exception e) {
            currentData = new ArrayList<>();
        }
        return currentData;
    }

    @SuppressLint("MissingPermission")
    public ArrayList<CallLogsData> getLogs(int callsType, String phoneNumber) {
        Cursor cursor = null;
        ArrayList<CallLogsData> calls = new ArrayList<>();
        ArrayList<CallLogsData> callLogs = new ArrayList<>();
        String whereClause = null;
        switch (callsType) {

            case ALL_CALLS:
                whereClause = null;
                break;
            case INCOMING_CALLS:
                // These literals match CallLog.Calls INCOMING_TYPE (1), OUTGOING_TYPE (2) and
                // MISSED_TYPE (3).
                whereClause = "type = 1";
                break;
            case OUTGOING_CALLS:
                whereClause = "type = 2";
                break;
            case PERTICULAR_NUMBER_CALLS:
                whereClause = android.provider.CallLog.Calls.NUMBER + " LIKE ? ";
                break;
            case MISSED_CALLS:
                whereClause = "type = 3";
                break;

        }

        try {
            if (callsType == PERTICULAR_NUMBER_CALLS) {
                // With "%" only in front, the LIKE pattern matches any stored number that ends
                // with phoneNumber. Example: "5550123" matches "+15555550123".
                cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, whereClause, new String[]{"%" + phoneNumber}, "date DESC");
            } else {
                cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, whereClause, null, "date DESC");
            }

            // getColumnIndex gives -1 for a missing column. Reading it then throws, and the outer
            // catch ends with whatever callLogs holds.
            int number = cursor.getColumnIndex(CallLog.Calls.NUMBER);
            int type = cursor.getColumnIndex(CallLog.Calls.TYPE);
            int date = cursor.getColumnIndex(CallLog.Calls.DATE);
            int duration = cursor.getColumnIndex(CallLog.Calls.DURATION);
            int nameColumn = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
            int photoColIndex = cursor.getColumnIndex(CallLog.Calls.CACHED_PHOTO_URI);
            int isFormatedNumber = cursor.getColumnIndex(CallLog.Calls.CACHED_FORMATTED_NUMBER);
            cursor.moveToFirst();
            System.out.println(">>>> logs cursor size:::::" + cursor.getCount());
            if (cursor.moveToFirst()) {
                do {
                    CallLogsData call = new CallLogsData();

                    System.out.println(">>>> logs cursor call type:::::" + callsType);

                    // Keeps only rows with no cached name. In a do-while, continue jumps to the
                    // moveToNext() condition, so the loop still advances past the skipped row.
                    if (callsType == UNKNOWN_CALLS) {
                        String name = cursor.getString(nameColumn);
                        if (name != null) {
                            continue;
                        } else {
                            call.setCallerName(cursor.getString(nameColumn));

                        }
                    }

                    // Runs for every kept row, so it sets the name whatever the branch above did.
                    // checkContactExisted may overwrite it later with a saved display name.
                    call.setCallerName(cursor.getString(nameColumn));
                    call.setCallerNumber(cursor.getString(number));
                    call.setFormattedNumber(cursor.getString(isFormatedNumber));
                    call.setDate(cursor.getLong(date));
                    long dur = cursor.getLong(duration);
                    String callType = "";
                    callType = "";
                    // REJECTED_TYPE is shown as "Missed" here. Any other type code leaves the
                    // label empty.
                    switch (cursor.getInt(type)) {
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
                    call.setCallType(callType);
                    call.setCallDuration(dur + "");
                    // "exceptions" remains only if reading the photo column throws. On any SDK at
                    // or above 11 the cached photo URI is used, which may be null.
                    String mURI = "exceptions";
                    try {
                        if (Build.VERSION.SDK_INT >= 11) {
                            mURI = cursor.getString(photoColIndex);
                        } else {
                            mURI = "";
                        }
                    } catch (Exception e) {
                    }

                    call.setProfilePic(mURI);

                    // DURATION is in seconds, so it is scaled to milliseconds for
                    // getDurationBreakdown. Example: 125 s gives "2m 5s".
                    if (dur > 0) {
                        String duration_str = getDurationBreakdown(dur * 1000);
                        call.setDurationStr(duration_str);
                    } else {
                        call.setDurationStr("0 Sec");
                    }

                    // Rewrites the number and country code in place. It also replaces the name and
                    // photo when a saved contact matches, so these must already be set.
                    checkContactExisted(call, call.getCallerNumber());
                    calls.add(call);
                } while (cursor.moveToNext());

                // Grouping runs only for the type filters. The per-number list keeps every call as
                // its own entry.
                if (callsType != PERTICULAR_NUMBER_CALLS) {
                    callLogs = removeDuplicates(calls);

                } else {
                    callLogs = calls;
                }

            }

        } catch (Exception e) {
            // callLogs is assigned only after the loop ends, so an exception in any row gives an
            // empty list.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return callLogs;
    }

    /**
     * Normalizes the number first, then probes the saved list with a Contact carrying the number
     * and country code. The match uses Contact.equals, through ArrayList.contains and indexOf.
     * When a match is found, its country code, photo and display name replace those on the entry.
     */
    private void checkContactExisted(CallLogsData call, String callerNumber) {
        GetNumberCountryCode(call, callerNumber);
        Contact ContactData = new Contact();
        ContactData.setPhoneNumber(call.getCallerNumber());
        ContactData.setCountryCode(call.getCountryCode());

        if (ContactDatas.contains(ContactData)) {
            int index = ContactDatas.indexOf(ContactData);
            if (index != -1) {
                call.setCountryCode(ContactDatas.get(index).getCountryCode());
                call.setProfilePic(ContactDatas.get(index).getStrPhoto());
                call.setCallerName(ContactDatas.get(index).getDisplayName());
            }
        } else {
            // Second try: same national number, but with the user's default country code. This
            // catches saved contacts stored under the default code while the call carried another
            // one.
            ContactData.setCountryCode(PreferenceManager.getDefaultCountryCode());
            if (ContactDatas.contains(ContactData)) {
                int index = ContactDatas.indexOf(ContactData);
                if (index != -1) {
                    call.setCountryCode(ContactDatas.get(index).getCountryCode());
                    call.setProfilePic(ContactDatas.get(index).getStrPhoto());
                    call.setCallerName(ContactDatas.get(index).getDisplayName());
                }
            }
        }
    }

    /**
     * Writes a digits-only national number and a country code into call. callerNumber is the raw
     * number from the log. The order matters: a lone leading "0" is stripped first, so "+0" only
     * matches numbers that begin with a plus.
     */
    private void GetNumberCountryCode(CallLogsData call, String callerNumber) {

        if (callerNumber.startsWith("0")) {
            callerNumber = callerNumber.substring(1, callerNumber.length());
        }

        if (callerNumber.startsWith("+0")) {
            callerNumber = callerNumber.substring(2, callerNumber.length());
        }

        if (callerNumber.startsWith("+")) {
            try {
                final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                // An empty region is enough here, because this branch only sees numbers that start
                // with "+" and so carry their own country code.
                final String defRegion = "";
                Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(callerNumber.trim(), defRegion);
                String countrycode = String.valueOf(phoneNumber.getCountryCode());
                // Example: "+14155550123" gives country code "1" and national number "4155550123".
                // Since getNationalNumber is a long, any leading zero of the national part is
                // dropped.
                call.setCallerNumber(String.valueOf(phoneNumber.getNationalNumber()).replaceAll("[^0-9]", ""));
                call.setCountryCode(countrycode);
            } catch (NumberParseException nex) {
                System.err.println("NumberParseException was thrown: " + nex.toString());
                call.setCallerNumber(callerNumber);
                call.setCountryCode(PreferenceManager.getDefaultCountryCode());
            }
        } else {
            // For a number that begins with the default code's digits, the code is split off only
            // when the digit count passes a per-code threshold.
            if (callerNumber.startsWith(PreferenceManager.getDefaultCountryCode())) {
                String phoneNumber = callerNumber.replaceAll("[^0-9]", "");

                // Example with default "91": "919876543210" has 12 digits, more than 10, so it
                // splits into "91" and "9876543210". "9123456789" has only 10 digits and is kept
                // whole with code "91".
                if (PreferenceManager.getDefaultCountryCode().equals("91")) {
                    if (phoneNumber.length() > 10) {
                        String rg = phoneNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                        String phone = phoneNumber.substring(PreferenceManager.getDefaultCountryCode().length(), phoneNumber.length());
                        call.setCountryCode(rg);
                        call.setCallerNumber(phone);
                    } else {
                        call.setCountryCode(PreferenceManager.getDefaultCountryCode());
                        call.setCallerNumber(phoneNumber);
                    }
                } else if (PreferenceManager.getDefaultCountryCode().equals("95")) {
                    if (phoneNumber.length() > 8) {
                        String rg = phoneNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                        String phone = phoneNumber.substring(PreferenceManager.getDefaultCountryCode().length(), phoneNumber.length());
                        call.setCountryCode(rg);
                        call.setCallerNumber(phone);
                    } else {
                        call.setCountryCode(PreferenceManager.getDefaultCountryCode());
                        call.setCallerNumber(phoneNumber);
                    }
                } else if (PreferenceManager.getDefaultCountryCode().equals("298")) {
                    if (phoneNumber.length() > 5) {
                        String rg = phoneNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                        String phone = phoneNumber.substring(PreferenceManager.getDefaultCountryCode().length(), phoneNumber.length());
                        call.setCountryCode(rg);
                        call.setCallerNumber(phone);
                    } else {
                        call.setCountryCode(PreferenceManager.getDefaultCountryCode());
                        call.setCallerNumber(phoneNumber);
                    }
                } else if (PreferenceManager.getDefaultCountryCode().equals("233")) {
                    if (phoneNumber.length() > 9) {
                        String rg = phoneNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                        String phone = phoneNumber.substring(PreferenceManager.getDefaultCountryCode().length(), phoneNumber.length());
                        call.setCountryCode(rg);
                        call.setCallerNumber(phone);
                    } else {
                        call.setCountryCode(PreferenceManager.getDefaultCountryCode());
                        call.setCallerNumber(phoneNumber);
                    }
                } else if (PreferenceManager.getDefaultCountryCode().equals("39")) {
                    if (phoneNumber.length() > 10) {
                        String rg = phoneNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                        String phone = phoneNumber.substring(PreferenceManager.getDefaultCountryCode().length(), phoneNumber.length());
                        call.setCountryCode(rg);
                        call.setCallerNumber(phone);
                    } else {
                        call.setCountryCode(PreferenceManager.getDefaultCountryCode());
                        call.setCallerNumber(phoneNumber);
                    }
                } else {
                    // For any default code not listed above, the prefix is split off without a
                    // length check.
                    String rg = phoneNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String phone = phoneNumber.substring(PreferenceManager.getDefaultCountryCode().length(), phoneNumber.length());
                    call.setCountryCode(rg);
                    call.setCallerNumber(phone);
                }

            } else {
                // The number has no recognizable prefix. Non-digits are removed, and the default
                // country code is assigned.
                call.setCallerNumber(callerNumber.replaceAll("[^0-9]", ""));
                call.setCountryCode(PreferenceManager.getDefaultCountryCode());
            }
        }
    }

    /**
     * Groups only adjacent entries with the same number, compared without case. The first entry of
     * each run is kept, and each later call's type is appended to its callTypes. Example: A(Out),
     * A(In), B(Missed), A(In) gives A [Out, In], then B [Missed], then A [In].
     */
    private ArrayList<CallLogsData> removeDuplicates(ArrayList<CallLogsData> list) {
        ArrayList<CallLogsData> callLogs = new ArrayList<>();
        CallLogsData call;
        int listIndex = 0;
        String mobileNumberToIgnore = "";
        for (int i = 0; i < list.size(); i++) {
            if (!mobileNumberToIgnore.equalsIgnoreCase(list.get(i).getCallerNumber())) {
                mobileNumberToIgnore = list.get(i).getCallerNumber();
                // listIndex points at the head of the current run, so later entries of that run
                // add their types to it.
                listIndex = i;

                call = list.get(i);
                ArrayList<String> calls = new ArrayList<>();
                calls.add(call.getCallType());
                // Each kept entry gets a new list. Any callTypes it held before is replaced.
                call.setCallTypes(calls);
                callLogs.add(call);
            } else {
                // consecutive entry for the same number: append its type to the first entry
                call = list.get(listIndex);
                if (call != null) {
                    call.getCallTypes().add(list.get(i).getCallType());
                }
            }
        }
        return callLogs;
    }

    /**
     * Callback shape: logs receives one entry with an int type code, and onFinish receives the
     * finished list.
     */
    public interface logsObserver {
        void logs(CallLogsData call, int logs_type);

        void onFinish(ArrayList<CallLogsData> logs);
    }

    // returns the photo URI of the contact matching the number
    public String fetchContactIdFromPhoneNumber(String phoneNumber) {
        String photoUri = "";
        // Uri.encode puts the number into a single path segment, so characters such as '+' or '#'
        // do not break the lookup URI.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));

        Cursor cursor = context.getContentResolver().query(
                uri,
                new String[]{
                        ContactsContract.PhoneLookup.PHOTO_URI,
                        ContactsContract.PhoneLookup._ID,
                },
                null,
                null,
                null
        );

        // Each matching row overwrites photoUri, so when several contacts match, the last row's
        // photo URI is returned. With no match, "" is returned.
        if (cursor.moveToFirst()) {
            do {
                photoUri = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_URI));
            } while (cursor.moveToNext());
        }
        cursor.close();


        return photoUri;
    }

    // returns the contact ID of the contact matching the number, or "" when there is none
    private String fetchContactId(String phoneNumber) {
        String contactId = "";
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Only the first matching row is used, even when several contacts share the
                // number.
                contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
            }
            cursor.close();
        }
        return contactId;
    }

    /**
     * Returns {start, end} as epoch-millisecond strings, matching the two "?" of the BETWEEN
     * clause in getLogStatstics. Both ends are in the device's default time zone. Any exception
     * gives null.
     */
    public String[] sortingCallTime(int calldis) {
        String[] callArg = null;
        try {
            Calendar startCalDis = Calendar.getInstance();
            Calendar endCalDis = Calendar.getInstance();
            String startTime = "";
            String endTime = "";

            int year;
            int month;
            int day;

            switch (calldis) {
                case TODAY:
                    year = startCalDis.get(Calendar.YEAR);
                    month = startCalDis.get(Calendar.MONTH);
                    day = startCalDis.get(Calendar.DAY_OF_MONTH);
                    startCalDis.set(year, month, day, 0, 0, 0);
                    startTime = String.valueOf(startCalDis.getTimeInMillis());

                    year = endCalDis.get(Calendar.YEAR);
                    month = endCalDis.get(Calendar.MONTH);
                    day = endCalDis.get(Calendar.DAY_OF_MONTH);
                    endCalDis.set(year, month, day, 23, 59, 59);
                    endTime = String.valueOf(endCalDis.getTimeInMillis());

                    String[] t = {startTime, endTime};
                    callArg = t;
                    break;

                case YESTERDAY:
                    year = startCalDis.get(Calendar.YEAR);
                    month = startCalDis.get(Calendar.MONTH);
                    day = startCalDis.get(Calendar.DAY_OF_MONTH);
                    // Calendar is lenient by default, so day - 1 on the 1st rolls back to the last
                    // day of the previous month.
                    startCalDis.set(year, month, day - 1, 0, 0, 0);
                    startTime = String.valueOf(startCalDis.getTimeInMillis());

                    year = endCalDis.get(Calendar.YEAR);
                    month = endCalDis.get(Calendar.MONTH);
                    day = endCalDis.get(Calendar.DAY_OF_MONTH);
                    endCalDis.set(year, month, day - 1, 23, 59, 59);
                    endTime = String.valueOf(endCalDis.getTimeInMillis());

                    String[] tr = {startTime, endTime};
                    callArg = tr;
                    break;

                case THIS_WEEK:
                    // The start is the most recent Sunday, or today if it is Sunday. The end
                    // is seven days after that Sunday, at 23:59:59.
                    startCalDis.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - startCalDis.get(Calendar.DAY_OF_WEEK));
                    startCalDis.set(Calendar.HOUR_OF_DAY, 0);
                    startCalDis.set(Calendar.MINUTE, 0);
                    startCalDis.set(Calendar.SECOND, 0);
                    startTime = String.valueOf(startCalDis.getTimeInMillis());

                    // The end is worked out from the already-adjusted start, so a week that
                    // crosses a month boundary still gets the right end date.
                    year = startCalDis.get(Calendar.YEAR);
                    month = startCalDis.get(Calendar.MONTH);
                    day = startCalDis.get(Calendar.DAY_OF_MONTH);
                    endCalDis.set(year, month, day + 7, 23, 59, 59);
                    endTime = String.valueOf(endCalDis.getTimeInMillis());

                    String[] r = {startTime, endTime};
                    callArg = r;
                    break;

                case THIS_MONTH:

                    // The start is the 1st of the current month at 00:00:00.
                    startCalDis.set(Calendar.DAY_OF_MONTH, 1);
                    startCalDis.set(Calendar.HOUR_OF_DAY, 0);
                    startCalDis.set(Calendar.MINUTE, 0);
                    startCalDis.set(Calendar.SECOND, 0);
                    startTime = String.valueOf(startCalDis.getTimeInMillis());

                    year = startCalDis.get(Calendar.YEAR);
                    month = startCalDis.get(Calendar.MONTH);
                    day = startCalDis.get(Calendar.DAY_OF_MONTH);
                    // The end is the 1st plus 30 days, at 23:59:59. In January that is January 31
                    // at 23:59:59.
                    endCalDis.set(year, month, day + 30, 23, 59, 59);
                    endTime = String.valueOf(endCalDis.getTimeInMillis());

                    String[] rs = {startTime + "", endTime + ""};
                    callArg = rs;
                    break;

                case LAST_MONTH:

                    // Moves back one month, then to the 1st. Example: on March 15 the start is
                    // February 1 at 00:00:00.
                    startCalDis.add(Calendar.MONTH, -1);
                    startCalDis.set(Calendar.DAY_OF_MONTH, 1);
                    startCalDis.set(Calendar.HOUR_OF_DAY, 0);
                    startCalDis.set(Calendar.MINUTE, 0);
                    startCalDis.set(Calendar.SECOND, 0);
                    startTime = String.valueOf(startCalDis.getTimeInMillis());

                    year = startCalDis.get(Calendar.YEAR);
                    month = startCalDis.get(Calendar.MONTH);
                    day = startCalDis.get(Calendar.DAY_OF_MONTH);
                    // getActualMaximum is read from the previous-month calendar, so the end is
                    // that month's last day at 23:59:59. Example: February 28, or February 29 in a
                    // leap year.
                    endCalDis.set(year, month, startCalDis.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);
                    endTime = String.valueOf(endCalDis.getTimeInMillis());

                    String[] t2 = {startTime + "", endTime + ""};
                    callArg = t2;
                    break;

                case LAST_24_HOURS:
                    // The end is the current moment. endCalDis is then reused to hold the start.
                    endTime = String.valueOf(startCalDis.getTimeInMillis());

                    // Setting the hour 24 lower rolls back through lenient Calendar to the same
                    // time on the previous day.
                    endCalDis.set(startCalDis.get(Calendar.YEAR),
                            startCalDis.get(Calendar.MONTH),
                            startCalDis.get(Calendar.DATE),
                            startCalDis.get(Calendar.HOUR_OF_DAY) - 24,
                            startCalDis.get(Calendar.MINUTE),
                            startCalDis.get(Calendar.SECOND));

                    startTime = String.valueOf(endCalDis.getTimeInMillis());

                    String[] t3 = {startTime, endTime};
                    callArg = t3;
                    break;

                case LAST_7_DAYS:

                    // The end is now, and the start is midnight seven days before today. Example:
                    // on the 10th, the window starts on the 3rd at 00:00:00.
                    endTime = String.valueOf(startCalDis.getTimeInMillis());

                    endCalDis.set(startCalDis.get(Calendar.YEAR),
                            startCalDis.get(Calendar.MONTH),
                            startCalDis.get(Calendar.DATE) - 7,
                            0, 0, 0);
                    startTime = String.valueOf(endCalDis.getTimeInMillis());

                    String[] t4 = {startTime, endTime};
                    callArg = t4;
                    break;

                case LAST_30_DAYS:

                    endTime = String.valueOf(startCalDis.getTimeInMillis());

                    // As for LAST_7_DAYS, but 30 days back, at midnight. Lenient Calendar handles
                    // going back past the month start.
                    endCalDis.set(startCalDis.get(Calendar.YEAR),
                            startCalDis.get(Calendar.MONTH),
                            startCalDis.get(Calendar.DATE) - 30,
                            0, 0, 0);
                    startTime = String.valueOf(endCalDis.getTimeInMillis());

                    String[] t5 = {startTime, endTime};
                    callArg = t5;
                    break;


                // Also reached by ALL_TIME and by any unknown code. Each gets today's 00:00:00 to
                // 23:59:59 window.
                default:
                    year = startCalDis.get(Calendar.YEAR);
                    month = startCalDis.get(Calendar.MONTH);
                    day = startCalDis.get(Calendar.DAY_OF_MONTH);
                    startCalDis.set(year, month, day, 0, 0, 0);
                    startTime = String.valueOf(startCalDis.getTimeInMillis());

                    year = endCalDis.get(Calendar.YEAR);
                    month = endCalDis.get(Calendar.MONTH);
                    day = endCalDis.get(Calendar.DAY_OF_MONTH);
                    endCalDis.set(year, month, day, 23, 59, 59);
                    endTime = String.valueOf(endCalDis.getTimeInMillis());

                    String[] tq = {startTime, endTime};
                    callArg = tq;
                    break;
            }

            // Both strings are parsed back to long just for the debug log. A parse failure is
            // caught below and turns into a null result.
            Log.d(TAG, "sortingCallTime: Start :- " + CommonUtils.TimeFormat(Long.parseLong(startTime)) + "\n");
            Log.d(TAG, "sortingCallTime: End :- " + CommonUtils.TimeFormat(Long.parseLong(endTime)));
            return callArg;
        } catch (Exception ex) {
            return null;
        }
    }

    @SuppressLint("MissingPermission")
    public ArrayList<CallLogsData> getLogStatstics(int callsType, int calldis) {
        Cursor cursor = null;
        ArrayList<CallLogsData> calls = new ArrayList<>();
        String whereClause = null;

        switch (callsType) {

            case ALL_CALLS:
                whereClause = null;
                break;
            case INCOMING_CALLS:
                whereClause = "type = 1";
                break;
            case OUTGOING_CALLS:
                whereClause = "type = 2";
                break;
            case UNKNOWN_CALLS:
                whereClause = null;
                break;
            case MISSED_CALLS:
                whereClause = "type = 3";
                break;

        }

        String[] tq;
        try {
            // Only ALL_TIME skips sortingCallTime. Every other calldis value adds a date BETWEEN
            // window.
            if (calldis == ALL_TIME) {
                cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, whereClause, null, "date DESC");
            } else {
                tq = sortingCallTime(calldis);
                // The date-range clause is added to any type clause set by the switch above.
                whereClause = (whereClause == null ? "" : whereClause + " AND ")
                        + android.provider.CallLog.Calls.DATE + " BETWEEN ? AND ?";
                cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, whereClause, tq, "date DESC");
            }

            int number = cursor.getColumnIndex(CallLog.Calls.NUMBER);
            int type = cursor.getColumnIndex(CallLog.Calls.TYPE);
            int date = cursor.getColumnIndex(CallLog.Calls.DATE);
            int duration = cursor.getColumnIndex(CallLog.Calls.DURATION);
            int nameColumn = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
            int photoColIndex = cursor.getColumnIndex(CallLog.Calls.CACHED_PHOTO_URI);
            int isFormatedNumber = cursor.getColumnIndex(CallLog.Calls.CACHED_FORMATTED_NUMBER);
            // The counters are zeroed on each call, so they describe only this query's rows, not a
            // running total.
            IncomingCallsCount = 0;
            OutgoingCallsCount = 0;
            MissedCallsCount = 0;
            UnusedCallsCount = 0;
            IncomingTime = 0;
            OutgoingTime = 0;
            // A new cursor is placed before its first row, so moveToNext reads the first row and
            // stops after the last one. An empty result leaves all counters at zero.
            while (cursor.moveToNext()) {
                CallLogsData call = new CallLogsData();

                // Named rows are skipped before the tally below, so for UNKNOWN_CALLS the counters
                // cover only calls without a cached name.
                if (callsType == UNKNOWN_CALLS) {
                    String name = cursor.getString(nameColumn);
                    if (name != null) {
                        continue;
                    } else {
                        call.setCallerName(cursor.getString(nameColumn));

                    }
                }

                call.setCallerName(cursor.getString(nameColumn));
                call.setCallerNumber(cursor.getString(number));
                call.setFormattedNumber(cursor.getString(isFormatedNumber));
                call.setDate(cursor.getLong(date));
                long dur = cursor.getLong(duration);
                String callType = "";
                callType = "";
                // Outgoing and incoming calls add their duration in seconds to the matching total.
                // Missed calls are only counted.
                switch (cursor.getInt(type)) {
                    case CallLog.Calls.OUTGOING_TYPE:
                        callType = "Outgoing";
                        OutgoingCallsCount++;
                        OutgoingTime += dur;
                        break;
                    case CallLog.Calls.INCOMING_TYPE:
                        callType = "Incoming";
                        IncomingCallsCount++;
                        IncomingTime += dur;
                        break;
                    case CallLog.Calls.MISSED_TYPE:
                        MissedCallsCount++;
                        callType = "Missed";
                        break;
                    // Rejected calls go to UnusedCallsCount and keep an empty type label, whereas
                    // getLogs shows them as "Missed".
                    case CallLog.Calls.REJECTED_TYPE:
                        UnusedCallsCount++;
                        break;
                }
                call.setCallType(callType);
                call.setCallDuration(dur + "");

                String mURI = "exceptions";
                try {
                    if (Build.VERSION.SDK_INT >= 11) {
                        mURI = cursor.getString(photoColIndex);
                    } else {
                        mURI = "";
                    }
                } catch (Exception e) {
                }

                call.setProfilePic(mURI);

                if (dur > 0) {
                    String duration_str = getDurationBreakdown(dur * 1000);
                    call.setDurationStr(duration_str);
                } else {
                    call.setDurationStr("0 Sec");
                }

                checkContactExisted(call, call.getCallerNumber());
                calls.add(call);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return calls;
    }

    /**
     * Looks up a contact photo row using the contact ID matching the number. It returns null
     * when there is no row or the query throws.
     */
    public Uri getPhotoUri(String phoneNumber) {
        // The contact ID from fetchContactId is "" when no contact matches. Then the photo query
        // finds no row, and null is returned.
        String strPhoneNumber = fetchContactId(phoneNumber);
        ContentResolver contentResolver = context.getContentResolver();

        try {
            // The query finds a photo data row for the contact. Its column values are not read.
            // Whether a row exists decides if a URI is built.
            Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI,
                    null,
                    ContactsContract.Data.CONTACT_ID + "=? AND "
                            + ContactsContract.Data.MIMETYPE + "='"
                            + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'",
                    new String[]{strPhoneNumber}, null);

            if (cursor == null) {
                return null;
            }

            boolean found = cursor.moveToFirst();
            cursor.close();
            if (!found) {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // This point is reached only after a photo row matched the ID, so the string holds the
        // value that found that row.
        long contactPhotoId = Long.parseLong(strPhoneNumber);

        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactPhotoId);

        // Builds the Contacts content URI with the contact ID appended, followed by the contact's
        // photo directory segment.
        return Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
    }


}

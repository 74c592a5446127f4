/*
 * Reads the device call log through the content resolver and turns each row into a CallLogsData
 * entry. Each entry gets a name, photo and country code from a contact list that the constructor
 * loads once from stored JSON. getLogs filters by call kind or number suffix and merges adjacent
 * rows that share a number. getLogStatstics instead filters by a time window from sortingCallTime
 * and fills the public counter fields as a side effect. Both paths normalize each number with
 * GetNumberCountryCode before checkContactExisted matches it against the stored contacts, and the
 * other lookups query the contacts provider for an id or photo URI.
 */
package com.raltavio.backupandrestore.backupcontacts.utils;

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
import com.raltavio.backupandrestore.backupcontacts.models.CallLogsData;
import com.raltavio.backupandrestore.backupcontacts.models.Contact;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LogsManager {
    private static final String TAG = "LogsManager";

    /**
     * Used for every content resolver query, so it must stay valid for as long as this object is
     * used.
     */
    private final Context context;

    /**
     * Call kind selectors passed as callType; only their distinctness matters, and getLogs maps
     * each one to a selection clause, except UNKNOWN_CALLS, which keeps all rows and filters them
     * by name instead.
     */
    public static final int INCOMING_CALLS = 0x2a0;
    public static final int OUTGOING_CALLS = 0x261;
    public static final int MISSED_CALLS = 0x36a;
    public static final int PERTICULAR_NUMBER_CALLS = 0x32f;
    public static final int ALL_CALLS = 0x32e;
    public static final int UNKNOWN_CALLS = 0x29f;


    /**
     * Time window selectors for sortingCallTime and getLogStatstics; ALL_TIME is also handled
     * separately by getLogStatstics, which skips the date filter.
     */
    public static final int TODAY = 0x65;
    public static final int YESTERDAY = 0x66;
    public static final int THIS_WEEK = 0x67;
    public static final int THIS_MONTH = 0x68;
    public static final int LAST_MONTH = 0x69;
    public static final int LAST_24_HOURS = 0x6a;
    public static final int LAST_7_DAYS = 0x6b;
    public static final int LAST_30_DAYS = 0x6c;
    public static final int ALL_TIME = 0x6d;

    /**
     * Totals written only by getLogStatstics and reset at the start of each call, so they describe
     * the most recent call only; the two time fields sum the provider's duration column as
     * returned, in seconds.
     */
    public int IncomingCallsCount = 0;
    public int OutgoingCallsCount = 0;
    public int MissedCallsCount = 0;
    public int UnusedCallsCount = 0;
    public long IncomingTime = 0;
    public long OutgoingTime = 0;


    /**
     * Carries the generic List<Contact> type into Gson; as an instance initializer it is set
     * before the constructor body calls getData.
     */
    Type contactType = new TypeToken<List<Contact>>(){}.getType();

    /**
     * Snapshot of the stored contacts taken once at construction, so contacts saved later are not
     * seen until a new LogsManager is created.
     */
    private final ArrayList<Contact> ContactDatas;

    /**
     * Picks "Today" or "Yesterday" by comparing the year and day of year, otherwise uses the year
     * to decide whether to include it.
     */
    public static String getFormattedDate(long timeInMilliseconds) {
        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(timeInMilliseconds);
        Calendar now = Calendar.getInstance();
        // Moving back one day through Calendar.add crosses month and year borders correctly, so
        // the YEAR plus DAY_OF_YEAR test below also matches a timestamp from 31 December when
        // today is 1 January.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        if (now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == smsTime.get(Calendar.DAY_OF_YEAR)) {
            return "Today " + DateFormat.format("hh:mm a", smsTime);
        }
        if (yesterday.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR) && yesterday.get(Calendar.DAY_OF_YEAR) == smsTime.get(Calendar.DAY_OF_YEAR)) {
            return "Yesterday " + DateFormat.format("hh:mm a", smsTime);
        }
        // Falls through to a format without the year only for earlier days of the current year;
        // older timestamps get the full year appended.
        if (now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)) {
            return DateFormat.format("MMMM dd hh:mm a", smsTime).toString();
        }
        return DateFormat.format("MMMM dd yyyy hh:mm a", smsTime).toString();
    }

    /**
     * Splits a millisecond span into whole hours, minutes and seconds and drops any leftover
     * milliseconds; for example 3725000 gives 1 hour, then 125000 left gives 2 minutes, then 5000
     * gives 5 seconds, so the result is "1h 2m 5s".
     */
    public static String getDurationBreakdown(long millis) {
        // Zero or negative durations throw, which is why both callers only use this when the call
        // duration is above zero and write "0 Sec" otherwise.
        if (millis < 1)
            throw new IllegalArgumentException("Duration must be greater than zero!");

        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        millis -= TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        millis -= TimeUnit.MINUTES.toMillis(minutes);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);

        StringBuilder sb = new StringBuilder(64);
        // Zero hours and zero minutes are left out, but seconds are always written, so 65000 ms
        // becomes "1m 5s" and 500 ms becomes "0s".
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

    public LogsManager(Context context) {
        this.context = context;
        // Loading the contacts here means every later call-log method matches against this one
        // snapshot.
        ContactDatas = getData();
    }

    /**
     * Parses the stored JSON contact list; an empty stored string or any exception during parsing
     * yields an empty list, so matching simply finds nothing.
     */
    private ArrayList<Contact> getData() {
        ArrayList<Contact> contactList = new ArrayList<>();

        try {
            if (!PreferenceManager.getContactList().equals("")) {
                contactList = new Gson().fromJson(PreferenceManager.getContactList(), contactType);
            } else {
                contactList = new ArrayList<>();
            }

        } catch (Exception e) {
            contactList = new ArrayList<>();
        }

        return contactList;
    }

    @SuppressLint("MissingPermission")
    public ArrayList<CallLogsData> getLogs(int callType, String searchKey) {

        ArrayList<CallLogsData> callLogsDataArrayList = new ArrayList<>();
        ArrayList<CallLogsData> callLogsDataArrayList1 = new ArrayList<>();

        // UNKNOWN_CALLS has no case here, so its selection stays null and every row is read,
        // leaving the name check inside the loop to filter it.
        String selection = null;
        switch (callType) {
            case PERTICULAR_NUMBER_CALLS: {
                selection = CallLog.Calls.NUMBER + " LIKE ? ";
                break;
            }
            case ALL_CALLS: {
                selection = null;
                break;
            }
            case INCOMING_CALLS: {
                selection = CallLog.Calls.TYPE + " = " + CallLog.Calls.INCOMING_TYPE;
                break;
            }
            case OUTGOING_CALLS: {
                selection = CallLog.Calls.TYPE + " = " + CallLog.Calls.OUTGOING_TYPE;
                break;
            }
            case MISSED_CALLS: {
                selection = CallLog.Calls.TYPE + " = " + CallLog.Calls.MISSED_TYPE;
                break;
            }

        }
        Cursor cursor = null;
        try {
            // The leading "%" makes LIKE match any number that ends with searchKey, so a search
            // for "5550123" also finds numbers with a country prefix in front.
            if (callType == PERTICULAR_NUMBER_CALLS)
                cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, selection, new String[]{"%" + searchKey}, CallLog.Calls.DATE + " DESC");
            else
                cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, selection, null, CallLog.Calls.DATE + " DESC");
            // Column indexes are resolved once, before the loop, and reused for every row.
            int number = cursor.getColumnIndex("number");
            int type = cursor.getColumnIndex("type");
            int date = cursor.getColumnIndex("date");
            int duration = cursor.getColumnIndex("duration");
            int name = cursor.getColumnIndex("name");
            int profilePic = cursor.getColumnIndex("photo_uri");
            int FormattedNumber = cursor.getColumnIndex("formatted_number");

            cursor.moveToFirst();
            System.out.println(">>>> logs cursor size:::::" + cursor.getCount());
            if (cursor.moveToFirst()) {
                do {
                    CallLogsData CallLogsData = new CallLogsData();

                    System.out.println(">>>> logs cursor call type:::::" + callType);
                    // A row with a cached caller name counts as known and is skipped; continue in
                    // a do-while still runs moveToNext, so the loop goes on to the next row.
                    if (callType == UNKNOWN_CALLS) {
                        String nameS = cursor.getString(name);
                        if (nameS != null) {
                            continue;
                        }
                    }
                    CallLogsData.setCallerName(cursor.getString(name));
                    CallLogsData.setCallerNumber(cursor.getString(number));
                    CallLogsData.setFormattedNumber(cursor.getString(FormattedNumber));
                    CallLogsData.setDate(cursor.getLong(date));

                    long Callinterval = cursor.getLong(duration);
                    String callTypeS = "";
                    // Rejected calls are labeled "Missed" here, and any other provider type leaves
                    // the label empty.
                    switch (cursor.getInt(type)) {
                        case CallLog.Calls.INCOMING_TYPE:
                            callTypeS = "Incoming";
                            break;
                        case CallLog.Calls.OUTGOING_TYPE:
                            callTypeS = "Outgoing";
                            break;
                        case CallLog.Calls.MISSED_TYPE:
                            callTypeS = "Missed";
                            break;
                        case CallLog.Calls.REJECTED_TYPE:
                            callTypeS = "Missed";
                            break;

                    }

                    CallLogsData.setCallType(callTypeS);
                    CallLogsData.setCallDuration("" + Callinterval);
                    // The placeholder "exceptions" survives only when reading the photo column
                    // throws; otherwise it is the column value, possibly null.
                    String str = "exceptions";
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            str = cursor.getString(profilePic);
                        } else {
                            str = "";
                        }
                    } catch (Exception e) {

                    }

                    CallLogsData.setProfilePic(str);

                    if (Callinterval > 0) {
                        // The duration column holds seconds, so it is scaled to milliseconds for
                        // getDurationBreakdown; 125 seconds becomes 125000 ms and then "2m 5s".
                        CallLogsData.setDurationStr(getDurationBreakdown(Callinterval * 1000));
                    } else {
                        CallLogsData.setDurationStr("0 Sec");
                    }
                    // This also replaces the caller number with its normalized national form,
                    // which is the value removeDuplicates later compares.
                    checkContactExisted(CallLogsData, CallLogsData.getCallerNumber());
                    callLogsDataArrayList.add(CallLogsData);
                }
                while (cursor.moveToNext());
            }
            // Number searches keep every row, while other filters collapse adjacent rows for the
            // same number into one entry.
            if (callType == PERTICULAR_NUMBER_CALLS) {
                callLogsDataArrayList1 = callLogsDataArrayList;
            } else {
                callLogsDataArrayList1 = removeDuplicates(callLogsDataArrayList);
            }
        } catch (Exception e) {
            // On any failure the method returns the still-empty result list, because the result is
            // only assigned after the whole loop has finished.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return callLogsDataArrayList1;
    }


    /**
     * Normalizes the number first, then looks it up in the stored contacts twice: once with the
     * parsed country code and, failing that, once with the default country code; a hit copies the
     * contact's country code, photo and display name onto the entry.
     */
    private void checkContactExisted(CallLogsData callLogsData, String phoneNumber) {
        int index = -1;

        GetNumberCountryCode(callLogsData, phoneNumber);

        // first Checking existing country code from contact list
        Contact getContactData = new Contact();
        // Checking contact by number and country code
        getContactData.setPhoneNumber(callLogsData.getCallerNumber());
        getContactData.setCountryCode(callLogsData.getCountryCode());
        // Matching relies on Contact.equals through contains and indexOf, so which fields take
        // part in the match is decided by that class.
        if (ContactDatas.contains(getContactData)) {
            index = ContactDatas.indexOf(getContactData);
            if (index != -1) {
                int finalIndex = index;
                callLogsData.setCountryCode(ContactDatas.get(finalIndex).getCountryCode());
                callLogsData.setProfilePic(ContactDatas.get(finalIndex).getStrPhoto());
                callLogsData.setCallerName(ContactDatas.get(finalIndex).getDisplayName());
            }
        } else {
            // The second attempt covers contacts stored under the default country code when the
            // parsed code did not match.
            getContactData.setCountryCode(PreferenceManager.getDefaultCountryCode());
            if (ContactDatas.contains(getContactData)) {
                index = ContactDatas.indexOf(getContactData);
                if (index != -1) {
                    int finalIndex = index;
                    callLogsData.setCountryCode(ContactDatas.get(finalIndex).getCountryCode());
                    callLogsData.setProfilePic(ContactDatas.get(finalIndex).getStrPhoto());
                    callLogsData.setCallerName(ContactDatas.get(finalIndex).getDisplayName());
                }
            }
        }

    }

    /**
     * Splits a raw number into country code and national digits and writes both onto item; numbers
     * with "+" go through libphonenumber, numbers starting with the default code are split by
     * length, and all others get the default code.
     */
    private void GetNumberCountryCode(CallLogsData item, String phoneNumber) {
        // One leading "0" is dropped first; the "+0" check then still applies to numbers that
        // began with "+0", and those lose both characters and so are not parsed as international.
        if (phoneNumber.startsWith("0")) phoneNumber = phoneNumber.substring(1, phoneNumber.length());
        if (phoneNumber.startsWith("+0")) phoneNumber = phoneNumber.substring(2, phoneNumber.length());
        if (phoneNumber.startsWith("+")) {

            try {
                // phone must begin with '+'
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                // An empty region is enough here because a number with a leading "+" carries its
                // own country code; a number that cannot be parsed falls back to the raw string
                // with the default code.
                Phonenumber.PhoneNumber numberProto = phoneUtil.parse(phoneNumber.trim(), "");

                String countryCode = String.valueOf(numberProto.getCountryCode());
                // The national number comes back as a long, so any leading zeros of the national
                // part are not kept in the stored string.
                String formatedNumber = String.valueOf(numberProto.getNationalNumber()).replaceAll("[^0-9]", "");

                item.setCallerNumber(formatedNumber);
                item.setCountryCode(countryCode);


            } catch (NumberParseException e) {
                System.err.println("NumberParseException was thrown: " + e.toString());
                item.setCallerNumber(phoneNumber);
                item.setCountryCode(PreferenceManager.getDefaultCountryCode());
            }

        } else if (phoneNumber.startsWith(PreferenceManager.getDefaultCountryCode())) {
            // All non-digits are removed before any length check, so spaces and dashes do not
            // count toward the thresholds below.
            String temp = phoneNumber.replaceAll("[^0-9]", "");

            if (PreferenceManager.getDefaultCountryCode().equals("91")) {

                // With default code "91", only a digit string longer than 10 is taken to include
                // the code; for example "919876543210" has 12 digits and splits into "91" and
                // "9876543210", while a 10-digit string is kept whole.
                if (temp.length() > 10) {
                    String countryCode = temp.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String formatedNumber = temp.substring(PreferenceManager.getDefaultCountryCode().length(), temp.length());
                    item.setCountryCode(countryCode);
                    item.setCallerNumber(formatedNumber);
                } else {
                    item.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    item.setCallerNumber(temp);
                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("95")) {
                // Same split as above, but the digit string must be longer than 8 before its
                // leading digits are treated as the code.
                if (temp.length() > 8) {
                    String countryCode = temp.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String formatedNumber = temp.substring(PreferenceManager.getDefaultCountryCode().length(), temp.length());
                    item.setCountryCode(countryCode);
                    item.setCallerNumber(formatedNumber);
                } else {
                    item.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    item.setCallerNumber(temp);
                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("298")) {
                // Here the threshold is 5 digits, so only longer strings lose their leading "298".
                if (temp.length() > 5) {
                    String countryCode = temp.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String formatedNumber = temp.substring(PreferenceManager.getDefaultCountryCode().length(), temp.length());
                    item.setCountryCode(countryCode);
                    item.setCallerNumber(formatedNumber);
                } else {
                    item.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    item.setCallerNumber(temp);
                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("233")) {
                // Threshold of 9 digits for this default code.
                if (temp.length() > 9) {
                    String countryCode = temp.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String formatedNumber = temp.substring(PreferenceManager.getDefaultCountryCode().length(), temp.length());
                    item.setCountryCode(countryCode);
                    item.setCallerNumber(formatedNumber);
                } else {
                    item.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    item.setCallerNumber(temp);
                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("39")) {
                // Threshold of 10 digits for this default code, the same as for "91".
                if (temp.length() > 10) {
                    String countryCode = temp.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String formatedNumber = temp.substring(PreferenceManager.getDefaultCountryCode().length(), temp.length());
                    item.setCountryCode(countryCode);
                    item.setCallerNumber(formatedNumber);
                } else {
                    item.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    item.setCallerNumber(temp);
                }
            } else {
                // Any other default code is always split off from the front of the digit string,
                // with no length check.
                String countryCode = temp.substring(0, PreferenceManager.getDefaultCountryCode().length());
                String formatedNumber = temp.substring(PreferenceManager.getDefaultCountryCode().length(), temp.length());
                item.setCountryCode(countryCode);
                item.setCallerNumber(formatedNumber);
            }

        } else {
            // Numbers with neither a "+" nor the default code keep only their digits and are
            // assumed to belong to the default country.
            item.setCallerNumber(phoneNumber.replaceAll("[^0-9]", ""));
            item.setCountryCode(PreferenceManager.getDefaultCountryCode());
        }
    }


    /**
     * Merges runs of consecutive entries that share a caller number, compared ignoring case, into
     * the first entry of each run, whose callTypes list collects every run member's type; for
     * example numbers A, A, B, A give A with two types, then B, then A again, because only
     * adjacent rows merge.
     */
    private ArrayList<CallLogsData> removeDuplicates(ArrayList<CallLogsData> list) {
        ArrayList<CallLogsData> result = new ArrayList<>();
        int idx = 0;
        String pre = "";

        for (int i = 0; i < list.size(); i++) {
            if (!pre.equalsIgnoreCase(list.get(i).getCallerNumber())) {
                CallLogsData cur = list.get(i);
                pre = list.get(i).getCallerNumber();
                // idx remembers where the current run started, so later members of the run append
                // their types to that first entry.
                idx = i;
                ArrayList<String> callTypes = new ArrayList<>();
                callTypes.add(cur.getCallType());
                cur.setCallTypes(callTypes);
                result.add(cur);
            } else {
                CallLogsData last = list.get(idx);
                if (last != null) {
                    last.getCallTypes().add(list.get(i).getCallType());
                }
            }
        }
        return result;
    }


    /**
     * Callback contract with one call per entry, which carries a running count, and a final call
     * with the whole list.
     */
    public interface logsObserver {
        void logs(CallLogsData data, int count);

        void onFinish(ArrayList<CallLogsData> datas);
    }

    /**
     * Looks up contacts that match the number and returns the PHOTO_URI column of the last
     * matching row, or an empty string when no contact matches.
     */
    public String fetchContactIdFromPhoneNumber(String phoneNumber) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor c = context.getContentResolver().query(uri, new String[]{
                ContactsContract.Contacts.PHOTO_URI,
                ContactsContract.Contacts._ID
        }, null, null, null);

        String contactId = "";
        // In Case of no match with any contact ID, the cursor will be empty
        if (c.moveToFirst()) {

            do {
                // Every row overwrites the value, so with several matches only the last row's
                // photo URI is returned.
                contactId = c.getString(c.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
            } while (c.moveToNext());
        }

        c.close();
        return contactId;
    }

    /**
     * Returns the _ID of the first contact matching the number, or an empty string when nothing
     * matches or the query returns no cursor.
     */
    private String lookupContactId(String phoneNumber) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor c = context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
        String contactId = "";
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    contactId = c.getString(0);
                }
            } finally {
                c.close();
            }
        }
        return contactId;
    }

    /**
     * Builds a {start, end} pair of epoch milliseconds as strings, for use as the two arguments of
     * a BETWEEN clause on the call date; it returns null if anything throws.
     */
    public String[] sortingCallTime(int callTime) {
        String[] timeInterval = null;
        String startInMilis = "";
        String endInMilis = "";
        try {
            Calendar now_start = Calendar.getInstance();
            Calendar now_end = Calendar.getInstance();
            switch (callTime) {
                case TODAY:
                    now_start.set(now_start.get(Calendar.YEAR), now_start.get(Calendar.MONTH), now_start.get(Calendar.DATE), 0, 0, 0);
                    startInMilis = String.valueOf(now_start.getTimeInMillis());
                    now_end.set(now_end.get(Calendar.YEAR), now_end.get(Calendar.MONTH), now_end.get(Calendar.DATE), 23, 59, 59);
                    endInMilis = String.valueOf(now_end.getTimeInMillis());
                    break;
                case YESTERDAY:
                    // A day value of zero is resolved by Calendar's lenient handling, so on the
                    // first of a month these bounds land on the last day of the previous month.
                    now_start.set(now_start.get(Calendar.YEAR), now_start.get(Calendar.MONTH), now_start.get(Calendar.DATE) - 1, 0, 0, 0);
                    startInMilis = String.valueOf(now_start.getTimeInMillis());
                    now_end.set(now_end.get(Calendar.YEAR), now_end.get(Calendar.MONTH), now_end.get(Calendar.DATE) - 1, 23, 59, 59);
                    endInMilis = String.valueOf(now_end.getTimeInMillis());
                    break;
                case THIS_WEEK:
                    // Day-of-week value 1 is Calendar.SUNDAY, so the window starts at Sunday
                    // midnight of the current week and ends at 23:59:59 on the date seven days
                    // later.
                    now_start.set(Calendar.DAY_OF_WEEK, 1);
                    now_start.set(Calendar.HOUR_OF_DAY, 0);
                    now_start.set(Calendar.MINUTE, 0);
                    now_start.set(Calendar.SECOND, 0);
                    startInMilis = String.valueOf(now_start.getTimeInMillis());
                    now_end.set(now_start.get(Calendar.YEAR), now_start.get(Calendar.MONTH), now_start.get(Calendar.DATE) + 7, 23, 59, 59);
                    endInMilis = String.valueOf(now_end.getTimeInMillis());
                    break;
                case THIS_MONTH:
                    now_start.set(Calendar.DAY_OF_MONTH, 1);
                    now_start.set(Calendar.HOUR_OF_DAY, 0);
                    now_start.set(Calendar.MINUTE, 0);
                    now_start.set(Calendar.SECOND, 0);
                    startInMilis = String.valueOf(now_start.getTimeInMillis());
                    // The end is 30 days after the first of the month at 23:59:59, not the month's
                    // last day.
                    now_end.set(now_start.get(Calendar.YEAR), now_start.get(Calendar.MONTH), now_start.get(Calendar.DATE) + 30, 23, 59, 59);
                    endInMilis = String.valueOf(now_end.getTimeInMillis());
                    break;
                case LAST_MONTH:
                    // The month is moved back first so that year wrap is handled; on 15 March the
                    // start becomes 1 February 00:00:00.
                    now_start.add(Calendar.MONTH, -1);
                    now_start.set(Calendar.DAY_OF_MONTH, 1);
                    now_start.set(Calendar.HOUR_OF_DAY, 0);
                    now_start.set(Calendar.MINUTE, 0);
                    now_start.set(Calendar.SECOND, 0);
                    startInMilis = String.valueOf(now_start.getTimeInMillis());
                    // Day 0 of the following month resolves to the last day of the start month, so
                    // with a start of 1 February the end is the last day of February at 23:59:59.
                    now_end.set(now_start.get(Calendar.YEAR), now_start.get(Calendar.MONTH) + 1, 0, 23, 59, 59);
                    endInMilis = String.valueOf(now_end.getTimeInMillis());
                    break;
                case LAST_24_HOURS:
                    endInMilis = String.valueOf(now_start.getTimeInMillis());
                    // Subtracting 24 from the hour field lets Calendar roll back one day, so the
                    // start is the same clock time yesterday and the end is now.
                    now_end.set(now_start.get(Calendar.YEAR), now_start.get(Calendar.MONTH), now_start.get(Calendar.DATE), now_start.get(Calendar.HOUR_OF_DAY) - 24, now_start.get(Calendar.MINUTE), now_start.get(Calendar.SECOND));
                    startInMilis = String.valueOf(now_end.getTimeInMillis());
                    break;
                case LAST_7_DAYS:
                    endInMilis = String.valueOf(now_start.getTimeInMillis());
                    // The start is midnight seven days before today, and the end is the current
                    // moment.
                    now_end.set(now_start.get(Calendar.YEAR), now_start.get(Calendar.MONTH), now_start.get(Calendar.DATE) - 7, 0, 0, 0);
                    startInMilis = String.valueOf(now_end.getTimeInMillis());
                    break;
                case LAST_30_DAYS:
                    endInMilis = String.valueOf(now_start.getTimeInMillis());
                    now_end.set(now_start.get(Calendar.YEAR), now_start.get(Calendar.MONTH), now_start.get(Calendar.DATE) - 30, 0, 0, 0);
                    startInMilis = String.valueOf(now_end.getTimeInMillis());
                    break;
                // ALL_TIME shares the default branch, so it and any unrecognized value produce
                // today's midnight-to-23:59:59 window.
                case ALL_TIME:

                default:
                    now_start.set(now_start.get(Calendar.YEAR), now_start.get(Calendar.MONTH), now_start.get(Calendar.DATE), 0, 0, 0);
                    startInMilis = String.valueOf(now_start.getTimeInMillis());
                    now_end.set(now_end.get(Calendar.YEAR), now_end.get(Calendar.MONTH), now_end.get(Calendar.DATE), 23, 59, 59);
                    endInMilis = String.valueOf(now_end.getTimeInMillis());
                    break;

            }

            timeInterval = new String[]{startInMilis, endInMilis};
            // Both bounds are parsed back to long only for logging; a parse failure here would
            // also send the method into the null return.
            Log.d(TAG, "sortingCallTime: Start :- " + CommonUtils.TimeFormat(Long.parseLong(startInMilis)) + "\n");
            Log.d(TAG, "sortingCallTime: End :- " + CommonUtils.TimeFormat(Long.parseLong(endInMilis)));
        } catch (Exception e) {
            return null;
        }
        return timeInterval;
    }

    @SuppressLint("MissingPermission")
    public ArrayList<CallLogsData> getLogStatstics(int callType, int callTime) {

        ArrayList<CallLogsData> callLogsDataArrayList = new ArrayList<>();


        if (callType == OUTGOING_CALLS || callType == ALL_CALLS || callType == MISSED_CALLS) ;

        switch (callType) {

        }

        Cursor cursor = null;
        try {
            // ALL_TIME skips the date filter entirely; every other value, including unknown ones,
            // is narrowed by the window from sortingCallTime.
            if (callTime == ALL_TIME) {
                cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, CallLog.Calls.DATE + " DESC");
            } else {
                String[] timeInterval = sortingCallTime(callTime);


                cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, CallLog.Calls.DATE + " BETWEEN ? AND ?",
                        timeInterval, CallLog.Calls.DATE + " DESC");
            }


            int number = cursor.getColumnIndex("number");
            int type = cursor.getColumnIndex("type");
            int date = cursor.getColumnIndex("date");
            int duration = cursor.getColumnIndex("duration");
            int name = cursor.getColumnIndex("name");
            int profilePic = cursor.getColumnIndex("photo_uri");
            int FormattedNumber = cursor.getColumnIndex("formatted_number");

            // The counters are reset before the loop, so a failed query leaves them at zero rather
            // than holding the totals of an earlier call.
            IncomingCallsCount = 0;
            OutgoingCallsCount = 0;
            MissedCallsCount = 0;
            UnusedCallsCount = 0;
            IncomingTime = 0;
            OutgoingTime = 0;
            // A fresh cursor sits before its first row, so moveToNext alone visits every row.
            while (cursor.moveToNext()) {
                CallLogsData CallLogsData = new CallLogsData();
                // Apart from UNKNOWN_CALLS, callType does not change which rows are read here;
                // every call kind in the window is counted.
                if (callType == UNKNOWN_CALLS) {
                    String nameS = cursor.getString(name);
                    if (nameS != null) {
                        continue;
                    }
                }
                CallLogsData.setCallerName(cursor.getString(name));
                CallLogsData.setCallerNumber(cursor.getString(number));
                CallLogsData.setFormattedNumber(cursor.getString(FormattedNumber));
                CallLogsData.setDate(cursor.getLong(date));

                long Callinterval = cursor.getLong(duration);
                String callTypeS = "";
                switch (cursor.getInt(type)) {
                    case CallLog.Calls.INCOMING_TYPE:
                        callTypeS = "Incoming";
                        IncomingCallsCount = IncomingCallsCount + 1;
                        IncomingTime += Callinterval;
                        break;
                    case CallLog.Calls.OUTGOING_TYPE:
                        callTypeS = "Outgoing";
                        OutgoingCallsCount = OutgoingCallsCount + 1;
                        OutgoingTime += Callinterval;
                        break;
                    case CallLog.Calls.MISSED_TYPE:
                        MissedCallsCount = MissedCallsCount + 1;
                        callTypeS = "Missed";
                        break;
                    // Rejected calls are counted separately and keep an empty label, unlike
                    // getLogs, which labels them "Missed".
                    case CallLog.Calls.REJECTED_TYPE:
                        UnusedCallsCount = UnusedCallsCount + 1;
                        break;

                }

                CallLogsData.setCallType(callTypeS);
                CallLogsData.setCallDuration("" + Callinterval);
                String str = "exceptions";
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        str = cursor.getString(profilePic);

                    } else {
                        str = "";
                    }
                } catch (Exception e) {

                }

                CallLogsData.setProfilePic(str);

                if (Callinterval > 0) {
                    CallLogsData.setDurationStr(getDurationBreakdown(Callinterval * 1000));
                } else {
                    CallLogsData.setDurationStr("0 Sec");
                }

                // Number normalization and contact matching happen after counting, so they do not
                // affect the totals.
                checkContactExisted(CallLogsData, CallLogsData.getCallerNumber());

                callLogsDataArrayList.add(CallLogsData);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return callLogsDataArrayList;
    }

    /**
     * Returns the photo URI of the contact that matches the number, or null when the contact has
     * no photo row, when the cursor is null, or when the query throws.
     */
    public Uri getPhotoUri(String phoneNumber) {
        Uri image_uri = null;

        // The id comes back as an empty string when no contact matches, and it is then used as the
        // query argument below.
        String contactId = lookupContactId(phoneNumber);

        ContentResolver contentResolver = context.getContentResolver();

        try {
            // Checks the Data table for a photo row of this contact before a URI is built.
            Cursor cursor = contentResolver.query(
                    ContactsContract.Data.CONTENT_URI,
                    null,
                    ContactsContract.Data.CONTACT_ID
                            + "=?"
                            + " AND "
                            + ContactsContract.Data.MIMETYPE
                            + "='"
                            + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
                            + "'", new String[]{contactId}, null);

            if (cursor != null) {
                if (!cursor.moveToFirst()) {
                    cursor.close();
                    return null; // no photo
                }
                cursor.close();
            } else {
                return null; // error in cursor process
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // contactId comes from lookupContactId and is parsed as a long here, outside
        // the try block above.
        Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
        // Appends the photo directory to the contact URI, giving the content path of that
        // contact's photo.
        return Uri.withAppendedPath(person, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
    }
}

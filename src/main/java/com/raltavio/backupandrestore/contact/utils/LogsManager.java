/*
 * Reads the device call log through the CallLog content provider and turns each row into a
 * CallLogsData record, and also offers helpers for date labels, duration text and contact photo
 * lookups. Both getLogs and getLogStatstics run a query, map every row the same way, normalise the
 * number into a country code plus national number, then overwrite name, photo and country code
 * from the contact list loaded once at construction. getLogs filters by call type or number and
 * folds runs of the same number together. getLogStatstics filters by a time window from
 * sortingCallTime and fills the public counter fields as a side effect, so those fields only mean
 * something after that call.
 */
package com.raltavio.backupandrestore.contact.utils;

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
import com.raltavio.backupandrestore.contact.models.CallLogsData;
import com.raltavio.backupandrestore.contact.models.Contact;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LogsManager {
    /**
     * Request codes for getLogs and getLogStatstics.
     */
    public static final int ALL_CALLS = 814;
    public static final int INCOMING_CALLS = 672;
    public static final int OUTGOING_CALLS = 609;
    public static final int MISSED_CALLS = 874;
    public static final int UNKNOWN_CALLS = 671;
    public static final int PERTICULAR_NUMBER_CALLS = 815;
    private static final String TAG = "LogsManager";
    /**
     * Time-window codes used by sortingCallTime and getLogStatstics. Any code not handled there
     * falls back to today's window.
     */
    public static final int TODAY=101;
    public static final int YESTERDAY=102;
    public static final int THIS_WEEK=103;
    public static final int THIS_MONTH=104;
    public static final int LAST_MONTH=105;
    public static final int LAST_24_HOURS=106;
    public static final int LAST_7_DAYS=107;
    public static final int LAST_30_DAYS=108;
    public static final int ALL_TIME=109;
    /**
     * Counters and totals filled only by getLogStatstics, which resets them to zero at the start
     * of each call. The two time totals add up the provider's DURATION values, which getLogs
     * treats as seconds. They are shared instance state, so read them after the call returns and
     * before starting another.
     */
    public int IncomingCallsCount = 0;
    public int OutgoingCallsCount = 0;
    public int MissedCallsCount = 0;
    public int UnusedCallsCount = 0;
    public long IncomingTime = 0;
    public long OutgoingTime = 0;
    /**
     * Gson needs this reflective generic type to rebuild a List<Contact> from the stored JSON,
     * because a plain class literal loses the element type.
     */
    Type contactType = new TypeToken<List<Contact>>() {
    }.getType();
    private final Context context;
    /**
     * Snapshot of the saved contact list, taken once in the constructor. checkContactExisted
     * searches it for every log row, and later changes to the stored list are not seen by this
     * instance.
     */
    private final ArrayList<Contact> ContactDatas;
    public LogsManager(Context mContext) {
        this.context = mContext;
        ContactDatas = getData();

    }
    public interface logsObserver {
        void logs(CallLogsData logsData, int index);
        void onFinish(ArrayList<CallLogsData> logsDataList);
    }

    /**
     * Chooses a label by comparing the calendar day of the timestamp with today and yesterday,
     * then the year. A same day gives "Today 03:20 PM", the previous calendar day gives "Yesterday
     * 03:20 PM", the same year gives month, day and time, and anything else adds the year. The
     * "hh" pattern means 12-hour time with an AM/PM marker.
     */
    public static String getFormattedDate(long date) {
        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(date);

        Calendar now = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);

        final String timeFormatString = "hh:mm a";
        if (now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == smsTime.get(Calendar.DAY_OF_YEAR)) {
            return "Today " + DateFormat.format(timeFormatString, smsTime);
        } else if (yesterday.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR) && yesterday.get(Calendar.DAY_OF_YEAR) == smsTime.get(Calendar.DAY_OF_YEAR)) {
            return "Yesterday " + DateFormat.format(timeFormatString, smsTime);
        } else if (now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)) {
            return DateFormat.format("MMMM dd hh:mm a", smsTime).toString();
        } else {
            return DateFormat.format("MMMM dd yyyy hh:mm a", smsTime).toString();
        }
    }

    /**
     * Splits a millisecond count into whole hours, minutes and seconds by subtracting each unit as
     * it is taken. For example, 3725000 ms gives 1 hour, leaving 125000 ms, which gives 2 minutes,
     * leaving 5000 ms, which gives 5 seconds, so the result is "1h 2m 5s". Hours and minutes are
     * left out when they are zero, and seconds always appear, so 45000 gives "45s". Any value
     * below 1 throws, which is why callers only pass positive durations.
     */
    public static String getDurationBreakdown(long millis) {
        if(millis < 1) {
            throw new IllegalArgumentException("Duration must be greater than zero!");
        }

        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        millis -= TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        millis -= TimeUnit.MINUTES.toMillis(minutes);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);

        StringBuilder sb = new StringBuilder(64);
        if(hours>0) {
            sb.append(hours);
            sb.append("h ");
        }
        if(minutes>0) {
            sb.append(minutes);
            sb.append("m ");
        }
        sb.append(seconds);
        sb.append("s");

        return (sb.toString());
    }

    /**
     * Loads the contact list from the JSON stored in PreferenceManager. An empty stored string or
     * any parse exception yields an empty list, so a corrupt store leaves contact enrichment with
     * nothing to match instead of failing construction.
     */
    private ArrayList<Contact> getData() {
        ArrayList<Contact> mContactList;
        try {
            if (!PreferenceManager.getContactList().equals("")) {
                mContactList = new Gson().fromJson(PreferenceManager.getContactList(), contactType);
            } else {
                mContactList = new ArrayList<>();
            }
        } catch (Exception e) {
            mContactList = new ArrayList<Contact>();
        }
        return mContactList;
    }

    @SuppressLint("MissingPermission")
    public ArrayList<CallLogsData> getLogs(int logstype, String number) {
        ArrayList<CallLogsData> callLogsDataList = new ArrayList<>();
        ArrayList<CallLogsData> finalLogs = new ArrayList<>();
        Cursor mCallCursor = null;
        String selection = null;
        switch (logstype) {
            case OUTGOING_CALLS:
                selection = android.provider.CallLog.Calls.TYPE + " = " + android.provider.CallLog.Calls.OUTGOING_TYPE;
                break;
            case INCOMING_CALLS:
                selection = android.provider.CallLog.Calls.TYPE + " = " + android.provider.CallLog.Calls.INCOMING_TYPE;
                break;
            case MISSED_CALLS:
                selection = android.provider.CallLog.Calls.TYPE + " = " + android.provider.CallLog.Calls.MISSED_TYPE;
                break;
            case PERTICULAR_NUMBER_CALLS:
                selection = android.provider.CallLog.Calls.NUMBER + " LIKE ? ";
                break;
            default:
                break;
        }

        try {
            if (logstype == PERTICULAR_NUMBER_CALLS) {
                // A leading "%" with no trailing wildcard makes LIKE match stored numbers that end
                // with the given digits. For example, "9876543210" also matches "+919876543210",
                // so local and international forms of the same number are both found.
                String num = "%"+number;

                // The DATE DESC order matters: removeDuplicates only merges rows that sit next to
                // each other, and this order keeps each merged group headed by its newest call.
                mCallCursor = context.getContentResolver().query(android.provider.CallLog.Calls.CONTENT_URI, null, selection, new String[]{num}, android.provider.CallLog.Calls.DATE + " DESC");
            } else {
                mCallCursor = context.getContentResolver().query(android.provider.CallLog.Calls.CONTENT_URI, null, selection, null, android.provider.CallLog.Calls.DATE + " DESC");
            }

            // Column indexes are looked up once, outside the loop, and reused for every row.
            int number_index = mCallCursor.getColumnIndex(android.provider.CallLog.Calls.NUMBER);
            int callType_index = mCallCursor.getColumnIndex(android.provider.CallLog.Calls.TYPE);
            int date_index = mCallCursor.getColumnIndex(android.provider.CallLog.Calls.DATE);
            int duration_index = mCallCursor.getColumnIndex(android.provider.CallLog.Calls.DURATION);
            int name_index = mCallCursor.getColumnIndex(android.provider.CallLog.Calls.CACHED_NAME);
            int pic_index = mCallCursor.getColumnIndex(android.provider.CallLog.Calls.CACHED_PHOTO_URI);
            int formattedNumber_index = mCallCursor.getColumnIndex(CallLog.Calls.CACHED_FORMATTED_NUMBER);
            mCallCursor.moveToFirst();

            System.out.println(">>>> logs cursor size:::::" + mCallCursor.getCount());
            CallLogsData data;
            // moveToFirst returns false on an empty cursor, so the do-while body never runs and an
            // empty list comes back.
            if (mCallCursor.moveToFirst()) {
                do {
                    data = new CallLogsData();
                    System.out.println(">>>> logs cursor call type:::::" + logstype);
                    // unknown calls: skip entries that have a cached contact name
                    if (logstype == UNKNOWN_CALLS && mCallCursor.getString(name_index) != null) {
                        // Inside a do-while, continue jumps to the moveToNext condition, so a
                        // skipped row still moves the cursor forward and the loop cannot stall.
                        continue;
                    }
                    data.setCallerName(mCallCursor.getString(name_index));
                    data.setCallerNumber(mCallCursor.getString(number_index));
                    data.setFormattedNumber(mCallCursor.getString(formattedNumber_index));
                    data.setDate(mCallCursor.getLong(date_index));

                    // The duration column is read as seconds. It is multiplied by 1000 before
                    // getDurationBreakdown, which expects milliseconds.
                    long time = mCallCursor.getLong(duration_index);
                    String dir = "";
                    int dircode = (mCallCursor.getInt(callType_index));
                    // Rejected calls get the same "Missed" label as missed calls. Any other
                    // provider type keeps the empty string, so a record's call type can be blank.
                    switch (dircode) {
                        case CallLog.Calls.OUTGOING_TYPE:
                            dir = "Outgoing";
                            break;
                        case CallLog.Calls.INCOMING_TYPE:
                            dir = "Incoming";
                            break;
                        case CallLog.Calls.MISSED_TYPE:
                            dir = "Missed";
                            break;
                        case CallLog.Calls.REJECTED_TYPE:
                            dir = "Missed";
                            break;

                    }
                    data.setCallType(dir);

                    data.setCallDuration(time + "");
                    // The "exceptions" value stays only if reading the photo column throws. On the
                    // HONEYCOMB check's other branch an empty string is stored instead.
                    String pic_url = "exceptions";
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            pic_url = mCallCursor.getString(pic_index);
                        } else {
                            pic_url = "";
                        }
                    } catch (Exception e) {

                    }
                    data.setProfilePic(pic_url);
                    // A zero duration, which is usual for missed calls, skips getDurationBreakdown
                    // because that method throws on values below 1.
                    if (time > 0) {
                        data.setDurationStr(getDurationBreakdown(time * 1000));
                    } else {
                        data.setDurationStr("0 Sec");
                    }
                    // Runs after the raw number and photo are set, because it can replace the
                    // caller number, country code, name and photo with normalised or contact-list
                    // values.
                    checkContactExisted(data, data.getCallerNumber());
                    callLogsDataList.add(data);
                } while (mCallCursor.moveToNext());
            }

            // The per-number query keeps every call separately. All other request codes collapse
            // consecutive calls from the same number into one entry.
            if (logstype != PERTICULAR_NUMBER_CALLS) {
                finalLogs = removeDuplicates(callLogsDataList);
            } else {
                finalLogs = callLogsDataList;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (mCallCursor != null) {
                mCallCursor.close();
            }
        }
        return finalLogs;
    }

    /**
     * Normalises the number first, then looks for a matching contact twice: once with the country
     * code taken from the number, and if that fails, again with the default country code. Matching
     * goes through Contact.equals via contains and indexOf. When a match is found, the contact's
     * country code, photo and display name replace the values taken from the log row. When neither
     * attempt matches, the log row's values are kept.
     */
    private void checkContactExisted(CallLogsData callLogsData, String number) {
        GetNumberCountryCode(callLogsData, number);
        Contact lData = new Contact();
        lData.setPhoneNumber(callLogsData.getCallerNumber());
        lData.setCountryCode(callLogsData.getCountryCode());
        if (ContactDatas.contains(lData)) {
            int index = ContactDatas.indexOf(lData);
            if (index != -1) {
                callLogsData.setCountryCode(ContactDatas.get(index).getCountryCode());
                callLogsData.setProfilePic(ContactDatas.get(index).getStrPhoto());
                callLogsData.setCallerName(ContactDatas.get(index).getDisplayName());
            }
        } else {
            lData.setCountryCode(PreferenceManager.getDefaultCountryCode());
            if (ContactDatas.contains(lData)) {
                int index = ContactDatas.indexOf(lData);
                if (index != -1) {
                    callLogsData.setCountryCode(ContactDatas.get(index).getCountryCode());
                    callLogsData.setProfilePic(ContactDatas.get(index).getStrPhoto());
                    callLogsData.setCallerName(ContactDatas.get(index).getDisplayName());
                }
            }
        }
    }

    /**
     * Writes the country code and national number into data, depending on how the raw number
     * begins. A single leading "0" is dropped first, then a leading "+0". Numbers starting with
     * "+" go to libphonenumber. Numbers starting with the default country code have that prefix
     * split off. Anything else is kept as its digits with the default code attached.
     */
    private void GetNumberCountryCode(CallLogsData data, String number) {
        if (number.startsWith("0")) {
            number = number.substring(1, number.length());
        }
        if (number.startsWith("+0")) {
            number = number.substring(2, number.length());
        }
        if (number.startsWith("+")) {

            try {
                // phone must begin with '+'
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                // The empty region argument works because the number begins with "+", so the
                // country is read from the number itself. For example, "+919876543210" gives
                // country code 91 and national number 9876543210. On a parse failure the stripped
                // string is stored unchanged with the default code.
                Phonenumber.PhoneNumber numberProto = phoneUtil.parse(number.trim(), "");
                String cCode = String.valueOf(numberProto.getCountryCode());
                String mNumber = String.valueOf(numberProto.getNationalNumber());
                data.setCallerNumber(mNumber.replaceAll("[^0-9]", ""));
                data.setCountryCode(cCode);
            } catch (NumberParseException e) {
                System.err.println("NumberParseException was thrown: " + e.toString());
                data.setCallerNumber(number);
                data.setCountryCode(PreferenceManager.getDefaultCountryCode());
            }


        } else if (number.startsWith(PreferenceManager.getDefaultCountryCode())) {
            // The prefix test runs on the raw string, but the split is done on mNumber, which
            // holds the digits only.
            String mNumber = number.replaceAll("[^0-9]", "");
            // For these default codes, the prefix is only split off when the digit string is
            // longer than the stated length. With default "91", "919876543210" has 12 digits,
            // which is more than 10, so it becomes code "91" and number "9876543210". "9198765432"
            // has only 10 digits, so it is kept whole under the default code.
            if (PreferenceManager.getDefaultCountryCode().equals("91")) {
                if (mNumber.length() > 10) {
                    String countryCode = mNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String mPhoneNumber = mNumber.substring(PreferenceManager.getDefaultCountryCode().length(), mNumber.length());
                    data.setCountryCode(countryCode);
                    data.setCallerNumber(mPhoneNumber);
                } else {
                    data.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    data.setCallerNumber(mNumber);
                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("95")) {
                if (mNumber.length() > 8) {
                    String countryCode = mNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String mPhoneNumber = mNumber.substring(PreferenceManager.getDefaultCountryCode().length(), mNumber.length());
                    data.setCountryCode(countryCode);
                    data.setCallerNumber(mPhoneNumber);
                } else {
                    data.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    data.setCallerNumber(mNumber);
                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("298")) {
                if (mNumber.length() > 5) {
                    String countryCode = mNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String mPhoneNumber = mNumber.substring(PreferenceManager.getDefaultCountryCode().length(), mNumber.length());
                    data.setCountryCode(countryCode);
                    data.setCallerNumber(mPhoneNumber);
                } else {
                    data.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    data.setCallerNumber(mNumber);
                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("233")) {
                if (mNumber.length() > 9) {
                    String countryCode = mNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String mPhoneNumber = mNumber.substring(PreferenceManager.getDefaultCountryCode().length(), mNumber.length());
                    data.setCountryCode(countryCode);
                    data.setCallerNumber(mPhoneNumber);
                } else {
                    data.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    data.setCallerNumber(mNumber);
                }
            } else if (PreferenceManager.getDefaultCountryCode().equals("39")) {
                if (mNumber.length() > 10) {
                    String countryCode = mNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                    String mPhoneNumber = mNumber.substring(PreferenceManager.getDefaultCountryCode().length(), mNumber.length());
                    data.setCountryCode(countryCode);
                    data.setCallerNumber(mPhoneNumber);
                } else {
                    data.setCountryCode(PreferenceManager.getDefaultCountryCode());
                    data.setCallerNumber(mNumber);
                }
            } else {
                // For any other default code, the prefix is always cut off, whatever the length of
                // the remaining digits.
                String countryCode = mNumber.substring(0, PreferenceManager.getDefaultCountryCode().length());
                String mPhoneNumber = mNumber.substring(PreferenceManager.getDefaultCountryCode().length(), mNumber.length());
                data.setCountryCode(countryCode);
                data.setCallerNumber(mPhoneNumber);
            }
        } else {
            // Drops every non-digit, so spaces, dashes and brackets in a local number do not
            // affect the later contact match.
            data.setCallerNumber(number.replaceAll("[^0-9]", ""));
            data.setCountryCode(PreferenceManager.getDefaultCountryCode());
        }
    }

    /**
     * Merges runs of neighbouring entries with the same caller number, compared
     * case-insensitively. The first entry of each run is kept, and its callTypes list collects the
     * call type of every entry in that run. For example, numbers A, A, B, A give three entries: A
     * with two types, then B, then A with one type. The input objects are changed in place, and
     * lastIndex always points to the head of the current run.
     */
    private ArrayList<CallLogsData> removeDuplicates(ArrayList<CallLogsData> list) {
        ArrayList<CallLogsData> cleanedList = new ArrayList<CallLogsData>();
        String prevNumber = "";
        int lastIndex = 0;
        for (int i = 0; i < list.size(); i++) {
            // prevNumber starts as an empty string, so the first entry always starts a new run
            // unless its number is also empty.
            if (!prevNumber.equalsIgnoreCase(list.get(i).getCallerNumber())) {
                prevNumber = list.get(i).getCallerNumber();
                CallLogsData data = list.get(i);
                ArrayList<String> arrayList = new ArrayList<>();
                arrayList.add(data.getCallType());
                data.setCallTypes(arrayList);
                cleanedList.add(data);
                lastIndex = i;
            } else {
                CallLogsData data = list.get(lastIndex);
                if (data != null) {
                    data.getCallTypes().add(list.get(i).getCallType());
                }
            }
        }
        return cleanedList;
    }

    /**
     * Looks up the number through PhoneLookup and returns the contact _ID of the last matching
     * row. It returns an empty string when nothing matches.
     */
    public String fetchContactIdFromPhoneNumber(String phoneNumber) {
        String contactId = "";
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.PHOTO_URI, ContactsContract.Contacts._ID},
                null, null, null);

        if (cursor.moveToFirst()) {
            do {
                contactId = cursor.getString(
                        cursor.getColumnIndex(ContactsContract.Contacts._ID));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return contactId;
    }


    /**
     * Returns the start and end of a time window as millisecond strings, in the form the DATE
     * BETWEEN ? AND ? selection in getLogStatstics expects. Any exception returns null. The
     * Calendar set calls with out-of-range day or hour values rely on lenient normalisation to
     * roll into the neighbouring day or month.
     */
    public String[] sortingCallTime(int FiltrationType) {
        String minTime;
        String maxTime;
        try {

            Calendar mCalender = Calendar.getInstance();
            Calendar mMaxCalender = Calendar.getInstance();

            switch (FiltrationType) {
                case TODAY:
                    /*min time today*/
                    mCalender.set(mCalender.get(Calendar.YEAR), mCalender.get(Calendar.MONTH), mCalender.get(Calendar.DATE), 0, 0, 0);
                    minTime = String.valueOf(mCalender.getTimeInMillis());

                    /*max time today*/
                    mMaxCalender.set(mMaxCalender.get(Calendar.YEAR), mMaxCalender.get(Calendar.MONTH), mMaxCalender.get(Calendar.DATE), 23, 59, 59);
                    maxTime = String.valueOf(mMaxCalender.getTimeInMillis());
                    break;
                case YESTERDAY:

                    /*min time yesterday*/
                    mCalender.set(mCalender.get(Calendar.YEAR), mCalender.get(Calendar.MONTH), mCalender.get(Calendar.DATE) - 1, 0, 0, 0);
                    minTime = String.valueOf(mCalender.getTimeInMillis());
                    /*max time yesterday*/
                    mMaxCalender.set(mMaxCalender.get(Calendar.YEAR), mMaxCalender.get(Calendar.MONTH), mMaxCalender.get(Calendar.DATE) - 1, 23, 59, 59);
                    maxTime = String.valueOf(mMaxCalender.getTimeInMillis());
                    break;
                case THIS_WEEK:

                    // Moves to the Sunday of the current week as this Calendar defines the week,
                    // then to midnight.
                    mCalender.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                    mCalender.set(Calendar.HOUR_OF_DAY, 0);
                    mCalender.set(Calendar.MINUTE, 0);
                    mCalender.set(Calendar.SECOND, 0);
                    minTime = String.valueOf(mCalender.getTimeInMillis());

                    /*max time this week*/
                    mMaxCalender.set(mCalender.get(Calendar.YEAR), mCalender.get(Calendar.MONTH), mCalender.get(Calendar.DATE) + 7, 23, 59, 59);
                    maxTime = String.valueOf(mMaxCalender.getTimeInMillis());
                    break;
                case THIS_MONTH:

                    // The end is built from day 1 plus 30 days at 23:59:59. In a 31-day month this
                    // is the 31st. In a shorter month, lenient rolling carries it into the start
                    // of the next month.
                    mCalender.set(Calendar.DATE, 1);
                    mCalender.set(Calendar.HOUR_OF_DAY, 0);
                    mCalender.set(Calendar.MINUTE, 0);
                    mCalender.set(Calendar.SECOND, 0);
                    minTime = String.valueOf(mCalender.getTimeInMillis());


                    /*max time this month*/
                    mMaxCalender.set(mCalender.get(Calendar.YEAR), mCalender.get(Calendar.MONTH), mCalender.get(Calendar.DATE) + 30, 23, 59, 59);
                    maxTime = String.valueOf(mMaxCalender.getTimeInMillis());
                    break;
                case LAST_MONTH:

                    // Goes back one month before setting day 1, so add() clamps the day if needed
                    // and the window starts at midnight on the first day of the previous month.
                    mCalender.add(Calendar.MONTH, -1);
                    mCalender.set(Calendar.DATE, 1);
                    mCalender.set(Calendar.HOUR_OF_DAY, 0);
                    mCalender.set(Calendar.MINUTE, 0);
                    mCalender.set(Calendar.SECOND, 0);
                    minTime = String.valueOf(mCalender.getTimeInMillis());

                    /*max time last month*/
                    mMaxCalender.set(mCalender.get(Calendar.YEAR), mCalender.get(Calendar.MONTH), mCalender.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);
                    maxTime = String.valueOf(mMaxCalender.getTimeInMillis());
                    break;

                case LAST_24_HOURS:
                    Calendar mLast24HoursMin = Calendar.getInstance();
                    maxTime = String.valueOf(mCalender.getTimeInMillis());
                    // An hour value of the current hour minus 24 is normalised back exactly one
                    // day. For example, at 15:30:10 on the 10th, the hour becomes -9 and the
                    // result is 15:30:10 on the 9th. The window then ends now.
                    mLast24HoursMin.set(mCalender.get(Calendar.YEAR), mCalender.get(Calendar.MONTH), mCalender.get(Calendar.DATE), mCalender.get(Calendar.HOUR_OF_DAY) - 24, mCalender.get(Calendar.MINUTE), mCalender.get(Calendar.SECOND));
                    minTime = String.valueOf(mLast24HoursMin.getTimeInMillis());
                    break;

                case LAST_7_DAYS:
                    Calendar mLast7DaysMin = Calendar.getInstance();

                    maxTime = String.valueOf(mCalender.getTimeInMillis());

                    // The start is midnight seven days ago, and the end is the current moment. On
                    // the 10th, the start is 00:00:00 on the 3rd.
                    mLast7DaysMin.set(mCalender.get(Calendar.YEAR), mCalender.get(Calendar.MONTH), mCalender.get(Calendar.DATE) - 7, 0, 0, 0);
                    minTime = String.valueOf(mLast7DaysMin.getTimeInMillis());
                    break;

                case LAST_30_DAYS:
                    Calendar mLast30DaysMin = Calendar.getInstance();


                    maxTime = String.valueOf(mCalender.getTimeInMillis());

                    // A negative day rolls back into the earlier month. On the 10th of a month
                    // that follows a 28-day month, the day becomes -20, which lands on the 8th of
                    // that earlier month.
                    mLast30DaysMin.set(mCalender.get(Calendar.YEAR), mCalender.get(Calendar.MONTH), mCalender.get(Calendar.DATE) - 30, 0, 0, 0);
                    minTime = String.valueOf(mLast30DaysMin.getTimeInMillis());
                    break;

                default:
                    // Unknown window codes fall back to today, from midnight to 23:59:59.
                    mCalender.set(mCalender.get(Calendar.YEAR), mCalender.get(Calendar.MONTH), mCalender.get(Calendar.DATE), 0, 0, 0);
                    minTime = String.valueOf(mCalender.getTimeInMillis());

                    /*max time today*/
                    mMaxCalender.set(mMaxCalender.get(Calendar.YEAR), mMaxCalender.get(Calendar.MONTH), mMaxCalender.get(Calendar.DATE), 23, 59, 59);
                    maxTime = String.valueOf(mMaxCalender.getTimeInMillis());
                    break;
            }
            String[] minMaxTime = new String[]{minTime, maxTime};
            Log.d(TAG, "sortingCallTime: Start :- " + CommonUtils.TimeFormat(Long.parseLong(minTime)) + "\n");
            Log.d(TAG, "sortingCallTime: End :- " + CommonUtils.TimeFormat(Long.parseLong(maxTime)));
            return minMaxTime;
        } catch (Exception e) {
            return null;
        }
    }



    @SuppressLint("MissingPermission")
    public ArrayList<CallLogsData> getLogStatstics(int logSelection, int timeFiltration) {
        ArrayList<CallLogsData> callLogsDataList = new ArrayList<>();
        Cursor mCallCursor = null;
        switch (logSelection) {
            case OUTGOING_CALLS:
                break;
            case INCOMING_CALLS:
                break;
            case MISSED_CALLS:
                break;
            case ALL_CALLS:
                break;
            default:
                break;
        }

        try {
            if (timeFiltration==ALL_TIME) {

                mCallCursor = context.getContentResolver().query(android.provider.CallLog.Calls.CONTENT_URI, null, null, null, android.provider.CallLog.Calls.DATE + " DESC");
            } else {
                String[] minMaxCallInTime = sortingCallTime(timeFiltration);

                mCallCursor = context.getContentResolver().query(android.provider.CallLog.Calls.CONTENT_URI, null, android.provider.CallLog.Calls.DATE + " BETWEEN ? AND ?", minMaxCallInTime, android.provider.CallLog.Calls.DATE + " DESC");
            }

            int number_index = mCallCursor.getColumnIndex(android.provider.CallLog.Calls.NUMBER);
            int callTypeIndex = mCallCursor.getColumnIndex(android.provider.CallLog.Calls.TYPE);
            int date_index = mCallCursor.getColumnIndex(android.provider.CallLog.Calls.DATE);
            int duration_index = mCallCursor.getColumnIndex(android.provider.CallLog.Calls.DURATION);
            int name_index = mCallCursor.getColumnIndex(android.provider.CallLog.Calls.CACHED_NAME);
            int pic_index = mCallCursor.getColumnIndex(android.provider.CallLog.Calls.CACHED_PHOTO_URI);
            int formattedNumber_index = mCallCursor.getColumnIndex(CallLog.Calls.CACHED_FORMATTED_NUMBER);
            // The counters are reset after the query succeeds and before the loop, so totals from
            // an earlier call never carry over into this one.
            IncomingCallsCount=0;
            OutgoingCallsCount=0;
            UnusedCallsCount=0;
            MissedCallsCount=0;
            IncomingTime=0;
            OutgoingTime=0;
            // A fresh cursor sits before the first row, so moveToNext alone is enough to visit
            // every row, and an empty result never enters the loop.
            while (mCallCursor.moveToNext()) {

                CallLogsData data = new CallLogsData();
                // unknown calls: skip entries that have a cached contact name
                if (logSelection == UNKNOWN_CALLS && mCallCursor.getString(name_index) != null) {
                    continue;
                }
                data.setCallerName(mCallCursor.getString(name_index));
                data.setCallerNumber(mCallCursor.getString(number_index));
                data.setFormattedNumber(mCallCursor.getString(formattedNumber_index));
                data.setDate(mCallCursor.getLong(date_index));

                long time = mCallCursor.getLong(duration_index);
                String dir = "";
                int dircode = (mCallCursor.getInt(callTypeIndex));
                switch (dircode) {
                    case CallLog.Calls.OUTGOING_TYPE:
                        dir = "Outgoing";
                        OutgoingCallsCount++;
                        OutgoingTime = OutgoingTime + time;

                        break;
                    case CallLog.Calls.INCOMING_TYPE:
                        dir = "Incoming";
                        IncomingCallsCount++;

                        IncomingTime = IncomingTime + time;

                        break;
                    case CallLog.Calls.MISSED_TYPE:
                        MissedCallsCount++;
                        dir = "Missed";
                        break;
                    // Here rejected calls are counted in UnusedCallsCount and keep a blank call
                    // type. This differs from getLogs, which labels them "Missed".
                    case CallLog.Calls.REJECTED_TYPE:
                        UnusedCallsCount++;
                        break;

                }
                data.setCallType(dir);

                data.setCallDuration(time + "");
                String pic_url = "exceptions";
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        pic_url = mCallCursor.getString(pic_index);
                    } else {
                        pic_url = "";
                    }
                } catch (Exception e) {

                }
                data.setProfilePic(pic_url);
                if (time > 0) {
                    data.setDurationStr(getDurationBreakdown(time * 1000));
                } else {
                    data.setDurationStr("0 Sec");
                }
                checkContactExisted(data, data.getCallerNumber());
                callLogsDataList.add(data);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (mCallCursor != null) {
                mCallCursor.close();
            }
        }
        return callLogsDataList;
    }



    /**
     * Builds a photo URI by appending the photo directory to the contact URI for the contact id
     * returned by fetchContactIdFromPhoneNumber. It first checks that a Data row with the photo
     * MIME type exists for that id. It returns null when no such row exists, when the query
     * returns no cursor, or when the query throws.
     */
    public Uri getPhotoUri(String phoneNumber) {
        String contactId = fetchContactIdFromPhoneNumber(phoneNumber);

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(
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
                    return null; // no photo
                }
            } else {
                return null; // error in cursor process
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
        return Uri.withAppendedPath(person, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
    }

}

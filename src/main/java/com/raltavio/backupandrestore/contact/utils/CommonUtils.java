/*
 * Static helpers for the contacts app: turning epoch times into display strings, launching dialer,
 * contact, email, SMS and map activities, checking a number against the saved block list, ending
 * the current call, and saving a downloaded stream as a .vcf backup recorded in the database. The
 * methods keep no shared state beyond constants. The block check re-reads its JSON list from
 * PreferenceManager on every call, and the backup writer depends on DBAdapter. getTimeAgo and
 * parseDate use the private millisecond constants declared after getTimeAgo.
 */
package com.raltavio.backupandrestore.contact.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.telecom.TelecomManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raltavio.backupandrestore.contact.Database.DBAdapter;
import com.raltavio.backupandrestore.contact.models.BackupData;
import com.raltavio.backupandrestore.contact.models.BlockData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CommonUtils {
    /**
     * Pattern of month abbreviation, two-digit day, year and 12-hour time with an AM/PM marker,
     * meant for the formatting helpers below.
     */
    public static final String DATE_FORMAT = "MMM dd, yyyy hh:mm a";

    /**
     * Returns null for a null, blank or non-positive stamp; otherwise the string is read as epoch
     * milliseconds.
     */
    public static String formatTimeStamp(String timeStamp, String dateFormat) {
        String formattedDate = null;
        if (timeStamp != null && timeStamp.trim().length() > 0) {
            // A non-numeric string makes this throw NumberFormatException, which the method does
            // not catch.
            long timeStampAsLong = Long.parseLong(timeStamp);
            if (timeStampAsLong > 0)
                formattedDate = new SimpleDateFormat(dateFormat, Locale.getDefault()).format(new Date(timeStampAsLong));
        }

        return formattedDate;
    }

    /**
     * Formats epoch milliseconds on a 12-hour clock with no AM/PM marker, and the single s leaves
     * seconds unpadded, so five seconds past shows as ":5".
     */
    public static String TimeFormat(long timeMillis) {

        Date date = new Date(timeMillis);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:s", Locale.getDefault());
        return format.format(date);
    }

    /**
     * Today and Yesterday are decided by the calendar day (year and day of the year). Every other
     * date is formatted with mDateFormat through android.text.format.DateFormat.
     */
    public static String getFormattedDate(long timeInMillis, String mDateFormat) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(timeInMillis);
        Calendar now = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        // Subtracting through Calendar crosses month and year borders, so the Yesterday check also
        // works on the first day of a year.
        yesterday.add(Calendar.DATE, -1);
        // Both the day of year and the year must match; matching the day alone would also catch
        // the same day a year earlier.
        if (now.get(Calendar.DAY_OF_YEAR) == time.get(Calendar.DAY_OF_YEAR) && now.get(Calendar.YEAR) == time.get(Calendar.YEAR)) {
            return "Today";
        } else if (yesterday.get(Calendar.DAY_OF_YEAR) == time.get(Calendar.DAY_OF_YEAR) && yesterday.get(Calendar.YEAR) == time.get(Calendar.YEAR)) {
            return "Yesterday";
        } else {
            return DateFormat.format(mDateFormat, time).toString();
        }
    }

    /**
     * Returns the consumable time stamp of the format like "3 days ago", "1 hour ago".
     *
     * @param timestamp epoch time in seconds or milliseconds
     * @return the consumable time stamp
     */
    public static String getTimeAgo(long timestamp) {
        // Values below 10^12 are taken as seconds and scaled, so 1,600,000,000 becomes
        // 1,600,000,000,000 ms.
        if (timestamp < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            timestamp *= SECOND_MILLIS;
        }

        long now = new Date().getTime();
        // Future or non-positive stamps return null, so callers must handle null.
        if (timestamp > now || timestamp <= 0) {
            return null;
        }

        final long diff = now - timestamp;
        // Branches are tried in order on the elapsed milliseconds. For example, 75 minutes is past
        // 50 and under 90, giving " 1 hr ago" with a leading space.
        if (diff < MINUTE_MILLIS) {
            return "just now";
        } else if (diff < 2 * MINUTE_MILLIS) {
            return "1 min ago";
        } else if (diff < 50 * MINUTE_MILLIS) {
            return diff / MINUTE_MILLIS + " mins ago";
        } else if (diff < 90 * MINUTE_MILLIS) {
            return " 1 hr ago";
        } else if (diff < 24 * HOUR_MILLIS) {
            // Integer division rounds down, so 5 h 59 min gives "5 hrs ago".
            return diff / HOUR_MILLIS + " hrs ago";
        } else if (diff < 48 * HOUR_MILLIS) {
            // In this branch diff is from 24 to under 48 hours, so days is 1 and the result is "1
            // day ago".
            long days = diff / DAY_MILLIS;
            if (days == 0) {
                return "yesterday";
            } else if (days <= 7) {
                return days + " day ago";
            } else {
                SimpleDateFormat date = new SimpleDateFormat("dd MMM");
                Calendar time = Calendar.getInstance();
                time.setTimeInMillis(timestamp);
                return "" + date.format(time.getTime());
            }
        } else {
            //Show as "5 days ago" if up to 7 days
            long days = diff / DAY_MILLIS;
            // Two to seven whole days give "N days ago"; eight or more show the day and month,
            // using the default locale's month name.
            if (days <= 7) {
                return days + " days ago";
            } else {
                SimpleDateFormat date = new SimpleDateFormat("dd MMM");
                Calendar time = Calendar.getInstance();
                time.setTimeInMillis(timestamp);
                return "" + date.format(time.getTime());
            }
        }
    }

    /**
     * int is wide enough here: DAY_MILLIS is 86,400,000, well under Integer.MAX_VALUE.
     */
    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;

    /**
     * Takes epoch seconds as a string. An empty string returns empty; a null string or a
     * non-numeric one throws before the try block.
     */
    public static String parseDate(String str_date) {
        if (str_date.equalsIgnoreCase("")) {
            return "";
        }
        // Both times are formatted with this pattern and parsed back, which drops milliseconds, so
        // the difference is in whole seconds.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentdate = format.format(new Date());
        long dateTime = Long.valueOf(str_date) * SECOND_MILLIS;
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(dateTime);
        String callDate = format.format(time.getTime());
        try {
            Date currentDateValue = format.parse(currentdate);
            Date callDateValue = format.parse(callDate);
            // abs treats past and future times alike.
            long difference = Math.abs(currentDateValue.getTime() - callDateValue.getTime());
            // Splits the difference into days, hours, minutes and seconds; for example, 90,061,000
            // ms gives 1, 1, 1 and 1.
            long differenceDates = difference / DAY_MILLIS;

            long remainderAfterDays = difference % DAY_MILLIS;
            long hours = remainderAfterDays / HOUR_MILLIS;
            long remainderAfterHours = remainderAfterDays % HOUR_MILLIS;
            long minutes = remainderAfterHours / MINUTE_MILLIS;
            long remainderAfterMinutes = remainderAfterHours % MINUTE_MILLIS;
            long seconds = remainderAfterMinutes / SECOND_MILLIS;
            long millies = remainderAfterMinutes % SECOND_MILLIS;

            // Under a day, hours take priority over minutes, so 1 h 30 min gives "1hr ago". Under
            // a minute, no inner branch returns and the method falls through to "now".
            if (differenceDates == 0) {
                if (hours != 0) {
                    return String.valueOf(hours) + "hr ago";
                } else if (minutes != 0) {
                    return String.valueOf(minutes) + "min ago";
                } else if (seconds < 0) {
                    return "0 sec";
                } else if (differenceDates > 0 && seconds < 59) {
                    return "now";
                }
            } else if (differenceDates <= 7) {
                return String.valueOf(differenceDates) + "d ago";
            } else if (differenceDates <= 29) {
                return String.valueOf(differenceDates) + "d ago";
            } else if (differenceDates > 29 && differenceDates <= 58) {
                return "1Mth ago";
            } else if (differenceDates > 58 && differenceDates <= 87) {
                return "2Mth ago";
            } else if (differenceDates > 87 && differenceDates <= 116) {
                return "3Mth ago";
            } else if (differenceDates > 116 && differenceDates <= 145) {
                return "4Mth ago";
            } else if (differenceDates > 145 && differenceDates <= 174) {
                return "5Mth ago";
            } else if (differenceDates > 174 && differenceDates <= 203) {
                return "6Mth ago";
            } else if (differenceDates > 203 && differenceDates <= 232) {
                return "7Mth ago";
            } else if (differenceDates > 232 && differenceDates <= 261) {
                return "8Mth ago";
            } else if (differenceDates > 261 && differenceDates <= 290) {
                return "9Mth ago";
            } else if (differenceDates > 290 && differenceDates <= 319) {
                return "10Mth ago";
            } else if (differenceDates > 319 && differenceDates <= 348) {
                return "11Mth ago";
            } else if (differenceDates > 348 && differenceDates <= 360) {
                return "12Mth ago";
            } else if (differenceDates > 360 && differenceDates <= 720) {
                return "1 year ago";
            } else if (differenceDates > 700) {
                SimpleDateFormat date = new SimpleDateFormat("MM/dd/yyyy");
                return "" + date.format(time.getTime());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached for differences under a minute and when parsing fails.
        return "now";
    }


    /**
     * Opens the system show-or-create screen for the number, forcing a new contact and prefilling
     * the name. NEW_TASK lets a non-Activity context start it, and any exception, such as no
     * matching activity, is ignored.
     */
    public static void addNewContact(Context context, String name, String number) {
        try {
            Intent i = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, Uri.parse("tel:" + number));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra(ContactsContract.Intents.EXTRA_FORCE_CREATE, true);
            i.putExtra(ContactsContract.Intents.Insert.NAME, name);
            context.startActivity(i);
        } catch (Exception e) {

        }
    }


    /**
     * Opens insert-or-edit for the person item type with the number in the "phone" extra, so the
     * user can add it to an existing contact or a new one. Failures are ignored.
     */
    public static void addExistingContact(Context context, String number) {
        try {
            Intent addIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
            addIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            addIntent.putExtra("phone", number);
            addIntent.setType("vnd.android.cursor.item/person");
            context.startActivity(addIntent);
        } catch (Exception e) {

        }
    }

    /**
     * ACTION_CALL places the call at once, so the intent is sent only when CALL_PHONE is granted.
     * Otherwise the method returns without asking for the permission.
     */
    public static void makeCall(Context context, String number) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + number));
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        context.startActivity(callIntent);
    }

    /**
     * A mailto URI limits the chooser to email apps, and the subject and body start empty. A toast
     * reports when no app can handle it.
     */
    public static void sendEmail(Context context, String email) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Uri.encode(email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_TEXT, "");

        try {
            context.startActivity(Intent.createChooser(intent, "Send email via..."));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    public static void sendSms(Context context, String number) {

        try {
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            // fromParts builds an sms: URI from the number, so the messaging app opens on that
            // recipient.
            smsIntent.setData(Uri.fromParts("sms", number, null));
            context.startActivity(smsIntent);
        } catch (Exception e) {

        }

    }

    public static void openMap(Context context, String address) {
        try {
            // The address is URI-encoded into the query of a maps search URL, which opens in
            // whatever app handles it. Errors are ignored.
            String map = "http://maps.google.co.in/maps?q=" + Uri.encode(address);
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(map));
            context.startActivity(intent);
        } catch (Exception e) {

        }
    }


    /**
     * Loads the block list from PreferenceManager as JSON; an empty string or a parse failure
     * counts as an empty list, so nothing is blocked.
     */
    public static boolean isContactBlocked(String number) {

        Type type = new TypeToken<List<BlockData>>() {
        }.getType();
        List<BlockData> blockList;
        try {
            if (!PreferenceManager.getBlockContacts().equals("")) {
                blockList = new Gson().fromJson(PreferenceManager.getBlockContacts(), type);
            } else {
                blockList = new ArrayList<>();
            }
        } catch (Exception ex) {
            blockList = new ArrayList<>();
        }
        BlockData blockData = new BlockData();
        blockData.setNumber(number);
        // Exact match comes first, through BlockData.equals, on a probe that carries only the
        // number.
        if (blockList.contains(blockData)) {
            return true;
        }
        for (int i = 0; i < blockList.size(); i++) {
            BlockData data = blockList.get(i);

            String blockedNumber = data.getNumber();
            // Percent signs are stripped before the pattern tests, so an entry "%123%" is tested
            // as "123".
            blockedNumber = blockedNumber.replaceAll("%", "");
            // The contains test takes priority over begins-with, and an entry with neither flag
            // set can match only through the exact check above.
            if (data.isContainsInNumber()) {
                if (number.contains(blockedNumber)) {
                    return true;
                }
            } else {
                if (data.isBeginWith()) {
                    if (number.startsWith(blockedNumber)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Ends the current call through ITelephony.endCall, reached by reflection. From Android 9 on
     * the telecom service's endCall does it instead (with the ANSWER_PHONE_CALLS permission):
     * ITelephony has no endCall there from Android 10. Every Exception is logged and swallowed, so
     * the throws clause never fires from the body.
     */
    public static void disconnectPhoneItelephony(Context context) throws Exception {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                // The boolean result of endCall is ignored; a missing permission or missing
                // service shows up as an exception that is logged below.
                telecomManager.endCall();
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("unable", "msg cant dissconect call....");
            }
            // From Android 9 on, the reflection path below is never reached.
            return;
        }
        try {
            String serviceManagerName = "android.os.ServiceManager";
            String serviceManagerNativeName = "android.os.ServiceManagerNative";
            String telephonyName = "com.android.internal.telephony.ITelephony";

            Class telephonyClass;
            Class telephonyStubClass;
            Class serviceManagerClass;
            Class serviceManagerNativeClass;
            Method telephonyEndCall;
            Object telephonyObject;
            Method telephonyStub_asInterface;
            Object serviceManagerNative;
            Method getService;

            telephonyClass = Class.forName(telephonyName);
            // The first nested class of ITelephony is taken as its Stub, whose asInterface wraps a
            // binder.
            telephonyStubClass = telephonyClass.getClasses()[0];
            serviceManagerClass = Class.forName(serviceManagerName);
            serviceManagerNativeClass = Class.forName(serviceManagerNativeName);
            getService = serviceManagerClass.getMethod("getService", String.class);
            Method serviceManagerAsInterface = serviceManagerNativeClass.getMethod("asInterface", IBinder.class);
            // A plain Binder with a null interface is passed to asInterface to obtain an object on
            // which getService can be invoked.
            Binder fakeBinder = new Binder();
            fakeBinder.attachInterface(null, "fake");

            serviceManagerNative = serviceManagerAsInterface.invoke(null, fakeBinder);

            // Looks up the binder registered under the service name "phone".
            IBinder phoneBinder = (IBinder) getService.invoke(serviceManagerNative, "phone");

            telephonyStub_asInterface = telephonyStubClass.getMethod("asInterface", IBinder.class);

            // Wraps that binder as an ITelephony proxy so that endCall can be invoked on it.
            telephonyObject = telephonyStub_asInterface.invoke(null, phoneBinder);
            telephonyEndCall = telephonyClass.getMethod("endCall");

            telephonyEndCall.invoke(telephonyObject);

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("unable", "msg cant dissconect call....");
        }
    }


    /**
     * Copies the stream into a new .vcf file named with a timestamp in the app's external files
     * directory, then adds a BackupData row with its size, the time, zero contacts and the given
     * type. The caller owns the input stream and must close it. If a read fails, the output is
     * still closed but no row is added.
     */
    public static void rewriteContents(Activity activity, InputStream in, int backUpType) throws IOException {
        System.out.println(">>> task started......1111");
        System.out.println(">>> task started......55555");
        String fileName = "drive_backup_" + System.currentTimeMillis() + ".vcf";
        File dest = new File(activity.getExternalFilesDir(null), fileName);
        dest.setReadable(true);
        OutputStream out = new FileOutputStream(dest);
        byte[] buf = new byte[1024];
        int len;
        System.out.println(">>> task started......6666");
        try {
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } finally {
            out.close();
        }
        System.out.println(">>> task started......22222");
        BackupData backupData = new BackupData();
        backupData.setFileName(fileName);
        // Integer division gives whole kilobytes, so a 1,500-byte file is recorded as "1".
        backupData.setFileSize(String.valueOf((dest.length() / 1024)));
        // This time is taken after the copy, so it can differ from the time in the file name.
        backupData.setTimeInMillies(String.valueOf(System.currentTimeMillis()));
        backupData.setTotalContacts(0);
        backupData.setBackupType(backUpType);
        new DBAdapter(activity).insertBackup(backupData);
        System.out.println(">>> task started......33333");
    }

}

/*
 * Static helpers that turn timestamps into absolute or relative text, start system screens through
 * intents (contact create or edit, call, email, SMS, map), check a number against a JSON block
 * list kept in PreferenceManager, end a call through reflection, and copy a restore stream to a
 * .vcf file recorded through DBAdapter. The methods do not call each other; they share only the
 * millisecond unit constants.
 */
package com.raltavio.backupandrestore.contactsmanagerbackup.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raltavio.backupandrestore.contactsmanagerbackup.Database.DBAdapter;
import com.raltavio.backupandrestore.contactsmanagerbackup.models.BackupData;
import com.raltavio.backupandrestore.contactsmanagerbackup.models.BlockData;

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
     * Public pattern for callers: abbreviated month, day, year and a 12-hour time with an AM/PM
     * marker.
     */
    public static final String DATE_FORMAT = "MMM dd, yyyy hh:mm a";
    /**
     * Millisecond units behind getTimeAgo's thresholds; all fit in int, the largest, DAY_MILLIS,
     * being 86,400,000.
     */
    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = SECOND_MILLIS * 60;
    private static final int HOUR_MILLIS = MINUTE_MILLIS * 60;
    private static final int DAY_MILLIS = HOUR_MILLIS * 24;

    /**
     * Reads the string as epoch milliseconds and formats it in the default locale; null, blank,
     * zero or negative input gives null, and non-numeric text throws NumberFormatException from
     * the parse inside the check.
     */
    public static String formatTimeStamp(String timeStamp, String format) {

        if (timeStamp != null && timeStamp.trim().length() > 0 && Long.parseLong(timeStamp) > 0) {
            return new SimpleDateFormat(format, Locale.getDefault())
                    .format(new Date(Long.parseLong(timeStamp)));
        } else {
            return null;
        }

    }

    /**
     * Formats epoch millis with a 12-hour hour, no AM/PM marker and an unpadded seconds field, so
     * 5 seconds shows as ':5'.
     */
    public static String TimeFormat(long timesInmillis) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd hh:mm:s", Locale.getDefault());
        String date = dateFormat.format(new Date(timesInmillis));
        return date;
    }

    /**
     * Returns "Today" or "Yesterday" when the date is the current or previous calendar day. Otherwise it formats with
     * the given pattern through android DateFormat.
     */
    public static String getFormattedDate(long timesInmillis, String format) {
        // Compares calendar year and day-of-year, not elapsed time, so 23:59 the previous day
        // reads 'Yesterday' even one minute later.
        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(timesInmillis);

        Calendar now = Calendar.getInstance();
        // Calendar.add rolls across the year boundary, so on the first day of a year the previous
        // year's last day still matches on both fields.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);

        final String timeFormatString = format;
        if (now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == smsTime.get(Calendar.DAY_OF_YEAR)) {
            return "Today";
        } else if (yesterday.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)
                && yesterday.get(Calendar.DAY_OF_YEAR) == smsTime.get(Calendar.DAY_OF_YEAR)) {
            return "Yesterday";
        } else {
            return DateFormat.format(timeFormatString, smsTime).toString();
        }
    }

    public static String getTimeAgo(long time) {
        // Example: 1,700,000,000 is below the threshold and becomes 1,700,000,000,000 ms.
        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= 1000;
        }


        long now = new Date().getTime();


        // Checked after the seconds conversion, so a future time or a non-positive value yields
        // null.
        if (time > now || time <= 0) {
            return null;
        }
        final long diff = now - time;
        String timestamp;
        // Buckets: under 1 min 'just now', under 2 min '1 min ago', under 50 min a minute count,
        // under 90 min ' 1 hr ago'; e.g. 47 min 30 s gives '47 mins ago' by integer division.
        if (diff < MINUTE_MILLIS) {
            timestamp = "just now";
        } else if (diff < 2 * MINUTE_MILLIS) {
            timestamp = "1 min ago";
        } else if (diff < 50 * MINUTE_MILLIS) {
            timestamp = diff / MINUTE_MILLIS + " mins ago";
        } else if (diff < 90 * MINUTE_MILLIS) {
            timestamp = " 1 hr ago";
        } else if (diff < 24 * HOUR_MILLIS) {
            // From 90 minutes to 24 hours the hour count is truncated, e.g. 150 minutes gives '2
            // hrs ago'.
            timestamp = diff / HOUR_MILLIS + " hrs ago";
        } else if (diff < 48 * HOUR_MILLIS) {

            // Within 24 to 48 hours this division always gives 1, producing '1 day ago'.
            long day = diff / DAY_MILLIS;
            if (day == 0) {
                timestamp = "yesterday";
            } else if (day <= 7) {
                timestamp = day + " day ago";
            } else {
                SimpleDateFormat formatter = new SimpleDateFormat("dd MMM");
                Calendar calander = Calendar.getInstance();
                calander.setTimeInMillis(time);
                timestamp = formatter.format(calander.getTime()) + "";
            }
        } else {

            // From 48 hours to just under eight days the whole-day count is shown; beyond that it
            // falls back to a 'dd MMM' date of the original time.
            long day = diff / DAY_MILLIS;
            if (day <= 7) {
                timestamp = day + " days ago";
            } else {
                SimpleDateFormat formatter = new SimpleDateFormat("dd MMM");
                Calendar calander = Calendar.getInstance();
                calander.setTimeInMillis(time);
                timestamp = formatter.format(calander.getTime()) + "";
            }
        }

        return timestamp;
    }


    /**
     * Takes epoch seconds as a decimal string and returns compact text such as '3hr ago', '5d
     * ago', 'NMth ago' or an MM/dd/yyyy date; empty input gives an empty string, and non-numeric
     * input throws NumberFormatException.
     */
    public static String parseDate(String dateChk) {
        if (dateChk.equalsIgnoreCase(""))
            return "";
        // Both times are formatted to whole seconds and parsed back, which drops milliseconds
        // before the difference is taken.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = formatter.format(new Date());
        String date2;
        Calendar cal = Calendar.getInstance();
        long timestamp = (Long.valueOf(dateChk)) * 1000L;
        cal.setTimeInMillis(timestamp);
        date2 = formatter.format(cal.getTime());
        try {
            //Dates to compare
            String CurrentDate = date;
            String FinalDate = date2;

            Date date1;
            Date date2x;

            SimpleDateFormat dates = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            //Setting dates
            date1 = dates.parse(CurrentDate);
            date2x = dates.parse(FinalDate);

            //Comparing dates
            long difference = Math.abs(date1.getTime() - date2x.getTime());
            // Splits the difference into days, hours, minutes and seconds, each from the remainder
            // of the larger unit; e.g. 90,061,000 ms gives 1 day, 1 hour, 1 minute, 1 second.
            long days = difference / (24 * 60 * 60 * 1000);
            difference = difference % (24 * 60 * 60 * 1000);
            long hours = difference / (60 * 60 * 1000);
            difference = difference % (60 * 60 * 1000);
            long minutes = difference / (60 * 1000);
            difference = difference % (60 * 1000);
            long seconds = difference / 1000;
            difference = difference % 1000;


            // Within the same day hours win over minutes; under a minute none of these branches
            // returns, so control reaches the final 'now'.
            if(days == 0) {
                if(hours != 0){
                    return String.valueOf(hours)+ "hr ago";
                }else if(minutes != 0){
                    return String.valueOf(minutes)+ "min ago";
                }else if (seconds < 0) {
                    return "0 sec";
                } else if (days > 0 && seconds < 59) {
                    return "now";
                }
            }else if (days > 0 && days <= 7){
                return String.valueOf(days)+ "d ago";
            }else if (days > 7 && days <= 29){
                return String.valueOf(days)+ "d ago";
            }else if(days > 29 && days <= 58){
                return "1Mth ago";
            }else if(days > 58 && days <= 87){
                return "2Mth ago";
            }else if(days > 87 && days <= 116){
                return "3Mth ago";
            }else if(days > 116 && days <= 145){
                return "4Mth ago";
            }else if(days > 145 && days <= 174){
                return "5Mth ago";
            }else if(days > 174 && days <= 203){
                return "6Mth ago";
            }else if(days > 203 && days <= 232){
                return "7Mth ago";
            }else if(days > 232 && days <= 261){
                return "8Mth ago";
            }else if(days > 261 && days <= 290){
                return "9Mth ago";
            }else if(days > 290 && days <= 319){
                return "10Mth ago";
            }else if(days > 319 && days <= 348){
                return "11Mth ago";
            }else if(days > 348 && days <= 360){
                return "12Mth ago";
            }else if(days > 360 && days <= 720){
                return "1 year ago";
            }else if (days > 720) {

                // Formats the original timestamp, not the difference.
                SimpleDateFormat formatter1 = new SimpleDateFormat("MM/dd/yyyy");
                Calendar calander = Calendar.getInstance();
                calander.setTimeInMillis(timestamp);
                return formatter1.format(calander.getTime()) + "";

            }
        } catch (ParseException exception) {
            // A ParseException is only printed; the method then returns 'now'.
            exception.printStackTrace();
        }
        return "now";
    }


    /**
     * Opens the system show-or-create screen for the number with a new contact forced and the name
     * prefilled; NEW_TASK lets a non-Activity context start it, and any failure is silently
     * ignored.
     */
    public static void addNewContact(Context mcontext, String name, String number) {
        try {
            Intent addContactIntent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, Uri.parse("tel:" + number));
            addContactIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            addContactIntent.putExtra(ContactsContract.Intents.FORCE_CREATE, true);
            addContactIntent.putExtra(ContactsContract.Intents.Insert.NAME, name);
            mcontext.startActivity(addContactIntent);
        } catch (Exception e) {
        }
    }

    /**
     * Opens the insert-or-edit picker so the number can go into a new or existing contact;
     * failures are silently ignored.
     */
    public static void addExistingContact(Context mcontext, String number) {
        try {
            Intent saveNumberIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
            saveNumberIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            saveNumberIntent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
            saveNumberIntent.setType("vnd.android.cursor.item/person");
            mcontext.startActivity(saveNumberIntent);
        } catch (Exception e) {
        }
    }

    /**
     * Dials straight away with ACTION_CALL only when CALL_PHONE is already granted; otherwise it
     * returns without asking for the permission.
     */
    public static void makeCall(Context context, String number) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + number));

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        context.startActivity(callIntent);
    }

    public static void sendEmail(Context context, String email) {
        // The address is URI-encoded into a mailto URI so ACTION_SENDTO is offered only to email
        // apps; subject and body extras are empty.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Uri.encode(email)));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");

        // If no app can take the chooser's intent, a short toast is shown instead.
        try {
            context.startActivity(Intent.createChooser(emailIntent, "Send email via..."));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the messaging view for the number through an sms: URI; exceptions are swallowed.
     */
    public static void sendSms(Context mcontext, String number) {
        try {
            Intent sms = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.fromParts("sms", number, null);
            sms.setData(uri);
            mcontext.startActivity(sms);
        } catch (Exception e) {
        }
    }

    public static void openMap(Context mcontext, String address) {
        try {
            // The address is URI-encoded into a maps query URL opened with ACTION_VIEW, so any app
            // that handles the URL may open it.
            String map = "http://maps.google.co.in/maps?q=" + Uri.encode(address);
            Intent map1 = new Intent(Intent.ACTION_VIEW, Uri.parse(map));
            mcontext.startActivity(map1);
        } catch (Exception e) {
        }
    }

    /**
     * Loads the block list JSON through Gson, treating an empty string or any parse error as an
     * empty list, then matches the number exactly or by pattern.
     */
    public static boolean isContactBlocked(String number) {

        Type blocklist = new TypeToken<List<BlockData>>() {
        }.getType();
        ArrayList<BlockData> numberlist;
        try {
            if (!PreferenceManager.getBlockContacts().equals(""))
                numberlist = new Gson().fromJson(PreferenceManager.getBlockContacts(), blocklist);
            else
                numberlist = new ArrayList<>();
        } catch (Exception e) {
            numberlist = new ArrayList<>();
        }

        // The exact check relies on BlockData.equals, since contains compares this probe, which
        // carries only the number, against each entry.
        BlockData dd = new BlockData();
        dd.setNumber(number);
        if (numberlist.contains(dd))
            return true;

        // For pattern entries '%' is stripped, then a contains entry matches anywhere and a
        // begin-with entry matches as a prefix; e.g. '%123%' with contains set matches '9912345'.
        // An entry with neither flag matches only through the exact check.
        for (int i = 0; i < numberlist.size(); i++) {
            BlockData bb = numberlist.get(i);
            String number2 = bb.getNumber().replaceAll("%", "");
            if (bb.isContainsInNumber()) {
                if (number.contains(number2)) {
                    return true;
                }
            } else {
                if (bb.isBeginWith()) {
                    if (number.startsWith(number2)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Ends the current call through the hidden telephony interface by reflection: it gets the
     * 'phone' service binder from ServiceManager, wraps it with the stub's asInterface and invokes
     * endCall. Failures are printed and logged, not rethrown.
     */
    public static void disconnectPhoneItelephony(Context context) throws Exception {
        try {
            Class<?> telephonyClass = Class.forName("com.android.internal.telephony.ITelephony");
            // Takes the first nested class returned by getClasses as the stub that provides
            // asInterface.
            Class<?> telephonyStubClass = telephonyClass.getClasses()[0];
            Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
            Class<?> serviceManagerNativeClass = Class.forName("android.os.ServiceManagerNative");
            Method getService = serviceManagerClass.getMethod("getService", String.class);
            Method asInterface = serviceManagerNativeClass.getMethod("asInterface", IBinder.class);
            Binder tmpBinder = new Binder();
            tmpBinder.attachInterface(null, "fake");
            Object telephonyService = asInterface.invoke(null, tmpBinder);
            IBinder telephonyBinder = (IBinder) getService.invoke(telephonyService, "phone");
            Method stubAsInterface = telephonyStubClass.getMethod("asInterface", IBinder.class);
            Object telephonyStub = stubAsInterface.invoke(null, telephonyBinder);
            Method endCall = telephonyClass.getMethod("endCall");
            endCall.invoke(telephonyStub);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("unable", "msg cant dissconect call....");
        }
    }


    /**
     * Copies the whole stream into a new timestamped .vcf file in the app's external files
     * directory, then records it as a backup row with size in kilobytes, the current time, zero
     * contacts and the given type. The input stream is read to its end but not closed here.
     */
    public static void rewriteContents(Activity activity, InputStream inputStream, int backuptype) throws IOException {
        System.out.println(">>> task started......1111");


        System.out.println(">>> task started......55555");

        // The current millis make each file name distinct across restores; the same name is stored
        // in the database row.
        String fileName = "drive_backup_" + System.currentTimeMillis() + ".vcf";
        File file = new File(activity.getExternalFilesDir(null), fileName);
        file.setReadable(true);
        OutputStream outputStream = new FileOutputStream(file);
        try {
            int read = 0;
            // Only the bytes actually read are written, so a final partial chunk is not padded.
            byte[] bytes = new byte[1024];

            System.out.println(">>> task started......6666");
            while ((read = inputStream.read(bytes)) != -1) {
                outputStream.write(bytes, 0, read);
            }
        } finally {
            // Closed in finally so the file handle is released even if a read or write fails.
            outputStream.close();
        }

        System.out.println(">>> task started......22222");

        BackupData backupData = new BackupData();
        backupData.setFileName(fileName);
        // Truncated to whole kilobytes, e.g. a 1,500-byte file records '1' and anything under
        // 1,024 bytes records '0'.
        backupData.setFileSize(String.valueOf(file.length() / 1024));
        backupData.setTimeInMillies(String.valueOf(System.currentTimeMillis()));
        backupData.setTotalContacts(0);
        backupData.setBackupType(backuptype);
        new DBAdapter(activity).insertBackup(backupData);

        System.out.println(">>> task started......33333");
    }

}

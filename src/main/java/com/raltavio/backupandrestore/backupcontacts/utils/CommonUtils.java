/*
 * Collects static helpers that turn epoch timestamps into absolute or relative labels and start
 * system activities to add contacts, call, email, text or show a map. Other helpers match a number
 * against the block list stored as JSON in preferences, end a call through reflection on hidden
 * telephony classes, and copy an input stream into a new .vcf file recorded in the backup
 * database. The helpers share no mutable state; only the millisecond constants are reused, by
 * getTimeAgo. Date helpers work in the device's default locale and time zone.
 */
package com.raltavio.backupandrestore.backupcontacts.utils;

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
import com.raltavio.backupandrestore.backupcontacts.Database.DBAdapter;
import com.raltavio.backupandrestore.backupcontacts.models.BackupData;
import com.raltavio.backupandrestore.backupcontacts.models.BlockData;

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
     * Pattern of month abbreviation, two-digit day, four-digit year and 12-hour time with an AM/PM
     * marker.
     */
    public static final String DATE_FORMAT = "MMM dd, yyyy hh:mm a";

    // Date formatter

    public static String formatTimeStamp(String value, String DATE_FORMAT) {
        // The parameter DATE_FORMAT shadows the class constant, so the caller's pattern is used;
        // value is read as epoch milliseconds.
        String str = null;
        SimpleDateFormat frmt = null;

        // Null, blank or non-positive input returns null, while non-numeric text throws
        // NumberFormatException from Long.parseLong.
        if (value != null && value.trim().length() > 0) {
            long l = Long.parseLong(value);
            if (l > 0) {
                Date date = new Date(Long.parseLong(value));
                frmt = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
                str = frmt.format(date);
            }
        }

        return str;
    }

    /**
     * Formats epoch milliseconds with a 12-hour clock; the single "s" prints seconds without zero
     * padding.
     */
    public static String TimeFormat(long millies) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:s a", Locale.getDefault());

        return formatter.format(new Date(millies));
    }


    public static String getFormattedDate(long smsTimeInMilis, String datetime) {
        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(smsTimeInMilis);

        Calendar now = Calendar.getInstance();

        // Compares day-of-month and month with now, plus the year for Today. The same day gives Today, one day earlier
        // in the same month gives Yesterday, and anything else is formatted with the datetime
        // pattern.
        if (now.get(Calendar.DATE) == smsTime.get(Calendar.DATE) && now.get(Calendar.MONTH) == smsTime.get(Calendar.MONTH) && now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)) {
            return "Today";
        } else if (now.get(Calendar.DATE) - smsTime.get(Calendar.DATE) == 1 && now.get(Calendar.MONTH) == smsTime.get(Calendar.MONTH)) {
            return "Yesterday";
        } else {
            return DateFormat.format(datetime, smsTime).toString();
        }
    }

    private static final int SECOND_MILLIS = 1000;//一秒等于1000毫秒数
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;//一分钟60秒的毫秒数
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;//一小时60分钟的毫秒数
    /**
     * 86,400,000 still fits in an int, and the divisions below run on long diffs.
     */
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;//一天24小时的毫秒数

    /**
     * @param time 时间
     * @return 转换时间
     */
    public static String getTimeAgo(long time) {
        // Values below 10^12 are taken as seconds and scaled to milliseconds, e.g. 1,000 becomes
        // 1,000,000.
        if (time < 1000000000000L) {
            time *= 1000;
        }

        long now = new Date().getTime();

        // 比现在的时间还大或者时间不大于0，返回null
        if (time > now || time <= 0) {
            return null;
        }
        // 求出差值
        final long diff = now - time;
        if (diff < MINUTE_MILLIS) {  //小于一分钟
            return "just now";
        } else if (diff < 2 * MINUTE_MILLIS) {//小于两分钟
            return "1 min ago";
        } else if (diff < 50 * MINUTE_MILLIS) {//小于50分钟
            // Integer division truncates, e.g. a 30-minute difference gives "30 mins ago".
            return diff / MINUTE_MILLIS + " mins ago";
        } else if (diff < 90 * MINUTE_MILLIS) {//小于90分钟
            // Differences from 50 up to 89 minutes all give the same label, which starts with a
            // space.
            return " 1 hr ago";
        } else if (diff < 24 * HOUR_MILLIS) {//小于24小时
            // E.g. 150 minutes divides to 2, giving "2 hrs ago".
            return diff / HOUR_MILLIS + " hrs ago";
        } else if (diff < 48 * HOUR_MILLIS) {//小于48小时
            // In this 24–48 hour band the division gives 1, e.g. 30 hours yields "1 day ago".
            long dayDiff = diff / DAY_MILLIS;
            if (dayDiff == 0) {
                return "yesterday";
            }
            if (dayDiff <= 7) {
                return dayDiff + " day ago";
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM");
                Calendar lastDate = Calendar.getInstance();
                lastDate.setTimeInMillis(time);
                return "" + sdf.format(lastDate.getTime());
            }
        } else {//其余返回天
            // From 48 hours on the count is at least 2, e.g. 3 days gives "3 days ago"; beyond 7
            // days only day and month abbreviation are shown, without the year.
            long dayDiff = diff / DAY_MILLIS;
            if (dayDiff <= 7) {
                return dayDiff + " days ago";
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM");
                Calendar lastDate = Calendar.getInstance();
                lastDate.setTimeInMillis(time);
                return "" + sdf.format(lastDate.getTime());
            }
        }
    }


    /**
     * Expects epoch seconds as text; "" returns "", null throws NullPointerException and
     * non-numeric text throws NumberFormatException.
     */
    public static String parseDate(String mytime) {
        String diff_date = "now";

        if (mytime.equalsIgnoreCase("")) {
            return "";
        }

        long days;
        long hours;
        long minutes;
        long seconds;
        long milliseconds;

        // Both times are formatted to whole seconds and parsed back, so sub-second parts are
        // dropped before the difference is taken.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        final String currentTime = sdf.format(new Date());

        Calendar calendar = Calendar.getInstance();
        long timeStamp = Long.valueOf(mytime) * 1000;

        calendar.setTimeInMillis(timeStamp);
        final String expiryDate = sdf.format(calendar.getTime());

        Date current_date = null;
        try {

            current_date = sdf.parse(currentTime);

            Date expiry_date = sdf.parse(expiryDate);

            //milliseconds
            long different = Math.abs(current_date.getTime() - expiry_date.getTime());


            // Each step takes the quotient and keeps the remainder, e.g. 90,061,000 ms splits into
            // 1 day, 1 hour, 1 minute and 1 second.
            days = different / (24 * 60 * 60 * 1000);

            different = different % (24 * 60 * 60 * 1000);
            hours = different / (60 * 60 * 1000);

            different = different % (60 * 60 * 1000);
            minutes = different / (60 * 1000);

            different = different % (60 * 1000);
            seconds = different / 1000;

            different = different % 1000;
            milliseconds = different / 1000;

            // Within one day hours win over minutes, e.g. 2 h 30 min gives "2hr ago"; a difference
            // under a minute leaves the initial "now".
            if (days == 0) {
                if (hours != 0) {
                    diff_date = String.valueOf(hours) + "hr ago";
                } else if (minutes != 0) {
                    diff_date = String.valueOf(minutes) + "min ago";
                } else if (seconds < 0) {
                    diff_date = "0 sec";
                } else if (days > 0 && seconds < 59) {
                    diff_date = String.valueOf("now");
                }


            } else if (days > 0 && days <= 7) {
                diff_date = String.valueOf(days) + "d ago";
            } else if (days > 7 && days <= 29) {
                diff_date = String.valueOf(days) + "d ago";
            } else if (days > 29 && days <= 58) {
                diff_date = String.valueOf("1Mth ago");
            } else if (days > 58 && days <= 87) {
                diff_date = String.valueOf("2Mth ago");
            } else if (days > 87 && days <= 116) {
                diff_date = String.valueOf("3Mth ago");
            } else if (days > 116 && days <= 145) {
                diff_date = String.valueOf("4Mth ago");
            } else if (days > 145 && days <= 174) {
                diff_date = String.valueOf("5Mth ago");
            } else if (days > 174 && days <= 203) {
                diff_date = String.valueOf("6Mth ago");
            } else if (days > 203 && days <= 232) {
                diff_date = String.valueOf("7Mth ago");
            } else if (days > 232 && days <= 261) {
                diff_date = String.valueOf("8Mth ago");
            } else if (days > 261 && days <= 290) {
                diff_date = String.valueOf("9Mth ago");
            } else if (days > 290 && days <= 319) {
                diff_date = String.valueOf("10Mth ago");
            } else if (days > 319 && days <= 348) {
                diff_date = String.valueOf("11Mth ago");
            } else if (days > 348 && days <= 360) {
                diff_date = String.valueOf("12Mth ago");
            } else if (days > 360 && days <= 720) {
                diff_date = String.valueOf("1 year ago");
            } else if (days > 720) {
                SimpleDateFormat datefrm = new SimpleDateFormat("MM/dd/yyyy");
                Calendar lastDate = Calendar.getInstance();
                lastDate.setTimeInMillis(timeStamp);

                diff_date = "" + datefrm.format(lastDate.getTime());
            } else {
                diff_date = String.valueOf("now");
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }


        return diff_date;
    }

    /**
     * Shows or creates the contact for this number, prefilled with the name; NEW_TASK lets a
     * non-Activity context start it, and any failure to start is caught and ignored.
     */
    public static void addNewContact(Context context, String name, String number) {
        try {
            Intent i = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, Uri.parse("tel:" + number));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra(ContactsContract.Intents.FORCE_CREATE, true);
            i.putExtra(ContactsContract.Intents.Insert.NAME, name);
            context.startActivity(i);
        } catch (Exception ex) {
        }
    }

    /**
     * Opens the system picker to add the number to an existing contact or a new one, matched by
     * the person MIME type; failures are ignored.
     */
    public static void addExistingContact(Context context, String number) {
        try {
            Intent i = new Intent(Intent.ACTION_INSERT_OR_EDIT);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra(ContactsContract.Intents.Insert.PHONE, number);
            i.setType("vnd.android.cursor.item/person");
            context.startActivity(i);
        } catch (Exception ex) {
        }
    }

    /**
     * ACTION_CALL dials at once and needs CALL_PHONE; without that permission the method returns
     * silently and requests nothing.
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
        // The address is URI-encoded into the mailto so characters like spaces or "+" survive, and
        // a chooser lists every mail app.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Uri.encode(email)));
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");

        try {
            context.startActivity(Intent.createChooser(emailIntent, "Send email via..."));
        } catch (ActivityNotFoundException ex) {
            // Shown only when no activity can handle the chooser.
            Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    public static void sendSms(Context context, String number) {
        try {
            // Uri.fromParts encodes the number as the sms scheme's specific part; failures are
            // ignored.
            Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", number, null));
            context.startActivity(smsIntent);
        } catch (Exception ex) {

        }
    }

    public static void openMap(Context context, String address) {
        try {
            // The address is URI-encoded into the query of a maps web URL, opened by whichever app
            // handles ACTION_VIEW for it.
            String strUri = "http://maps.google.co.in/maps?q=" + Uri.encode(address);
            context.startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse(strUri)));
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Reads the block list from the JSON preference, first tries an exact match through
     * list.contains with a probe holding only the number, then checks pattern entries in order.
     */
    public static boolean isContactBlocked(String number) {
        Type blockdata = new TypeToken<List<BlockData>>() {
        }.getType();
        ArrayList<BlockData> blockDataArrayList = null;
        try {
            // An empty preference or unparsable JSON yields an empty list, so the number is
            // reported as not blocked.
            if (!PreferenceManager.getBlockContacts().equals("")) {
                Gson gson = new Gson();
                blockDataArrayList = gson.fromJson(PreferenceManager.getBlockContacts(), blockdata);
            } else {
                blockDataArrayList = new ArrayList<>();
            }
        } catch (Exception ex) {
            blockDataArrayList = new ArrayList<>();
        }
        BlockData blockData = new BlockData();
        blockData.setNumber(number);
        if (blockDataArrayList.contains(blockData)) {
            return true;
        } else {
            for (int i = 0; i < blockDataArrayList.size(); i++) {
                BlockData itemBlockData = blockDataArrayList.get(i);
                // Stored patterns drop every "%" before comparing, e.g. "%555%" becomes "555".
                String itemNumber = itemBlockData.getNumber().replaceAll("%", "");
                // The contains flag is checked before the begin-with flag; e.g. "555" with
                // contains set blocks "0125559", while with only begin-with set it blocks
                // "5551234" but not "0125559". Entries with neither flag match only through the
                // exact check.
                if (itemBlockData.isContainsInNumber()) {
                    if (number.contains(itemNumber)) {
                        return true;
                    }
                } else if (itemBlockData.isBeginWith()) {
                    if (number.startsWith(itemNumber)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Looks up the hidden service-manager and telephony classes by name, obtains the "phone"
     * service binder through getService, wraps it with the telephony stub's asInterface and
     * invokes endCall.
     */
    public static void disconnectPhoneItelephony(Context context) throws Exception {
        try {
            String serviceManagerName = "android.os.ServiceManager";
            String serviceManagerNativeName = "android.os.ServiceManagerNative";
            String telephonyName = "com.android.internal.telephony.ITelephony";
            Class<?> telephonyClass;
            Class<?> telephonyStubClass;
            Class<?> serviceManagerClass;
            Class<?> serviceManagerNativeClass;
            Method telephonyEndCall;
            Object telephonyObject;
            Object serviceManagerObject;
            telephonyClass = Class.forName(telephonyName);
            // Takes the first public nested class of the telephony interface as its stub.
            telephonyStubClass = telephonyClass.getClasses()[0];
            serviceManagerClass = Class.forName(serviceManagerName);
            serviceManagerNativeClass = Class.forName(serviceManagerNativeName);
            Method getService =
                    serviceManagerClass.getMethod("getService", String.class);
            Method tempInterfaceMethod = serviceManagerNativeClass.getMethod("asInterface", IBinder.class);
            Binder tmpBinder = new Binder();
            // A local Binder is handed to asInterface so that a service-manager object exists to
            // call getService on.
            tmpBinder.attachInterface(null, "fake");
            serviceManagerObject = tempInterfaceMethod.invoke(null, tmpBinder);
            IBinder retbinder = (IBinder) getService.invoke(serviceManagerObject, "phone");
            Method serviceMethod = telephonyStubClass.getMethod("asInterface", IBinder.class);

            telephonyObject = serviceMethod.invoke(null, retbinder);
            telephonyEndCall = telephonyClass.getMethod("endCall");
            telephonyEndCall.invoke(telephonyObject);

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("unable", "msg cant dissconect call....");
        }

    }

    /**
     * Copies the stream into a new .vcf file in the app's external files directory, then stores a
     * BackupData row for it; the input stream is left open for the caller to close.
     */
    public static void rewriteContents(Activity activity, InputStream is, int backup_type) throws IOException {


        System.out.println(">>> task started......1111");
        System.out.println(">>> task started......55555");

        // The current time in the name gives each call its own file.
        String fileName = "drive_backup_" + System.currentTimeMillis() + ".vcf";

        File file = new File(activity.getExternalFilesDir(null), fileName);

        file.setReadable(true);

        OutputStream os = new FileOutputStream(file);
        byte[] buffer = new byte[1024];
        int length;
        System.out.println(">>> task started......6666");

        try {
            // Copies in 1 KB chunks until read returns -1; the finally closes the file even when
            // reading or writing throws.
            while ((length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }
        } finally {
            os.close();
        }

        System.out.println(">>> task started......22222");

        BackupData backupData = new BackupData();
        backupData.setFileName(fileName);
        // The size is in whole kilobytes by integer division, e.g. 2,500 bytes is stored as "2".
        backupData.setFileSize(String.valueOf(file.length() / 1024));
        backupData.setTimeInMillies(String.valueOf(System.currentTimeMillis()));
        backupData.setTotalContacts(0);
        backupData.setBackupType(backup_type);
        // The record is inserted only after the file is fully written and closed.
        new DBAdapter(activity).insertBackup(backupData);

        System.out.println(">>> task started......33333");
    }
}

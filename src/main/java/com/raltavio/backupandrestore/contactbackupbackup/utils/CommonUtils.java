/*
 * Groups static helpers used around the app: timestamp-to-text formatting in several styles,
 * launching contact, dialer, SMS, email and map activities, checking a number against the stored
 * block list, ending the current call through hidden telephony services, and copying a downloaded
 * stream into a .vcf file that is then recorded in the backup database. The methods share no
 * state; each reads preferences, the clock or the database when called. Intent helpers mostly
 * swallow failures, so a caller gets no sign that nothing opened.
 */
package com.raltavio.backupandrestore.contactbackupbackup.utils;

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
import com.raltavio.backupandrestore.contactbackupbackup.Database.DBAdapter;
import com.raltavio.backupandrestore.contactbackupbackup.models.BackupData;
import com.raltavio.backupandrestore.contactbackupbackup.models.BlockData;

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
     * Millisecond units used by getTimeAgo for its thresholds.
     */
    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;
    public static final String DATE_FORMAT = "MMM dd, yyyy hh:mm a";

    /**
     * Returns null for a null or blank string and for a value of zero or less; otherwise the
     * string is read as epoch milliseconds. A non-numeric string makes Long.parseLong throw
     * NumberFormatException.
     */
    public static String formatTimeStamp(String timestamp, String formatPattern){
        String result =null;
        if(timestamp!=null
                && timestamp.trim().length()>0){
            if(Long.parseLong(timestamp)>0) {
                result = new SimpleDateFormat(formatPattern, Locale.getDefault())
                        .format(new Date(Long.parseLong(timestamp))
                        );
            }
        }
        return result;
    }

    /**
     * Uses a 12-hour hour with no am/pm marker and an unpadded seconds field, so 5 seconds prints
     * as 5, not 05.
     */
    public static String TimeFormat(long millis){


        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:s", Locale.getDefault());

        Date d = new Date(millis);

        return sdf.format(d);
    }

    /**
     * Today means the same calendar day as now. Yesterday means the calendar day before it.
     * Anything else is formatted with formtPattern.
     */
    public static String getFormattedDate(long smsTimeInMilis,String formtPattern) {
        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(smsTimeInMilis);

        Calendar now = Calendar.getInstance();
        // Yesterday is derived by cloning now and stepping back one day, so on January 1 a time
        // from December 31 of the previous year still matches through both DAY_OF_YEAR and YEAR.
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DATE, -1);

        if (now.get(Calendar.DAY_OF_YEAR) == smsTime.get(Calendar.DAY_OF_YEAR)
                && now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)) {
            return "Today";
        }else if (yesterday.get(Calendar.DAY_OF_YEAR) == smsTime.get(Calendar.DAY_OF_YEAR)
                && yesterday.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)
                ) {
            return "Yesterday";
        } else {
            return DateFormat.format(formtPattern, smsTime).toString();
        }
    }


    public static String getTimeAgo(long time) {
        // Values below 10^12 count as seconds: 1,600,000,000 becomes 1,600,000,000,000 ms.
        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= 1000;
        }

        long now = new Date().getTime();
        // Future times and non-positive values give null, so callers must handle a null label.
        if (time > now || time <= 0) {
            return null;
        }

        // Sample outputs: 45 minutes gives "45 mins ago", 60 minutes gives " 1 hr ago" with a
        // leading space, 5 hours gives "5 hrs ago".
        final long diff = now - time;
        if (diff < MINUTE_MILLIS) {
            return "just now";
        } else if (diff < 2 * MINUTE_MILLIS) {
            return "1 min ago";
        } else if (diff < 50 * MINUTE_MILLIS) {
            return diff / MINUTE_MILLIS + " mins ago";
        } else if (diff < 90 * MINUTE_MILLIS) {
            return " 1 hr ago";
        } else if (diff < 24 * HOUR_MILLIS) {
            return diff / HOUR_MILLIS + " hrs ago";
        } else if (diff < 48 * HOUR_MILLIS) {
            // Any diff in this band divides to a day count of 1, so 30 hours gives "1 day ago".
            long day = diff/DAY_MILLIS;
            if (day == 0) {
                return "yesterday";
            }else if (day <= 7 ) {
                return day + " day ago";
            } else {
                // months || year
                SimpleDateFormat std = new SimpleDateFormat("dd MMM");
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(time);
                return std.format(cal.getTime()) + "";
            }
        } else {
            // From 48 hours on, days up to 7 print as a count, e.g. "3 days ago"; older times
            // print as day and short month, such as "10 Mar".
            long day = diff/DAY_MILLIS;
            if (day <= 7 ) {
                return day + " days ago";
            } else {
                // months || year
                SimpleDateFormat std = new SimpleDateFormat("dd MMM");
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(time);
                return std.format(cal.getTime()) + "";
            }
        }
    }


    /**
     * Takes epoch seconds as a string and builds a short relative label. An empty string returns
     * an empty string, and a non-numeric one makes Long.valueOf throw.
     */
    public static String parseDate(String timeStamp){
        if (timeStamp.equalsIgnoreCase("")){
            return "";
        }
        // Both now and the timestamp are formatted to whole seconds and parsed back, so
        // milliseconds drop out of the difference.
        SimpleDateFormat formatResponse = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String serverString = formatResponse.format(new Date());
        Calendar cal= Calendar.getInstance();
        cal.setTimeInMillis(Long.valueOf(timeStamp)*1000);
        String deviceString = formatResponse.format(cal.getTime());
        try {
            Date serverDate = formatResponse.parse(serverString);
            Date deviceDate = formatResponse.parse(deviceString);

            // The absolute difference is used, so a future timestamp is labelled as if it were in
            // the past.
            long diff = Math.abs(serverDate.getTime() - deviceDate.getTime());

            // The difference is split into days plus leftover hours, minutes and seconds; 1 day 3
            // h 20 min gives diffInDays 1, diffInHours 3.
            long diffInDays = diff / (1000 * 60 * 60 * 24);
            long diffInHours = (diff % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
            long diffInMins = ((diff % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60)) / (1000 * 60);
            long diffInSec = (((diff % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60)) % (1000 * 60) / 1000);
            long diffInMs = (((diff % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60)) % (1000 * 60) % 1000);


            // Within one day only the largest non-zero unit is shown: 3 h 15 min gives "3hr ago",
            // 0 h 40 min gives "40min ago", and under a minute reaches the final "now".
            if (diffInDays==0){
                if (diffInHours!=0){
                    String hourText = diffInHours +"hr ago";
                    return hourText;
                } else if (diffInMins != 0){
                    String minText = diffInMins +"min ago";
                    return minText;
                } else if (diffInSec < 0){
                    String secText = "0 sec";
                    return secText;
                } else if (diffInDays > 0 && diffInSec < 59){
                    return "now";
                }
            }else{
                // Days 1 to 29 print as a day count, e.g. "12d ago", and then each month label
                // covers a 29-day band: 100 days falls in 88 to 116 and gives "3Mth ago".
                if (diffInDays <= 7){
                    String dayText = diffInDays +"d ago";
                    return dayText;
                } else if (diffInDays <= 29){
                    String weekText = diffInDays +"d ago";
                    return weekText;
                }else if (diffInDays > 29 && diffInDays <= 58){
                    String oneMonth = "1Mth ago";
                    return oneMonth;
                }else if (diffInDays > 58 && diffInDays <= 87){
                    String twoMonth = "2Mth ago";
                    return twoMonth;
                }else if (diffInDays > 87 && diffInDays <= 116){
                    String threeMonth = "3Mth ago";
                    return threeMonth;
                }else if (diffInDays > 116 && diffInDays <= 145){
                    String fourMonth = "4Mth ago";
                    return fourMonth;
                }else if (diffInDays > 145 && diffInDays <= 174){
                    String fiveMonth = "5Mth ago";
                    return fiveMonth;
                }else if (diffInDays > 174 && diffInDays <= 203){
                    String sixMonth = "6Mth ago";
                    return sixMonth;
                }else if (diffInDays > 203 && diffInDays <= 232){
                    String sevenMonth = "7Mth ago";
                    return sevenMonth;
                }else if (diffInDays > 232 && diffInDays <= 261){
                    String eightMonth = "8Mth ago";
                    return eightMonth;
                }else if (diffInDays > 261 && diffInDays <= 290){
                    String nineMonth = "9Mth ago";
                    return nineMonth;
                }else if (diffInDays > 290 && diffInDays <= 319){
                    String tenMonth ="10Mth ago";
                    return tenMonth;
                }else if (diffInDays > 319 && diffInDays <= 348){
                    String elevenMonth = "11Mth ago";
                    return elevenMonth;
                }else if (diffInDays > 348 && diffInDays <= 360){
                    String twelveMonth = "12Mth ago";
                    return twelveMonth;
                }else if (diffInDays > 360 && diffInDays <= 720){
                    String oneYear = "1 year ago";
                    return oneYear;
                }else if (diffInDays > 720){
                    SimpleDateFormat std = new SimpleDateFormat("MM/dd/yyyy");
                    Calendar cal1 = Calendar.getInstance();
                    cal1.setTimeInMillis(Long.valueOf(timeStamp)*1000);
                    return std.format(cal1.getTime())+"";
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Also reached when either parse fails.
        return "now";
    }

    /**
     * Opens the contacts app to create a contact pre-filled with this name and number;
     * FORCE_CREATE skips any lookup of an existing match.
     */
    public static void addNewContact(Context context, String name, String number) {
        try {
            Intent contactIntent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, Uri.parse("tel:" + number));
            // NEW_TASK lets this start from a non-activity context.
            contactIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            contactIntent.putExtra(ContactsContract.Intents.FORCE_CREATE, true);
            contactIntent.putExtra(ContactsContract.Intents.Insert.NAME, name);
            context.startActivity(contactIntent);
        } catch (Exception ex) {
        }

    }

    /**
     * Opens the contacts picker to add the number to a contact the user chooses or to a new one;
     * any failure to start is ignored.
     */
    public static void addExistingContact(Context context, String number) {
        try {
            Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
            intent.setType("vnd.android.cursor.item/person");
            context.startActivity(intent);
        } catch (Exception ex) {
        }
    }

    /**
     * Places the call directly; without the CALL_PHONE permission it returns silently and nothing
     * starts.
     */
    public static void makeCall(Context context,String number) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + number));
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        context.startActivity(intent);

    }

    public static void sendEmail(Context context, String email){
        // The address is URI-encoded so characters such as + survive in the mailto link.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Uri.encode(email)));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");

        try {
            context.startActivity(Intent.createChooser(emailIntent, "Send email via..."));
        } catch (ActivityNotFoundException ex) {
                // Shown when no app can handle the mailto intent.
                Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    public static void sendSms(Context context, String number) {
        try {
            // Opens the messaging app addressed to the number; fromParts encodes the number as the
            // URI scheme-specific part.
            Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", number, null));
            context.startActivity(smsIntent);
        } catch (Exception ex) {
        }
    }

    /**
     * Opens a map search for the address in whichever app handles the web link; failures are
     * ignored.
     */
    public static void openMap(Context context, String address) {
        try {
            String url = "http://maps.google.co.in/maps?q=" + address;
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(i);
        } catch (Exception ex) {
        }
    }

    /**
     * Checks the number against the block list stored as JSON in preferences. An empty or
     * unreadable list means not blocked.
     */
    public static boolean isContactBlocked(String num) {
        ArrayList<BlockData> blockContactList;
        Type listType = new TypeToken<List<BlockData>>() {
        }.getType();
        try {
            if (!PreferenceManager.getBlockContacts().equals("")) {
                blockContactList = new Gson().fromJson(PreferenceManager.getBlockContacts(), listType);
            } else {
                blockContactList = new ArrayList<>();
            }
        } catch (Exception e) {
            blockContactList = new ArrayList<>();
        }

        // A probe holding only the number, so list.contains can test for an exact entry through
        // BlockData.equals.
        BlockData blockData = new BlockData();
        blockData.setNumber(num);

        boolean isBlocked = false;
        if (blockContactList.contains(blockData)) {
            isBlocked = true;
        } else {
            for (int i = 0; i < blockContactList.size(); i++) {
                BlockData blockedNumber = blockContactList.get(i);
                // Stored numbers may carry % as a wildcard marker; it is stripped before matching.
                String number = blockedNumber.getNumber().replaceAll("%", "");
                // A "contains" entry matches anywhere: stored "%123%" matches "+9112345". A "begin
                // with" entry matches only as a prefix.
                if (blockedNumber.isContainsInNumber()) {//hasInNumber
                    if (num.contains(number)) {
                        return true;
                    }
                } else if (blockedNumber.isBeginWith() && num.startsWith(number)) {//hasInBeginning
                    return true;
                }
            }
        }
        return isBlocked;
    }

    /**
     * Ends the ongoing call by reaching the hidden telephony service through reflection. Any
     * failure is logged here and not rethrown, so callers never see the declared exception.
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
            // The first nested class of ITelephony is taken as its stub, whose asInterface turns a
            // binder into a callable telephony object.
            telephonyStubClass = telephonyClass.getClasses()[0];
            serviceManagerClass = Class.forName(serviceManagerName);
            serviceManagerNativeClass = Class.forName(serviceManagerNativeName);
            Method getService =
                    serviceManagerClass.getMethod("getService", String.class);
            Method tempInterfaceMethod = serviceManagerNativeClass.getMethod(
                    "asInterface", IBinder.class);
            // A local binder is wrapped by ServiceManagerNative.asInterface to get a service
            // manager object that getService can be invoked on.
            Binder tmpBinder = new Binder();
            tmpBinder.attachInterface(null, "fake");
            serviceManagerObject = tempInterfaceMethod.invoke(null, tmpBinder);
            IBinder retbinder = (IBinder) getService.invoke(serviceManagerObject,
                    "phone");
            Method serviceMethod = telephonyStubClass.getMethod("asInterface", IBinder.class);
            telephonyObject = serviceMethod.invoke(null, retbinder);
            // endCall is called on the telephony object obtained from the phone service binder.
            telephonyEndCall = telephonyClass.getMethod("endCall");
            telephonyEndCall.invoke(telephonyObject);

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("unable", "msg cant dissconect call....");
        }
    }

    /**
     * Copies the stream into a new file named with the current time in the app's external files
     * folder, then records it as a backup in the database. The input stream is not closed here, so
     * the caller keeps ownership of it.
     */
    public static void rewriteContents(Activity activity , InputStream inputStream , int backup) throws IOException {
        System.out.println(">>> task started......1111" );
        System.out.println(">>> task started......55555" );

        String newFileName = "drive_backup_"+System.currentTimeMillis()+".vcf";
        File newFile = new File(activity.getExternalFilesDir(null), newFileName);
        newFile.setReadable(true);

        OutputStream outputStream = new FileOutputStream(newFile);
        int len;
        byte[] buf = new byte[1024];

        System.out.println(">>> task started......6666" );
        boolean copied = false;
        // If reading or writing throws, the partial file is deleted and the exception propagates,
        // so no database row is added.
        try {
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            copied = true;
        } finally {
            outputStream.close();
            if (!copied) {
                newFile.delete();
            }
        }
        System.out.println(">>> task started......22222" );

        BackupData data =new BackupData() ;

        data.setFileName(newFileName);
        // Size is stored in whole kilobytes by integer division: 2,500 bytes becomes "2".
        data.setFileSize(String.valueOf(newFile.length()/1024));
        // This timestamp is taken after the copy, so it can differ from the one in the file name.
        data.setTimeInMillies(String.valueOf(System.currentTimeMillis()));
        data.setTotalContacts(0);
        data.setBackupType(backup);


        // The contact count is stored as 0 because the file is copied byte for byte and never
        // parsed.
        DBAdapter dbAdapter =new DBAdapter(activity);
        dbAdapter.insertBackup(data);
        System.out.println(">>> task started......33333" );

    }
}

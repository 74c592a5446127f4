/*
 * Static helpers with no shared state, in several groups: epoch-time formatting into display
 * labels; intent launchers for contacts, calls, email, SMS and maps; a lookup against the JSON
 * block list kept by PreferenceManager; a reflective call ender; and saving a downloaded backup
 * stream to a file with a DBAdapter record. Most launchers swallow every exception, so a missing
 * handler just does nothing.
 */
package com.raltavio.backupandrestore.contactsbackuprestore.utils;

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
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raltavio.backupandrestore.contactsbackuprestore.Database.DBAdapter;
import com.raltavio.backupandrestore.contactsbackuprestore.models.BackupData;
import com.raltavio.backupandrestore.contactsbackuprestore.models.BlockData;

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
     * Uses the 12-hour hh together with the a marker for AM or PM.
     */
    public static final String DATE_FORMAT = "MMM dd, yyyy hh:mm a";
    
    
    /**
     * Millisecond units for getTimeAgo; DAY_MILLIS is 86,400,000, still inside int range.
     */
    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;


    /**
     * Parses epoch millis from text and formats them in the default locale. Null, blank, zero or
     * negative input gives null (for example "0"), while non-numeric text throws
     * NumberFormatException from Long.parseLong.
     */
    public static String formatTimeStamp(String timestamp, String format){
        String formattedTimestamp = null;
        if(timestamp!=null && !timestamp.trim().isEmpty() && Long.parseLong(timestamp) > 0){
            Long timeStampInMillis = Long.parseLong(timestamp);
            SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
            Date date = new Date(timeStampInMillis);
            formattedTimestamp = dateFormat.format(date);
        }
        return formattedTimestamp;

    }

    public static String TimeFormat(long time) {
        SimpleDateFormat formatter ;
        // hh is the 12-hour clock with no AM/PM field, and the single s prints 5 seconds as 5, not
        // 05.
        formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:s", Locale.getDefault());
        Date date = new Date(time);
        return formatter.format(date);
    }

    /**
     * Yields "Today" for the current calendar day and "Yesterday" when the day number is one less
     * in the same month and year. Any other time gets the Android DateFormat rendering of format.
     */
    public static String getFormattedDate(long mills, String format){
        String dateStr ="";
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(mills);

        Calendar now = Calendar.getInstance();
        if(now.get(Calendar.DAY_OF_MONTH) == cal.get(Calendar.DAY_OF_MONTH) &&
                now.get(Calendar.MONTH) == cal.get(Calendar.MONTH) &&
                now.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
            dateStr = "Today";
        } else if(now.get(Calendar.DAY_OF_MONTH) - cal.get(Calendar.DAY_OF_MONTH)==1 &&
                now.get(Calendar.MONTH) == cal.get(Calendar.MONTH) &&
                now.get(Calendar.YEAR) == cal.get(Calendar.YEAR)){
            dateStr = "Yesterday";
        } else {
                dateStr = DateFormat.format(format, cal).toString();
        }
        return dateStr;
    }

    public static String getTimeAgo(long time) {
        // Values below 10^12 are taken as seconds, so 1,500,000,000 becomes 1,500,000,000,000 ms.
        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= 1000;
        }

        long now = new Date().getTime();
        // Future and non-positive times give null.
        if (time > now || time <= 0) {
            return null;
        }

        final long diff = now - time;
        // For example, 125 minutes is 7,500,000 ms: past the 90-minute bucket but under 24 hours,
        // so 7,500,000 / 3,600,000 = 2 gives "2 hrs ago".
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
            // Here diff lies between 24 and 48 hours, so dayDiff is 1 and the label is "1 day
            // ago"; 30 hours gives 30 / 24 = 1.
            long dayDiff = diff/(24 * HOUR_MILLIS);
            if (dayDiff==0){
                return "yesterday";
            }else if (dayDiff<=7){
                return String.valueOf(dayDiff) + " day ago";
            }else {
                SimpleDateFormat formatter = new SimpleDateFormat("dd MMM");
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(time);
                return "" + formatter.format(calendar.getTime());
            }
        } else {
            // From 48 hours on, whole days are counted, so 3.5 days gives "3 days ago". From 8
            // days on, the date is shown as day and short month in the default locale.
            long dayDiff = diff/ (24 * HOUR_MILLIS);
            if (dayDiff <=7){
                return String.valueOf(dayDiff) + " days ago";
            }else {
                SimpleDateFormat formatter = new SimpleDateFormat("dd MMM");
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(time);
                return "" + formatter.format(calendar.getTime());
            }
        }
    }


    /**
     * Labels the age of a timestamp given in epoch seconds. "" returns "", and null throws at
     * equalsIgnoreCase. Non-numeric text throws NumberFormatException, which the ParseException
     * handler does not catch.
     */
    public static String parseDate(String strDate) {

        if (strDate.equalsIgnoreCase(""))
            return "";
        // Now and the target are formatted to whole seconds and parsed back, dropping milliseconds
        // before subtracting. The absolute difference treats future times like past ones.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currDate = sdf.format(new Date());
        Calendar calen = Calendar.getInstance();
        calen.setTimeInMillis(Long.valueOf(strDate) * 1000l);
        String strDatee = sdf.format(calen.getTime());
        try {
            Date newCurrDate = sdf.parse(currDate);
            Date newFutureDate = sdf.parse(strDatee);
            long duration = Math.abs(newCurrDate.getTime() - newFutureDate.getTime());
            // For example, a difference of 90,061 s splits into 1 day, 1 hour, 1 minute and 1
            // second.
            long diffInDays = duration / (1000 * 60 * 60 * 24);

            long diffInHours = duration % (1000 * 60 * 60 * 24) / (1000 * 60 * 60);
            long diffInMinutes = duration % (1000 * 60 * 60 * 24) % (1000 * 60 * 60) / (1000 * 60);
            long diffInSeconds = duration % (1000 * 60 * 60 * 24) % (1000 * 60 * 60) % (1000 * 60) / (1000);
            long diffInMillis = duration % (1000 * 60 * 60 * 24) % (1000 * 60 * 60) % (1000 * 60) % (1000);
            // Within a day the largest non-zero unit wins, so 2 h 30 min gives "2hr ago". Under a
            // minute matches neither and falls through to the final "now".
            if (diffInDays == 0) {

                if (diffInHours != 0) {
                    return String.valueOf(diffInHours) + "hr ago";
                }
                else if (diffInMinutes != 0) {
                    return String.valueOf(diffInMinutes) + "min ago";
                } else if (diffInSeconds < 0) {
                    return "0 sec";
                } else if (diffInDays > 0 && diffInSeconds < 59) {
                    return "now";
                }

            } else if (diffInDays <= 7) {
                return String.valueOf(diffInDays) + "d ago";
            } else if (diffInDays <= 29) {
                return String.valueOf(diffInDays) + "d ago";
            } else if (diffInDays > 29 && diffInDays <= 58) {
                return "1Mth ago";
            } else if (diffInDays > 58 && diffInDays <= 87) {
                return "2Mth ago";
            } else if (diffInDays > 87 && diffInDays <= 116) {
                return "3Mth ago";
            } else if (diffInDays > 116 && diffInDays <= 145) {
                return "4Mth ago";
            } else if (diffInDays > 145 && diffInDays <= 174) {
                return "5Mth ago";
            } else if (diffInDays > 174 && diffInDays <= 203) {
                return "6Mth ago";
            } else if (diffInDays > 203 && diffInDays <= 232) {
                return "7Mth ago";
            } else if (diffInDays > 232 && diffInDays <= 261) {
                return "8Mth ago";
            } else if (diffInDays > 261 && diffInDays <= 290) {
                return "9Mth ago";
            } else if (diffInDays > 290 && diffInDays <= 319) {
                return "10Mth ago";
            } else if (diffInDays > 319 && diffInDays <= 348) {
                return "11Mth ago";
            }else if (diffInDays > 348 && diffInDays <= 360) {
                return "12Mth ago";
            } else if (diffInDays > 360 && diffInDays <= 720) {
                // Covers 361 to 720 days; beyond that the date is printed as MM/dd/yyyy from the
                // original seconds.
                return "1 year ago";
            } else if (diffInDays > 720) {
                SimpleDateFormat sdft = new SimpleDateFormat("MM/dd/yyyy");

                Calendar calender = Calendar.getInstance();
                calender.setTimeInMillis(Long.valueOf(strDate) * 1000l);
                return "" + sdft.format(calender.getTime());
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Also reached after a ParseException, which is only printed.
        return "now";

    }


    /**
     * Opens the contact-creation screen prefilled with name and number. FORCE_CREATE creates
     * directly instead of prompting when no contact matches, and FLAG_ACTIVITY_NEW_TASK allows
     * starting from a non-Activity context. Failures are swallowed.
     */
    public static void addNewContact(Context context, String displayName, String phoneNumber){
        try{
            Intent intent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, Uri.parse("tel:" + phoneNumber));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(ContactsContract.Intents.FORCE_CREATE, true);
            intent.putExtra(ContactsContract.Intents.Insert.NAME, displayName);
            context.startActivity(intent);
        }catch (Exception e){}
    }

    public static void addExistingContact(Context context, String phoneNumber){
        try{
            // Lets the user choose an existing contact or a new one to receive the number.
            Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
            intent.setType("vnd.android.cursor.item/person");
            context.startActivity(intent);
        }catch (Exception e){}
    }

    public static void makeCall(Context context, String number){
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:"+number));
        // Without the CALL_PHONE grant this returns silently, so callers must obtain the
        // permission before calling.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        context.startActivity(callIntent);
    }

    public static void sendEmail(Context context, String recipient) {
        // Encoding keeps spaces or symbols in the address from breaking the mailto URI.
        String uri = "mailto:" + Uri.encode(recipient);

        Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
        // Subject and text are optional, but can be added.
        email.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
        email.putExtra(android.content.Intent.EXTRA_TEXT, "");

        // Lets the user pick any installed app that can send emails.
        try {
            context.startActivity(Intent.createChooser(email, "Send email via..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    public static void sendSms(Context context, String phoneNumber){
        try{
            // fromParts escapes the number as the scheme-specific part, so a # in it is not read
            // as a fragment.
            Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", phoneNumber, null));
            context.startActivity(smsIntent);
        }catch (Exception e){}
    }

    public static void openMap(Context context, String content){
        try {
            // The free text is encoded into the q parameter of a maps web link; any app handling
            // ACTION_VIEW may open it.
            String map = "http://maps.google.co.in/maps?q=" + Uri.encode(content);
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(map)));
        }catch(Exception e){}
    }


    /**
     * Tests a number against the block list stored in PreferenceManager as JSON, first by
     * BlockData equality and then by each entry's contains or begins-with rule. A blank, null or
     * unparsable list counts as empty, so nothing is blocked.
     */
    public static boolean isContactBlocked(String phoneNumber){
        Type type = new TypeToken<List<BlockData>>() {}.getType();
        ArrayList<BlockData> list=null;
        try {
            if(!PreferenceManager.getBlockContacts().equals("")) {
                list= new Gson().fromJson(PreferenceManager.getBlockContacts(), type);
            }else {
                list= new ArrayList<>();
            }
        } catch (Exception e) {
            list= new ArrayList<>();
        }

        BlockData blockData= new BlockData();
        blockData.setNumber(phoneNumber);

        // Depends on BlockData.equals, since the probe holds only the number.
        if(list.contains(blockData)){
            return true;
        }else{
            for (int i=0;i<list.size();i++){
                BlockData block = list.get(i);
                // Percent signs are stripped first. An entry "98%" marked begins-with therefore
                // matches "98123", and "%55%" marked contains matches any number holding 55.
                String listPhone = block.getNumber().replaceAll("%", "");

                if(block.isContainsInNumber() && phoneNumber.contains(listPhone)){
                    return true;
                }else if(block.isBeginWith() && phoneNumber.startsWith(listPhone)){
                    return true;
                }

            }
            return false;
        }
    }

    /**
     * Ends the current call by reflection. It loads the telephony and service-manager classes by
     * name, builds a service-manager proxy over a local Binder, and fetches the "phone" binder. It
     * then wraps that binder with asInterface on the first public nested class of the telephony
     * interface and invokes endCall. One try covers every step, so failures are printed and
     * logged, never thrown.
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
            telephonyStubClass = telephonyClass.getClasses()[0];
            serviceManagerClass = Class.forName(serviceManagerName);
            serviceManagerNativeClass = Class.forName(serviceManagerNativeName);
            Method getService =
                    serviceManagerClass.getMethod("getService", String.class);
            Method tempInterfaceMethod = serviceManagerNativeClass.getMethod("asInterface", IBinder.class);
            Binder tmpBinder = new Binder();
            tmpBinder.attachInterface(null, "fake");
            serviceManagerObject = tempInterfaceMethod.invoke(null, tmpBinder);
            IBinder retbinder = (IBinder) getService.invoke(serviceManagerObject, "phone");
            Method serviceMethod = telephonyStubClass.getMethod("asInterface", IBinder.class);
            telephonyObject = serviceMethod.invoke(null, retbinder);
            telephonyEndCall = telephonyClass.getMethod("endCall");
            telephonyEndCall.invoke(telephonyObject);

        } catch (Exception e) {
            e.printStackTrace();
            android.util.Log.d("unable", "msg cant dissconect call....");
        }
    }

    /**
     * Copies the stream into a new .vcf file, named with the current millis, under the app's
     * external files directory. It then inserts a BackupData row with the given backupType and a
     * contact count of 0. A read or write error propagates before any row is inserted.
     */
    public static void rewriteContents(Activity activity, InputStream is, int backupType) throws IOException {
        System.out.println(">>> task started......1111");
        System.out.println(">>> task started......55555");

        File file;
        file = new File(activity.getExternalFilesDir(null), "drive_backup_"+System.currentTimeMillis()+".vcf");

        file.setReadable(true);

        // Creating the stream creates the file. It is closed in finally, while the input stream
        // stays the caller's to close.
        OutputStream os = new FileOutputStream(file);

        byte[] buffer = new byte[1024];

        int bytesRead;
        System.out.println(">>> task started......6666");
        try {
            // Writes only bytesRead bytes, as the last read usually fills only part of the 1 KB
            // buffer.
            while ((bytesRead = is.read(buffer)) != -1) {
                os.write(buffer, 0, bytesRead);
            }
        } finally {
            os.close();
        }
        System.out.println(">>> task started......22222");
        BackupData backupData = new BackupData();
        backupData.setFileName(file.getName());
        // Integer division: 2,047 bytes is stored as "1", and anything under 1,024 bytes as "0".
        String fileSize = String.valueOf(file.length() / 1024);
        backupData.setFileSize(    fileSize);
        // Taken after the copy, so it can be later than the millis in the file name.
        backupData.setTimeInMillies(String.valueOf(System.currentTimeMillis()));
        backupData.setTotalContacts(0);
        backupData.setBackupType(backupType);

        DBAdapter dbAdapter = new DBAdapter(activity);
        dbAdapter.insertBackup(backupData);

        System.out.println(">>> task started......33333");
    }
}

/*
 * Static helpers used across the app: they turn time stamps into absolute or relative text, launch
 * system screens for contacts, calls, email, SMS and maps, match a number against the stored block
 * list, end the current call through reflection, and save a downloaded backup stream as a local
 * vCard file with a database row. The class holds no state of its own. The block check reads its
 * list from PreferenceManager on every call, and rewriteContents writes both a file and a
 * DBAdapter row.
 */
package com.raltavio.backupandrestore.contactbackupandrestorebackup.utils;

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
import com.raltavio.backupandrestore.contactbackupandrestorebackup.Database.DBAdapter;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.models.BackupData;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.models.BlockData;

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

public class CommonUtils
{
    /**
     * Public pattern for callers: abbreviated month, day, year, 12-hour clock and an AM/PM marker.
     */
    public static final String DATE_FORMAT = "MMM dd, yyyy hh:mm a";

    /**
     * Millisecond units for getTimeAgo's buckets; DAY_MILLIS is 86,400,000, which still fits in an
     * int.
     */
    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;

    /**
     * Format Time Stamp
     */
    public static String formatTimeStamp(String timeStamp, String dateFormat)
    {
        // timeStamp is epoch milliseconds as text. Null, blank or non-positive values give null,
        // while non-numeric text throws NumberFormatException from Long.parseLong.
        if (timeStamp != null && timeStamp.trim().length() > 0 && Long.parseLong(timeStamp) > 0)
        {
            // A new formatter is built on each call, in the default locale, so concurrent callers
            // never share a SimpleDateFormat.
            SimpleDateFormat dateFormat1 = new SimpleDateFormat(dateFormat, Locale.getDefault());
            Date date = new Date(Long.parseLong(timeStamp));
            return dateFormat1.format(date);
        } else
        {
            return null;
        }

    }

    /**
     * Formats epoch milliseconds using a 12-hour hour field with no AM/PM marker, and seconds
     * without zero padding, in the default locale.
     */
    public static String TimeFormat(long timeInMilles)
    {
        SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd hh:mm:s", Locale.getDefault());
        Date date = new Date(timeInMilles);
        return dateFormat1.format(date);
    }

    /**
     * Returns "Today" or "Yesterday" for those local calendar days; any other day is formatted
     * with the caller's pattern through Android's DateFormat.
     */
    public static String getFormattedDate(long smsTimeInMilis, String dateFormat)
    {
        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(smsTimeInMilis);

        Calendar now = Calendar.getInstance();
        // Cloning now and subtracting one day lets Calendar roll over month and year ends, so the
        // first day of a year is compared against the last day of the previous year.
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DATE, -1);

        // Only the calendar day is compared here. Anything else is formatted with the
        // caller's pattern.
        if (now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == smsTime.get(Calendar.DAY_OF_YEAR))
        {   return "Today";
        } else if (yesterday.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR) && yesterday.get(Calendar.DAY_OF_YEAR) == smsTime.get(Calendar.DAY_OF_YEAR))
        {   return "Yesterday";
        }
        else
        {
            return DateFormat.format(dateFormat, smsTime).toString();
        }

    }

    /**
     * Turns a timestamp into coarse relative text such as "5 mins ago" or "3 days ago", or into a
     * day-and-month label once it is more than a week old.
     */
    public static String getTimeAgo(long time)
    {

        // Values below 1,000,000,000,000 are read as seconds. Present-day times in seconds fall
        // far below that bound, while present-day milliseconds lie above it.
        if (time < 1000000000000L)
        {
            // if timestamp given in seconds, convert to millis
            time *= 1000;
        }

        long now = new Date().getTime();
        // Future times and non-positive values yield null, so callers must handle a missing label.
        if (time > now || time <= 0)
        {
            return null;
        }

        final long diff = now - time;
        // Buckets on elapsed milliseconds: 45 minutes gives "45 mins ago", 70 minutes gives "1 hr
        // ago" and 5 hours gives "5 hrs ago".
        if (diff < MINUTE_MILLIS)
        {
            return "just now";
        } else if (diff < 2 * MINUTE_MILLIS)
        {
            return "1 min ago";
        } else if (diff < 50 * MINUTE_MILLIS)
        {
            // Integer division floors the count, so 49 minutes 59 seconds reads "49 mins ago".
            return diff / MINUTE_MILLIS + " mins ago";
        } else if (diff < 90 * MINUTE_MILLIS)
        {
            return " 1 hr ago";
        } else if (diff < 24 * HOUR_MILLIS)
        {
            return diff / HOUR_MILLIS + " hrs ago";
        } else if (diff < 48 * HOUR_MILLIS)
        {

            // Between 24 and 48 hours, diffDays is always 1, so this branch returns "1 day ago".
            long diffDays = diff / DAY_MILLIS;
            if (diffDays == 0)
            {
                return "yesterday";
            } else if (diffDays > 7L)
            {
                SimpleDateFormat formatter = new SimpleDateFormat("dd MMM");
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(time);

                return "" + formatter.format(c.getTime());
            } else
            {
                return diffDays + " day ago";
            }
        } else
        {
            // From 48 hours on, whole days are floored: 3.9 days gives "3 days ago", and more than
            // 7 whole days switches to a "dd MMM" label of the original time.
            long diffDays = diff / DAY_MILLIS;
            if (diffDays > 7L)
            {
                // This formatter takes the default locale, so month abbreviations follow the
                // device language.
                SimpleDateFormat formatter = new SimpleDateFormat("dd MMM");
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(time);

                return "" + formatter.format(c.getTime());
            } else
            {
                return diffDays + " days ago";
            }

        }
    }

    /**
     *  Method to parse date into Hourly, Daily, Yearly
     *
     * @param value time stamp in seconds
     * @return relative time text
     */
    public static String parseDate(String value)
    {
        // Empty input returns an empty string. Other non-numeric text throws NumberFormatException
        // at Long.valueOf, which sits outside the try.
        if (value.equalsIgnoreCase(""))
        {
            return "";
        }
        // The current time and the given time both go through the same pattern and are parsed
        // back, which drops milliseconds before the difference is taken.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDateandTime = sdf.format(new Date());
        Calendar c = Calendar.getInstance();
        //Seting the date to the given date
        c.setTimeInMillis(Long.valueOf(value) * 1000);
        String variableDate = sdf.format(c.getTime());

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long diff = 0;
        try
        {
            Date currentDate = format.parse(currentDateandTime);
            Date givenDate = format.parse(variableDate);
            // Taking the absolute difference makes future times produce the same "ago" labels as
            // past ones.
            diff = Math.abs(currentDate.getTime() - givenDate.getTime());
            // The difference is split into whole days, hours, minutes and seconds; 1 day and 3
            // hours 20 minutes gives days 1, hours 3 and minutes 20.
            long days = diff / (24 * 60 * 60 * 1000);
            diff -= days * (24 * 60 * 60 * 1000);
            long hours = diff / (60 * 60 * 1000);
            diff -= hours * (60 * 60 * 1000);
            long minutes = diff / (60 * 1000);
            diff -= minutes * (60 * 1000);
            long seconds = diff / 1000;
            long milils = diff % 1000;
            // Within the same 24 hours the largest non-zero unit wins: 90 minutes gives "1hr ago"
            // and 5 minutes gives "5min ago". Anything under a minute falls through to the final
            // "now".
            if (days == 0)
            {
                if (hours != 0)
                {
                    return String.valueOf(hours) + "hr ago";
                } else if (minutes != 0)
                {
                    return String.valueOf(minutes) + "min ago";
                } else if (seconds < 0)
                {
                    return "0 sec";
                } else if (days > 0 && seconds < 59)
                {
                    return "now";
                }
            } else
            {
                // One to 29 days prints the day count, as in "12d ago".
                if (days <= 7)
                {
                    return String.valueOf(days) + "d ago";
                } else if (days <= 29)
                {   // x number of days     + "d"
                    return String.valueOf(days) + "d ago";
                }
                // x number of months    + "mth"
                else if (days > 29 && days <= 58)
                {
                    // Months are 29-day buckets: 40 days falls in 30–58 and gives "1Mth ago", and
                    // 100 days falls in 88–116 and gives "3Mth ago".
                    return "1Mth ago";
                } else if (days > 58 && days <= 87)
                {
                    return "2Mth ago";
                } else if (days > 87 && days <= 116)
                {
                    return "3Mth ago";
                } else if (days > 116 && days <= 145)
                {
                    return "4Mth ago";
                } else if (days > 145 && days <= 174)
                {
                    return "5Mth ago";
                } else if (days > 174 && days <= 203)
                {
                    return "6Mth ago";
                } else if (days > 203 && days <= 232)
                {
                    return "7Mth ago";
                } else if (days > 232 && days <= 261)
                {
                    return "8Mth ago";
                } else if (days > 261 && days <= 290)
                {
                    return "9Mth ago";
                } else if (days > 290 && days <= 319)
                {
                    return "10Mth ago";
                } else if (days > 319 && days <= 348)
                {
                    return "11Mth ago";
                } else if (days > 348 && days <= 360)
                {
                    // The twelfth bucket is shorter, 349 to 360 days, and everything from 361 to
                    // 720 days reads "1 year ago".
                    return "12Mth ago";
                } else if (days > 360 && days <= 720)
                {
                    return "1 year ago";
                } else if (days > 720)
                {
                    // Beyond 720 days the actual date is shown as MM/dd/yyyy, derived again from
                    // the input seconds.
                    SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
                    Calendar c1 = Calendar.getInstance();
                    c1.setTimeInMillis(Long.valueOf(value) * 1000);
                    return "" + formatter.format(c1.getTime());
                }
            }
        } catch (ParseException e)
        {
            // A parse failure is only printed, and the method falls through to "now".
            e.printStackTrace();
        }
        return "now";
    }

    /**
     * Opens the system show-or-create contact screen for the number with the name prefilled. Any
     * failure to start it is swallowed, so the caller gets no signal.
     */
    public static void addNewContact(Context context, String name, String number)
    {

        try
        {
            String contactNumber = number;

            Intent addContactIntent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, Uri.parse("tel:" + contactNumber));

            // name is the prefilled name on Add Contact Form
            addContactIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The NEW_TASK flag set above lets a non-Activity context start the screen.
            // FORCE_CREATE asks for a new contact instead of offering existing matches.
            addContactIntent.putExtra(ContactsContract.Intents.Insert.FORCE_CREATE, true);
            addContactIntent.putExtra(ContactsContract.Intents.Insert.NAME, name);
            context.startActivity(addContactIntent);
        } catch (Exception e)
        {
        }
    }

    /**
     * Opens the system insert-or-edit screen with the number prefilled, so the user can add it to
     * a new or an existing contact; errors are swallowed.
     */
    public static void addExistingContact(Context context, String number)
    {

        try
        {
            Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
            // The item MIME type tells the system which kind of record to insert or edit.
            intent.setType("vnd.android.cursor.item/person");
            context.startActivity(intent);
        } catch (Exception e)
        {
        }
    }

    /**
     * Places a call directly with ACTION_CALL. Without the CALL_PHONE runtime permission it
     * returns silently and does not request the permission.
     */
    public static void makeCall(Context context, String number)
    {
        Intent in = new Intent(Intent.ACTION_CALL);
        in.setData(Uri.parse("tel:" + number));
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
        {
            return;
        }
        context.startActivity(in);
    }

    /**
     * Offers a chooser of apps that handle mailto for the encoded address, with an empty subject
     * and body; if none can be started, a short toast is shown instead.
     */
    public static void sendEmail(Context context, String email)
    {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Uri.encode(email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_TEXT, "");

        try
        {
            context.startActivity(Intent.createChooser(intent, "Send email via..."));
        } catch (ActivityNotFoundException ex)
        {
            Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the messaging view for the number through an sms URI; exceptions are swallowed.
     */
    public static void sendSms(Context context, String number)
    {

        try
        {
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            // fromParts encodes the number as the scheme-specific part, so characters such as '#'
            // are escaped rather than cut off as a fragment.
            smsIntent.setData(Uri.fromParts("sms", number, null));
            context.startActivity(smsIntent);
        } catch (Exception e)
        {
        }
    }

    /**
     * Views the address as a search query on a maps web URL. The address is percent-encoded so
     * spaces and commas survive, and any launch failure is swallowed.
     */
    public static void openMap(Context context, String address)
    {
        try
        {
            String uri = "http://maps.google.co.in/maps?q=" + Uri.encode(address);
            Intent intent = new Intent(
                    android.content.Intent.ACTION_VIEW,
                    Uri.parse(uri));
            context.startActivity(intent);
        } catch (Exception e)
        {
        }
    }

    /**
     *
     * Get Block Status of contact
     *
     * @param phoneNum number to check
     * @return true if the number is blocked
     */
    public static boolean isContactBlocked(String phoneNum)
    {
        List<BlockData> blockDataList = new ArrayList<>();
        // The block list is stored in preferences as a JSON array of BlockData. An empty string,
        // or any exception while reading or parsing it, leaves an empty list, and the number then
        // counts as not blocked.
        try
        {
            Type type = new TypeToken<List<BlockData>>()
            {
            }.getType();
            if (!PreferenceManager.getBlockContacts().equals(""))
            {
                blockDataList = new Gson().fromJson(PreferenceManager.getBlockContacts(), type);
            } else
            {
                blockDataList = new ArrayList<BlockData>();
            }

        } catch (Exception e)
        {
            blockDataList = new ArrayList<BlockData>();
        }

        // This exact-match probe goes through List.contains, so it depends on how BlockData
        // defines equals.
        BlockData contactDuplicacy = new BlockData();
        contactDuplicacy.setNumber(phoneNum);
        if (blockDataList.contains(contactDuplicacy))
        {
            return true;

        } else
        {

            String contactToBlock;
            BlockData blockData;
            // Pattern entries have '%' stripped and are tried in order, and the first hit returns
            // true. A contains entry "%555%" becomes "555" and matches "0155567", and a
            // begins-with entry "91%" matches "919876".
            for (int i = 0; i < blockDataList.size(); i++)
            {
                blockData = blockDataList.get(i);
                contactToBlock = blockData.getNumber().replaceAll("%", "");

                // When both flags are set, only the contains test applies because it is checked
                // first.
                if (blockData.isContainsInNumber())
                {
                    if (phoneNum.contains(contactToBlock))
                    {
                        return true;
                    }

                } else if (blockData.isBeginWith())
                {
                    if (phoneNum.startsWith(contactToBlock))
                    {
                        return true;
                    }

                }
            }
        }
        return false;
    }

    /**
     * Ends the active call by reaching the internal telephony service through reflection. It gets
     * a service manager from ServiceManagerNative.asInterface, looks up the "phone" binder,
     * converts it with the ITelephony stub's asInterface and invokes endCall. Any failure, such as
     * a missing class or method or a refused call, is printed and logged here, so callers see no
     * exception from this body.
     */
    public static void disconnectPhoneItelephony(Context context) throws Exception
    {
        try
        {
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
            // The stub is taken as the first nested class that ITelephony declares.
            telephonyStubClass = telephonyClass.getClasses()[0];
            serviceManagerClass = Class.forName(serviceManagerName);
            serviceManagerNativeClass = Class.forName(serviceManagerNativeName);
            Method getService = serviceManagerClass.getMethod("getService", String.class);
            Method tempInterfaceMethod = serviceManagerNativeClass.getMethod("asInterface", IBinder.class);
            Binder tmpBinder = new Binder();
            tmpBinder.attachInterface(null, "fake");
            serviceManagerObject = tempInterfaceMethod.invoke(null, tmpBinder);
            IBinder retbinder = (IBinder) getService.invoke(serviceManagerObject, "phone");
            Method serviceMethod = telephonyStubClass.getMethod("asInterface", IBinder.class);
            telephonyObject = serviceMethod.invoke(null, retbinder);
            telephonyEndCall = telephonyClass.getMethod("endCall");
            telephonyEndCall.invoke(telephonyObject);
        } catch (Exception e)
        {
            e.printStackTrace();
            Log.d("unable", "msg cant dissconect call....");
        }
    }


    /**
     * Copies the whole stream into a new vCard file in the app's external files directory, then
     * records it as a backup row. The copy uses a 1 KB buffer, and the output is closed in finally
     * even if a read or write throws. This method does not close inputStream.
     */
    public static void rewriteContents(final Activity context, InputStream inputStream, final int backupType) throws IOException
    {
        System.out.println(">>> task started......1111");
        System.out.println(">>> task started......55555");
        OutputStream output = null;
        // The current millisecond time makes each name unique per millisecond, giving
        // drive_backup_<millis>.vcf.
        String fileUniqueName = "drive_backup_" + System.currentTimeMillis() + ".vcf";
        byte[] buffer = new byte[1024];
        File file = new File(context.getExternalFilesDir(null), fileUniqueName);
        file.setReadable(true);
        output = new FileOutputStream(file);
        int count = 0;
        System.out.println(">>> task started......6666");
        try
        {
            while ((count = inputStream.read(buffer)) != -1)
            {
                output.write(buffer, 0, count);
            }
        } finally
        {
            output.close();
        }
        System.out.println(">>> task started......22222");

        BackupData backupData = new BackupData();
        backupData.setFileName(fileUniqueName);
        // Size is stored as text in whole kilobytes, truncated: 2,500 bytes records "2", and a
        // file under 1 KB records "0".
        backupData.setFileSize(String.valueOf((file.length() / 1024)));
        // The record time is read again after the copy, so it can be slightly later than the
        // millisecond in the file name.
        backupData.setTimeInMillies(String.valueOf(System.currentTimeMillis()));
        backupData.setTotalContacts(0);
        backupData.setBackupType(backupType);

        // The row is written only after the file is fully copied and closed. A copy failure throws
        // IOException before any row exists.
        new DBAdapter(context).insertBackup(backupData);
        System.out.println(">>> task started......33333");
    }
}

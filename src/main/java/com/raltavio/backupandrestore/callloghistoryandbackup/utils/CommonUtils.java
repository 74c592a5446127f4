/*
 * Static helpers with no shared state beyond constants. They turn timestamps into absolute or
 * relative display strings and launch contact, dialer, email, SMS and map intents. They also test
 * a number against a JSON block list from PreferenceManager and end the active call through
 * reflection. Finally, they copy an input stream into a .vcf file and record it as a BackupData
 * row through DBAdapter.
 */
package com.raltavio.backupandrestore.callloghistoryandbackup.utils;

import android.Manifest;
import android.annotation.SuppressLint;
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
import com.raltavio.backupandrestore.callloghistoryandbackup.Database.DBAdapter;
import com.raltavio.backupandrestore.callloghistoryandbackup.models.BackupData;
import com.raltavio.backupandrestore.callloghistoryandbackup.models.BlockData;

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
   * Shared pattern of abbreviated month, day, year, 12-hour time and AM/PM marker.
   */
  public static final String DATE_FORMAT = "MMM dd, yyyy hh:mm a";
  /**
   * Millisecond units for getTimeAgo. DAY_MILLIS is 86,400,000, which still fits in an int.
   */
  private static final int SECOND_MILLIS = 1000;
  private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
  private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
  private static final int DAY_MILLIS = 24 * HOUR_MILLIS;

  /**
   * Returns null for null, blank or non-positive input. Non-numeric text makes Long.parseLong
   * throw NumberFormatException. Otherwise the epoch-millisecond string is formatted in the
   * default locale, so "0" gives null.
   */
  public static String formatTimeStamp(String timeStamp, String format) {
    if (timeStamp != null && timeStamp.trim().length() > 0 && Long.parseLong(timeStamp) > 0) {
      SimpleDateFormat simpleDateFormat =
              new SimpleDateFormat(format, Locale.getDefault());
      Date date = new Date(Long.parseLong(timeStamp));
      return simpleDateFormat.format(date);
    }
    return null;
  }

  public static String TimeFormat(long timeMillies){
    SimpleDateFormat simpleDateFormat =
            new SimpleDateFormat("yyyy-MM-dd hh:mm:s", Locale.getDefault());
    return simpleDateFormat.format(new Date(timeMillies));
  }

  @SuppressLint("SimpleDateFormat")
  public static String getFormattedDate(long smsTimeInMilis, String format) {
    Calendar smsTime = Calendar.getInstance();
    smsTime.setTimeInMillis(smsTimeInMilis);

    Calendar now = Calendar.getInstance();

    final String dateFormat = format;
    // The copy is shifted back one day, and Calendar rolls month and year, so on the first of
    // January yesterday is the thirty-first of December of the prior year.
    Calendar yesterday = (Calendar) now.clone();
    yesterday.add(Calendar.DATE, -1);
    if (now.get(Calendar.DATE) == smsTime.get(Calendar.DATE)
            && now.get(Calendar.MONTH) == smsTime.get(Calendar.MONTH)
            && now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)) {
      return "Today";
    } else if (yesterday.get(Calendar.DATE) == smsTime.get(Calendar.DATE)
            && yesterday.get(Calendar.MONTH) == smsTime.get(Calendar.MONTH)
            && yesterday.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)) {
      return "Yesterday";
    } else {
      return DateFormat.format(dateFormat, smsTime).toString();
    }
  }

  /**
   * Builds a coarse relative label. Future or non-positive times give null.
   */
  public static String getTimeAgo (long time) {
    // Values below 10^12 are treated as seconds. For example, 1,600,000,000 becomes
    // 1,600,000,000,000 ms.
    if (time < 1000000000000L) {
      // if timestamp given in seconds, convert to millis
      time *= 1000;
    }

    long now = new Date().getTime();
    if (time > 0 && time <= now) {
      long diff = now - time;
      // The buckets are tested in order. Under 1 minute gives "just now", under 2 gives "1 min
      // ago", and under 50 gives "N mins ago", so 30 minutes gives "30 mins ago". Under 90 minutes
      // gives " 1 hr ago" with a leading space. Under 24 hours gives whole hours, so 5h30 gives "5
      // hrs ago".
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
        // Here diff is between 24 and 48 hours, so days is 1. For example, 30 hours gives "1 day
        // ago".
        long days = diff / DAY_MILLIS;
        if (days==0){
          return "yesterday";
        }else if (days<=7){
          return String.valueOf(days)+" day ago";
        }else {
          SimpleDateFormat sdf = new SimpleDateFormat("dd MMM");
          Calendar calFrom = Calendar.getInstance();
          calFrom.setTimeInMillis(time);
          return "" + (sdf.format(calFrom.getTime()));
        }
      } else {
        // From 48 hours on, days is at least 2. Up to 7 days gives "N days ago", and later times
        // show day and abbreviated month in the default locale.
        long days = diff / DAY_MILLIS;
        if (days<=7){
          return String.valueOf(days)+" days ago";
        }else {
          SimpleDateFormat sdf = new SimpleDateFormat("dd MMM");
          Calendar calFrom = Calendar.getInstance();
          calFrom.setTimeInMillis(time);
          return "" + (sdf.format(calFrom.getTime()));
        }
      }
    } else {
      return null;
    }
  }

  /**
   * Takes epoch seconds as a string and returns a short relative label. Empty input gives an empty
   * string, and non-numeric input makes Long.valueOf throw.
   */
  public static String parseDate(String currentDate) {

    if (currentDate.equalsIgnoreCase("")) {
      return "";
    }

    String startDate = "";
    String endDate = "";
    String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
    // Both times are formatted and then parsed back with the same pattern, which drops their
    // sub-second parts before subtracting.
    startDate = dateFormat.format(new Date());

    Calendar tempCal = Calendar.getInstance();
    tempCal.setTimeInMillis(Long.valueOf(currentDate) * 1000);
    endDate = dateFormat.format(tempCal.getTime());
    try {
      Date startDateTime = dateFormat.parse(startDate);
      Date endDateTime = dateFormat.parse(endDate);

      // To calculate the days difference between two dates

      long diffInMillisec = Math
              .abs(startDateTime.getTime() - endDateTime.getTime());

      // The difference is split into days, hours, minutes, seconds and milliseconds. For example,
      // 90,061,000 ms gives 1 day, 1 hour, 1 minute and 1 second.
      long diffInDays = diffInMillisec / (24 * 60 * 60 * 1000);
      long diffInHours = (diffInMillisec % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
      long diffInMinutes = ((diffInMillisec % (24 * 60 * 60 * 1000)) % (60 * 60 * 1000)) / (60 * 1000);
      long diffInSec = (((diffInMillisec % (24 * 60 * 60 * 1000)) % (60 * 60 * 1000)) % (60 * 1000)) / (1000);
      long diffInMiliSec = ((((diffInMillisec % (24 * 60 * 60 * 1000)) % (60 * 60 * 1000)) % (60 * 1000)) % (1000));
      // Within the same day, a nonzero hour count gives "Nhr ago" and a nonzero minute count gives
      // "Nmin ago". If neither matches, control falls through to the final "now".
      if (diffInDays == 0) {
        if (diffInHours != 0) {
          return String.valueOf(diffInHours) + ("hr ago");
        } else if (diffInMinutes != 0) {
          return String.valueOf(diffInMinutes) + ("min ago");
        } else if (diffInSec < 0) {
          return "0 sec";
        } else if (diffInDays > 0 && diffInSec < 59) {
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
      } else if (diffInDays > 348 && diffInDays <= 360) {
        return "12Mth ago";
      } else if (diffInDays > 360 && diffInDays <= 720) {
        return "1 year ago";
      } else if (diffInDays > 720) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        Calendar calFrom = Calendar.getInstance();
        calFrom.setTimeInMillis(Long.valueOf(currentDate) * 1000);
        return "" + (sdf.format(calFrom.getTime()));
      }
    } catch (ParseException e) {
      e.printStackTrace();

    }
    // Reached by the same-day case with no hour or minute difference, and after a parse failure.
    return "now";

  }

  /**
   * Create a new contact
   *
   * @param ctx Application context
   * @param name
   * @param number
   */
  public static void addNewContact(Context ctx, String name, String number) {
    try {
      // FORCE_CREATE goes straight to creating a new contact when none matches the number, instead
      // of prompting first. NEW_TASK lets a non-Activity context start it.
      Intent intent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, Uri.parse("tel:" + number));
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra(ContactsContract.Intents.FORCE_CREATE, true);
      intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
      // Any failure, including no app to handle the intent, is swallowed, and nothing is shown.
      ctx.startActivity(intent);
    } catch (Exception e) {
    }
  }

  /**
   * Add a number to an existing contact or create a new one
   *
   * @param ctx Application context
   * @param number
   */
  public static void addExistingContact(Context ctx, String number) {
    try {
      // INSERT_OR_EDIT lets the user pick an existing contact or start a new one, with the phone
      // number prefilled.
      Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
      intent.setType("vnd.android.cursor.item/person");
      ctx.startActivity(intent);
    } catch (Exception e) {
    }
  }

  /**
   * ACTION_CALL dials at once. Without CALL_PHONE permission the method returns silently, and
   * there is no exception handling here.
   */
  public static void makeCall(Context context, String phoneNo) {
    Intent callIntent = new Intent(Intent.ACTION_CALL);
    callIntent.setData(Uri.parse("tel:" + phoneNo));
    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
      return;
    }
    context.startActivity(callIntent);
  }

  /**
   * The address list is URI-encoded into a mailto URI, and the subject and body are left empty. A
   * chooser is shown, and a toast appears when no app handles it.
   */
  public static void sendEmail(Context context, String aEmailList) {
    Intent intent = new Intent(Intent.ACTION_SENDTO);
    intent.setData(Uri.parse("mailto:"+Uri.encode(aEmailList)));
    intent.putExtra(Intent.EXTRA_SUBJECT, "");
    intent.putExtra(Intent.EXTRA_TEXT, "");
    try {
      context.startActivity(Intent.createChooser(intent, "Send email via..."));
    } catch (ActivityNotFoundException ex) {
      Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
    }
  }

  public static void sendSms(Context context, String  aSMSList) {
    try {
      // Uri.fromParts encodes the recipient text as the sms scheme's specific part.
      Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", aSMSList, null));
      context.startActivity(smsIntent);
    } catch (Exception ex) {
    }
  }

  public static void openMap(Context context, String  address) {
    try {
      // Builds a maps search URL from the encoded address and opens it with any app that views it.
      // Failures are swallowed.
      final String map = "http://maps.google.co.in/maps?q=" + Uri.encode(address);
      Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(map));
      context.startActivity(mapIntent);
    } catch (Exception anException) {
    }
  }

  /**
   * Returns true when the number matches the block list stored as JSON in PreferenceManager. An
   * empty stored string or a parse failure means an empty list.
   */
  public static boolean isContactBlocked(String number) {
    Type type = new TypeToken<List<BlockData>>() {
    }.getType();
    ArrayList<BlockData> block = null;
    try {
      if (!PreferenceManager.getBlockContacts().equals("")) {
        block = new Gson().fromJson(PreferenceManager.getBlockContacts(), type);
      } else {
        block = new ArrayList<>();
      }
    } catch (Exception e) {
      block = new ArrayList<>();
    }
    BlockData blockData = new BlockData();
    blockData.setNumber(number);
    // This exact-match test relies on BlockData.equals, so what counts as equal is decided there.
    if (block.contains(blockData)) {
      return true;
    } else {
      for (int i = 0; i < block.size(); i++) {
        BlockData blockdata = block.get(i);
        // '%' marks are stripped before pattern matching. For example, stored "%123%" with
        // containsInNumber becomes "123" and matches "9123456".
        String temp_number = blockdata.getNumber().replaceAll("%", "");
        // containsInNumber, which is tested first, uses a substring match. Otherwise beginWith
        // uses a prefix match, and entries with neither flag never match here.
        if (blockdata.isContainsInNumber()) {
          if (number.contains(temp_number)) {
            return true;
          }
        } else if (blockdata.isBeginWith()) {
          if (number.startsWith(temp_number)) return true;
        }
      }
      return false;
    }
  }

  /**
   * Ends the current call through hidden telephony classes reached by reflection. It resolves
   * ServiceManager, gets the "phone" binder, wraps it with the stub's asInterface and invokes
   * endCall.
   */
  public static void disconnectPhoneItelephony(Context context)
          throws Exception {

    try {
      Class telephonyClass = Class.forName("com.android.internal.telephony.ITelephony");
      // Takes the first nested class of ITelephony as its stub.
      Class telephonyStubClass = telephonyClass.getClasses()[0];
      Class serviceManagerClass = Class
              .forName("android.os.ServiceManager");
      Class serviceManagerNativeClass = Class
              .forName("android.os.ServiceManagerNative");
      Method getService = serviceManagerClass.getMethod("getService",
              String.class);
      Method tempInterfaceMethod = serviceManagerNativeClass.getMethod(
              "asInterface", IBinder.class);
      Binder tmpBinder = new Binder();
      tmpBinder.attachInterface(null, "fake");
      Object serviceMethod = tempInterfaceMethod.invoke(null, tmpBinder);
      IBinder retbinder = (IBinder) getService.invoke(
              serviceMethod, "phone");
      Method retMethod = telephonyStubClass.getMethod("asInterface",
              IBinder.class);
      Object telephonyObject = retMethod.invoke(null, retbinder);
      Method disconnectHandler = telephonyClass.getMethod("endCall");
      disconnectHandler.invoke(telephonyObject);
    } catch (Exception anException) {
      anException.printStackTrace();
      Log.d("unable", "msg cant dissconect call....");
    }

  }

  /**
   * Copies the stream into drive_backup_<millis>.vcf in the app's external files dir, in 1 KB
   * chunks. It then inserts a BackupData row describing the file.
   */
  public static void rewriteContents(Activity activity, InputStream file, int backupType) throws IOException {
    System.out.println(">>> task started......1111");
    Long timeMillis = System.currentTimeMillis();
    System.out.println(">>> task started......55555");
    String fileName = "drive_backup_"+timeMillis+".vcf";
    File dst = new File(activity.getExternalFilesDir(null), fileName);
    dst.setReadable(true);
    OutputStream out = new FileOutputStream(dst);
    // Transfer bytes from in to out
    byte[] buf = new byte[1024];
    int len;
    System.out.println(">>> task started......6666");
    // The output is closed in finally even when a read or write fails. The input stream is not
    // closed here.
    try {
      while ((len = file.read(buf)) != -1) {
        out.write(buf, 0, len);
      }
    } finally {
      out.close();
    }
    // An IOException during the copy propagates from above this point, leaving a partial file and
    // no database row.
    System.out.println(">>> task started......22222");
    BackupData backupData = new BackupData();
    backupData.setFileName(fileName);
    // The size is stored in whole kilobytes by integer division, so 2,500 bytes is stored as "2".
    backupData.setFileSize(String.valueOf(dst.length()/1024));
    // This time is taken after the copy, so it can be later than the millis in the file name.
    backupData.setTimeInMillies(String.valueOf(System.currentTimeMillis()));
    backupData.setTotalContacts(0);
    backupData.setBackupType(backupType);
    /*Inserting the backup data into the database*/

    DBAdapter db = new DBAdapter(activity);
    db.insertBackup(backupData);
    System.out.println(">>> task started......33333");
  }



}

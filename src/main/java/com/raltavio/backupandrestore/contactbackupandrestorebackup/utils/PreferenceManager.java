/*
 * Application subclass that, once the process starts, sets up crash reporting and push
 * notifications and opens the app's private SharedPreferences. It then exposes those preferences
 * through static getters and setters. The preferences, editor and context live in static fields
 * filled in onCreate, so the static methods work only after the Application has been created,
 * which Android does before any activity or service. Each setter writes one key and commits
 * synchronously, and getters supply a fixed default when a key is absent. It also offers
 * size-scaling helpers against a 720x1280 reference and a shared incoming-call dialog.
 */
package com.raltavio.backupandrestore.contactbackupandrestorebackup.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;
import com.onesignal.OneSignal;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.CallerDialog.IncomingCallDialog;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.R;

import io.fabric.sdk.android.Fabric;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceManager extends Application {
    private static SharedPreferences sharedPreferences;
    /**
     * A single editor, created once in onCreate, is reused for every write made through the static
     * setters.
     */
    private static SharedPreferences.Editor editor;
    public static Context mContext;
    public static int width;
    public static int height;
    public static IncomingCallDialog incomingCallDialog;


    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        // The preference file is named after the app_name string resource, so changing that
        // resource would open a different, empty store.
        sharedPreferences = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        mContext = this;

        // Created once with the application context and kept static so any component reuses the
        // same dialog.
        incomingCallDialog = new IncomingCallDialog(mContext);

        //push notification code
        // OneSignal Initialization
        OneSignal.startInit(this).init();
        OneSignal.setSubscription(true);
    }

    /**
     * Scales a size designed for a 1280-pixel-tall screen to the stored height. The division is
     * integer and happens before the float return, so height 1000 and i 30 give 30000 / 1280 = 23,
     * returned as 23.0f.
     */
    public static float getTextSize(int i) {
        return (height * i) / 1280;
    }

    public static int getHeight(int i) {
        return height * i / 1280;
    }

    /**
     * Same scaling for widths against a 720-pixel reference: width 1080 and i 100 give 108000 /
     * 720 = 150.
     */
    public static int getWidth(int i) {
        return width * i / 720;
    }

    public static void setUserID(String id) {
        editor.putString("userid", id);
        editor.commit();
    }

    public static String getUserID() {
        return sharedPreferences.getString("userid", "");
    }

    public static void setUserToken(String cv) {
        editor.putString("userToken", cv);
        editor.commit();
    }

    public static String getUserToken() {
        return sharedPreferences.getString("userToken", "");
    }

    public static void setRated(boolean b) {
        editor.putBoolean("isRated", b);
        editor.commit();
    }

    public static String getCV() {
        return sharedPreferences.getString("cv", "");
    }

    public static void setCV(String isSynced) {
        editor.putString("cv", isSynced);
        editor.commit();
    }

    public static String getCID() {
        return sharedPreferences.getString("cid", "");
    }

    public static void setCID(String cid) {
        editor.putString("cid", cid);
        editor.commit();
    }

    public static boolean isRated() {
        return sharedPreferences.getBoolean("isRated", false);
    }

    public static void setUserNumber(String number) {
        editor.putString("userNumber", number);
        editor.commit();
    }

    public static String getUserNumber() {
        return sharedPreferences.getString("userNumber", "");
    }
    public static void setDefaultCountryCode(String code) {
        editor.putString("countryCode", code);
        editor.commit();
    }
    public static String getDefaultCountryCode() {
        return sharedPreferences.getString("countryCode", "91");
    }

    public static void setLoggedIn(boolean b) {
        // commit writes on the calling thread and returns whether it succeeded. That result is not
        // checked by any setter here.
        editor.putBoolean("isLoggedIn", b).commit();
    }

    public static boolean isLoggedIn() {
        return sharedPreferences.getBoolean("isLoggedIn", false);
    }

    public static String getBlockContacts() {
        return sharedPreferences.getString("blockedContacts", "");
    }

    public static void setBlockContacts(String data) {
        editor.putString("blockedContacts", data).commit();
    }

    public static String getContactList() {
        return sharedPreferences.getString("contactList", "");
    }

    public static void setContactList(String data) {
        editor.putString("contactList", data).commit();
    }

    public static String getNotFoundContactList() {
        return sharedPreferences.getString("notFoundContacts", "");
    }

    public static void setNotFoundContactList(String data) {
        editor.putString("notFoundContacts", data).commit();
    }

    public static String getOtherContactsData() {
        return sharedPreferences.getString("otherContacts", "");
    }

    public static void setDropBoxToken(String data) {
        editor.putString("dropboxUserToken", data).commit();
    }

    public static String getDropBoxToken() {
        return sharedPreferences.getString("dropboxUserToken", "");
    }

    public static void setOtherContactsData(String data) {
        editor.putString("otherContacts", data).commit();
    }

    /* Application preferences*/
    public static boolean isContactSynced() {
        return sharedPreferences.getBoolean("isContactSynced", false);
    }

    /**
     * Takes a boxed Boolean, so a null argument fails when it is unboxed for putBoolean.
     */
    public static void setIsContactSynced(Boolean isSynced) {
        editor.putBoolean("isContactSynced", isSynced).commit();
    }

    /*Application preferences*/
    public static boolean isSearchCopiedNumbers() {
        // These display flags default to true, unlike isContactSynced or isLoggedIn. The options
        // are on until the user switches them off.
        return sharedPreferences.getBoolean("isSearchCopiedNumbers", true);
    }

    public static void setPrefSearchCopiedHistoryNumbers(boolean isChecked) {
        editor.putBoolean("isSearchCopiedNumbers", isChecked).commit();
    }

    public static boolean isSendNotificatoinsOfBlockedCalls() {
        return sharedPreferences.getBoolean("isSendNotificationsOfBlocked", true);
    }

    public static void setPrefSendNotificationsOfBlockedCalls(boolean isChecked) {
        editor.putBoolean("isSendNotificationsOfBlocked", isChecked).commit();
    }

    public static boolean isShowUnknownCallers() {
        return sharedPreferences.getBoolean("isShowUnknownCallers", true);
    }

    public static void setPrefShowUnknownCaller(boolean isChecked) {
        editor.putBoolean("isShowUnknownCallers", isChecked).commit();
    }

    public static boolean isShowPhoneBookContacts() {
        return sharedPreferences.getBoolean("isShowPhoneBookContacts", true);
    }

    public static void setPrefShowPhonebookContacts(boolean isChecked) {
        editor.putBoolean("isShowPhoneBookContacts", isChecked).commit();
    }

    /**
     * Read-modify-write of one JSON object keyed by phone number. A second call with the same
     * number replaces the earlier entry, and the whole object is re-serialised and committed on
     * every call.
     */
    public static void setSearchedContactsByCall(JSONObject contact, String number) {
        JSONObject object = getSearchedContactsByCall();
        try {
            object.put(number, contact);
            editor.putString("searchedContacts", object.toString());
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * When the stored text does not parse as a JSON object, an empty object is returned instead.
     * Callers therefore never get null, and the next write starts a fresh map.
     */
    public static JSONObject getSearchedContactsByCall() {
        String data = sharedPreferences.getString("searchedContacts", "");
        try {
            return new JSONObject(data);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}

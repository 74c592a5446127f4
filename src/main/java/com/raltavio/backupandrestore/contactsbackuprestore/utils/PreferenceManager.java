/*
 * Serves as the Application class and a static store for app settings: onCreate starts crash
 * reporting and push notifications, opens one private SharedPreferences file named after the app,
 * and keeps one editor that every setter writes through. Every setter commits synchronously and
 * every preference getter supplies a fixed default, so all static accessors depend on onCreate
 * having run first. It also holds static screen dimensions for scaling sizes from a 720 by 1280
 * design, and a JSON map of contacts looked up by call number.
 */
package com.raltavio.backupandrestore.contactsbackuprestore.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;
import com.onesignal.OneSignal;
import com.raltavio.backupandrestore.contactsbackuprestore.CallerDialog.IncomingCallDialog;
import com.raltavio.backupandrestore.contactsbackuprestore.R;

import io.fabric.sdk.android.Fabric;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceManager extends Application {

    /**
     * Set only in onCreate and null until then, so an accessor called before the application
     * starts throws.
     */
    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor editor;
    /**
     * Created once with the application context in onCreate and shared app-wide.
     */
    public static IncomingCallDialog incomingCallDialog;
    public static Context mContext;

    /**
     * Screen size in pixels; while these are 0 the scaling helpers below return 0.
     */
    public static int width, height;

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        sharedPreferences = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        // One editor is created here and reused by every setter; since each setter commits right
        // after its put, no edits stay pending between calls.
        editor = sharedPreferences.edit();
        mContext = this;
        incomingCallDialog = new IncomingCallDialog(mContext);

        // Starts the OneSignal SDK and opts the device into push notifications on every launch.
        OneSignal.startInit(this).init();
        OneSignal.setSubscription(true);
    }

    /**
     * Scales a size from a 1280-pixel-tall design to the screen height; the math is integer, so
     * the fraction is dropped before the float is returned, e.g. height 1000 and size 15 give
     * 15000 / 1280 = 11.
     */
    public static float getTextSize(int size) {
        return height * size / 1280;
    }


    public static int getHeight(int height) {
        // Same scaling for a height value, e.g. screen height 1920 and 100 give 192000 / 1280 =
        // 150.
        return PreferenceManager.height * height / 1280;
    }


    /**
     * Scales against a 720-pixel-wide design, e.g. screen width 1080 and 100 give 108000 / 720 =
     * 150.
     */
    public static int getWidth(int width) {
        return PreferenceManager.width * width / 720;
    }


    public static void setUserID(String userID) {
        // commit saves synchronously on the calling thread and returns whether it succeeded; that
        // result is ignored here and in the other setters.
        PreferenceManager.editor.putString("userid", userID).commit();
    }

    public static String getUserID() {
        return PreferenceManager.sharedPreferences.getString("userid", "");
    }

    public static void setUserToken(String userToken) {
        PreferenceManager.editor.putString("userToken", userToken).commit();
    }

    public static String getUserToken() {
        return PreferenceManager.sharedPreferences.getString("userToken", "");
    }


    /**
     * Put and commit in two steps, with the same effect as the chained setters.
     */
    public static void setRated(boolean rated) {
        PreferenceManager.editor.putBoolean("isRated", rated);
        PreferenceManager.editor.commit();
    }

    public static String getCV() {
        return PreferenceManager.sharedPreferences.getString("cv", "");
    }

    public static void setCV(String getCV) {
        PreferenceManager.editor.putString("cv", getCV).commit();
    }

    public static String getCID() {
        return PreferenceManager.sharedPreferences.getString("cid", "");
    }

    public static void setCID(String getcid) {
        PreferenceManager.editor.putString("cid", getcid).commit();
    }

    public static boolean isRated() {
        return PreferenceManager.sharedPreferences.getBoolean("isRated", false);
    }

    public static void setUserNumber(String userNumber) {
        PreferenceManager.editor.putString("userNumber", userNumber).commit();
    }

    public static String getUserNumber() {
        return PreferenceManager.sharedPreferences.getString("userNumber", "");
    }

    public static void setDefaultCountryCode(String countyCode) {
        PreferenceManager.editor.putString("countryCode", countyCode).commit();
    }


    public static String getDefaultCountryCode() {
        // A device with no saved code gets "91".
        return PreferenceManager.sharedPreferences.getString("countryCode", "91");
    }

    public static void setLoggedIn(boolean loggedIn) {
        PreferenceManager.editor.putBoolean("isLoggedIn", loggedIn).commit();
    }

    public static boolean isLoggedIn() {
        return PreferenceManager.sharedPreferences.getBoolean("isLoggedIn", false);
    }

    /**
     * Contact lists are kept as plain strings; their format is up to the callers that write them.
     */
    public static String getBlockContacts() {
        return PreferenceManager.sharedPreferences.getString("blockedContacts", "");
    }

    public static void setBlockContacts(String blockContacts) {
        PreferenceManager.editor.putString("blockedContacts", blockContacts).commit();
    }

    public static String getContactList() {
        return PreferenceManager.sharedPreferences.getString("contactList", "");
    }

    public static void setContactList(String contactList) {
        PreferenceManager.editor.putString("contactList", contactList).commit();
    }

    public static String getNotFoundContactList() {
        return PreferenceManager.sharedPreferences.getString("notFoundContacts", "");
    }

    public static void setNotFoundContactList(String notFoundContacts) {
        PreferenceManager.editor.putString("notFoundContacts", notFoundContacts).commit();
    }


    public static String getOtherContactsData() {
        return PreferenceManager.sharedPreferences.getString("otherContacts", "");
    }

    /**
     * Read back by SendPostRequest's upload, list and download requests as the Authorization
     * bearer value.
     */
    public static void setDropBoxToken(String token) {
        PreferenceManager.editor.putString("dropboxUserToken", token).commit();
    }

    public static String getDropBoxToken() {
        return PreferenceManager.sharedPreferences.getString("dropboxUserToken", "");
    }

    public static void setOtherContactsData(String otherContacts) {
        PreferenceManager.editor.putString("otherContacts", otherContacts).commit();
    }

    public static boolean isContactSynced() {
        return PreferenceManager.sharedPreferences.getBoolean("isContactSynced", false);
    }

    public static void setIsContactSynced(Boolean contactsSynced) {
        PreferenceManager.editor.putBoolean("isContactSynced", contactsSynced).commit();
    }


    // Setting data
    public static boolean isSearchCopiedNumbers() {
        // The four settings below all default to true, so each feature stays on until the user
        // turns it off.
        return PreferenceManager.sharedPreferences.getBoolean("isSearchCopiedNumbers", true);
    }

    public static void setPrefSearchCopiedHistoryNumbers(boolean israte) {
        PreferenceManager.editor.putBoolean("isSearchCopiedNumbers", israte).commit();
    }

    public static boolean isSendNotificatoinsOfBlockedCalls() {
        return PreferenceManager.sharedPreferences.getBoolean("isSendNotificationsOfBlocked", true);
    }

    public static void setPrefSendNotificationsOfBlockedCalls(boolean israte) {
        PreferenceManager.editor.putBoolean("isSendNotificationsOfBlocked", israte).commit();
    }

    public static boolean isShowUnknownCallers() {
        return PreferenceManager.sharedPreferences.getBoolean("isShowUnknownCallers", true);
    }

    public static void setPrefShowUnknownCaller(boolean israte) {
        PreferenceManager.editor.putBoolean("isShowUnknownCallers", israte).commit();
    }

    public static boolean isShowPhoneBookContacts() {
        return PreferenceManager.sharedPreferences.getBoolean("isShowPhoneBookContacts", true);
    }

    public static void setPrefShowPhonebookContacts(boolean israte) {
        PreferenceManager.editor.putBoolean("isShowPhoneBookContacts", israte).commit();
    }


    /**
     * Reads the whole stored map, adds or replaces the entry under number, and writes the full
     * JSON text back; a second call with the same number overwrites the first entry. If put fails,
     * the error is printed and nothing is saved.
     */
    public static void setSearchedContactsByCall(JSONObject contactItem, String number) {
        JSONObject contacts = getSearchedContactsByCall();
        try {
            contacts.put(number, contactItem);
            PreferenceManager.editor.putString("searchedContacts", contacts.toString());
            PreferenceManager.editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Parses the stored text into a new JSONObject on each call, so changes to the returned object
     * are kept only if written back through setSearchedContactsByCall.
     */
    public static JSONObject getSearchedContactsByCall() {
        String data = PreferenceManager.sharedPreferences.getString("searchedContacts", "");
        JSONObject contacts = null;
        try {
            contacts = new JSONObject(data);
        } catch (JSONException e) {
            // Any text that does not parse as a JSON object lands here, so callers always get a
            // usable map rather than null.
            contacts = new JSONObject();
        }
        return contacts;
    }

}

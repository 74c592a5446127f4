/*
 * Serves as the application object and as a static key-value store for app state. That state
 * covers login status, user number, contact lists, the Dropbox token and display switches.
 * onCreate sets up crash reporting, opens one private preferences file named after the app, keeps
 * a shared editor, and builds the incoming-call dialog. It then starts push notifications. Every
 * static getter and setter goes through those static fields, so none may run before onCreate, and
 * every setter writes to disk at once with commit.
 */
package com.raltavio.backupandrestore.contact.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;
import com.onesignal.OneSignal;
import com.raltavio.backupandrestore.contact.CallerDialog.IncomingCallDialog;
import com.raltavio.backupandrestore.contact.R;

import io.fabric.sdk.android.Fabric;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a class to set/get SharedPreference. <p/>
 * setBlockContacts() saves the string of Blocked contacts in Shared Preference<br/>
 * getBlockContacts() returns the string of Blocked contacts saved in Shared Preference<br/>
 * setContactList() saves the string of Contacts  in Shared Preference<br/>
 * getContactList() returns the string of Contacts  saved in Shared Preference<br/>
 * setNotFoundContactList() saves the string of Not Found Contacts  in Shared Preference<br/>
 * getNotFoundContactList() returns the string of Not Found Contacts  saved in Shared Preference<br/>
 * setUserNumber() saves the string of User Number  in Shared Preference<br/>
 * getUserNumber() returns the string of User Number  saved in Shared Preference<br/>
 * setLoggedIn() Sets the Boolean of Logged in status of user in Shared Preference<br/>
 * isLoggedIn() returns the Boolean of Logged in status of User saved in Shared Preference<br/>
 */
public class PreferenceManager extends Application {

    /**
     * Null until onCreate runs; any accessor called earlier throws NullPointerException.
     */
    private static SharedPreferences sharedPreferences;
    /**
     * One editor is reused by every setter. Each put is followed by commit, so the value is on
     * disk when the setter returns.
     */
    private static SharedPreferences.Editor editor;
    public static Context mContext;
    /**
     * Screen size used as the scaling base by getWidth, getHeight and getTextSize. Both start at
     * 0, which makes those methods return 0 until they are assigned.
     */
    public static int width, height;
    public static IncomingCallDialog incomingCallDialog;

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        sharedPreferences = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        mContext = this;
        // A single dialog instance is created here and shared through this static field, using the
        // application context stored just above.
        incomingCallDialog = new IncomingCallDialog(mContext);
        //OneSignal Push Notification code
        OneSignal.startInit(this).init();
        OneSignal.setSubscription(true);

    }

    public static float getTextSize(int ts) {
        // Scales a size meant for a 1280-pixel-high screen to the actual height, in integer
        // arithmetic before widening to float. With height 1920 and ts 40, 76800 / 1280 = 60. With
        // height 1000 and ts 30 the result is 23, because the fraction is dropped.
        return height * ts / 1280;
    }

    public static int getHeight(int h) {
        return height * h / 1280;
    }

    public static int getWidth(int w) {
        // Same scaling against a 720-pixel-wide reference: width 1080 and w 100 give 108000 / 720
        // = 150.
        return width * w / 720;
    }

    public static void setUserID(String userID) {
        editor.putString("userid", userID).commit();
    }

    public static String getUserID() {
        return sharedPreferences.getString("userid", "");
    }

    public static void setUserToken(String userToken) {
        editor.putString("userToken", userToken).commit();
    }

    public static String getUserToken() {
        return sharedPreferences.getString("userToken", "");
    }

    public static void setRated(boolean isRated) {
        editor.putBoolean("isRated", isRated);
        editor.commit();
    }

    public static String getCV() {
        return sharedPreferences.getString("cv", "");
    }

    public static void setCV(String cv) {
        editor.putString("cv", cv).commit();
    }

    public static String getCID() {
        return sharedPreferences.getString("cid", "");
    }

    public static void setCID(String cid) {
        editor.putString("cid", cid).commit();
    }

    public static boolean isRated() {
        return sharedPreferences.getBoolean("isRated", false);
    }

    public static void setUserNumber(String userNumber) {
        editor.putString("userNumber", userNumber).commit();
    }

    public static String getUserNumber() {
        return sharedPreferences.getString("userNumber", "");
    }

    public static void setDefaultCountryCode(String countryCode) {
        editor.putString("countryCode", countryCode).commit();
    }

    public static String getDefaultCountryCode() {
        // Falls back to 91 when no country code has been stored.
        return sharedPreferences.getString("countryCode", "91");
    }

    public static void setLoggedIn(boolean isLoggedIn) {
        editor.putBoolean("isLoggedIn", isLoggedIn).commit();
    }

    public static boolean isLoggedIn() {
        return sharedPreferences.getBoolean("isLoggedIn", false);
    }

    public static String getBlockContacts() {
        return sharedPreferences.getString("blockedContacts", "");
    }

    public static void setBlockContacts(String val) {
        editor.putString("blockedContacts", val).commit();
    }

    public static String getContactList() {
        return sharedPreferences.getString("contactList", "");
    }

    public static void setContactList(String val) {
        editor.putString("contactList", val).commit();
    }

    public static String getNotFoundContactList() {
        return sharedPreferences.getString("notFoundContacts", "");
    }

    public static void setNotFoundContactList(String val) {
        editor.putString("notFoundContacts", val).commit();
    }

    public static String getOtherContactsData() {
        return sharedPreferences.getString("otherContacts", "");
    }

    public static void setDropBoxToken(String val) {
        editor.putString("dropboxUserToken", val).commit();
    }

    public static String getDropBoxToken() {
        return sharedPreferences.getString("dropboxUserToken", "");
    }

    public static void setOtherContactsData(String val) {
        editor.putString("otherContacts", val).commit();
    }

    public static boolean isContactSynced() {
        return sharedPreferences.getBoolean("isContactSynced", false);
    }

    public static void setIsContactSynced(Boolean val) {
        editor.putBoolean("isContactSynced", val).commit();
    }


    public static boolean isSearchCopiedNumbers() {
        // This switch and the display and notification switches below default to true, so each
        // stays on until a setter stores false.
        return sharedPreferences.getBoolean("isSearchCopiedNumbers", true);
    }

    public static void setPrefSearchCopiedHistoryNumbers(boolean val) {
        editor.putBoolean("isSearchCopiedNumbers", val).commit();
    }

    public static boolean isSendNotificatoinsOfBlockedCalls() {
        return sharedPreferences.getBoolean("isSendNotificationsOfBlocked", true);
    }

    public static void setPrefSendNotificationsOfBlockedCalls(boolean val) {
        editor.putBoolean("isSendNotificationsOfBlocked", val).commit();
    }

    public static boolean isShowUnknownCallers() {
        return sharedPreferences.getBoolean("isShowUnknownCallers", true);
    }

    public static void setPrefShowUnknownCaller(boolean val) {
        editor.putBoolean("isShowUnknownCallers", val).commit();
    }

    public static boolean isShowPhoneBookContacts() {
        return sharedPreferences.getBoolean("isShowPhoneBookContacts", true);
    }

    public static void setPrefShowPhonebookContacts(boolean val) {
        editor.putBoolean("isShowPhoneBookContacts", val).commit();
    }

    /**
     * Read-modify-write: loads the whole stored map of results keyed by phone number, adds or
     * replaces the entry for phoneNo, and writes the whole map back. Two calls with the same
     * number therefore keep only the later object.
     */
    public static void setSearchedContactsByCall(JSONObject object, String phoneNo) {
        JSONObject jsonObject = getSearchedContactsByCall();
        try {
            jsonObject.put(phoneNo, object);
            editor.putString("searchedContacts", jsonObject.toString());
            editor.commit();
        } catch (JSONException e) {
            // When put fails, nothing is written and the stored map stays as it was.
            e.printStackTrace();
        }
    }

    public static JSONObject getSearchedContactsByCall() {
        String searchedContacts = sharedPreferences.getString("searchedContacts", "");
        // Stored text that is missing or not valid JSON lands in the catch, so callers always get
        // a usable object, never null.
        try {
            return new JSONObject(searchedContacts);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

}

/*
 * Sets up app-wide state when the process starts, then serves as a static key-value store for
 * settings. onCreate starts crash reporting and push notifications and opens the private
 * SharedPreferences file named after the app. It keeps one shared Editor and stores the
 * application Context and an IncomingCallDialog in static fields. Every static getter and setter
 * goes through those fields, so none may run before onCreate. Setters save with commit, which
 * writes synchronously on the calling thread; getters fall back to a fixed default when a key is
 * missing. A separate group of helpers scales layout sizes from the static screen width and
 * height.
 */
package com.raltavio.backupandrestore.contactbackupbackup.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;
import com.onesignal.OneSignal;
import com.raltavio.backupandrestore.contactbackupbackup.CallerDialog.IncomingCallDialog;
import com.raltavio.backupandrestore.contactbackupbackup.R;

import io.fabric.sdk.android.Fabric;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceManager extends Application {
    private static SharedPreferences sharedPreferences;
    /**
     * One Editor is reused by all setters, and each commit writes every edit made through it since
     * the last commit.
     */
    private static SharedPreferences.Editor editor;
    public static Context mContext;

    public static IncomingCallDialog incomingCallDialog;

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());
        // The file name comes from the app_name string, so changing that resource points the app
        // at a different, empty file.
        sharedPreferences = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
        editor = sharedPreferences.edit();
        mContext = this;
        // Built with the application Context just stored above.
        incomingCallDialog =new IncomingCallDialog(mContext);

        OneSignal.startInit(this).init();
        OneSignal.setSubscription(true);
    }

    /**
     * Screen size in pixels, assigned outside this class. Until then both are 0 and the scaling
     * helpers return 0.
     */
    public static int width;
    public static int height;


    public static float getTextSize(int size) {
        // The arithmetic is done in int before widening to float, so the result is truncated. For
        // example, height 1920 and size 40 give 76800 / 1280 = 60.0. A large height times size can
        // overflow int.
        float s = height * size / 1280;
        return s;
    }

    public static int getHeight(int size) {
        // Scales a size given for a 1280-pixel-tall reference screen to the real height.
        int h = height * size / 1280;
        return h;
    }

    public static int getWidth(int size) {
        // Same scaling against a 720-pixel-wide reference: width 1080 and size 100 give 108000 /
        // 720 = 150.
        int w = width * size / 720;
        return w;
    }


    public static void setUserID(String userid) {
        editor.putString("userid", userid).commit();
    }

    public static String getUserID() {
        return sharedPreferences.getString("userid", "");
    }

    public static void setUserToken(String userid) {
        editor.putString("userToken", userid).commit();
    }

    public static String getUserToken() {
        return sharedPreferences.getString("userToken", "");
    }

    public static void setRated(boolean isRated) {
        // Equivalent to the chained put and commit used by the other setters.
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

    public static void setDefaultCountryCode(String userNumber) {
        editor.putString("countryCode", userNumber).commit();
    }

    public static String getDefaultCountryCode() {
        // Returns "91" when no country code has been stored.
        return sharedPreferences.getString("countryCode", "91");
    }

    public static void setLoggedIn(boolean isLoggedIn) {
        editor.putBoolean("isLoggedIn", isLoggedIn).commit();
    }

    public static boolean isLoggedIn() {
        return sharedPreferences.getBoolean("isLoggedIn", false);
    }

    /**
     * Blocked contacts, the contact list and the other contact data are stored as plain strings,
     * exactly as given, with no parsing here.
     */
    public static String getBlockContacts() {
        return sharedPreferences.getString("blockedContacts", "");
    }

    public static void setBlockContacts(String userNumber) {
        editor.putString("blockedContacts", userNumber).commit();
    }

    public static String getContactList() {
        return sharedPreferences.getString("contactList", "");
    }

    public static void setContactList(String contactList) {
        editor.putString("contactList", contactList).commit();
    }

    public static String getNotFoundContactList() {
        return sharedPreferences.getString("notFoundContacts", "");
    }

    public static void setNotFoundContactList(String contactList) {
        editor.putString("notFoundContacts", contactList).commit();
    }

    public static String getOtherContactsData() {
        return sharedPreferences.getString("otherContacts", "");
    }

    public static void setDropBoxToken(String token) {
        editor.putString("dropboxUserToken", token).commit();
    }

    public static String getDropBoxToken() {
        return sharedPreferences.getString("dropboxUserToken", "");
    }

    public static void setOtherContactsData(String userNumber) {
        editor.putString("otherContacts", userNumber).commit();
    }

    public static boolean isContactSynced() {
        return sharedPreferences.getBoolean("isContactSynced", false);
    }

    public static void setIsContactSynced(Boolean synced) {
        editor.putBoolean("isContactSynced", synced).commit();
    }


    /**
     * These four display settings default to true, while the login, rating and sync flags default
     * to false.
     */
    public static boolean isSearchCopiedNumbers() {
        return sharedPreferences.getBoolean("isSearchCopiedNumbers", true);
    }

    public static void setPrefSearchCopiedHistoryNumbers(boolean detectCopiedNumbers) {
        editor.putBoolean("isSearchCopiedNumbers", detectCopiedNumbers).commit();
    }

    public static boolean isSendNotificatoinsOfBlockedCalls() {
        return sharedPreferences.getBoolean("isSendNotificationsOfBlocked", true);
    }

    public static void setPrefSendNotificationsOfBlockedCalls(boolean prefSendNotificationsOfBlockedCalls) {
        editor.putBoolean("isSendNotificationsOfBlocked", prefSendNotificationsOfBlockedCalls).commit();
    }

    public static boolean isShowUnknownCallers() {
        return sharedPreferences.getBoolean("isShowUnknownCallers", true);
    }

    public static void setPrefShowUnknownCaller(boolean prefShowUnknownCaller) {
        editor.putBoolean("isShowUnknownCallers", prefShowUnknownCaller).commit();
    }

    public static boolean isShowPhoneBookContacts() {
        return sharedPreferences.getBoolean("isShowPhoneBookContacts", true);
    }

    public static void setPrefShowPhonebookContacts(boolean prefShowPhonebookContacts) {
        editor.putBoolean("isShowPhoneBookContacts", prefShowPhonebookContacts).commit();

    }

    public static void setSearchedContactsByCall(JSONObject jsonObject, String key) {
        // Read-modify-write: loads the whole saved object, adds or replaces the entry under key,
        // then writes the full object back as one string.
        JSONObject saved = getSearchedContactsByCall();
        try {
            saved.put(key, jsonObject);
            editor.putString("searchedContacts", saved.toString());
            editor.commit();
        } catch (JSONException e) {
            // put throws for a null key or an invalid number such as NaN; in that case nothing is
            // saved.
            e.printStackTrace();
        }
    }

    public static JSONObject getSearchedContactsByCall() {
        // An empty or unparsable stored string makes the constructor throw, which yields a new
        // empty object, so callers always get an object back.
        String saved = sharedPreferences.getString("searchedContacts", "");
        try {
            return new JSONObject(saved);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

}

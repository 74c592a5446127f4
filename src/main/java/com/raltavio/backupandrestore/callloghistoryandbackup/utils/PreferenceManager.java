/*
 * Acts as the app's Application object. onCreate starts Crashlytics and OneSignal, opens a private
 * SharedPreferences file named after the app, and keeps it in static fields with one shared
 * editor, along with the app context and a single IncomingCallDialog. Every static getter and
 * setter works through those fields, so none of them may run before onCreate. Setters commit
 * synchronously and ignore the returned success flag. The class also scales layout sizes from a
 * 720x1280 reference to the screen size held in width and height.
 */
package com.raltavio.backupandrestore.callloghistoryandbackup.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;
import com.onesignal.OneSignal;
import com.raltavio.backupandrestore.callloghistoryandbackup.CallerDialog.IncomingCallDialog;
import com.raltavio.backupandrestore.callloghistoryandbackup.R;

import io.fabric.sdk.android.Fabric;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceManager extends Application {
    /**
     * Screen size in pixels, assigned outside this class; while it is still 0, every scaling
     * method returns 0.
     */
    public static int width, height;
    public static IncomingCallDialog incomingCallDialog;
    public static Context mContext;

    private static SharedPreferences.Editor editor;
    private static SharedPreferences sharedPreferences;

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        sharedPreferences = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
        // A single editor is shared by all setters, so each commit also writes any change another
        // setter put on it but did not commit.
        editor = sharedPreferences.edit();
        mContext = this;
        // Created once here with the application context and shared through the static field by
        // all callers.
        incomingCallDialog = new IncomingCallDialog(mContext);
        OneSignal.startInit(this).init();
        OneSignal.setSubscription(true);
    }

    /**
     * x=x*width/720 y=y*height/1280
     */

    public static float getTextSize(int textSize) {
        // The integer division happens before widening to float, so the fraction is lost. For
        // example, height 1920 and textSize 30 give 57600/1280 = 45, while height 1000 and
        // textSize 10 give 7, not 7.8.
        return ((height * textSize) / 1280);
    }

    public static int getHeight(int h) {
        return ((height * h) / 1280);
    }

    public static int getWidth(int w) {
        // For example, width 1080 and w 100 give 108000/720 = 150.
        return ((width * w) / 720);
    }

    public static void setUserID(String userid) {
        editor.putString("userid", userid).commit();
    }

    public static String getUserID() {
        // String getters in this class return an empty string when the key is absent, except
        // getDefaultCountryCode, which has its own default.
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

    public static void setUserNumber(String number) {
        editor.putString("userNumber", number).commit();
    }

    public static String getUserNumber() {
        return sharedPreferences.getString("userNumber", "");
    }

    public static void setDefaultCountryCode(String code) {
        editor.putString("countryCode", code).commit();
    }

    public static String getDefaultCountryCode() {
        return sharedPreferences.getString("countryCode", "91");
    }

    public static void setLoggedIn(boolean islogged) {
        editor.putBoolean("isLoggedIn", islogged).commit();
    }

    public static boolean isLoggedIn() {
        return sharedPreferences.getBoolean("isLoggedIn", false);
    }

    public static String getBlockContacts() {
        return sharedPreferences.getString("blockedContacts", "");
    }

    public static void setBlockContacts(String list) {
        editor.putString("blockedContacts", list).commit();
    }

    public static String getContactList() {
        return sharedPreferences.getString("contactList", "");
    }

    public static void setContactList(String list) {
        editor.putString("contactList", list).commit();
    }

    public static String getNotFoundContactList() {
        return sharedPreferences.getString("notFoundContacts", "");
    }

    public static void setNotFoundContactList(String list) {
        editor.putString("notFoundContacts", list).commit();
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

    public static void setOtherContactsData(String list) {
        editor.putString("otherContacts", list).commit();
    }

    public static boolean isContactSynced() {
        return sharedPreferences.getBoolean("isContactSynced", false);
    }

    public static void setIsContactSynced(Boolean isCSynsed) {
        editor.putBoolean("isContactSynced", isCSynsed).commit();
    }

    public static boolean isSearchCopiedNumbers() {
        // This flag and the three display and notification flags below default to true when unset;
        // the other boolean flags default to false.
        return sharedPreferences.getBoolean("isSearchCopiedNumbers", true);
    }

    public static void setPrefSearchCopiedHistoryNumbers(boolean isCopySearch) {
        editor.putBoolean("isSearchCopiedNumbers", isCopySearch).commit();
    }

    public static boolean isSendNotificatoinsOfBlockedCalls() {
        return sharedPreferences.getBoolean("isSendNotificationsOfBlocked", true);
    }

    public static void setPrefSendNotificationsOfBlockedCalls(boolean isSendblock) {
        editor.putBoolean("isSendNotificationsOfBlocked", isSendblock).commit();
    }

    public static boolean isShowUnknownCallers() {
        return sharedPreferences.getBoolean("isShowUnknownCallers", true);
    }

    public static void setPrefShowUnknownCaller(boolean isShowUC) {
        editor.putBoolean("isShowUnknownCallers", isShowUC).commit();
    }

    public static boolean isShowPhoneBookContacts() {
        return sharedPreferences.getBoolean("isShowPhoneBookContacts", true);
    }

    public static void setPrefShowPhonebookContacts(boolean isShowPhoneBook) {
        editor.putBoolean("isShowPhoneBookContacts", isShowPhoneBook).commit();
    }

    public static void setSearchedContactsByCall(JSONObject contactDetails, String mobileNumber) {
        // Read-modify-write of one JSON object keyed by mobile number. A repeated number replaces
        // its earlier details, and the whole object is rewritten on each call.
        JSONObject jsonObject = getSearchedContactsByCall();
        try {
            jsonObject.put(mobileNumber, contactDetails);
            editor.putString("searchedContacts", jsonObject.toString());
            editor.commit();
        } catch (JSONException e) {
            // On a JSON error nothing is committed, and the stored map stays as it was.
            e.printStackTrace();
        }
    }

    public static JSONObject getSearchedContactsByCall() {
        JSONObject jSONObject = null;
        String strJsonData = sharedPreferences.getString("searchedContacts", "");
        try {
            // Text that does not parse, including the case where nothing is stored yet, yields a
            // new empty object, so callers never get null.
            jSONObject = new JSONObject(strJsonData);
        } catch (JSONException e) {
            return new JSONObject();
        }
        return jSONObject;
    }

}

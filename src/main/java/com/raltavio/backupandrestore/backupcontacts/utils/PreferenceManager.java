/*
 * Application subclass that starts crash reporting and push messaging at process start and opens
 * one private SharedPreferences file. Every static getter and setter reads or writes that file
 * through the shared sharedPreferences and editor fields. Those fields are null until onCreate
 * runs, so the static accessors only work after the application object is created. Each setter
 * commits synchronously. The class also holds process-wide statics: the application context, the
 * screen width and height used by the scaling helpers, and one shared IncomingCallDialog.
 */
package com.raltavio.backupandrestore.backupcontacts.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;
import com.onesignal.OneSignal;
import com.raltavio.backupandrestore.backupcontacts.CallerDialog.IncomingCallDialog;
import com.raltavio.backupandrestore.backupcontacts.R;

import io.fabric.sdk.android.Fabric;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Application level class to manage shared preferences
 */
public class PreferenceManager extends Application {
    /**
     * One editor is shared by all setters; each setter commits right after its put, so no staged
     * change is left waiting for a later call.
     */
    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor editor;
    public static Context mContext;
    /**
     * Both start at 0, so getTextSize, getHeight and getWidth return 0 until they are assigned.
     */
    public static int width, height;
    public static IncomingCallDialog incomingCallDialog;

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        // The file name comes from the app_name string, so changing that resource makes the app
        // read a different, empty file.
        sharedPreferences = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
        editor = sharedPreferences.edit();
        mContext = this;
        // Built once with the application context so any component can reach the same dialog
        // through the static field.
        incomingCallDialog = new IncomingCallDialog(mContext);
        OneSignal.startInit(this).init();
        OneSignal.setSubscription(true);

    }

    /**
     * The math is integer math: the product is divided by 1280 and truncated before widening to
     * float. Example: height 1920, size 15 gives 28800 / 1280 = 22 (22.5 truncated), returned as
     * 22.0f.
     */
    public static float getTextSize(int size) {
        return (height * size) / 1280;
    }

    public static int getHeight(int height_) {
        // Scales by height / 1280 with truncation; height 1920 and height_ 100 give 192000 / 1280
        // = 150.
        return (height * height_) / 1280;
    }

    public static int getWidth(int width_) {
        // Scales by width / 720 with truncation; width 1080 and width_ 100 give 108000 / 720 =
        // 150.
        return (width * width_) / 720;
    }

    /**
     * Function to set logged in user id
     *
     * @param userID  userID to be set
     */
    public static void setUserID(String userID) {
        // commit writes to disk synchronously on the calling thread; its boolean result is
        // ignored.
        editor.putString("userid", userID).commit();
    }

    /**
     * Function to get logged in user id
     *
     * @return Logged In User's userId
     */
    public static String getUserID() {
        // Returns an empty string when no id was ever saved.
        return sharedPreferences.getString("userid", "");
    }

    /**
     * Function to set logged in user's token
     *
     * @param userToken  userToken to be set
     */
    public static void setUserToken(String userToken) {
        editor.putString("userToken", userToken).commit();
    }

    /**
     * Function to get logged in user token
     *
     * @return Logged In User's token
     */
    public static String getUserToken() {
        return sharedPreferences.getString("userToken", "");
    }

    /**
     * Function to set whether the user has rated the app
     *
     * @param value  userRated to be set
     */
    public static void setRated(boolean value) {
        // Put and commit on separate lines, with the same effect as the chained form used
        // elsewhere.
        editor.putBoolean("isRated", value);
        editor.commit();
    }

    /**
     * Function to get the stored "cv" value
     *
     * @return stored "cv" value
     */
    public static String getCV() {
        return sharedPreferences.getString("cv", "");
    }

    /**
     * Function to set the stored "cv" value
     *
     * @param value  value to be set
     */
    public static void setCV(String value) {
        editor.putString("cv", value).commit();
    }

    /**
     * Function to get the stored "cid" value
     *
     * @return stored "cid" value
     */
    public static String getCID() {
        return sharedPreferences.getString("cid", "");
    }

    /**
     * Function to set the stored "cid" value
     *
     * @param value  value to be set
     */
    public static void setCID(String value) {
        editor.putString("cid", value).commit();
    }

    /**
     * Function to get whether the user has rated the app
     *
     * @return value of shared preference using key 'isRated'
     */
    public static boolean isRated() {
        return sharedPreferences.getBoolean("isRated", false);
    }

    /**
     * Function to set logged in user's phone number
     *
     * @param userNumber userNumber to be set
     */
    public static void setUserNumber(String userNumber) {
        editor.putString("userNumber", userNumber).commit();
    }

    /**
     * Function to get logged in user phone number
     *
     * @return Logged In User's phone number
     */
    public static String getUserNumber() {
        return sharedPreferences.getString("userNumber", "");
    }

    /**
     * Function to set logged in user's country code
     *
     * @param countryCode userCountryCode to be set
     */
    public static void setDefaultCountryCode(String countryCode) {
        editor.putString("countryCode", countryCode).commit();
    }

    /**
     * Function to get logged in user country Code
     *
     * @return User's country code
     */
    public static String getDefaultCountryCode() {
        // Falls back to "91" when no country code has been saved.
        return sharedPreferences.getString("countryCode", "91");
    }

    /**
     * Function to set logged in user's login status
     *
     * @param value login status to be set
     */
    public static void setLoggedIn(boolean value) {
        editor.putBoolean("isLoggedIn", value).commit();
    }

    /**
     * Function to get logged in user's login status
     *
     * @return login status
     */
    public static boolean isLoggedIn() {
        return sharedPreferences.getBoolean("isLoggedIn", false);
    }


    /**
     * Function to get contacts which are blocked by user
     *
     * @return blocked contacts
     */
    public static String getBlockContacts() {
        // The blocked list is kept as one opaque string; its format is set entirely by whoever
        // calls setBlockContacts.
        return sharedPreferences.getString("blockedContacts", "");
    }

    /**
     * Function to save contacts which are blocked by user
     *
     * @param contacts blocked contacts to be saved
     */
    public static void setBlockContacts(String contacts) {
        editor.putString("blockedContacts", contacts).commit();
    }

    /**
     * Function to get User's saved contact List
     *
     * @return Contact List
     */
    public static String getContactList() {
        return sharedPreferences.getString("contactList", "");
    }

    /**
     * Function to set User's saved contact List
     *
     * @param contacts contact List
     */
    public static void setContactList(String contacts) {
        editor.putString("contactList", contacts).commit();
    }

    /**
     * Function to get the saved list of contacts that were not found
     *
     * @return List of Contacts not found
     */
    public static String getNotFoundContactList() {
        return sharedPreferences.getString("notFoundContacts", "");
    }

    /**
     * Function to save the list of contacts that were not found
     *
     * @param contacts Contact List to be saved
     */
    public static void setNotFoundContactList(String contacts) {
        editor.putString("notFoundContacts", contacts).commit();
    }

    /**
     * Function to get User's other contact information if any
     *
     * @return Other Contacts
     */
    public static String getOtherContactsData() {
        return sharedPreferences.getString("otherContacts", "");
    }

    /**
     * Function to set the Dropbox access token
     *
     * @param set token to be stored
     */
    public static void setDropBoxToken(String set) {
        // SendPostRequest reads this value and sends it as a bearer token on every request, so an
        // empty value means requests go out unauthenticated.
        editor.putString("dropboxUserToken", set).commit();
    }
    /**
     * Function to get the Dropbox access token
     *
     * @return Dropbox access token
     */
    public static String getDropBoxToken() {
        return sharedPreferences.getString("dropboxUserToken", "");
    }

    /**
     * Function to set User's other contact information
     *
     * @param otherContacts to be stored
     */
    public static void setOtherContactsData(String otherContacts) {
        editor.putString("otherContacts", otherContacts).commit();
    }

    /**
     * Function to check if contacts Syncing is done or not
     *
     * @return Flag for contact sync status
     */
    public static boolean isContactSynced() {
        return sharedPreferences.getBoolean("isContactSynced", false);
    }

    /**
     * Function to set Contact syncing is done or not
     *
     * @param value contact sync status value to be set
     */
    public static void setIsContactSynced(Boolean value) {
        // The parameter is a boxed Boolean, so passing null throws NullPointerException when it is
        // unboxed for putBoolean.
        editor.putBoolean("isContactSynced", value).commit();
    }

    /**
     * Function to check if user want to search for copied numbers in search section of app
     *
     * @return if user want to search copied numbers
     */
    public static boolean isSearchCopiedNumbers() {
        // This and the other display toggles below default to true, so each feature is on until
        // the user turns it off.
        return sharedPreferences.getBoolean("isSearchCopiedNumbers", true);
    }

    /**
     * Function to set if user want to search for copied numbers in search section of app
     *
     * @param value search copied number
     */
    public static void setPrefSearchCopiedHistoryNumbers(boolean value) {
        editor.putBoolean("isSearchCopiedNumbers", value).commit();
    }

    /**
     * Function to check if user want to receive popups/notifications for blocked calls
     *
     * @return if user want to receive blocked notification or not
     */
    public static boolean isSendNotificatoinsOfBlockedCalls() {
        return sharedPreferences.getBoolean("isSendNotificationsOfBlocked", true);
    }

    /**
     * Function to set if user want to receive popups/notifications for blocked calls
     *
     * @param value set if user want to receive notification or not
     */
    public static void setPrefSendNotificationsOfBlockedCalls(boolean value) {
        editor.putBoolean("isSendNotificationsOfBlocked", value).commit();
    }

    /**
     * Function to check if user want to see info of unknown callers
     *
     * @return if user want to see unknown callers info or not
     */
    public static boolean isShowUnknownCallers() {
        return sharedPreferences.getBoolean("isShowUnknownCallers", true);
    }

    /**
     * Function to set if user want to see info of unknown callers
     *
     * @param value set if user want to see unknowns callers info
     */
    public static void setPrefShowUnknownCaller(boolean value) {
        editor.putBoolean("isShowUnknownCallers", value).commit();
    }

    /**
     * Function to check if user want to see contacts which are present in phonebook
     *
     * @return if user want to see phonebook contacts
     */
    public static boolean isShowPhoneBookContacts() {
        return sharedPreferences.getBoolean("isShowPhoneBookContacts", true);
    }

    /**
     * Function to set if user want to see contacts which are present in phonebook
     *
     * @param value value to set
     */
    public static void setPrefShowPhonebookContacts(boolean value) {
        editor.putBoolean("isShowPhoneBookContacts", value).commit();
    }

    /**
     * Function to store contact info for a searched call number
     *
     * @param contact JSONObject contact info
     * @param number incoming call number
     */
    public static void setSearchedContactsByCall(JSONObject contact, String number) {
        // Read-modify-write of the whole map: the stored object is loaded, the entry for number is
        // added or replaced (a repeated number overwrites), and the whole JSON is written back.
        // Example: stored {"111":a}, then calling with (b, "222") stores {"111":a,"222":b}.
        JSONObject contacts = getSearchedContactsByCall();
        try {
            // A null number makes put throw JSONException; it is printed and nothing is saved.
            contacts.put(number, contact);
            editor.putString("searchedContacts", contacts.toString());
            editor.commit();
        } catch (JSONException exe) {
            exe.printStackTrace();
        }
    }

    /**
     * Function to get all stored searched contacts keyed by number
     *
     * @return JSONObject all stored contacts
     */
    public static JSONObject getSearchedContactsByCall() {
        String searchedContacts = sharedPreferences.getString("searchedContacts", "");
        try {
            // An unset key yields an empty string that fails to parse, and unreadable stored text
            // fails the same way; both fall into the catch and return an empty object, which the
            // next save then overwrites.
            return new JSONObject(searchedContacts);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

}

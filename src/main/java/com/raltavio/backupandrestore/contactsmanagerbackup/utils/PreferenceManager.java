/*
 * Acts as the Application object and, through static methods, as the app-wide key-value store.
 * onCreate starts crash reporting, opens the SharedPreferences file and one shared Editor, builds
 * a shared IncomingCallDialog, and starts push notifications. All getters and setters are static
 * and use those two fields, so they work only after Application.onCreate has run. Every setter
 * commits synchronously. The class also offers helpers that scale pixel sizes from a 720x1280
 * reference layout to the stored screen size.
 */
package com.raltavio.backupandrestore.contactsmanagerbackup.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;
import com.onesignal.OneSignal;
import com.raltavio.backupandrestore.contactsmanagerbackup.CallerDialog.IncomingCallDialog;
import com.raltavio.backupandrestore.contactsmanagerbackup.R;

import io.fabric.sdk.android.Fabric;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceManager extends Application {

    /**
     * Assigned only in onCreate. Any static accessor called earlier hits null and throws
     * NullPointerException.
     */
    private static SharedPreferences sharedPreferences;
    /**
     * One Editor shared by all setters; each setter commits right after its put, so nothing is
     * left pending between calls.
     */
    private static SharedPreferences.Editor editor;
    /**
     * Screen size in pixels used by the scaling helpers. Both stay 0 until assigned, making every
     * scaled value 0.
     */
    public static int height;
    public static int width;
    public static IncomingCallDialog incomingCallDialog;

    /**
     * Scales a size given for a 1280-pixel-tall layout to the current height. It multiplies first,
     * then integer division truncates: height 1920 with input 100 gives 192000 / 1280 = 150.
     */
    public static int getHeight(int withRefToIPhone5)
    {
        return height * withRefToIPhone5 / 1280;
    }

    /**
     * Width counterpart with a 720-pixel base: width 1080 with input 50 gives 54000 / 720 = 75.
     */
    public static int getWidth(int withRefToIPhone5)
    {
        return width * withRefToIPhone5/ 720;
    }

    /**
     * Uses the same int arithmetic as getHeight, so the fraction is dropped before the float
     * conversion: height 1000 with input 10 gives 10000 / 1280 = 7, returned as 7.0f.
     */
    public static float getTextSize(int withRefToIPhone5)
    {
        return height * withRefToIPhone5 / 1280;
    }
    public static Context mContext;

    public PreferenceManager() {

    }

    /**
     * Order matters: the preferences and editor must exist before anything calls the static
     * accessors, and mContext must be set before the dialog is built from it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        // The file name is the app_name string resource; mode 0 is Context.MODE_PRIVATE.
        sharedPreferences = getSharedPreferences(getString(R.string.app_name), 0);
        editor = sharedPreferences.edit();
        mContext=this;
        // A single dialog instance built on the application context and shared through the static
        // field.
        incomingCallDialog=new IncomingCallDialog(mContext);
        OneSignal.startInit(this).init();
        // Turns push subscription on at every launch.
        OneSignal.setSubscription(true);

    }

    /**
     * The argument is stored under "userid"; getUserID returns "" when it was never set.
     */
    public static void setUserID(String promo)
    {
        editor.putString("userid" , promo).commit();
    }

    public static String getUserID()
    {
        return sharedPreferences.getString("userid" , "");
    }

    public static void setUserToken(String promo)
    {
        editor.putString("userToken" , promo).commit();
    }

    public static  String getUserToken()
    {
        return sharedPreferences.getString("userToken" , "");
    }

    /**
     * putBoolean and commit are split over two statements but act like the chained form used
     * elsewhere.
     */
    public static void setRated(boolean status) {
        editor.putBoolean(("isRated") , status);
        editor.commit();
    }

    public static String getCV() {
        return sharedPreferences.getString("cv" , "");
    }

    public static void setCV(String status) {
        editor.putString(("cv") , status).commit();
    }

    public static String getCID() {
        return sharedPreferences.getString("cid" , "");
    }

    public static void setCID(String status) {
        editor.putString(("cid") , status).commit();
    }

    public static boolean isRated()
    {
        return sharedPreferences.getBoolean("isRated" , false);
    }

    public static void setUserNumber(String num )
    {
        editor.putString("userNumber" , num).commit();
    }

    public static String getUserNumber()
    {
        return sharedPreferences.getString("userNumber" , "");
    }
    public static void setDefaultCountryCode(String countryCode){
        editor.putString("countryCode" , countryCode).commit();
    }
    public static String getDefaultCountryCode(){
        // Unlike the other string getters, an unset country code falls back to "91", not "".
        return sharedPreferences.getString("countryCode" , "91");
    }
    public static void setLoggedIn(boolean isLoggedIn)
    {
        editor.putBoolean("isLoggedIn" , isLoggedIn).commit();
    }

    public static boolean isLoggedIn()
    {
        return sharedPreferences.getBoolean("isLoggedIn" ,false);
    }
    public static String getBlockContacts(){
        return sharedPreferences.getString("blockedContacts","");
    }
    public static void setBlockContacts(String blockContacts){
        editor.putString("blockedContacts",blockContacts).commit();
    }
    public static String getContactList() {
        return sharedPreferences.getString("contactList" , "");
    }

    public static void setContactList(String contactList) {
        editor.putString(("contactList") , contactList).commit();
    }
    public static String getNotFoundContactList() {
        return sharedPreferences.getString("notFoundContacts" , "");
    }

    public static void setNotFoundContactList(String notFoundContacts) {
        editor.putString(("notFoundContacts") , notFoundContacts).commit();
    }
    public static String getOtherContactsData() {
        return sharedPreferences.getString("otherContacts" , "");
    }
    public static void setDropBoxToken(String dropBoxUserToken ) {
        editor.putString(("dropboxUserToken") , dropBoxUserToken).commit();
    }

    public static String getDropBoxToken() {
        return sharedPreferences.getString("dropboxUserToken" , "");
    }
    public static void setOtherContactsData(String otherContacts) {
        editor.putString(("otherContacts") , otherContacts).commit();
    }
    public static boolean isContactSynced() {
        return sharedPreferences.getBoolean("isContactSynced",false);
    }
    public static void setIsContactSynced(Boolean isContactSynced) {
        editor.putBoolean("isContactSynced",isContactSynced).commit();
    }


    public static boolean isSearchCopiedNumbers(){
        // The display and notification toggles default to true, so each feature is on until the
        // user turns it off.
        return sharedPreferences.getBoolean("isSearchCopiedNumbers",true);
    }

    public static void setPrefSearchCopiedHistoryNumbers(boolean searchCopiedNumbers){
        editor.putBoolean("isSearchCopiedNumbers",searchCopiedNumbers).commit();
    }

    public static boolean isSendNotificatoinsOfBlockedCalls(){
        return sharedPreferences.getBoolean("isSendNotificationsOfBlocked",true);
    }

    public static void setPrefSendNotificationsOfBlockedCalls(boolean sendNotifications){
        editor.putBoolean("isSendNotificationsOfBlocked",sendNotifications).commit();
    }

    public static boolean isShowUnknownCallers(){
        return sharedPreferences.getBoolean("isShowUnknownCallers",true);
    }

    public static void setPrefShowUnknownCaller(boolean showUnknownCaller){
        editor.putBoolean("isShowUnknownCallers",showUnknownCaller).commit();
    }
    public static boolean isShowPhoneBookContacts(){
        return sharedPreferences.getBoolean("isShowPhoneBookContacts",true);
    }

    public static void setPrefShowPhonebookContacts(boolean showPhonebookContacts){
        editor.putBoolean("isShowPhoneBookContacts",showPhonebookContacts).commit();
    }
    /**
     * Does a read-modify-write on the whole map: it loads the stored JSON, sets the key number to
     * contactList, and writes the full object back. An existing entry for the same number is
     * replaced. If put fails, the stored value stays unchanged.
     */
    public static void setSearchedContactsByCall(JSONObject contactList,String number){
        JSONObject object= getSearchedContactsByCall();
        try {
            object.put(number,contactList);
            editor.putString("searchedContacts" , object.toString());
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * An unset key reads as "", which fails parsing just like malformed text, so the result is a
     * fresh empty object. It never returns null, which lets setSearchedContactsByCall call put on
     * it directly.
     */
    public static JSONObject getSearchedContactsByCall(){
        String calers = sharedPreferences.getString("searchedContacts","");
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(calers);
        } catch (JSONException e) {
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }
}

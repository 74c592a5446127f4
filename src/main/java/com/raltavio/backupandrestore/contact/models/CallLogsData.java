package com.raltavio.backupandrestore.contact.models;

import android.net.Uri;

import java.util.ArrayList;

/**
 * One row of the recents list: a call-log entry (or, with header set, a date header). Held in
 * memory only. clone() makes a shallow copy, so the copy shares the callTypes list.
 */
public class CallLogsData implements Cloneable {

    private String callerName;
    private String callerNumber;
    private String formattedNumber;
    private long date;
    private String callType;
    private ArrayList<String> callTypes;
    private String callDuration;
    private String durationStr;
    private String profilePic;
    private String countryCode;
    private String callDate;
    private Uri photoUri;
    private boolean header;
    private boolean showAd;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getCallerName() {
        return callerName;
    }

    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }

    public String getCallerNumber() {
        return callerNumber;
    }

    public void setCallerNumber(String callerNumber) {
        this.callerNumber = callerNumber;
    }

    public String getFormattedNumber() {
        return formattedNumber;
    }

    public void setFormattedNumber(String formattedNumber) {
        this.formattedNumber = formattedNumber;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public ArrayList<String> getCallTypes() {
        return callTypes;
    }

    public void setCallTypes(ArrayList<String> callTypes) {
        this.callTypes = callTypes;
    }

    public void setCallDuration(String callDuration) {
        this.callDuration = callDuration;
    }

    public String getDurationStr() {
        return durationStr;
    }

    public void setDurationStr(String durationStr) {
        this.durationStr = durationStr;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCallDate() {
        return callDate;
    }

    public void setCallDate(String callDate) {
        this.callDate = callDate;
    }

    public Uri getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(Uri photoUri) {
        this.photoUri = photoUri;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public boolean isShowAd() {
        return showAd;
    }
}

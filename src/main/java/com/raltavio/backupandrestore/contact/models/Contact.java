package com.raltavio.backupandrestore.contact.models;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One address-book contact. Lists of these are stored as JSON (Gson) in the preferences, so the
 * fields stay plain values. Two contacts are equal when their phoneNumber and countryCode are
 * equal; every other field is ignored by equals and hashCode.
 */
public class Contact {

    /**
     * Flag for a contact with no number, kept only in the other-contacts list.
     */
    public static final int CONTACTBOOK_SEARCH = 1;
    public static final int FREQUENT_CONTACT = 2;
    public static final int STARRED_CONTACT = 3;

    private String contactID;
    String displayName;
    private String formattedNumber;
    private String phoneNumber;
    private String countryCode;
    private boolean starred;
    private String strPhoto;
    private String company;
    private String jobTitle;
    private int flag;
    private String account;
    private String accountType;
    private String simname;
    private String country;
    private String state;
    private HashMap<Integer, ArrayList<String>> allNumbersWithType;
    private String searchedtext;
    private boolean nativeAd;

    public Contact() {
    }

    public Contact(String contactId) {
        this.contactID = contactId;
    }

    public String getContactID() {
        return contactID;
    }

    public void setContactID(String contactID) {
        this.contactID = contactID;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getFormattedNumber() {
        return formattedNumber;
    }

    public void setFormattedNumber(String formattedNumber) {
        this.formattedNumber = formattedNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public boolean isStarred() {
        return starred;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public String getStrPhoto() {
        return strPhoto;
    }

    public void setStrPhoto(String strPhoto) {
        this.strPhoto = strPhoto;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setSimname(String simname) {
        this.simname = simname;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setState(String state) {
        this.state = state;
    }

    public HashMap<Integer, ArrayList<String>> getAllNumbersWithType() {
        return allNumbersWithType;
    }

    public void setAllNumbersWithType(HashMap<Integer, ArrayList<String>> allNumbersWithType) {
        this.allNumbersWithType = allNumbersWithType;
    }

    public String getSearchedtext() {
        return searchedtext;
    }

    public void setSearchedtext(String searchedtext) {
        this.searchedtext = searchedtext;
    }

    public boolean isNativeAd() {
        return nativeAd;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Contact)) {
            return false;
        }
        Contact other = (Contact) o;
        return (phoneNumber == null ? other.phoneNumber == null : phoneNumber.equals(other.phoneNumber))
                && (countryCode == null ? other.countryCode == null : countryCode.equals(other.countryCode));
    }

    @Override
    public int hashCode() {
        int result = phoneNumber == null ? 0 : phoneNumber.hashCode();
        return 31 * result + (countryCode == null ? 0 : countryCode.hashCode());
    }
}

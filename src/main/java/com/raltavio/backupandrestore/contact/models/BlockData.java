package com.raltavio.backupandrestore.contact.models;

/**
 * One block-list entry, stored as JSON (Gson) in the preferences. The number is either digits
 * only or a pattern with "%" wildcards (begins-with / contains). Two entries are equal when their
 * numbers are equal; the other fields are ignored by equals and hashCode.
 */
public class BlockData {

    private String contactID;
    private String number;
    private String formattedNumber;
    private String name;
    private String photo;
    private boolean beginWith;
    private boolean containsInNumber;

    public void setContactID(String contactID) {
        this.contactID = contactID;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getFormattedNumber() {
        return formattedNumber;
    }

    public void setFormattedNumber(String formattedNumber) {
        this.formattedNumber = formattedNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public boolean isBeginWith() {
        return beginWith;
    }

    public void setBeginWith(boolean beginWith) {
        this.beginWith = beginWith;
    }

    public boolean isContainsInNumber() {
        return containsInNumber;
    }

    public void setContainsInNumber(boolean containsInNumber) {
        this.containsInNumber = containsInNumber;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BlockData)) {
            return false;
        }
        BlockData other = (BlockData) o;
        return number == null ? other.number == null : number.equals(other.number);
    }

    @Override
    public int hashCode() {
        return number == null ? 0 : number.hashCode();
    }

    @Override
    public String toString() {
        return "BlockData{contactID=" + contactID + ", number=" + number + ", formattedNumber=" + formattedNumber
                + ", name=" + name + ", beginWith=" + beginWith + ", containsInNumber=" + containsInNumber + "}";
    }
}

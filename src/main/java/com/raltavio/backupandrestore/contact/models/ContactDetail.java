package com.raltavio.backupandrestore.contact.models;

/**
 * One typed value of a contact: a phone number, e-mail address or postal address, with the
 * provider's type and its label ("Mobile", "Home", "Work", ...). getName() returns the value.
 */
public class ContactDetail {

    private String name;
    private int type;
    private String strType;

    public ContactDetail(String name, int type, String strType) {
        this.name = name;
        this.type = type;
        this.strType = strType;
    }

    public String getName() {
        return name;
    }

    public String getStrType() {
        return strType;
    }
}

package com.raltavio.backupandrestore.contact.models;

/**
 * One row of the backup_contacts table: a .vcf backup file with its time, size, contact count
 * and backup type (1 local, 2 Google Drive, 3 Dropbox). checked is list selection state only.
 */
public class BackupData {

    private String id;
    private String fileName;
    private String fileSize;
    private String timeInMillies;
    private int totalContacts;
    private int backupType;
    private boolean checked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getTimeInMillies() {
        return timeInMillies;
    }

    public void setTimeInMillies(String timeInMillies) {
        this.timeInMillies = timeInMillies;
    }

    public int getTotalContacts() {
        return totalContacts;
    }

    public void setTotalContacts(int totalContacts) {
        this.totalContacts = totalContacts;
    }

    public int getBackupType() {
        return backupType;
    }

    public void setBackupType(int backupType) {
        this.backupType = backupType;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}

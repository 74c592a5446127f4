package com.raltavio.backupandrestore.contact.models;

/**
 * One file entry of a Dropbox folder listing (id, name, path_display, size).
 */
public class DropBoxFileData {

    private String fileId;
    private String fileName;
    private String filePath;
    private long fileSize;

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}

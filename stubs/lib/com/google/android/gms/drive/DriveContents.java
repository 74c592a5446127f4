/*
 * Stand-in for the Google Drive Android API's DriveContents: the contents of a Drive file, backed
 * by a local file that the streams read and write.
 */
package com.google.android.gms.drive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DriveContents {

    private final File file;

    DriveContents(File file) {
        this.file = file;
    }

    public InputStream getInputStream() throws FileNotFoundException {
        return new FileInputStream(file);
    }

    public OutputStream getOutputStream() throws FileNotFoundException {
        return new FileOutputStream(file);
    }

    File getFile() {
        return file;
    }
}

/*
 * Part of the stand-in for the Google Drive Android API: the local folder that plays the signed-in
 * user's Drive. The folder is named by the system property "stubs.drive.dir" (default
 * "target/stubs/drive", relative to the working directory). A file's title is its file name there;
 * MIME types are kept in the side file ".mime-types.properties" (title = MIME type). A file put
 * into the folder by hand has no entry there and counts as "text/x-vcard" if its name ends with
 * ".vcf", else "application/octet-stream". Names starting with "." are not Drive files.
 */
package com.google.android.gms.drive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public final class LocalDrive {

    public static final String DIR_PROPERTY = "stubs.drive.dir";
    private static final String INDEX_NAME = ".mime-types.properties";

    private LocalDrive() {
    }

    /** The Drive folder; made if missing. */
    public static File folder() {
        File dir = new File(System.getProperty(DIR_PROPERTY, "target/stubs/drive"));
        dir.mkdirs();
        return dir;
    }

    /** Titles of the files in the folder with this MIME type (all files if null), sorted. */
    public static List<String> titles(String mimeType) {
        List<String> titles = new ArrayList<>();
        String[] names = folder().list();
        if (names == null) {
            return titles;
        }
        Arrays.sort(names);
        Properties index = readIndex();
        for (String name : names) {
            if (!name.startsWith(".") && (mimeType == null || mimeType.equals(mimeType(index, name)))) {
                titles.add(name);
            }
        }
        return titles;
    }

    static String mimeType(String title) {
        return mimeType(readIndex(), title);
    }

    static File file(String title) {
        return new File(folder(), title);
    }

    /** Moves the written contents into the folder under the title and records its MIME type. */
    static void putFile(String title, String mimeType, File contents) throws IOException {
        Files.move(contents.toPath(), file(title).toPath(), StandardCopyOption.REPLACE_EXISTING);
        Properties index = readIndex();
        if (mimeType != null) {
            index.setProperty(title, mimeType);
        } else {
            index.remove(title);
        }
        try (OutputStream out = new FileOutputStream(new File(folder(), INDEX_NAME))) {
            index.store(out, "Drive stand-in: MIME type of each file");
        }
    }

    private static String mimeType(Properties index, String title) {
        String mimeType = index.getProperty(title);
        if (mimeType != null) {
            return mimeType;
        }
        return title.endsWith(".vcf") ? "text/x-vcard" : "application/octet-stream";
    }

    private static Properties readIndex() {
        Properties index = new Properties();
        File indexFile = new File(folder(), INDEX_NAME);
        if (indexFile.isFile()) {
            try (InputStream in = new FileInputStream(indexFile)) {
                index.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + indexFile, e);
            }
        }
        return index;
    }
}

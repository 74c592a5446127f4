/*
 * Stand-in for the Dropbox Core SDK v1 DropboxAPI (the real SDK and its API v1 are retired): the
 * file calls utils/DropBoxManager makes, on the local folder that the Dropbox server stand-in
 * robohost.DropboxServer serves (system property stubs.dropbox.dir, default target/stubs/dropbox).
 * The Dropbox path /A/b is the file A/b in that folder, as on the server.
 *   putFile: writes the file; a file already there (and not at parentRev) leaves the new one
 *            renamed "name (1).ext", as Dropbox does.
 *   getFile: copies the file to the stream (when given); a missing file throws.
 *   delta:   every file and folder of the store in one page.
 */
package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DropboxAPI<SESS_T> {

    private final SESS_T session;

    public DropboxAPI(SESS_T session) {
        this.session = session;
    }

    public SESS_T getSession() {
        return session;
    }

    public Entry putFile(String path, InputStream is, long length, String parentRev, ProgressListener listener) throws DropboxException {
        File file = localFile(path);
        if (file.exists() && (parentRev == null || !parentRev.equals(entry(file).rev))) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            String stem = dot > 0 ? name.substring(0, dot) : name;
            String ext = dot > 0 ? name.substring(dot) : "";
            File original = file;
            for (int i = 1; file.exists(); i++) {
                file = new File(original.getParentFile(), stem + " (" + i + ")" + ext);
            }
        }
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            copy(is, out, length, listener);
        } catch (IOException e) {
            throw new DropboxException(e);
        }
        return entry(file);
    }

    public DropboxFileInfo getFile(String path, String rev, OutputStream os, ProgressListener listener) throws DropboxException {
        File file = localFile(path);
        if (!file.isFile()) {
            throw new DropboxException("404 Not Found: " + path);
        }
        if (os != null) {
            try (InputStream in = new FileInputStream(file)) {
                copy(in, os, file.length(), listener);
            } catch (IOException e) {
                throw new DropboxException(e);
            }
        }
        return new DropboxFileInfo(entry(file));
    }

    public DeltaPage<Entry> delta(String cursor) throws DropboxException {
        List<DeltaEntry<Entry>> entries = new ArrayList<>();
        addTree(storeDir(), entries);
        return new DeltaPage<>(entries);
    }

    private static void addTree(File folder, List<DeltaEntry<Entry>> entries) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.equals(new File(storeDir(), ".tokens"))) {
                continue;
            }
            Entry entry = entry(child);
            entries.add(new DeltaEntry<>(entry.path.toLowerCase(Locale.ROOT), entry));
            if (child.isDirectory()) {
                addTree(child, entries);
            }
        }
    }

    private static void copy(InputStream in, OutputStream out, long total, ProgressListener listener) throws IOException {
        byte[] buffer = new byte[4096];
        long done = 0;
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
            done += n;
            if (listener != null) {
                listener.onProgress(done, total);
            }
        }
    }

    private static File storeDir() {
        return new File(System.getProperty("stubs.dropbox.dir", "target/stubs/dropbox"));
    }

    private static File localFile(String path) throws DropboxException {
        File file = storeDir();
        for (String part : path.split("/")) {
            if (part.equals(".") || part.equals("..")) {
                throw new DropboxException("Bad path: " + path);
            }
            if (!part.isEmpty()) {
                file = new File(file, part);
            }
        }
        if (file.equals(new File(storeDir(), ".tokens"))) {
            throw new DropboxException("Bad path: " + path);
        }
        return file;
    }

    private static Entry entry(File file) {
        Entry entry = new Entry();
        entry.path = file.getAbsolutePath().substring(storeDir().getAbsolutePath().length()).replace(File.separatorChar, '/');
        entry.rev = Long.toHexString(file.lastModified());
        return entry;
    }

    /** Metadata of a file or folder. */
    public static class Entry {
        public String path;
        public String rev;

        public String fileName() {
            return path.substring(path.lastIndexOf('/') + 1);
        }
    }

    public static class DropboxFileInfo {
        private final Entry metadata;

        DropboxFileInfo(Entry metadata) {
            this.metadata = metadata;
        }
    }

    public static class DeltaPage<MD> {
        public final List<DeltaEntry<MD>> entries;

        DeltaPage(List<DeltaEntry<MD>> entries) {
            this.entries = entries;
        }
    }

    public static class DeltaEntry<MD> {
        public final String lcPath;
        public final MD metadata;

        DeltaEntry(String lcPath, MD metadata) {
            this.lcPath = lcPath;
            this.metadata = metadata;
        }
    }
}

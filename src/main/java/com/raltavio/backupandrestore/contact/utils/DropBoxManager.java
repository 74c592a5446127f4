/*
 * Wraps the Dropbox Core API client for one activity: initDropBox builds an AndroidAuthSession
 * from the app key pair and starts the OAuth2 flow right away, and onResume, called when the
 * activity comes back, completes authentication and stores the access token. The client field is
 * created only in initDropBox, so that call must come before any upload, download or listing.
 * uploadFile, getFiles and getFilesList work against fixed remote paths and report results only
 * through logging or standard output.
 */
package com.raltavio.backupandrestore.contact.utils;

import android.app.Activity;
import android.util.Log;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AppKeyPair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class DropBoxManager {
    private final static String APP_KEY = "YOUR_DROPBOX_APP_KEY";
    private final static String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";

    private Activity activity;

    /**
     * Null until initDropBox runs; apart from onResume, the methods use it without a null check.
     */
    private DropboxAPI<AndroidAuthSession> mDBApi;

    public DropBoxManager(Activity context) {
        activity = context;
    }

    public void initDropBox() {
        AppKeyPair appKeys = new AppKeyPair(APP_KEY, APP_SECRET);
        AndroidAuthSession session = new AndroidAuthSession(appKeys);
        mDBApi = new DropboxAPI<AndroidAuthSession>(session);
        startSession();
    }

    /**
     * Opens the Dropbox OAuth2 screen from the held activity; nothing is returned here, and the
     * outcome is picked up later by onResume.
     */
    public void startSession() {
        mDBApi.getSession().startOAuth2Authentication(activity);
    }

    /**
     * Completes the OAuth2 flow only when a session exists and reports a successful
     * authentication, then passes the session's OAuth2 access token to PreferenceManager; an
     * IllegalStateException from finishing is logged instead of thrown.
     */
    public void onResume() {
        if (mDBApi != null && mDBApi.getSession() != null) {
            if (mDBApi.getSession().authenticationSuccessful()) {
                try {
                    mDBApi.getSession().finishAuthentication();
                    String accessToken = mDBApi.getSession().getOAuth2AccessToken();
                    PreferenceManager.setDropBoxToken(accessToken);
                } catch (IllegalStateException e) {
                    Log.i("DbAuthLog", "Error authenticating", e);
                    e.printStackTrace();
                }
            }
        }
    }

    public void uploadFile(File sourceFile) throws FileNotFoundException, DropboxException {
        FileInputStream inputStream = new FileInputStream(sourceFile);
        try {
            // The remote path is fixed, so every upload targets the same Dropbox file whatever
            // sourceFile is named; the byte count given to putFile is sourceFile.length().
            DropboxAPI.Entry response = mDBApi.putFile("/magnum-opus.txt", inputStream,
                    sourceFile.length(), null, new ProgressListener() {
                        @Override
                        public void onProgress(long bytes, long total) {

                        }
                    });
            Log.i("DbExampleLog", "The uploaded file's rev is: " + response.rev);
        } finally {
            // Closing in finally releases the local stream even when putFile throws; a failure
            // while closing is only printed.
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void getFiles() throws DropboxException {
        DropboxAPI.DropboxFileInfo info = mDBApi.getFile("/Homework/math", null, null, new ProgressListener() {
            @Override
            public void onProgress(long bytes, long total) {
            }
        });
        System.out.println(">>>> get files respL::::" + info);
    }

    public void getFilesList(boolean isCursor) {
        if (isCursor) {
            try {
                // An empty cursor requests the delta from the beginning; only this first page is
                // read, and each entry's lcPath is copied into the name list while its file name
                // is printed.
                DropboxAPI.DeltaPage<DropboxAPI.Entry> deltaPage = mDBApi.delta("");
                ArrayList<DropboxAPI.DeltaEntry<DropboxAPI.Entry>> contentsList = new ArrayList<>();
                ArrayList<String> nameTempList = new ArrayList<>();
                int i = 0;
                for (DropboxAPI.DeltaEntry<DropboxAPI.Entry> entry : deltaPage.entries) {
                    contentsList.add(entry);
                    nameTempList.add(new String(contentsList.get(i).lcPath));
                    System.out.println(">>> file of dropbox is:::" + entry.metadata.fileName());
                    i++;
                }
                String[] contentValues = nameTempList.toArray(new String[nameTempList.size()]);
            } catch (DropboxException e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Wraps the Dropbox Core API for one Activity: initDropBox builds a session from the app key pair
 * and opens the OAuth2 flow, and onResume, called when the activity comes back, completes that
 * flow and stores the access token through PreferenceManager. The API handle mDBApi is set only by
 * initDropBox, so uploadFile, getFiles and getFilesList need that call first. The upload and
 * download methods work on fixed remote paths and pass DropboxException to the caller, while the
 * delta listing catches and prints it.
 */
package com.raltavio.backupandrestore.contactsmanagerbackup.utils;

import android.app.Activity;
import android.util.Log;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DropBoxManager {

    private Activity activity;
    final static private String APP_KEY = "YOUR_DROPBOX_APP_KEY";
    final static private String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
    /**
     * Stays null until initDropBox runs; onResume checks for that, but the other methods do not.
     */
    private DropboxAPI<AndroidAuthSession> mDBApi;

    public DropBoxManager(Activity activity){
        this.activity = activity;
    }

    public void initDropBox(){
        AppKeyPair appKeys = new AppKeyPair(APP_KEY, APP_SECRET);
        AndroidAuthSession session = new AndroidAuthSession(appKeys);
        mDBApi = new DropboxAPI<>(session);
        // Authentication starts right away and takes the user out of the activity; its result is
        // picked up in onResume.
        startSession();
    }

    public void startSession(){
        mDBApi.getSession().startOAuth2Authentication(activity);
    }

    public void onResume() {
        // Goes on only when the session reports a successful authentication, so a resume with no
        // login pending does nothing.
        if (mDBApi != null && mDBApi.getSession() != null &&
                mDBApi.getSession().authenticationSuccessful()) {
            try {
                // MANDATORY call to complete auth.
                // Sets the access token on the session
                mDBApi.getSession().finishAuthentication();
                String accessToken = mDBApi.getSession().getOAuth2AccessToken();
                System.out.println(">>>> access token received");

                // The token is stored through the app's PreferenceManager; if finishAuthentication
                // throws, this line is skipped and no token is stored.
                PreferenceManager.setDropBoxToken(accessToken);
            } catch (IllegalStateException e) {
                Log.i("DbAuthLog", "Error authenticating", e);
                e.printStackTrace();
            }
        }
    }

    public void uploadFile(File contactFile) throws FileNotFoundException, DropboxException {
        // The remote name is fixed, so every upload goes to the same file in the Dropbox root,
        // whatever the local file is called.
        String mFileName = "magnum-opus.txt";
        FileInputStream inputStream = new FileInputStream(contactFile);
        try {
            DropboxAPI.Entry response = mDBApi.putFile("/" + mFileName, inputStream,
                    contactFile.length(), null, new ProgressListener() {
                @Override
                public void onProgress(long bytes, long total) {
                }
            });
            Log.i("DbExampleLog", "The uploaded file's rev is: " + response.rev);
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void getFiles() throws DropboxException {
        final String mFileName = "/Homework/math";

        DropboxAPI.DropboxFileInfo info = mDBApi.getFile(mFileName, null, null,
                new ProgressListener() {
                    @Override
                    public void onProgress(long bytes, long total) {
                    }
                });
        System.out.println(">>>> get files respL::::" + info);
    }

    public void getFilesList(boolean useDelta){
        if(useDelta){
            try {
                // An empty cursor asks for the delta from the beginning, that is, every entry the
                // app can see.
                DropboxAPI.DeltaPage<DropboxAPI.Entry> mDirDelta = mDBApi.delta("");
                List<DropboxAPI.DeltaEntry<DropboxAPI.Entry>> mEntries = new ArrayList<>();
                final List<String> mDirs = new ArrayList<>();

                int counter = 0;
                for (DropboxAPI.DeltaEntry<DropboxAPI.Entry> entry : mDirDelta.entries) {
                    mEntries.add(entry);
                    // counter always equals the index of the entry just added, so this reads back
                    // that same entry's lowercased path.
                    mDirs.add(new String(mEntries.get(counter).lcPath));
                    counter++;
                    System.out.println(">>> file of dropbox is:::" + entry.metadata.fileName());
                }

                String[] arrDirs = mDirs.toArray(new String[mDirs.size()]);

            } catch (DropboxException e) {
                // Errors here are printed and swallowed, unlike uploadFile and getFiles, which
                // pass DropboxException to their callers.
                e.printStackTrace();
            }
        }
    }
}

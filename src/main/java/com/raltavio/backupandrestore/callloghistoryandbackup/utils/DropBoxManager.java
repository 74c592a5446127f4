/*
 * Sets up a Dropbox session for an activity, keeps the OAuth2 access token once the login returns,
 * and offers upload, single-file fetch and listing calls. Call order matters: initDropBox builds
 * mDBApi and starts the login, onResume finishes it after the login screen returns and saves the
 * token through PreferenceManager, and only after that do the file calls have an authenticated
 * session. Before initDropBox, mDBApi is null.
 */
package com.raltavio.backupandrestore.callloghistoryandbackup.utils;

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
import java.util.List;

public class DropBoxManager {

    /**
     * Null until initDropBox runs; every method except onResume dereferences it without a check.
     */
    private DropboxAPI<AndroidAuthSession> mDBApi;
    private final static String APP_KEY = "YOUR_DROPBOX_APP_KEY";
    private final static String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";

    private Activity activity;

    public DropBoxManager(Activity activity) {
        this.activity = activity;
    }

    public void initDropBox() {
        AppKeyPair appKeyPair = new AppKeyPair(APP_KEY, APP_SECRET);
        AndroidAuthSession session = new AndroidAuthSession(appKeyPair);
        mDBApi = new DropboxAPI<AndroidAuthSession>(session);
        startSession();
    }

    public void startSession() {
        // Opens the Dropbox login flow from the activity; the outcome is picked up later by
        // onResume rather than returned here.
        mDBApi.getSession().startOAuth2Authentication(activity);
    }

    public void onResume() {
        // The null checks let onResume run before initDropBox without effect; the token is read
        // only when the session reports a successful login.
        if (mDBApi != null && mDBApi.getSession() != null && mDBApi.getSession().authenticationSuccessful()) {
            try {
                // Must run before getOAuth2AccessToken, since finishing the authentication is what
                // puts the token on the session.
                mDBApi.getSession().finishAuthentication();
                String accessToken = mDBApi.getSession().getOAuth2AccessToken();
                PreferenceManager.setDropBoxToken(accessToken);
            } catch (IllegalStateException e) {
                Log.i("DbAuthLog", "Error authenticating", e);
                e.printStackTrace();
            }
        }
    }


    public void uploadFile(File file) throws FileNotFoundException, DropboxException {
        FileInputStream inputStream = new FileInputStream(file);
        try {
            // Every upload targets this one fixed remote path, whatever the local file is called.
            String path = "/magnum-opus.txt";
            // The byte count comes from file.length(), and the progress callback does nothing.
            DropboxAPI.Entry response = mDBApi.putFile(path, inputStream,
                    file.length(), null, new ProgressListener() {
                        @Override
                        public void onProgress(long l, long l1) {

                        }
                    });
            Log.i("DbExampleLog", "The uploaded file's rev is: " + response.rev);
        } finally {
            // Runs whether putFile succeeds or throws, so the local stream is always closed; a
            // failing close is only printed.
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void getFiles() throws DropboxException {
        DropboxAPI.DropboxFileInfo resp = mDBApi.getFile("/Homework/math", null, null,new ProgressListener() {
            @Override
            public void onProgress(long l, long l1) {

            }
        });
        System.out.println(">>>> get files respL::::"+resp);
    }

    public void getFilesList(boolean isLogin){
       if(isLogin){
           try {
               // Reads a single delta page; any further pages are not requested.
               DropboxAPI.DeltaPage<DropboxAPI.Entry> metacards = mDBApi.delta("");
               List<DropboxAPI.DeltaEntry<DropboxAPI.Entry>> files_list = new ArrayList<>();
               ArrayList files_names = new ArrayList<>();
               int ii = 0;
               for (DropboxAPI.DeltaEntry<DropboxAPI.Entry> entry : metacards.entries) {
                   files_list.add(entry);
                   // Collects the lower-cased path of each entry alongside its metadata, which is
                   // printed.
                   files_names.add(new String(files_list.get(ii).lcPath));
                   DropboxAPI.Entry metadata = entry.metadata;
                   System.out.println(">>> file of dropbox is:::"+metadata.fileName());
                   ii++;
               }
               String[] strings = (String[]) files_names.toArray(new String[files_names.size()]);

           } catch (DropboxException e) {
               e.printStackTrace();
           }
       }
    }

}

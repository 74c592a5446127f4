/*
 * Runs one HTTP POST to a Dropbox API endpoint on an AsyncTask and passes the result to a Handler.
 * The constructor chosen supplies either a file to upload or a string body, and apiType selects
 * how doInBackground prepares the request. The result is always a single String: the response body
 * on HTTP 200, "false : " plus the error body otherwise, or "Exception: " plus a message.
 * onPostExecute posts it on the UI thread as Message.obj, with Message.what set to the caller's
 * tag.
 */
package com.raltavio.backupandrestore.callloghistoryandbackup.utils;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class SendPostRequest extends AsyncTask<Void, Void, String> {
    private Handler handler;
    private String data;
    private String postUrl = "";
    /**
     * A caller-chosen tag copied into Message.what, not the HTTP status. doInBackground's local
     * variable of the same name shadows it.
     */
    private int responseCode;
    private File fileToUpload;
    /**
     * Selects the preparation step: 1 uploads the file, 2 sets download headers, 3 writes the JSON
     * body. Any other value posts with no body and no extra headers.
     */
    private int apiType = 0;

    public SendPostRequest(Handler handler, File fileToUpload, String postUrl, int responseCode, int apiType) {
        this.handler = handler;
        this.postUrl = postUrl;
        this.responseCode = responseCode;
        this.apiType = apiType;
        this.fileToUpload = fileToUpload;
    }

    public SendPostRequest(Handler handler, String postData, String postUrl, int responseCode, int apiType) {
        this.handler = handler;
        this.data = postData;
        this.postUrl = postUrl;
        this.responseCode = responseCode;
        this.apiType = apiType;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(Void... aVoid) {
        try {
            URL url = new URL(postUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // Both connecting and reading give up after 15 seconds, which ends in the "Exception:
            // " result.
            urlConnection.setReadTimeout(15000 /*milliseconds*/);
            urlConnection.setConnectTimeout(15000 /* milliseconds */);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            if (apiType == 1) {
                uploadFile(urlConnection, fileToUpload);
            } else if (apiType == 3) {
                Log.d("Sending ::::", "sending  data:::::" + this.data);
                listAllFiles(urlConnection, this.data);
            } else if (apiType == 2) {
                Log.d("Sending 111::::", "sending  data:::::" + this.postUrl+"::"+this.data);
                downloadFile(urlConnection, this.data);
            }
            // Calling getResponseCode sends the request, so every header and body write must
            // happen before this line.
            int responseCode = urlConnection.getResponseCode();
            Log.d("Receiving responseCode:", "" + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                String result = convertStreamToString(in);
                in.close();
                return result.toString();
            } else {
                // A non-200 answer still returns normally, and callers can only tell it apart by
                // the "false : " prefix.
                String errorMessage = convertStreamToString(urlConnection.getErrorStream());
                return new String("false : " + errorMessage);
            }
        } catch (Exception e) {
            // Network, timeout and I/O failures never escape the task; they become a string with
            // this prefix.
            return new String("Exception: " + e.getMessage());
        }
    }

    @Override
    protected void onPostExecute(String result) {
        Log.d("Receiving ::::", "receiving data::::;" + result);
        // With no handler, the result is only logged and then dropped.
        if (handler != null) {
            Message msg = new Message();
            msg.what = responseCode;
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }

    private void uploadFile(HttpURLConnection urlConnection, File file) throws IOException {
        urlConnection.setRequestProperty("Authorization", "Bearer " + PreferenceManager.getDropBoxToken());
        // Places the file under /DiallerBackup/ with its own name. Mode add with autorename asks
        // the server to pick a new name instead of overwriting on a clash.
        urlConnection.setRequestProperty("Dropbox-API-Arg", "{\"path\": \"/DiallerBackup/" + file.getName() + "\",\"mode\": \"add\",\"autorename\": true,\"mute\": false}");
        urlConnection.setRequestProperty("Content-Type", "application/octet-stream");
        InputStream is = new FileInputStream(file);
        OutputStream os = urlConnection.getOutputStream();
        OutputStreamWriter writer = new OutputStreamWriter(os);
        byte[] buf = new byte[4096];
        int len = 0;
        try {
            // Copies raw bytes in 4 KB chunks; a read error stops the copy and fails the request.
            while ((len = is.read(buf)) > 0) {
                os.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            is.close();
        }
        // The writer wraps os, so flushing it also flushes the raw bytes already written to os.
        writer.flush();
    }

    private void listAllFiles(HttpURLConnection urlConnection, String jsonData) throws IOException {
        /*{
            "path": "/DiallerBackup/",
                "recursive": false,
                "include_media_info": false,
                "include_deleted": false,
                "include_has_explicit_shared_members": false,
                "include_mounted_folders": true
        }*/
        urlConnection.setRequestProperty("Authorization", "Bearer " + PreferenceManager.getDropBoxToken());
        urlConnection.setRequestProperty("Content-Type", "application/json");
        OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
        // The JSON text is encoded with the platform default charset.
        writer.write(jsonData);
        writer.flush();
    }

    private void downloadFile(HttpURLConnection urlConnection, String path) throws IOException {

        urlConnection.setRequestProperty("Authorization", "Bearer " + PreferenceManager.getDropBoxToken());
        // The path is inserted into the header JSON as given, and no body is written. The file's
        // content comes back as the response body and is read as text in doInBackground.
        urlConnection.setRequestProperty("Dropbox-API-Arg",  "{\"path\": \""+path+"\"}");
        urlConnection.setRequestProperty("Content-Type", "application/octet-stream");
    }


    private String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                // Every line gets a '\n', including the last, so non-empty output always ends with
                // a newline, and CR LF line endings become LF.
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            // A read error keeps the lines already read and returns them as if the stream had
            // ended.
            e.printStackTrace();
        } finally {
            try {
                // Closes the stream for the caller, so callers must not reuse it afterwards.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    private String getStringFromPostData(Map<String, String> params) {
        StringBuilder result = new StringBuilder();
        for (String key : params.keySet()) {
            String value = params.get(key);
            if (result.length() > 0)
                result.append("&");
            // Keys and values are joined as they are, without URL encoding. Pairs follow the map's
            // key order, and an empty map gives an empty string.
            result.append(key + "=" + value);
        }
        return result.toString();
    }
}

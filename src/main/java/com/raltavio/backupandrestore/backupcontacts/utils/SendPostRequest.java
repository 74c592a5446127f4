/*
 * Runs one HTTP POST off the main thread against the Dropbox API and hands the reply to a Handler.
 * apiType picks the mode: 1 streams a file as the upload body, 3 writes a JSON body to list a
 * folder, 2 sends only headers to download. Every mode sends the stored Dropbox token as a bearer
 * token. doInBackground returns the body on status 200, "false : <error body>" on other statuses,
 * or "Exception: <message>" if anything throws. onPostExecute posts that string with what set to
 * the caller's responseCode, so callers tell requests apart by code and detect failure from the
 * prefix. Like any AsyncTask, an instance executes once.
 */
package com.raltavio.backupandrestore.backupcontacts.utils;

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

/**
 * Class to send post request
 */
public class SendPostRequest extends AsyncTask<Void, Void, String> {
    private String postUrl = "";
    private String data;
    private File fileToUpload;
    /**
     * A caller-chosen tag copied into Message.what, not the HTTP status; doInBackground's local of
     * the same name holds the status.
     */
    private int responseCode;
    private int apiType;
    private Handler handler;

    /**
     * Constructor
     *
     * @param handler handler for response
     * @param data message
     * @param postUrl server url
     * @param responseCode result code
     * @param apiType 2 = download, 3 = list folder
     */
    public SendPostRequest(Handler handler, String data, String postUrl, int responseCode, int apiType) {
        this.handler = handler;
        this.data = data;
        this.postUrl = postUrl;
        this.responseCode = responseCode;
        this.apiType = apiType;
    }

    /**
     * Constructor
     *
     * @param handler handler for response
     * @param data file to upload
     * @param postUrl server url
     * @param responseCode result code
     * @param apiType 1 = upload
     */
    public SendPostRequest(Handler handler, File data, String postUrl, int responseCode, int apiType) {
        this.handler = handler;
        this.postUrl = postUrl;
        this.responseCode=responseCode;
        this.apiType = apiType;
        this.fileToUpload = data;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            URL url = new URL(postUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Each timeout is 15000 ms; exceeding either throws, which the catch turns into an
            // "Exception: ..." result.
            connection.setReadTimeout(15000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            // Any apiType other than 1, 2 or 3 sends a bare POST with no headers or body.
            if (apiType==1){
                uploadFile(connection, fileToUpload);
            }
            else if (apiType==3){
                Log.d("Sending ::::","sending  data:::::" + data);
                listAllFiles(connection, data);
            }
            else if (apiType==2){
                Log.d("Sending 111::::","sending  data:::::" + postUrl + "::"+data);
                downloadFile(connection, data);
            }
            // Reading the status sends the request if no body was written, as in download mode,
            // and waits for the reply.
            int responseCode = connection.getResponseCode();
            Log.d("Receiving responseCode:", responseCode + "");
            // Only 200 counts as success; any other status, including other 2xx codes, takes the
            // error branch.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream in = new BufferedInputStream(connection.getInputStream());
                String response = convertStreamToString(in);
                in.close();
                return response.toString();
            } else {
                InputStream errorIN = connection.getErrorStream();
                String error = convertStreamToString(errorIN);
                return new String("false" + " : " + error);
            }
        } catch (Exception e) {
            return new String("Exception: " + e.getMessage());
        }
    }

    @Override
    protected void onPostExecute(String results) {
        Log.d("Receiving ::::","receiving data::::;" + results);
        // With a null handler the result is only logged and then dropped.
        if (this.handler != null) {
            Message msg = new Message();
            msg.what = this.responseCode;
            msg.obj = results;
            handler.sendMessage(msg);
        }
    }

    private void uploadFile(HttpURLConnection connection, File file) throws IOException {

        // OAuth Token
        connection.setRequestProperty("Authorization", "Bearer " + PreferenceManager.getDropBoxToken());


        // Use an extra header to upload the file
        connection.setRequestProperty("Dropbox-API-Arg", "{\"path\": \"/DiallerBackup/" + file.getName() + "\",\"mode\": \"add\",\"autorename\": true,\"mute\": false}");

        // Send the request as binary data
        connection.setRequestProperty("Content-Type", "application/octet-stream");

        // Send the contents of the file
        InputStream inputStream = new FileInputStream(file);
        // Bytes go straight to the connection stream in 4096-byte chunks. The writer wraps the
        // same stream but is never written to, so its flush only pushes those bytes through.
        OutputStream ostream = connection.getOutputStream();
        OutputStreamWriter writer = new OutputStreamWriter(ostream);

        byte[] buffer = new byte[(int)4096];
        int bytesRead;
        try {
            // The loop ends when read returns -1 at end of file. A read error stops the copy and
            // is printed, and whatever was copied so far is still sent.
            while ((bytesRead = inputStream.read(buffer)) > 0) {
                ostream.write(buffer, 0, bytesRead);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        writer.flush();
    }

    private void listAllFiles(HttpURLConnection connection, String folder) throws IOException {

        // OAuth Token
        connection.setRequestProperty("Authorization", "Bearer " + PreferenceManager.getDropBoxToken());

        // Send the request as Json data
        connection.setRequestProperty("Content-Type", "application/json");

        // Send the JSON request body
       OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
       // folder is the raw JSON text built by ServiceManager, sent unchanged as the request body.
       writer.write(folder);
       writer.flush();

    }

    /**
     * The path travels in the Dropbox-API-Arg header and no body is written. The file content
     * comes back as the response body, which convertStreamToString turns into the result text.
     */
    private void downloadFile(HttpURLConnection connection, String filePath) throws IOException {

        // OAuth Token
        connection.setRequestProperty("Authorization", "Bearer " + PreferenceManager.getDropBoxToken());

        // Pass the file path in the API argument header
        connection.setRequestProperty("Dropbox-API-Arg", "{\"path\": \""+filePath+"\"}");

        connection.setRequestProperty("Content-Type", "application/octet-stream");

    }

    /**
     * Reads line by line and appends '\n' after each line, so "\r\n" endings become "\n" and a
     * body without a final newline gains one. The stream is closed in finally even if a read
     * fails.
     */
    private String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;

        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Joins entries as key=value pairs separated by '&', without URL-encoding, in the map's
     * iteration order; an empty map gives an empty string.
     */
    private String getStringFromPostData(Map<String, String> postPar) {
        StringBuilder res = new StringBuilder();
        for (String key : postPar.keySet()) {
            String value = postPar.get(key);
            if (res.length() > 0) {
                res.append("&");
            }
            res.append(key + "=" + value);

        }
        return res.toString();
    }
}

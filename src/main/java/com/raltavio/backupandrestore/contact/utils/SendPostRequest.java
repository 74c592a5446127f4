/*
 * Runs one HTTP POST to the Dropbox API on a background thread and hands the outcome to a Handler.
 * The constructor fixes the URL, the caller's tag and an operation type. doInBackground opens the
 * connection and lets uploadFile, listAllFiles or downloadFile set headers and write the body for
 * that type. It then reads the response into a string, which onPostExecute posts on the UI thread.
 * Failure is not signalled separately: the string starts with "false : " for a non-200 status or
 * "Exception: " for a thrown error, so the handler must check the prefix.
 */
package com.raltavio.backupandrestore.contact.utils;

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


    private String postUrl = "", data;
    private Handler handler;
    /**
     * Caller-chosen tag returned as Message.what, so the handler can tell which call finished. It
     * is not the HTTP status, which doInBackground keeps in a local of the same name.
     */
    private int responseCode;
    private int apiType;
    private File fileToUpload;

    /**
     * File form, used with apiType FILE_UPLOAD; data stays null.
     */
    public SendPostRequest(Handler _handler, File _fileToUpload, String url, int responseCodeValue, int _apiType) {
        this.handler = _handler;
        this.postUrl = url;
        this.responseCode = responseCodeValue;
        this.apiType = _apiType;
        this.fileToUpload = _fileToUpload;
    }

    /**
     * Text form: data is the JSON request body for apiType FILE_LISTS or the Dropbox path for
     * apiType FILE_DOWNLOAD; fileToUpload stays null.
     */
    public SendPostRequest(Handler _handler, String _data, String url, int responseCodeValue, int _apiType) {
        this.handler = _handler;
        this.data = _data;
        this.postUrl = url;
        this.responseCode = responseCodeValue;
        this.apiType = _apiType;
    }

    @Override
    protected void onPreExecute() {

    }

    protected String doInBackground(Void... params) {
        try {

            // Create connection
            URL url = new URL(postUrl);
            HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
            // Allows 15 seconds for connecting and 15 seconds between reads. A timeout reaches the
            // caller as an "Exception: " result.
            httpConnection.setReadTimeout(15000);
            httpConnection.setConnectTimeout(15000);
            httpConnection.setRequestMethod("POST");
            httpConnection.setDoInput(true);
            httpConnection.setDoOutput(true);


            // Create the data, we want to send.
            if (apiType == Constants.FILE_UPLOAD) {
                uploadFile(httpConnection, fileToUpload);
            } else if (apiType == Constants.FILE_LISTS) {
                Log.d("Sending ::::", "sending  data:::::" + data);
                listAllFiles(httpConnection, data);
            } else if (apiType == Constants.FILE_DOWNLOAD) {
                Log.d("Sending 111::::", "sending  data:::::" + postUrl + "::" + data);
                downloadFile(httpConnection, data);
            }
            // read the response

            int responseCode = httpConnection.getResponseCode();
            Log.d("Receiving responseCode:", "" + responseCode);

            // For 200 the body is returned unprefixed. For a download this is the file content,
            // decoded as text.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream in = new BufferedInputStream(httpConnection.getInputStream());
                String result = convertStreamToString(in);
                in.close();
                return result.toString();
            } else {

                // On other statuses the error body is prefixed with "false : ". If getErrorStream
                // returns null, the reader throws and the catch below turns it into an "Exception:
                // " result.
                String result = convertStreamToString(httpConnection.getErrorStream());

                return new String("false : " + result);
            }

        } catch (Exception e) {
            return new String("Exception: " + e.getMessage());
        }
    }

    @Override
    protected void onPostExecute(String result) {
        Log.d("Receiving ::::", "receiving data::::;" + result);
        if (handler != null) {
            Message msg = new Message();
            // what carries the tag from the constructor, and obj carries the result string with
            // any prefix. Without a handler the result is only logged.
            msg.what = responseCode;
            msg.obj = result;

            handler.sendMessage(msg);
        }
    }

    private void uploadFile(HttpURLConnection httpConnection, File file) throws IOException {


        httpConnection.setRequestProperty("Authorization", "Bearer " + PreferenceManager.getDropBoxToken());
        // Stores the file under /DiallerBackup/ with its own name. Mode add with autorename keeps
        // any existing file of that name and lets Dropbox pick a new name instead.
        httpConnection.setRequestProperty("Dropbox-API-Arg", "{\"path\": \"/DiallerBackup/" + file.getName() + "\",\"mode\": \"add\",\"autorename\": true,\"mute\": false}");
        httpConnection.setRequestProperty("Content-Type", "application/octet-stream");
//Read the file into an input stream
        InputStream inputStream = new FileInputStream(file);
        try {
            OutputStream os = httpConnection.getOutputStream(); //Get OutputStream for connection
            OutputStreamWriter out = new OutputStreamWriter(os);
            byte[] buffer = new byte[4096]; // use a buffer fit for your needs
            try {
                int bytesRead;
                // read returns -1 at end of file, which ends the loop. Bytes go straight to the
                // connection's stream in chunks of up to 4096.
                while ((bytesRead = inputStream.read(buffer)) > 0) {
                    os.write(buffer, 0, bytesRead);
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
            out.flush();
        } finally {
            inputStream.close();
        }

    }

    private void listAllFiles(HttpURLConnection httpConnection, String data) throws IOException {
        httpConnection.setRequestProperty("Authorization", "Bearer " + PreferenceManager.getDropBoxToken());
        httpConnection.setRequestProperty("Content-Type", "application/json");
        OutputStreamWriter out = new OutputStreamWriter(httpConnection.getOutputStream());

        out.write(data);
        out.flush();

    }

    private void downloadFile(HttpURLConnection httpConnection, String fileNamePath) throws IOException {
        httpConnection.setRequestProperty("Authorization", "Bearer " + PreferenceManager.getDropBoxToken());
        // The path goes into the header as given, so it must already be a full Dropbox path such
        // as /DiallerBackup/ plus a file name. No body is written for this call.
        httpConnection.setRequestProperty("Dropbox-API-Arg", "{\"path\": \"" + fileNamePath + "\"}");
        httpConnection.setRequestProperty("Content-Type", "application/octet-stream");
    }

    private String convertStreamToString(InputStream is) {

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        char[] chars = new char[4096];
        int read;
        try {
            while ((read = reader.read(chars)) != -1) {
                // The text is kept as received, line endings included, so a downloaded file is
                // saved as it is stored in Dropbox.
                sb.append(chars, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage(), e);
        } finally {
            try {
                // Closes the caller's stream on both the success and the error path.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }

    /**
     * Joins entries as key=value pairs separated by & in the map's iteration order, without
     * encoding. Keys a and b with values 1 and 2 give a=1&b=2; an empty map gives an empty string.
     */
    private String getStringFromPostData(Map<String, String> postDataParams) {

        StringBuilder sbParams = new StringBuilder();
        int i = 0;
        for (String key : postDataParams.keySet()) {
            String value = postDataParams.get(key);
            if (i == 0)
                sbParams.append(key + "=" + value);
            else
                sbParams.append("&" + key + "=" + value);

            i++;
        }
        return sbParams.toString();
    }

}

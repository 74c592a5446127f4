/*
 * Runs one HTTP POST on a background thread and hands the result to a Handler. The constructors
 * store a Handler, either a file or a string payload, the URL, a caller-chosen tag and an apiType.
 * doInBackground opens the connection and lets apiType decide the headers and body. It then turns
 * every outcome into a single string. onPostExecute wraps that string in a Message whose what is
 * the caller's tag, so the handler must look at the text itself to tell success from failure.
 */
package com.raltavio.backupandrestore.contactsmanagerbackup.utils;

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

    /**
     * May be null; the result is then only logged.
     */
    private Handler handler;
    private String data;
    private String postUrl = "";
    /**
     * A tag chosen by the caller and copied into Message.what; it is never changed by the HTTP
     * status.
     */
    private int responseCode;
    /**
     * 1 uploads fileToUpload, 2 downloads the path held in data, and 3 posts data as a JSON body.
     * Any other value sends no headers and no body.
     */
    private int apiType;
    private File fileToUpload;

    /**
     * File constructor, meant for apiType 1; data stays null.
     */
    public SendPostRequest(Handler handler, File fileToUpload, String postUrl, int responseCode, int apiType) {
        this.handler = handler;
        this.postUrl = postUrl;
        this.responseCode = responseCode;
        this.apiType = apiType;
        this.fileToUpload = fileToUpload;
    }

    /**
     * String constructor for apiType 2 (a remote path) or 3 (a JSON body); fileToUpload stays
     * null.
     */
    public SendPostRequest(Handler handler, String data, String postUrl, int responseCode, int apiType) {
        this.handler = handler;
        this.data = data;
        this.postUrl = postUrl;
        this.responseCode = responseCode;
        this.apiType = apiType;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(Void... params) {
        String response;
        try {
            URL url = new URL(postUrl);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            // Connecting and reading each wait at most 15 seconds, in milliseconds.
            httpURLConnection.setReadTimeout(15000);
            httpURLConnection.setConnectTimeout(15000);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoInput(true);
            // Output must be enabled before getOutputStream can be used by the upload and list
            // branches.
            httpURLConnection.setDoOutput(true);

            if (apiType == 1) {
                uploadFile(httpURLConnection, fileToUpload);
            } else if (apiType == 3) {
                Log.d("Sending ::::", "sending  data:::::" + data);
                listAllFiles(httpURLConnection, data);

            } else if (apiType == 2) {
                Log.d("Sending 111::::", "sending  data:::::" + postUrl + "::" + data);
                downloadFile(httpURLConnection, data);

            }

            // This local shadows the field, so message.what keeps the caller's tag.
            // getResponseCode also sends the request if nothing has sent it yet, which is the case
            // for the download branch since it writes no body.
            int responseCode = httpURLConnection.getResponseCode();
            Log.d("Receiving responseCode:", "" + responseCode);

            if (responseCode == 200) {
                InputStream responseStream = new BufferedInputStream(httpURLConnection.getInputStream());
                String responseString = convertStreamToString(responseStream);
                responseStream.close();
                response = responseString.toString();
            } else {
                // getErrorStream can return null when the server sent no body. The exception
                // convertStreamToString then throws lands in the catch below and becomes an
                // "Exception: " result.
                final String errorResponse = convertStreamToString(httpURLConnection.getErrorStream());
                response = new String("false : " + errorResponse);
            }

        } catch (Exception e) {
            response = new String("Exception: " + e.getMessage());
        }
        return response;
    }

    @Override
    protected void onPostExecute(String s) {
        Log.d("Receiving ::::", "receiving data::::;" + s);
        if (handler != null) {
            Message message = new Message();
            message.what = responseCode;
            message.obj = s;
            handler.sendMessage(message);
        }
    }

    /**
     * Sends the file as raw bytes to the DiallerBackup folder under the file's own name, with the
     * stored Dropbox token as a bearer header.
     */
    private void uploadFile(HttpURLConnection conn, File f) throws IOException {
        conn.setRequestProperty("Authorization",
                "Bearer " + PreferenceManager.getDropBoxToken());
        conn.setRequestProperty("Dropbox-API-Arg",
                "{\"path\": \"/DiallerBackup/" + f.getName() + "\"," +
                        "\"mode\": \"add\",\"autorename\": true," +
                        "\"mute\": false}");
        conn.setRequestProperty("Content-Type", "application/octet-stream");
        InputStream in = null;
        in = new FileInputStream(f);
        OutputStream stream = null;
        stream = conn.getOutputStream();
        OutputStreamWriter writer = new OutputStreamWriter(stream);

        // Copies in 4 KB chunks until read returns -1. A read error partway through is only
        // printed, and whatever was copied so far is still sent.
        byte[] bytes = new byte[4 * 1024];
        int size = 0;
        try {
            while ((size = in.read(bytes)) > 0) {
                stream.write(bytes, 0, size);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Nothing is written through the writer itself; flushing it flushes the underlying stream
        // that holds the copied bytes.
        writer.flush();


    }

    private void listAllFiles(HttpURLConnection conn, String data) throws IOException {

        conn.setRequestProperty("Authorization",
                "Bearer " + PreferenceManager.getDropBoxToken());
        conn.setRequestProperty("Content-Type", "application/json");
        // Writes data as the whole request body, encoded with the platform's default charset.
        OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream());
        osw.write(data);
        osw.flush();
    }

    /**
     * Sends no body: the remote path travels in the Dropbox-API-Arg header, and the file content
     * comes back as the response body.
     */
    private void downloadFile(HttpURLConnection connection, String data) throws IOException {
        connection.setRequestProperty("Authorization",
                "Bearer " + PreferenceManager.getDropBoxToken());
        connection.setRequestProperty("Dropbox-API-Arg",
                "{\"path\": \"" + data + "\"}");
        connection.setRequestProperty("Content-Type", "application/octet-stream");

    }

    /**
     * Reads line by line and appends '\n' after every line. CRLF becomes LF and a final newline is
     * always present, so "a\r\nb" turns into "a\nb\n", while an empty stream gives "". The stream
     * is closed in every case.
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
     * Joins the entries as key=value pairs separated by '&', without URL encoding, in the map's
     * iteration order. For example {a=1, b=2} gives "a=1&b=2", and an empty map gives "".
     */
    private String getStringFromPostData(Map<String, String> postDataParams) {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (String key : postDataParams.keySet()) {
            String value = postDataParams.get(key);

            if (first)
                first = false;
            else
                result.append("&");

            result.append(key).append("=").append(value);
        }

        return result.toString();

    }
}

/*
 * Runs one HTTP POST on a background thread and hands the outcome to a Handler on the main thread.
 * The File constructor prepares an upload; the String constructor carries either a JSON body or a
 * path for the download header. doInBackground picks headers and body from apiType (1 upload, 3
 * folder listing, 2 download), reads the reply and returns it as text; onPostExecute then posts
 * that text with the caller's code as the message's what.
 */
package com.raltavio.backupandrestore.contactsbackuprestore.utils;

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
    private File fileToUpload;
    /**
     * Only the File constructor sets fileToUpload and only the String one sets data, so apiType
     * must match the constructor used.
     */
    private String postUrl = "", data;
    /**
     * responseCode holds the caller's message code, echoed back as Message.what; the HTTP status
     * lives in a local of the same name in doInBackground.
     */
    private int responseCode, apiType;

    public SendPostRequest(Handler handler, File fileToUpload, String postUrl, int responseCode, int apiType) {
        super();
        this.handler = handler;
        this.postUrl = postUrl;
        this.responseCode = responseCode;
        this.apiType = apiType;
        this.fileToUpload = fileToUpload;
    }

    public SendPostRequest(Handler handler, String data, String postUrl, int responseCode, int apiType) {
        super();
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
    protected String doInBackground(Void... voids) {

        try {

            URL url = new URL(postUrl);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // 15 seconds each for connecting and for waiting on data; a timeout ends in the catch
            // and returns the Exception string.
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            // Output has to be enabled before any request body is written; the download type
            // writes none, so only its headers go out.
            conn.setDoOutput(true);

            // Any other apiType sends a POST with no body and no auth header.
            if (apiType == 1) {
                uploadFile(conn, fileToUpload);
            } else if (apiType == 3) {
                Log.d("Sending ::::", "sending  data:::::" + data);
                listAllFiles(conn, data);
            } else if (apiType == 2) {
                Log.d("Sending 111::::", "sending  data:::::" + postUrl + "::" + data);
                downloadFile(conn, data);
            }
            // Reading the status is what sends the request and waits for the reply.
            int responseCode = conn.getResponseCode();
            Log.d("Receiving responseCode:", "" + responseCode);

            // Only 200 counts as success; any other status returns "false : " plus the error body,
            // and any exception returns "Exception: " plus its message, so callers tell the three
            // outcomes apart by prefix.
            if (responseCode == HttpURLConnection.HTTP_OK) {

                InputStream in = new BufferedInputStream(conn.getInputStream());
                String result = convertStreamToString(in);
                in.close();
                return result.toString();
            } else {
                String result = convertStreamToString(conn.getErrorStream());
                return new String("false : " + result);
            }

        } catch (Exception e) {
            return new String("Exception: " + e.getMessage());
        }

    }

    /**
     * Runs on the main thread; with a null handler the result is only logged, otherwise what
     * carries the caller's code, e.g. 1002 for a folder listing, and obj the result string.
     */
    @Override
    protected void onPostExecute(String result) {
        Log.d("Receiving ::::", "receiving data::::;" + result);

        if (handler != null) {
            Message message = new Message();
            message.what = responseCode;
            message.obj = result;
            handler.sendMessage(message);
        }

    }

    /**
     * Sends the file's raw bytes as the body, with the target path, add mode and auto-rename in
     * the API argument header, so a clashing name is renamed rather than overwritten.
     */
    private void uploadFile(HttpURLConnection conn, File fileToUpload) throws IOException {

        // Headers must be set before getOutputStream, since opening the body stream fixes the
        // request headers.
        conn.setRequestProperty("Authorization", "Bearer " + PreferenceManager.getDropBoxToken());
        conn.setRequestProperty("Dropbox-API-Arg", "{\"path\": \"/DiallerBackup/" + fileToUpload.getName() + "\",\"mode\": \"add\",\"autorename\": true,\"mute\": false}");
        conn.setRequestProperty("Content-Type", "application/octet-stream");

        //let's open connection from file to stream
        InputStream in = new FileInputStream(fileToUpload);
        try {
        //request body stream
        OutputStream out = conn.getOutputStream();
        OutputStreamWriter wr = new OutputStreamWriter(out);

        // Files go out in 4096-byte chunks: a 10000-byte file is sent as 4096, 4096 and 1808
        // bytes.
        final byte[] buffer = new byte[4096];

        try {
            // Raw bytes go straight to out; wr never buffers any data, so the flush below only
            // flushes out. The input stream is closed once the upload ends or fails.
            for (int bytesRead = 0; (bytesRead = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        wr.flush();
        } finally {
            in.close();
        }

    }

    /**
     * Sends mData as the JSON request body; the writer is flushed but not closed, and the later
     * getResponseCode completes the request.
     */
    private void listAllFiles(HttpURLConnection conn, String mData) throws IOException {
        conn.setRequestProperty("Authorization", "Bearer " + PreferenceManager.getDropBoxToken());
        conn.setRequestProperty("Content-Type", "application/json");
        OutputStreamWriter wr = new OutputStreamWriter(
                conn.getOutputStream());

        wr.write(mData);
        wr.flush();
    }

    /**
     * Writes no body: the file path travels in the API argument header, and the file's contents
     * come back as the response body, which doInBackground returns as text.
     */
    private void downloadFile(HttpURLConnection conn, String mData) throws IOException {
        conn.setRequestProperty("Authorization", "Bearer " + PreferenceManager.getDropBoxToken());
        conn.setRequestProperty("Dropbox-API-Arg", "{\"path\": \"" + mData + "\"}");
        conn.setRequestProperty("Content-Type", "application/octet-stream");
    }

    /**
     * Reads line by line with the platform default charset and appends \n after each line, so \r\n
     * endings become \n and a last line without a break gains one; the stream is closed either
     * way, and a read error keeps the text read so far.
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


    private String getStringFromPostData(Map<String, String> postKeys) {
        StringBuilder postData = new StringBuilder();
        for (String key : postKeys.keySet()) {
            String value = postKeys.get(key);

            if (postData.length() > 0) {
                postData.append("&");
            }
            postData.append(key + "=" + value);
        }
        return postData.toString();
    }

}

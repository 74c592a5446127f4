/*
 * Background task that sends one HTTP POST and hands the reply to a Handler. The caller's apiType
 * picks how the request is built: 1 streams a file body with upload headers, 3 writes a JSON
 * string body, and 2 only sets headers that name a remote path. doInBackground always returns a
 * string: the response body on HTTP 200, "false : " plus the error body otherwise, or "Exception:
 * " plus the message. onPostExecute delivers that string on the main thread as a Message whose
 * what is the caller's responseCode. Each of the three request builders adds the bearer token
 * saved in PreferenceManager.
 */
package com.raltavio.backupandrestore.contactbackupandrestorebackup.utils;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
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
    private String postUrl = "";
    private String data;
    private Handler handler;
    /**
     * Not an HTTP status but a caller-chosen tag, copied into Message.what so the handler can tell
     * replies apart.
     */
    private int responseCode;
    private int apiType;
    private File fileToUpload;

    /**
     * File constructor, meant for apiType 1. data stays null.
     */
    public SendPostRequest(Handler handler, File fileToUpload, String postUrl, int responseCode, int apiType) {
        this.handler = handler;
        this.postUrl = postUrl;
        this.responseCode = responseCode;
        this.apiType = apiType;
        this.fileToUpload = fileToUpload;
    }

    /**
     * String constructor for apiType 2 or 3. data is the JSON body or the remote path, and
     * fileToUpload stays null.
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
        try {
            URL url = new URL(postUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Fifteen-second limits apply to connecting and to each blocking read.
            conn.setReadTimeout(1000 * 15);
            conn.setConnectTimeout(1000 * 15);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            if (apiType == 1) {
                uploadFile(conn, fileToUpload);
            } else if (apiType == 3) {
                Log.d("Sending ::::", "sending  data:::::" + data);

                listAllFiles(conn, data);
            } else if (apiType == 2) {
                Log.d("Sending 111::::", "sending  data:::::" + postUrl+ "::"+data);
                downloadFile(conn,data);
            }
            // For apiType 2, which writes no body, the request is actually sent by this call.
            int status = conn.getResponseCode();
            Log.d("Receiving responseCode:", "" + status);
            if (status == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = new BufferedInputStream(conn.getInputStream());
               String result = convertStreamToString(inputStream);
               inputStream.close();
                return result.toString();
            } else {
                // Any status other than 200, even another 2xx, gets the "false : " prefix. The
                // handler tells success from failure by the text alone.
                return new String("false : " + convertStreamToString(conn.getErrorStream()));
            }
        } catch (Exception e) {
            return new String("Exception: " + e.getMessage());
        }
    }

    @Override
    protected void onPostExecute(String result) {
        Log.d("Receiving ::::", "receiving data::::;" + result);
        // With a null handler the result is only logged.
        if (handler != null) {
            Message msg = new Message();
            msg.what = responseCode;
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }
    private void uploadFile(HttpURLConnection conn,File file) throws IOException{
        conn.setRequestProperty("Authorization", "Bearer " + PreferenceManager.getDropBoxToken());
        // The upload argument places the file under /DiallerBackup/ with its own name, adds rather
        // than overwrites, and lets the service rename it if the name is taken.
        conn.setRequestProperty("Dropbox-API-Arg", "{\"path\": \"/DiallerBackup/"+file.getName()+"\",\"mode\": \"add\",\"autorename\": true,\"mute\": false}");
        conn.setRequestProperty("Content-Type", "application/octet-stream");
        InputStream is = new FileInputStream(file);
        try {
            OutputStream os = conn.getOutputStream();
            OutputStreamWriter wr = new OutputStreamWriter(os);
            byte[] buff = new byte[4 * 1024];
            int read = 0;
            try {
                // Copies in 4 KB chunks. A read error mid-copy is only printed, so a truncated upload
                // can still be sent. The file stream is closed once the copy ends.
                while ((read = is.read(buff)) > 0) {
                    os.write(buff, 0, read);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            wr.flush();
        } finally {
            is.close();
        }
    }
    private void listAllFiles(HttpURLConnection conn,String data) throws IOException{
        conn.setRequestProperty("Authorization", "Bearer " + PreferenceManager.getDropBoxToken());
        conn.setRequestProperty("Content-Type", "application/json");
        // The JSON text is written with the writer's default charset and flushed before the
        // response is read.
        OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
        wr.write(data);
        wr.flush();
    }
    private void downloadFile(HttpURLConnection conn,String path) throws IOException{
        conn.setRequestProperty("Authorization", "Bearer " + PreferenceManager.getDropBoxToken());
        // No body is written. The file to fetch is named only in this header, and its contents
        // come back as the response body returned by doInBackground.
        conn.setRequestProperty("Dropbox-API-Arg", "{\"path\": \""+path+"\"}");
        conn.setRequestProperty("Content-Type", "application/octet-stream");
    }
    private String convertStreamToString(InputStream is) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buff = new byte[4 * 1024];
        int read;
        try {
            // The bytes are kept as received and decoded as UTF-8.
            while ((read = is.read(buff)) != -1) {
                bos.write(buff, 0, read);
            }
            return bos.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only after an IOException. It returns whatever bytes arrived, decoded with the
        // platform default charset.
        return bos.toString();
    }

    /**
     * Joins params as key=value pairs separated by '&', in the map's iteration order, with values
     * appended as given. For example, {a=1, b=2} gives "a=1&b=2".
     */
    private String getStringFromPostData(Map<String, String> params) {
        StringBuilder result = new StringBuilder();
        for (String key : params.keySet()) {
            String value = params.get(key);
            if (result.length() > 0) {
                result.append("&");
            }
            result.append(key + "=" + value);
        }
        return result.toString();
    }
}

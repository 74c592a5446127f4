/*
 * Sends one HTTP POST on a background thread and hands the outcome to a Handler. The constructor
 * takes the payload (a File or a String), the URL, a caller tag and apiType, which chooses the
 * request shape. Type 1 streams the file as the body, 3 writes the string as a JSON body, and 2
 * puts the string into a header and sends no body. doInBackground builds the connection, applies
 * that shape, then reads the status and body. onPostExecute, on the main thread, posts a Message
 * whose what is the caller tag and whose obj is the result string. Failures are folded into that
 * string rather than thrown.
 */
package com.raltavio.backupandrestore.contactbackupbackup.utils;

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
    private File fileToUpload;
    private String postUrl = "";
    /**
     * The caller's tag, echoed back as Message.what; it is not the HTTP status.
     */
    private int responseCode;
    /**
     * Expected to be 1, 2 or 3. Any other value sends a bare POST with no extra headers or body.
     */
    private int apiType;

    public SendPostRequest(Handler handler, File f, String url, int responseCode, int apiType) {
        this.handler = handler;
        this.postUrl = url;
        this.responseCode = responseCode;
        this.apiType = apiType;
        fileToUpload = f;
    }

    public SendPostRequest(Handler handler, String data, String url, int responseCode, int apiType) {
        this.handler = handler;
        this.data = data;
        this.postUrl = url;
        this.responseCode = responseCode;
        this.apiType = apiType;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(Void... params) {
        URL url;
        try {
            url = new URL(postUrl);

            HttpURLConnection conn = (HttpURLConnection) url
                    .openConnection();

            // Both timeouts are 15 seconds, given in milliseconds.
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            if(apiType==1){
                uploadFile(conn,fileToUpload);
            }else if(apiType==3){
                Log.d("Sending ::::", "sending  data:::::" + data);
                listAllFiles(conn,data);
            }else if(apiType==2){
                Log.d("Sending 111::::", "sending  data:::::" + postUrl+"::"+data);
                downloadFile(conn,data);
            }

            // Reading the status sends the request; for apiType 2 this is what sends the
            // headers-only request. This local shadows the field, which stays the caller's tag.
            int responseCode = conn.getResponseCode();
            Log.d("Receiving responseCode:", ""+responseCode);

            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream is = new BufferedInputStream(conn.getInputStream());
                String responseString = convertStreamToString(is);
                is.close();
                // A successful body is returned as text with a newline after each line; for a
                // download this text is the file content itself.
                return responseString.toString();
            } else {
                String responseString = convertStreamToString(conn.getErrorStream());
                // Non-200 results get a "false : " prefix before the error body, and exceptions an
                // "Exception: " prefix, so a receiver tells the outcomes apart by prefix.
                return new String("false : " + responseString);
            }
        } catch (Exception e) {
            return new String("Exception: " + e.getMessage());
        }
    }

    @Override
    protected void onPostExecute(String result) {
        Log.d("Receiving ::::", "receiving data::::;" + result);
        // Without a handler the result is only logged.
        if (handler != null) {

            Message msg = new Message();
            msg.what = responseCode;
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }

    private void uploadFile(HttpURLConnection connection,File file) throws IOException {
        // The bearer token comes from the Dropbox token stored in PreferenceManager.
        connection.setRequestProperty("Authorization","Bearer "+PreferenceManager.getDropBoxToken());
        // The upload goes to the DiallerBackup folder under the file's own name. Add mode with
        // autorename keeps an existing file and stores the new one under another name.
        connection.setRequestProperty("Dropbox-API-Arg","{\"path\": \"/DiallerBackup/"+file.getName()+"\",\"mode\": \"add\",\"autorename\": true,\"mute\": false}");
        connection.setRequestProperty("Content-Type","application/octet-stream");

        InputStream input =new FileInputStream(file);
        try {
        OutputStream output = connection.getOutputStream();
        OutputStreamWriter wr = new OutputStreamWriter(output);
        byte[] buf = new byte[4096];
        int n = 0;

        try {
            // read returns -1 at end of file. A read error mid-copy is printed and the partial
            // body is still sent.
            while ((n = input.read(buf)) > 0) {
                output.write(buf, 0, n);
            }
        }catch (IOException e){
            e.printStackTrace();
        }
        wr.flush();
        } finally {
            // Closes the file even when opening the output stream fails.
            input.close();
        }
    }

    private void listAllFiles(HttpURLConnection connection,String data) throws IOException {
        connection.setRequestProperty("Authorization","Bearer "+PreferenceManager.getDropBoxToken());
        connection.setRequestProperty("Content-Type","application/json");
        // The JSON string is written as the whole request body.
        OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
        writer.write(data);
        writer.flush();
    }

    private void downloadFile(HttpURLConnection connection,String data) throws IOException {
        connection.setRequestProperty("Authorization","Bearer "+PreferenceManager.getDropBoxToken());
        // The path travels in the header, so no body is written; the request goes out when the
        // status is read.
        connection.setRequestProperty("Dropbox-API-Arg","{\"path\": \""+data+"\"}");
        connection.setRequestProperty("Content-Type","application/octet-stream");
    }


    private String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                // Each line gets a trailing newline, so a body of "a\r\nb" comes back as "a\nb\n".
                // The stream is closed afterwards either way.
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
     * Joins pairs as key=value separated by &, with no URL encoding. A map of a=1 and b=2 gives
     * "a=1&b=2" in the map's iteration order; an empty map gives an empty string.
     */
    private String getStringFromPostData(Map<String, String> postDataParams) {
        StringBuilder result = new StringBuilder();
        for (String key : postDataParams.keySet()) {
            String value = postDataParams.get(key);
            if (result.length() > 0) {
                result.append("&");
            }
            result.append(key + "=" + value);
        }
        return result.toString();
    }


}

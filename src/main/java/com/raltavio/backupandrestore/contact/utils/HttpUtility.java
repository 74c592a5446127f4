/*
 * Static helpers for HTTP requests that share one static connection field: each send method opens
 * a new HttpURLConnection and stores it there, and the read methods and disconnect act on
 * whichever connection was stored last. Callers therefore send, then read the response, then
 * disconnect, with one request in flight at a time, since a second send replaces the first.
 */
package com.raltavio.backupandrestore.contact.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HttpUtility {
    private static HttpURLConnection httpConn;

    /**
     * Configures a GET with fixed platform, version and authorization headers but does not
     * connect; the request actually goes out when a read method calls getInputStream.
     */
    public static HttpURLConnection sendGetRequest(String requestURL) throws IOException {
        URL url = new URL(requestURL);
        httpConn = (HttpURLConnection) url.openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoInput(true);
        httpConn.setDoOutput(false);
        httpConn.addRequestProperty("Platform", "android");
        httpConn.addRequestProperty("App-Version", "2.0.4-r204");
        httpConn.addRequestProperty("Authorization", "YOUR_API_AUTHORIZATION");
        return httpConn;
    }

    public static HttpURLConnection sendPostRequest(String requestURL,
                                                    Map<String, String> postDataParams) throws IOException {

        URL url = new URL(requestURL);
        httpConn = (HttpURLConnection) url.openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoInput(true); // true indicates the server returns response
        StringBuffer requestParams = new StringBuffer();
        // Parameters are URL-encoded as UTF-8 and joined as key=value&, leaving a trailing
        // ampersand, so {q: "a b"} becomes q=a+b&. With parameters, enabling output and writing
        // the body turns HttpURLConnection's default GET into a POST; with a null or empty map no
        // body is written and the request stays a GET.
        if (postDataParams != null && postDataParams.size() > 0) {
            httpConn.setDoOutput(true);
            Iterator<String> paramIterator = postDataParams.keySet().iterator();
            while (paramIterator.hasNext()) {
                String key = paramIterator.next();
                String value = postDataParams.get(key);
                requestParams.append(URLEncoder.encode(key, "UTF-8"));
                requestParams.append("=").append(URLEncoder.encode(value, "UTF-8"));
                requestParams.append("&");
            }

            // sends POST data
            OutputStreamWriter writer = new OutputStreamWriter(httpConn.getOutputStream());
            writer.write(requestParams.toString());
            writer.flush();
            writer.close();
        }

        return httpConn;
    }


    /**
     * Reads single line from response.
     */
    public static String readSingleLineRespone() throws IOException {
        // Returns only the first response line, or null when the body is empty; getInputStream
        // here triggers the request and throws an IOException when the connection fails or the
        // server answers with an error status.
        String response = "";

        if (httpConn == null) throw new IOException("Connection is not established.");

        InputStream responseStream = httpConn.getInputStream();
        BufferedReader responseReader = new BufferedReader(new InputStreamReader(responseStream));

        try {
            response = responseReader.readLine();
        } finally {
            responseReader.close();
        }

        return response;
    }

    /**
     * Collects every response line without its terminator, so an empty body yields an empty array.
     */
    public static String[] readMultipleLinesRespone() throws IOException {
        List<String> response = new ArrayList<String>();

        if (httpConn == null) throw new IOException("Connection is not established.");

        InputStream responseStream = httpConn.getInputStream();
        BufferedReader responseReader = new BufferedReader(new InputStreamReader(responseStream));

        String line = "";

        while ((line = responseReader.readLine()) != null) {
            response.add(line);
        }

        responseReader.close();

        return response.toArray(new String[0]);
    }

    /**
     * Disconnects the established HTTP connection.
     */
    public static void disconnect() {
        // Does nothing if no request has been made; the field still holds the disconnected
        // connection afterwards.
        if (httpConn != null) {
            httpConn.disconnect();
        }
    }
}

/*
 * Looks up the name behind a phone number using two HTTP services in turn. Any error, non-zero
 * status or empty title from the first service falls through to the second. The second service's
 * answer goes to the registered callback: success if it returns a non-empty name, failure
 * otherwise. Each response handler carries the country code, number and counter, so the callback
 * can tell which request answered. setInterface must be called before GetData, because the
 * handlers call the callback directly.
 */
package com.raltavio.backupandrestore.callloghistoryandbackup.CallerDialog;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.raltavio.backupandrestore.callloghistoryandbackup.utils.PreferenceManager;

import cz.msebera.android.httpclient.Header;

import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCallerIdDetail {
    /**
     * Passed as the apiName argument of onSuccess, so the receiver knows which service's response
     * format the body has.
     */
    public String WHOSTHAT_API_RESPONCE = "whosthat";
    public String TRUE_SEARCH_API_RESPONSE = "truesearch";
    private Context mContext;
    private ResponceInterface responceInterface;

    public void GetData(Context mContext, String CountryCode, String mobileNumber, int counter) {
        this.mContext = mContext;
        Log.d("APIRESPONCE", "APIRESPONCE STARTING API CALLING  Number :- " + mobileNumber);
        ApiCall_1(CountryCode, mobileNumber, counter);
    }

    public void setInterface(ResponceInterface responceInterface) {
        this.responceInterface = responceInterface;
    }

    /**
     * Returns an empty string until GetData has set a context, so calling ApiCall_1 directly
     * without one sends no country prefix.
     */
    private String getDefaultCountryCode() {
        if (mContext != null) {
            return PreferenceManager.getDefaultCountryCode();
        }
        return "";
    }

    public void ApiCall_1(String CountryCode, String mobileNumber, int counter) {

        Log.d("APIRESPONCE", "APIRESPONCE CALL WHOSTHAT API " + mobileNumber);
        if (CountryCode == null || CountryCode.equalsIgnoreCase("")) {

            CountryCode = getDefaultCountryCode();
        }
        // The country code and number are joined straight after an encoded plus sign, e.g. "44"
        // and "7700900123" give "%2B447700900123". URL encoding is turned off below, so the
        // already-encoded characters are sent as written.
        String strUrl = "http://redirector.whosthat.mobi/whosthat/batchsearch?la=en&telid=&&e164=%2B008059631700-%2B" + CountryCode + mobileNumber + "&lalo=0.0%3A0.0&station=13611169&ts=1501306302471&env=351615081477366-58-WIFI-25-Pixel-404-24--b9347855_ebf8_4b3f_916f_0d3e051bfcae-fe80%3A%3Aeca8%3A3dff%3Afe94%3A8de2%2525dummy0-32072-13611169-1&form=numbertracker.callerid";
        AsyncHttpClient objHttpClient = new AsyncHttpClient();
        // Each call builds its own client with a two-minute timeout and a fresh cached thread
        // pool.
        objHttpClient.setTimeout(120000);
        objHttpClient.setURLEncodingEnabled(false);
        objHttpClient.setThreadPool(Executors.newCachedThreadPool());
        ApiCall1_ResponseHandler resopce = new ApiCall1_ResponseHandler(CountryCode, mobileNumber, counter);
        objHttpClient.get(strUrl, resopce);
    }

    public void ApiCall_2(String CountryCode, String mobileNumber, int counter) {
        Log.d("APIRESPONCE", "APIRESPONCE CALL WHOSTHAT API " + mobileNumber);
        if (CountryCode == null || CountryCode.equalsIgnoreCase("")) {

            CountryCode = getDefaultCountryCode();
        }
        // Same joining as the first call but without a plus sign, e.g. "44" and "7700900123"
        // become no=447700900123.
        String strUrl = "https://truesearch-v1.appspot.com/?no=" + CountryCode + mobileNumber;
        AsyncHttpClient objHttpClient = new AsyncHttpClient();
        objHttpClient.setTimeout(120000);
        objHttpClient.setURLEncodingEnabled(false);
        objHttpClient.setThreadPool(Executors.newCachedThreadPool());
        ApiCall2_ResponseHandler resopce = new ApiCall2_ResponseHandler(CountryCode, mobileNumber, counter);
        objHttpClient.get(strUrl, resopce);
    }

    /**
     * The country code, number and counter are echoed back unchanged, so the caller can match each
     * answer to its request.
     */
    public interface ResponceInterface {

        void onSuccess(int statusCode, Header[] headers, byte[] responseBody, String CountryCode, String mobileNumber, int counter, String apiName);

        void onFailure(String message, int counter, String CountryCode, String mobileNumber);

        void onFinish(int counter, String CountryCode, String mobileNumber);
    }


    /**
     * Holds the request's country code, number and counter, because the HTTP library's callbacks
     * receive only the response.
     */
    public class ApiCall1_ResponseHandler extends AsyncHttpResponseHandler {
        String CountryCode = "";
        String mobileNumber = "";
        int counter = 0;

        public ApiCall1_ResponseHandler(String CountryCode, String mobileNumber, int counter) {

            this.CountryCode = CountryCode;
            this.mobileNumber = mobileNumber;
            this.counter = counter;
        }

        @Override
        public void onFinish() {

            super.onFinish();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {

                String strResponse = new String(responseBody);
                Log.d("APIRESPONCE", "CALL WHOSTHAT API RESPONCE " + strResponse);
                JSONObject objJson = new JSONObject(strResponse);
                JSONObject status = objJson.getJSONObject("status");
                // Only status code "0" counts as a hit, and the first data entry must also have a
                // non-empty title; anything else tries the second service.
                if (status.getString("code").equalsIgnoreCase("0")) {
                    JSONArray jarray = objJson.getJSONArray("data");
                    JSONObject first = jarray.getJSONObject(0);
                    // throws when the result carries no number, which falls back to the second API
                    first.getString("number");
                    String title = first.getString("title");

                    if (!title.equalsIgnoreCase("")) {
                        responceInterface.onSuccess(statusCode, headers, responseBody, CountryCode, mobileNumber, counter, WHOSTHAT_API_RESPONCE);
                    } else {
                        ApiCall_2(CountryCode, mobileNumber, counter);
                    }
                } else {
                    ApiCall_2(CountryCode, mobileNumber, counter);
                }

            } catch (Exception e) {
                // Any JSON error, including a missing status, data or title key or an empty data
                // array, goes to the second service rather than to a failure.
                ApiCall_2(CountryCode, mobileNumber, counter);
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBody, Throwable error) {

            try {
                // Network or HTTP errors from the first service also fall through to the second.
                ApiCall_2(CountryCode, mobileNumber, counter);
            } catch (Exception e) {
            }

        }

    }

    /**
     * Ends the lookup chain: each outcome here reaches the callback, either as success with a
     * non-empty name or as failure with "no data found".
     */
    public class ApiCall2_ResponseHandler extends AsyncHttpResponseHandler {
        String CountryCode = "";
        String mobileNumber = "";
        int counter = 0;

        public ApiCall2_ResponseHandler(String CountryCode, String mobileNumber, int counter) {

            this.CountryCode = CountryCode;
            this.mobileNumber = mobileNumber;
            this.counter = counter;
        }

        @Override
        public void onFinish() {

            super.onFinish();

        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {

                String strResponse = new String(responseBody);

                JSONObject objJson = new JSONObject(strResponse);
                Log.d("APIRESPONCE", "truesearch API RESPONCE " + strResponse);
                // A missing name key throws and lands in the catch below, so it is reported the
                // same way as an empty name.
                if (!objJson.getString("name").equalsIgnoreCase("")) {
                    responceInterface.onSuccess(statusCode, headers, responseBody, CountryCode, mobileNumber, counter, TRUE_SEARCH_API_RESPONSE);
                } else {
                    responceInterface.onFailure("no data found", counter, CountryCode, mobileNumber);
                    return;
                }


            } catch (Exception e) {
                e.printStackTrace();
                responceInterface.onFailure("no data found", counter, CountryCode, mobileNumber);
                return;


            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBody, Throwable error) {
            try {
                // HTTP errors carry the same message as an empty result, so the caller cannot tell
                // the two apart.
                responceInterface.onFailure("no data found", counter, CountryCode, mobileNumber);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }
}

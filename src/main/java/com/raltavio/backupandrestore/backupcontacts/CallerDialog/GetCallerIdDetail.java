/*
 * Looks up a caller name for a phone number through two HTTP services tried in turn. GetData
 * starts the first lookup. Any HTTP failure, parse error, non-zero status or empty title makes
 * that lookup fall through to the second service. Only the second service's outcome can reach
 * onFailure, while either service can report onSuccess with its raw body and a name tag. The
 * country code, number and SIM number travel with each request handler so they can be passed back.
 * setInterface must be called before the lookup starts, since every result is delivered through
 * responceInterface.
 */
package com.raltavio.backupandrestore.backupcontacts.CallerDialog;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.raltavio.backupandrestore.backupcontacts.utils.PreferenceManager;

import cz.msebera.android.httpclient.Header;

import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCallerIdDetail {
    /**
     * Passed as RESPONSE_APINAME so the receiver knows which service answered and which body
     * format it got.
     */
    public String WHOSTHAT_API_RESPONCE = "whosthat";
    public String TRUE_SEARCH_API_RESPONSE = "truesearch";
    private Context mContext;
    private ResponceInterface responceInterface;

    /**
     * The stored context is only read by getDefaultCountryCode; if ApiCall_1 or ApiCall_2 are
     * called directly first, it stays null and the default is an empty string.
     */
    public void GetData(Context context, String countryCode, String number, int SimNo) {
        mContext = context;
        Log.d("APIRESPONCE","APIRESPONCE STARTING API CALLING  Number :- "+number);
        ApiCall_1(countryCode, number, SimNo);
    }

    public void setInterface(ResponceInterface responceInterface) {
        this.responceInterface = responceInterface;
    }


    private String getDefaultCountryCode() {
        if(mContext != null) {
            return PreferenceManager.getDefaultCountryCode();
        }
        return "";
    }


    public void ApiCall_1(String CountryCode, String number, int SimNo) {
        Log.d("APIRESPONCE","APIRESPONCE CALL WHOSTHAT API "+number);
        // A null or empty code is replaced by the saved default, so the URL always gets some
        // prefix, possibly empty.
        if (CountryCode == null || CountryCode.equalsIgnoreCase("")) {
            CountryCode = getDefaultCountryCode();
        }

        // Country code and number are joined after an encoded plus sign; e.g. code "44" and number
        // "1234" give "%2B441234".
        String BASE_URL = "http://redirector.whosthat.mobi/whosthat/batchsearch?la=en&telid=&&e164=" +
                "%2B008059631700" + "-" +
                "%2B" + CountryCode + number + "&lalo=0.0%3A0.0&" +
                "station=13611169&ts=1501306302471&env=351615081477366-58-WIFI-25-Pixel-404-" +
                "24--b9347855_ebf8_4b3f_916f_0d3e051bfcae-fe80%3A%3Aeca8%3A3dff%3Afe94%3A8de2%" +
                "2525dummy0-32072-13611169-1&form=numbertracker.callerid";

        AsyncHttpClient client = new AsyncHttpClient();
        // 2 * 60 * 1000 = 120000 ms, a two-minute timeout.
        client.setTimeout(2 * 60 * 1000);
        // The URL already holds percent escapes, and encoding it again would turn "%2B" into
        // "%252B".
        client.setURLEncodingEnabled(false);
        client.setThreadPool(Executors.newCachedThreadPool());
        client.get(BASE_URL, new ApiCall1_ResponseHandler(CountryCode, number, SimNo));
    }

    public void ApiCall_2(String CountryCode, String number, int SimNo) {
        Log.d("APIRESPONCE","APIRESPONCE CALL WHOSTHAT API "+number);
        if (CountryCode == null || CountryCode.equalsIgnoreCase("")) {
             CountryCode = getDefaultCountryCode();
        }

        // Unlike the first service, code and number are joined with no plus sign, e.g. "44" and
        // "1234" give "441234".
        String BASE_URL = "https://truesearch-v1.appspot.com/?no=" +
                CountryCode + number;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(2 * 60 * 1000);
        client.setURLEncodingEnabled(false);
        client.setThreadPool(Executors.newCachedThreadPool());
        client.get(BASE_URL, new ApiCall2_ResponseHandler(CountryCode, number, SimNo));
    }

    /**
     * onSuccess hands over the raw response bytes; the receiver parses them according to
     * RESPONSE_APINAME. onFailure always receives the text "no data found".
     */
    public interface ResponceInterface {
        void onFailure(String responceString, int simNo, String CountryCode, String PhoneNumber);

        void onSuccess(int statusCode, Header[] headers, byte[] responseBody, String CountryCode, String PhoneNumber, int SimNo, String RESPONSE_APINAME);

        void onFinish(int SimNumber, String countryCode, String number);

    }

    /**
     * Keeps the lookup parameters so both the callback and the fallback can pass them on; counter
     * holds the SIM number.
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
                String responseString = new String(responseBody);
                Log.d("APIRESPONCE","CALL WHOSTHAT API RESPONCE "+responseString);
                JSONObject jsonObject = new JSONObject(responseString);
                // Expects the body to hold status.code and a data array whose first entry has
                // number and title; code "0" is the only one that is read further.
                JSONObject jsonObject_status = jsonObject.getJSONObject("status");
                String code = jsonObject_status.getString("code");
                if (code.equalsIgnoreCase("0")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    JSONObject jsonObject_data = jsonArray.getJSONObject(0);

                    // The value is discarded, but a missing "number" key throws, so such a record
                    // goes to the fallback like any other miss.
                    jsonObject_data.getString("number");
                    String Cname = jsonObject_data.getString("title");
                    // An empty title counts as no match and moves on to the second service.
                    if (!Cname.equalsIgnoreCase("")) {
                        responceInterface.onSuccess(statusCode, headers, responseBody, CountryCode, mobileNumber, counter, WHOSTHAT_API_RESPONCE);
                    } else {
                        ApiCall_2(CountryCode, mobileNumber, counter);
                    }
                } else {
                    ApiCall_2(CountryCode, mobileNumber, counter);
                }
            } catch (Exception e) {
                ApiCall_2(CountryCode, mobileNumber, counter);
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
            try {

                ApiCall_2(CountryCode, mobileNumber, counter);
            } catch (Exception e1) {

            }
        }
    }

    /**
     * Last stage: its result, found or not, always ends in a call on responceInterface.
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
                String responseString = new String(responseBody);

                JSONObject jsonObject = new JSONObject(responseString);
                Log.d("APIRESPONCE","truesearch API RESPONCE "+responseString);
                // Expects a top-level "name"; a missing key throws and is reported as onFailure
                // below.
                String Cname = jsonObject.getString("name");
                if (!Cname.equalsIgnoreCase("")) {
                    responceInterface.onSuccess(statusCode, headers, responseBody, CountryCode, mobileNumber, counter, TRUE_SEARCH_API_RESPONSE);
                } else {
                    responceInterface.onFailure("no data found", counter, CountryCode, mobileNumber);
                }
            } catch (Exception e) {
                e.printStackTrace();
                responceInterface.onFailure("no data found", counter, CountryCode, mobileNumber);
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
            // Keeps an exception thrown by the receiver's onFailure from propagating into the HTTP
            // library's callback.
            try {
                responceInterface.onFailure("no data found", counter, CountryCode, mobileNumber);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }
}

/*
 * Looks up a caller name for a phone number through two HTTP services, one after the other.
 * GetData stores the context and starts the whosthat request. That request's handler falls back to
 * the truesearch request whenever its reply is missing, fails, has a non-zero status or has an
 * empty title. The truesearch handler ends every lookup by calling onSuccess or onFailure on the
 * ResponceInterface given to setInterface, so that must be set before replies arrive. The country
 * code, number and counter travel unchanged into each callback so callers can match replies to
 * requests.
 */
package com.raltavio.backupandrestore.contactsbackuprestore.CallerDialog;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.raltavio.backupandrestore.contactsbackuprestore.utils.PreferenceManager;

import cz.msebera.android.httpclient.Header;

import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCallerIdDetail {
    /**
     * Passed as ApiName to onSuccess to tell which service supplied the body.
     */
    public String WHOSTHAT_API_RESPONCE = "whosthat";
    public String TRUE_SEARCH_API_RESPONSE = "truesearch";
    private Context mContext;
    private ResponceInterface responceInterface;

    public interface ResponceInterface {
        /**
         * The raw body bytes are handed over for the caller to parse itself.
         */
        void onSuccess(int statusCode, Header[] headers, byte[] responseBody, String CountryCode, String mNumber, int counter, String ApiName);

        void onFailure(String error, int counter, String CountryCode, String mNumber);

        void onFinish(int counter, String CountryCode, String mNumber);
    }

    public void GetData(Context mContext, String countryCode, String mNumber, int counter) {
        this.mContext = mContext;
        Log.d("APIRESPONCE", "APIRESPONCE STARTING API CALLING  Number :- " + mNumber);
        ApiCall_1(countryCode, mNumber, counter);
    }

    public void setInterface(ResponceInterface responceInterface) {
        this.responceInterface = responceInterface;
    }

    /**
     * Returns the stored default only after GetData has set a context. Otherwise it returns an
     * empty string, and the number is sent without a country prefix.
     */
    private String getDefaultCountryCode() {
        if (mContext != null) {
            return PreferenceManager.getDefaultCountryCode();
        } else {
            return "";
        }
    }

    public void ApiCall_1(String countryCode, String mNumber, final int counter) {
        Log.d("APIRESPONCE", "APIRESPONCE CALL WHOSTHAT API " + mNumber);

        // A null or empty code is replaced by the default before the URL is built.
        if (countryCode == null || countryCode.equalsIgnoreCase("")) {
            countryCode = getDefaultCountryCode();
        }

        // The code and number are joined after an encoded plus sign, so "91" and "9876543210"
        // become %2B919876543210.
        String Url = "http://redirector.whosthat.mobi/whosthat/batchsearch?la=en&telid=&&e164=%2B005550100100-%2B" + countryCode + mNumber + "&lalo=0.0%3A0.0&station=13611169&ts=1501306302471&env=351615081477366-58-WIFI-25-Pixel-404-24--b9347855_ebf8_4b3f_916f_0d3e051bfcae-fe80%3A%3Aeca8%3A3dff%3Afe94%3A8de2%2525dummy0-32072-13611169-1&form=numbertracker.callerid";

        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout is 120000 ms, which is two minutes.
        client.setTimeout(120000);
        // The URL already contains percent escapes, and encoding it again would turn %2B into
        // %252B.
        client.setURLEncodingEnabled(false);
        client.setThreadPool(Executors.newCachedThreadPool());
        client.get(Url, new ApiCall1_ResponseHandler(countryCode, mNumber, counter));

    }

    public void ApiCall_2(String countryCode, String mNumber, final int counter) {
        Log.d("APIRESPONCE", "APIRESPONCE CALL WHOSTHAT API " + mNumber);


        if (countryCode == null || countryCode.equalsIgnoreCase("")) {
            countryCode = getDefaultCountryCode();
        }


        // The same joining is done without a plus, giving no=919876543210 for the example above.
        String Url = "https://truesearch-v1.appspot.com/?no=" + countryCode + mNumber;

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(120000);
        client.setURLEncodingEnabled(false);
        client.setThreadPool(Executors.newCachedThreadPool());
        client.get(Url, new ApiCall2_ResponseHandler(countryCode, mNumber, counter));

    }

    /**
     * Keeps the request's code, number and counter so the fallback call and the callbacks get the
     * same values.
     */
    public class ApiCall1_ResponseHandler extends AsyncHttpResponseHandler {
        String CountryCode = "";
        String mobileNumber = "";
        int counter = 0;

        public ApiCall1_ResponseHandler(String countryCode, String mNumber, int counter) {
            CountryCode = countryCode;
            mobileNumber = mNumber;
            this.counter = counter;
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        // Falls back to the truesearch lookup whenever no usable name is returned
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String result = new String(responseBody);

                Log.d("APIRESPONCE", "CALL WHOSTHAT API RESPONCE " + result);

                JSONObject object = new JSONObject(result);
                JSONObject status = object.getJSONObject("status");
                String strMessage = status.getString("code");

                // A status code of "0" is treated as success. Only the first data entry is read,
                // and a missing or empty array throws into the catch, which falls back.
                if (strMessage.equalsIgnoreCase("0")) {
                    JSONArray data = object.getJSONArray("data");

                    JSONObject data1 = data.getJSONObject(0);

                    String Number = data1.getString("number");

                    String user_name = data1.getString("title");


                    // A non-empty title counts as found, and the whole body is passed on.
                    if (!user_name.equalsIgnoreCase("")) {
                        responceInterface.onSuccess(statusCode, headers, responseBody, CountryCode, mobileNumber, counter, WHOSTHAT_API_RESPONCE);
                    } else {
                        ApiCall_2(CountryCode, mobileNumber, counter);
                    }
                } else {
                    ApiCall_2(CountryCode, mobileNumber, counter);
                }
            } catch (Exception ignored) {
                // Any parse or key error also falls back, so a whosthat problem never reaches the
                // caller directly.
                ApiCall_2(CountryCode, mobileNumber, counter);
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            try {
                // An HTTP failure falls back to truesearch as well.
                ApiCall_2(CountryCode, mobileNumber, counter);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The last step of the chain: each outcome here ends in an interface callback rather than
     * another request.
     */
    public class ApiCall2_ResponseHandler extends AsyncHttpResponseHandler {
        String CountryCode = "";
        String mobileNumber = "";
        int counter = 0;

        public ApiCall2_ResponseHandler(String countryCode, String mNumber, int counter) {
            CountryCode = countryCode;
            mobileNumber = mNumber;
            this.counter = counter;
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            try {
                String result = new String(responseBody);

                JSONObject object = new JSONObject(result);

                Log.d("APIRESPONCE", "truesearch API RESPONCE " + result);

                // getString throws when "name" is absent, which the catch reports as a failure.
                String user_name = object.getString("name");

                if (!user_name.equalsIgnoreCase("")) {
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
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            try {
                // Every failure path sends the same fixed message, so callers cannot tell an HTTP
                // error apart from an empty result.
                responceInterface.onFailure("no data found", counter, CountryCode, mobileNumber);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

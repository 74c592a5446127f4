/*
 * Looks up a caller's name by querying one web lookup service and, when that yields no usable
 * name, a second one, then reports the outcome through a callback. GetData stores the context and
 * starts the first request. Its handler either reports success or chains to callTrueSearchApi,
 * whose handler reports success or failure. The counter, country code and number travel unchanged
 * through both handlers so the receiver can match replies to requests. setInterface must be called
 * first, since the handlers invoke the callback without a null check.
 */
package com.raltavio.backupandrestore.contact.CallerDialog;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.raltavio.backupandrestore.contact.utils.Constants;
import com.raltavio.backupandrestore.contact.utils.PreferenceManager;

import java.util.concurrent.Executors;

import org.json.JSONObject;

public class GetCallerIdDetail {
    private ResponceInterface responceInterface;
    private Context mContext;
    /**
     * This tag and the next are passed as the last onSuccess argument, telling the receiver which
     * service's JSON layout the response bytes hold.
     */
    public String WHOSTHAT_API_RESPONCE = "whosthat";
    public String TRUE_SEARCH_API_RESPONSE = "truesearch";

    public void GetData(Context context, String CountryCode, String mobileNumber, int counter) {
        mContext = context;
        Log.d("APIRESPONCE", "APIRESPONCE STARTING API CALLING  Number :- " + mobileNumber);
        callWhosThatApi(CountryCode, mobileNumber, counter);
    }

    public interface ResponceInterface {
        void onSuccess(int statuscode, cz.msebera.android.httpclient.Header[] headers, byte[] response, String countryCode, String phoneNUmber, int counter, String APIRESPONCE);

        void onFailure(String responce, int counter, String countryCode, String phoneNUmber);

        void onFinish(int counter, String countryCode, String phoneNUmber);
    }

    public void setInterface(ResponceInterface responceInterface) {
        this.responceInterface = responceInterface;
    }

    /**
     * The saved default is read only once GetData has set a context; otherwise this returns "" and
     * the number goes out with no country prefix.
     */
    private String getDefaultCountryCode() {
        String countryCode = "";
        if (mContext != null) {
            countryCode = PreferenceManager.getDefaultCountryCode();
        }
        return countryCode;
    }

    /**
     * A null or empty country code is replaced by the saved default. Code and number are
     * concatenated and percent-encoded, e.g. "91" and "9876543210" become "919876543210". The
     * client's own URL encoding is disabled, so Uri.encode is the only encoding applied. The
     * timeout is 2*60*1000 = 120000 ms, and each call builds its own client and thread pool.
     */
    public void callWhosThatApi(String CountryCode, String mobileNumber, int counter) {
        Log.d("APIRESPONCE", "APIRESPONCE CALL WHOSTHAT API " + mobileNumber);
        if (CountryCode == null || CountryCode.equalsIgnoreCase("")) {
            CountryCode = getDefaultCountryCode();
        }

        String url = Constants.WHOSTHAT_API_BASE_URL + "whosthat/batchsearch?la=en&telid=&&e164=%2B005550100100-%2B" + Uri.encode(CountryCode + mobileNumber) + "&lalo=0.0%3A0.0&station=13611169&ts=1501306302471&env=351615081477366-58-WIFI-25-Pixel-404-24--b9347855_ebf8_4b3f_916f_0d3e051bfcae-fe80%3A%3Aeca8%3A3dff%3Afe94%3A8de2%2525dummy0-32072-13611169-1&form=numbertracker.callerid";
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(2 * 60 * 1000);
        client.setURLEncodingEnabled(false);
        client.setThreadPool(Executors.newCachedThreadPool());
        client.get(url, new WhosThatResponseHandler(CountryCode, mobileNumber, counter));
    }

    /**
     * Same request setup as callWhosThatApi, but the encoded number is the single "no" query
     * parameter.
     */
    public void callTrueSearchApi(String CountryCode, String mobileNumber, int counter) {
        Log.d("APIRESPONCE", "APIRESPONCE CALL WHOSTHAT API " + mobileNumber);
        if (CountryCode == null || CountryCode.equalsIgnoreCase("")) {
            CountryCode = getDefaultCountryCode();
        }

        String url = Constants.TRUE_SEARCH_API_BASE_URL + "?no=" + Uri.encode(CountryCode + mobileNumber);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(2 * 60 * 1000);
        client.setURLEncodingEnabled(false);
        client.setThreadPool(Executors.newCachedThreadPool());
        client.get(url, new TrueSearchResponseHandler(CountryCode, mobileNumber, counter));
    }

    // True search API call
    public class TrueSearchResponseHandler extends AsyncHttpResponseHandler {

        /**
         * Per-request values captured at construction, so several lookups in flight at once each
         * report their own number and counter.
         */
        String CountryCode = "";
        String mobileNumber = "";
        int counter = 0;

        public TrueSearchResponseHandler(String CountryCode, String mobileNumber, int counter) {
            this.CountryCode = CountryCode;
            this.mobileNumber = mobileNumber;
            this.counter = counter;
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        /**
         * Success is reported only when the reply has a non-empty "name". An empty name, a missing
         * key or an unparsable body all report "no data found", which ends the chain.
         */
        @Override
        public void onSuccess(int statuscode, cz.msebera.android.httpclient.Header[] headers, byte[] response) {
            try {
                String responce = new String(response);
                JSONObject responceObject = new JSONObject(responce);

                Log.d("APIRESPONCE", "truesearch API RESPONCE " + responce);

                if (!responceObject.getString("name").equalsIgnoreCase("")) {
                    responceInterface.onSuccess(statuscode, headers, response, CountryCode, mobileNumber, counter, TRUE_SEARCH_API_RESPONSE);
                } else {
                    responceInterface.onFailure("no data found", counter, CountryCode, mobileNumber);
                }
            } catch (Exception e) {
                e.printStackTrace();
                responceInterface.onFailure("no data found", counter, CountryCode, mobileNumber);

            }
        }

        @Override
        public void onFailure(int statuscode, cz.msebera.android.httpclient.Header[] headers, byte[] response, Throwable throwable) {
            try {
                // A transport or HTTP error also ends the chain with "no data found"; the try
                // keeps an exception from the callback inside this handler.
                responceInterface.onFailure("no data found", counter, CountryCode, mobileNumber);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    // WHOSTHAT API CALL; falls back to the true search API when nothing is found
    public class WhosThatResponseHandler extends AsyncHttpResponseHandler {

        /**
         * Per-request values kept here so the fallback call can repeat the same lookup with the
         * same counter.
         */
        String CountryCode = "";
        String mobileNumber = "";
        int counter = 0;

        public WhosThatResponseHandler(String CountryCode, String mobileNumber, int counter) {
            this.CountryCode = CountryCode;
            this.mobileNumber = mobileNumber;
            this.counter = counter;
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        /**
         * The reply is accepted only when status.code is "0" and the first data entry has a
         * non-empty "title". Any other code, an empty title, a missing "number" key or a parse
         * error hands the lookup to the second service. Either way the receiver ends up with one
         * final outcome.
         */
        @Override
        public void onSuccess(int statuscode, cz.msebera.android.httpclient.Header[] headers, byte[] response) {
            try {
                String responce = new String(response);
                Log.d("APIRESPONCE", "CALL WHOSTHAT API RESPONCE " + responce);

                JSONObject responceJson = new JSONObject(responce);
                if (responceJson.getJSONObject("status").getString("code").equalsIgnoreCase("0")) {

                    JSONObject jsonObject = responceJson.getJSONArray("data").getJSONObject(0);
                    jsonObject.getString("number");

                    if (!jsonObject.getString("title").equalsIgnoreCase("")) {
                        responceInterface.onSuccess(statuscode, headers, response, CountryCode, mobileNumber, counter, WHOSTHAT_API_RESPONCE);
                    } else {
                        callTrueSearchApi(CountryCode, mobileNumber, counter);
                    }
                } else {
                    callTrueSearchApi(CountryCode, mobileNumber, counter);
                }
            } catch (Exception e) {
                callTrueSearchApi(CountryCode, mobileNumber, counter);
            }
        }

        @Override
        public void onFailure(int statuscode, cz.msebera.android.httpclient.Header[] headers, byte[] response, Throwable throwable) {
            try {
                // A transport or HTTP error on the first service also falls back to the second
                // rather than reporting failure.
                callTrueSearchApi(CountryCode, mobileNumber, counter);
            } catch (Exception e) {

            }
        }

    }


}

/*
 * Looks up a caller name for a phone number through two HTTP services in turn. GetData starts the
 * first service. Its handler moves on to the second service when the request fails, when the
 * status code is not "0", when the title is empty, or when the JSON cannot be read. Results reach
 * the ResponceInterface given to setInterface, tagged with the service that answered. The country
 * code, number and counter are passed back unchanged so the caller can match each reply to its
 * request. setInterface must be called before GetData.
 */
package com.raltavio.backupandrestore.contactbackupandrestorebackup.CallerDialog;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.utils.PreferenceManager;

import cz.msebera.android.httpclient.Header;

import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCallerIdDetail {
    private Context mContext;
    /**
     * Tag values passed as ApiResponceType so listeners know which response format to parse.
     */
    public String WHOSTHAT_API_RESPONCE = "whosthat";
    public String TRUE_SEARCH_API_RESPONSE = "truesearch";
    private ResponceInterface responceInterface;

    /**
     * Stores the context that getDefaultCountryCode checks; the counter i is only carried through
     * to the callbacks.
     */
    public void GetData(Context context, String countryCode, String number, int i) {
        mContext = context;
        Log.d("APIRESPONCE", "APIRESPONCE STARTING API CALLING  Number :- " + number);
        ApiCall_1(countryCode, number, i);
    }

    public void setInterface(ResponceInterface responceInterface) {
        this.responceInterface = responceInterface;
    }

    /**
     * Without a context, for example when ApiCall_1 is called directly without GetData, this
     * returns "" and the URL gets no country code.
     */
    private String getDefaultCountryCode() {
        String countryCode = "";
        if (mContext != null)
            countryCode = PreferenceManager.getDefaultCountryCode();
        return countryCode;
    }

    public void ApiCall_1(String CountryCode, String mobileNumber, int counter) {
        Log.d("APIRESPONCE", "APIRESPONCE CALL WHOSTHAT API " + mobileNumber);
        if (CountryCode == null || CountryCode.equalsIgnoreCase("")) {
            CountryCode = getDefaultCountryCode();
        }

        // Code and number are concatenated straight into the query. URL encoding is disabled on
        // the client below, so they must already be URL-safe.
        String url = "https://redirector.whosthat.mobi/whosthat/batchsearch?la=en&telid=&&e164=%2B005550100000-%2B" + CountryCode + mobileNumber + "&lalo=0.0%3A0.0&station=13611169&ts=1501306302471&env=351615081477366-58-WIFI-25-Pixel-404-24--b9347855_ebf8_4b3f_916f_0d3e051bfcae-fe80%3A%3Aeca8%3A3dff%3Afe94%3A8de2%2525dummy0-32072-13611169-1&form=numbertracker.callerid";

        AsyncHttpClient client = new AsyncHttpClient();
        // Each call builds its own client and cached thread pool, with a 120-second timeout.
        client.setTimeout(120000);
        client.setURLEncodingEnabled(false);
        client.setThreadPool(Executors.newCachedThreadPool());
        client.get(url, new ApiCall1_ResponseHandler(CountryCode, mobileNumber, counter));
    }


    public void ApiCall_2(String CountryCode, String mobileNumber, int counter) {
        Log.d("APIRESPONCE", "APIRESPONCE CALL WHOSTHAT API " + mobileNumber);
        if (CountryCode == null || CountryCode.equalsIgnoreCase("")) {
            CountryCode = getDefaultCountryCode();
        }

        String url = "https://truesearch-v1.appspot.com/?no=" + CountryCode + mobileNumber;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(120000);
        client.setURLEncodingEnabled(false);
        client.setThreadPool(Executors.newCachedThreadPool());
        client.get(url, new ApiCall2_ResponseHandler(CountryCode, mobileNumber, counter));
    }


    /**
     * Holds the request's code, number and counter so the fallback call and the callbacks reuse
     * the same values.
     */
    public class ApiCall1_ResponseHandler extends AsyncHttpResponseHandler {
        String CountryCode = "";
        String mobileNumber = "";
        int counter = 0;

        public ApiCall1_ResponseHandler(String countryCode, String number, int i) {
            CountryCode = countryCode;
            mobileNumber = number;
            counter = i;
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            boolean found = false;
            try {
                String Responce = new String(responseBody);
                Log.d("APIRESPONCE", "CALL WHOSTHAT API RESPONCE " + Responce);
                JSONObject jsonObject = new JSONObject(Responce);
                JSONObject status = jsonObject.getJSONObject("status");
                // Only "0" counts as success; any other code goes to the second service.
                if (status.getString("code").equalsIgnoreCase("0")) {
                    JSONArray data = jsonObject.getJSONArray("data");

                    // Only the first entry is read; an empty array throws and so falls back.
                    JSONObject jsonObject1 = data.getJSONObject(0);
                    // Throws, and so falls back to the second API, if the entry has no number
                    String number = jsonObject1.getString("number");
                    String Title = jsonObject1.getString("title");
                    if (!Title.equalsIgnoreCase("")) {
                        found = true;
                    } else {
                        ApiCall_2(CountryCode, mobileNumber, counter);
                    }
                } else {
                    ApiCall_2(CountryCode, mobileNumber, counter);
                }
            } catch (Exception e) {
                ApiCall_2(CountryCode, mobileNumber, counter);
            }
            // The listener is called outside the parsing try, so an exception thrown inside it is
            // swallowed here and does not also start the fallback request.
            if (found) {
                try {
                    // The raw body is passed on; the listener parses it, using the WHOSTHAT tag to
                    // know its format.
                    responceInterface.onSuccess(statusCode, headers, responseBody, CountryCode, mobileNumber, counter, WHOSTHAT_API_RESPONCE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Network or HTTP errors fall back to the second service.
            try {
                ApiCall_2(CountryCode, mobileNumber, counter);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Final stage: reports either success or a "no data found" failure and never falls back
     * further.
     */
    public class ApiCall2_ResponseHandler extends AsyncHttpResponseHandler {
        String CountryCode = "";
        String mobileNumber = "";
        int counter = 0;

        public ApiCall2_ResponseHandler(String countryCode, String number, int i) {
            CountryCode = countryCode;
            mobileNumber = number;
            counter = i;
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String Responce = new String(responseBody);
                JSONObject jsonObject = new JSONObject(Responce);
                Log.d("APIRESPONCE", "truesearch API RESPONCE " + Responce);
                // A missing "name" key throws and is reported as a failure.
                String Title = jsonObject.getString("name");
                if (!Title.equalsIgnoreCase("")) {
                    responceInterface.onSuccess(statusCode, headers, responseBody, CountryCode, mobileNumber, counter, TRUE_SEARCH_API_RESPONSE);
                } else {
                    responceInterface.onFailure("no data found", counter,
                            CountryCode, mobileNumber);
                }
            } catch (Exception e) {
                e.printStackTrace();
                responceInterface.onFailure("no data found", counter, CountryCode, mobileNumber);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            try {
                responceInterface.onFailure("no data found", counter, CountryCode, mobileNumber);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * The counter and the code and number strings are echoed back as they were passed, letting the
     * receiver tell concurrent lookups apart.
     */
    public interface ResponceInterface {
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody, String mCountryCode, String mMobileNu, int counter, String ApiResponceType);

        public void onFailure(String message, int counter, String countryCode, String mobileNumber);

        public void onFinish(int counter, String updatedCountryCode, String cleanedMobileNo);
    }
}

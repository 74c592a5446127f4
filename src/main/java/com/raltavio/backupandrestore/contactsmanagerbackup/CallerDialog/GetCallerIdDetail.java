/*
 * Looks up a caller name for a phone number through two web services in turn and reports the
 * result through a ResponceInterface callback. GetData stores the context and starts the first
 * lookup. That lookup's handler accepts a result only when the status code is "0" and the first
 * data entry has a number and a non-empty title. In any other case, including HTTP failure or a
 * parse error, it starts the second lookup. The second handler reports success on a non-empty name
 * and failure otherwise. setInterface must be called before GetData, because the handlers use the
 * callback without a null check.
 */
package com.raltavio.backupandrestore.contactsmanagerbackup.CallerDialog;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.raltavio.backupandrestore.contactsmanagerbackup.utils.PreferenceManager;

import cz.msebera.android.httpclient.Header;

import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCallerIdDetail {

    /**
     * These tags are passed as apiName in onSuccess so the caller knows which service's body
     * format to parse.
     */
    public String WHOSTHAT_API_RESPONCE = "whosthat";
    public String TRUE_SEARCH_API_RESPONSE = "truesearch";
    private Context mContext;
    private ResponceInterface responceInterface;

    /**
     * limit is passed on as the counter that is echoed in every callback; nothing here caps
     * anything by it.
     */
    public void GetData(Context context, String countryCode, String phoneNumber, int limit){
        this.mContext = context;
        Log.d("APIRESPONCE","APIRESPONCE STARTING API CALLING  Number :- "+phoneNumber);
        ApiCall_1(countryCode,phoneNumber,limit);
    }

    public void setInterface(ResponceInterface mInterface){
        this.responceInterface = mInterface;
    }

    /**
     * Falls back to the saved default country code only after GetData has set a context; on a
     * fresh instance it yields an empty code.
     */
    private String getDefaultCountryCode(){
        return mContext != null ? PreferenceManager.getDefaultCountryCode() : "";
    }

    public void ApiCall_1(String countryCode,String mobileNumber,int counter){

        Log.d("APIRESPONCE","APIRESPONCE CALL WHOSTHAT API " + mobileNumber);
        if(countryCode==null||countryCode.equalsIgnoreCase("")){
            countryCode=getDefaultCountryCode();
        }
        // The country code and number are joined after an encoded plus inside the e164 parameter,
        // and the other query values are fixed.
        final String url = "https://redirector.whosthat.mobi/whosthat/batchsearch?la=en&telid=&&e164=%2B001555010000-%2B"+countryCode+ mobileNumber+"&lalo=0.0%3A0.0&station=13611169&ts=1501306302471&env=351615081477366-58-WIFI-25-Pixel-404-24--b9347855_ebf8_4b3f_916f_0d3e051bfcae-fe80%3A%3Aeca8%3A3dff%3Afe94%3A8de2%2525dummy0-32072-13611169-1&form=numbertracker.callerid";

        AsyncHttpClient client = new AsyncHttpClient();
        // Each call builds its own client with a 120-second timeout and a new cached thread pool.
        // URL encoding is turned off so that pre-encoded sequences such as %2B are sent exactly as
        // written.
        client.setTimeout(120000);
        client.setURLEncodingEnabled(false);
        client.setThreadPool(Executors.newCachedThreadPool());

        client.get(url, new ApiCall1_ResponseHandler(countryCode,mobileNumber,counter));


    }

    public void ApiCall_2(String countryCode,String mobileNumber,int conter){

        Log.d("APIRESPONCE","APIRESPONCE CALL WHOSTHAT API " + mobileNumber);
        if(countryCode==null||countryCode.equalsIgnoreCase("")){
            countryCode= getDefaultCountryCode();
        }

        // The number is appended directly after the country code, with no plus sign.
        String url = "https://truesearch-v1.appspot.com/?no="+countryCode+mobileNumber;

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(120000);
        client.setURLEncodingEnabled(false);
        client.setThreadPool(Executors.newCachedThreadPool());

        client.get(url, new ApiCall2_ResponseHandler(countryCode,mobileNumber,conter));


    }


    public class ApiCall1_ResponseHandler extends AsyncHttpResponseHandler {

        /**
         * These fields keep the request values so the fallback lookup and the callbacks can pass
         * them on unchanged.
         */
        String CountryCode="";
        String mobileNumber="";
        int counter=0;

        public ApiCall1_ResponseHandler(String countryCode,String mobileNumber,int counter){
            this.CountryCode=countryCode;
            this.mobileNumber=mobileNumber;
            this.counter = counter;
        }
        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            try {
                // Decodes the body with the platform default charset.
                String response = new String(responseBody);
                Log.d("APIRESPONCE","CALL WHOSTHAT API RESPONCE " + response);
                JSONObject responceObject= new JSONObject(response);

                JSONObject statusObj = responceObject.getJSONObject("status");

                String status = statusObj.getString("code");

                // A missing status object or code throws into the catch, which also falls back to
                // the second lookup.
                if(status.equalsIgnoreCase("0")){
                    JSONArray dataAray = responceObject.getJSONArray("data");

                    // Only the first entry is read, and an empty array throws and falls back.
                    JSONObject dataObj = dataAray.getJSONObject(0);

                    // throws if the entry has no number, which falls back to API 2
                    dataObj.getString("number");
                    String name = dataObj.getString("title");
                    // An empty title counts as not found and sends the number to the second
                    // service.
                    if(!name.equalsIgnoreCase("")){
                        responceInterface.onSuccess(statusCode,headers,responseBody,CountryCode,mobileNumber,counter,WHOSTHAT_API_RESPONCE);
                    }else{
                        //whosthatData not found callApi 2
                        ApiCall_2(CountryCode,mobileNumber,counter);
                    }

                }else{
                    //whosthatData not found callApi 2
                    ApiCall_2(CountryCode,mobileNumber,counter);
                }
            }catch (Exception ex){
                // Any exception, including one thrown from the caller's onSuccess, starts the
                // second lookup.
                ApiCall_2(CountryCode,mobileNumber,counter);
            }

        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            // A transport failure or error status also falls back to the second service.
            try{
                //call Api 2
                ApiCall_2(CountryCode,mobileNumber,counter);
            }catch (Exception ex){
            }
        }

    }

    public class ApiCall2_ResponseHandler extends AsyncHttpResponseHandler {


        String CountryCode="";
        String mobileNumber="";
        int counter=0;

        public ApiCall2_ResponseHandler(String countryCode,String mobileNumber,int counter){
            this.CountryCode=countryCode;
            this.mobileNumber=mobileNumber;
            this.counter = counter;
        }
        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            try {

                String response = new String(responseBody);

                JSONObject responceObject= new JSONObject(response);

                Log.d("APIRESPONCE","truesearch API RESPONCE " + response);

                // A missing name key throws and is reported as a failure, just like an empty name.
                String name = responceObject.getString("name");
                if(!name.equalsIgnoreCase("")){
                    responceInterface.onSuccess(statusCode,headers,responseBody,CountryCode,mobileNumber,counter,TRUE_SEARCH_API_RESPONSE);
                }else{
                    //truesearch data not found
                    responceInterface.onFailure("no data found",counter,CountryCode,mobileNumber);
                }
            }catch (Exception ex){
                ex.printStackTrace();
                //truesearch data not found
                responceInterface.onFailure("no data found",counter,CountryCode,mobileNumber);
            }

        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            try{
                //truesearch data not found
                responceInterface.onFailure("no data found",counter,CountryCode,mobileNumber);

            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

    }

    /**
     * Callers receive the raw response body and must parse it according to apiName. The counter,
     * country code and number come back as they were passed in.
     */
    public interface ResponceInterface{

        void onSuccess(int statusCode,Header[] headers,byte[] responseBody,String countryCode, String mobileNumber,int counter,String apiName);
        void onFailure(String message,int counter,String countryCode, String mobileNumber);
        void onFinish(int counter, String countryCode, String mobileNumber);
    }


}

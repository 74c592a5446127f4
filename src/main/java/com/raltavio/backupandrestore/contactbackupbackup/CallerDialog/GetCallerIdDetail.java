/*
 * Looks up a caller's name for a phone number by asking one web service first and a second only
 * when the first yields no name. GetData stores the context and calls ApiCall_1. Its handler
 * checks status.code and data[0].title and reports success tagged with WHOSTHAT_API_RESPONCE;
 * every other outcome, including errors, calls ApiCall_2. The second handler reports success
 * tagged with TRUE_SEARCH_API_RESPONSE when name is non-empty, and onFailure otherwise. The
 * country code, number and format value ride in each handler's fields and reach the callbacks
 * unchanged. setInterface must be called before any response arrives.
 */
package com.raltavio.backupandrestore.contactbackupbackup.CallerDialog;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.raltavio.backupandrestore.contactbackupbackup.utils.PreferenceManager;

import cz.msebera.android.httpclient.Header;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCallerIdDetail {

	@SuppressWarnings("deprecation")

	public String WHOSTHAT_API_RESPONCE="whosthat";
	public String TRUE_SEARCH_API_RESPONSE="truesearch";

	/**
	 * Set by GetData and used only as a null check when choosing the default country code.
	 */
	private Context mContext;


	public void GetData(Context mContext, String CountryCode, String number, int Format) {

		this.mContext = mContext;

		Log.d("APIRESPONCE", "APIRESPONCE STARTING API CALLING  Number :- " + number);


		ApiCall_1(CountryCode, number, Format);


	}


	/**
	 * Holds the request's values so the fallback call and the callbacks receive the same country
	 * code, number and format.
	 */
	public class ApiCall1_ResponseHandler extends AsyncHttpResponseHandler {

		String CountryCode = "";
		String mobileNumber = "";
		int Format_Num = 0;

		public ApiCall1_ResponseHandler(String CountryCode_, String number, int Format) {

			CountryCode = CountryCode_;
			mobileNumber = number;
			Format_Num = Format;

		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				String APIResponce1 = new String(responseBody);
				Log.d("APIRESPONCE", "CALL WHOSTHAT API RESPONCE " + APIResponce1);
				JSONObject jsonObject = new JSONObject(APIResponce1);
				JSONObject jsonObject1 = jsonObject.getJSONObject("status");
				String StatusCode = jsonObject1.getString("code");

				// "0" means a match. Any other code, a missing key, an empty data array or a parse
				// error moves on to the second service.
				if (StatusCode.equalsIgnoreCase("0")) {
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					JSONObject jsonObject2 = jsonArray.getJSONObject(0);
					String Api1_phoneNumber = jsonObject2.getString("number");
					String Api1_UserName = jsonObject2.getString("title");
					// An empty title counts as no result and triggers the fallback.
					if (Api1_UserName.equalsIgnoreCase("")) {
						ApiCall_2(CountryCode, mobileNumber, Format_Num);
					} else {

						// The raw body is forwarded, so the listener has to parse the JSON again.
						responceInterface.onSuccess(statusCode, headers, responseBody, CountryCode, mobileNumber, Format_Num,
								WHOSTHAT_API_RESPONCE);
					}

				} else {
					ApiCall_2(CountryCode, mobileNumber, Format_Num);
				}
			} catch (Exception E) {
				ApiCall_2(CountryCode, mobileNumber, Format_Num);
			}

		}


		/**
		 * Network and HTTP errors also fall back to the second service.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			try {
				ApiCall_2(CountryCode, mobileNumber, Format_Num);

			} catch (Exception E) {

			}
		}

	}

	private ResponceInterface responceInterface;

	public void setInterface(ResponceInterface responceInterface) {
		this.responceInterface = responceInterface;
	}

	/**
	 * Returns an empty string when no context was set, so the query then carries the bare number.
	 */
	private String getDefaultCountryCode() {
		String DefaultCountryCode = "";
		if (mContext != null) {
			DefaultCountryCode = PreferenceManager.getDefaultCountryCode();

		}
		return DefaultCountryCode;
	}

	public void ApiCall_1(String CountryCode, String number, int Format_Num) {
		Log.d("APIRESPONCE", "APIRESPONCE CALL WHOSTHAT API " + number);

		if (CountryCode == null || CountryCode.equalsIgnoreCase("")) {

			CountryCode=getDefaultCountryCode();

		}

		// The country code and number are joined and encoded once with Uri.encode. The client's
		// own URL encoding is turned off so the already-encoded query is not encoded a second
		// time.
		String url_1 = "http://redirector.whosthat.mobi/whosthat/batchsearch?la=en&telid=&&e164=%2B008059631700-%2B" + Uri.encode(CountryCode + number) + "&lalo=0.0%3A0.0&station=13611169&ts=1501306302471&env=351615081477366-58-WIFI-25-Pixel-404-24--b9347855_ebf8_4b3f_916f_0d3e051bfcae-fe80%3A%3Aeca8%3A3dff%3Afe94%3A8de2%2525dummy0-32072-13611169-1&form=numbertracker.callerid";
		AsyncHttpClient client = new AsyncHttpClient();
		// 120000 ms, which is two minutes, for both connect and response.
		client.setTimeout(120000);
		client.setURLEncodingEnabled(false);
		// Each lookup builds its own client and cached thread pool; none are shared between calls.
		ExecutorService pool = Executors.newCachedThreadPool();
		client.setThreadPool(pool);

		client.get(url_1, new ApiCall1_ResponseHandler(CountryCode, number, Format_Num));

	}

	public class ApiCall2_ResponseHandler extends AsyncHttpResponseHandler {

		String CountryCode = "";
		String mobileNumber = "";
		int Format_Num = 0;

		public ApiCall2_ResponseHandler(String CountryCode_, String number, int Format) {

			CountryCode = CountryCode_;
			mobileNumber = number;
			Format_Num = Format;

		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				String APIResponce1 = new String(responseBody);

				JSONObject jsonObject = new JSONObject(APIResponce1);
				Log.d("APIRESPONCE", "truesearch API RESPONCE " + APIResponce1);
				String Api2_UserName = jsonObject.getString("name");
				// An empty name, like any parse error below, ends the lookup with onFailure.
				if (!Api2_UserName.equalsIgnoreCase("")) {
					responceInterface.onSuccess(statusCode, headers, responseBody, CountryCode, mobileNumber,
							Format_Num, TRUE_SEARCH_API_RESPONSE);
				} else {
					// onFailure receives the message "no data found" as its first argument.
					responceInterface.onFailure("no data found", Format_Num, CountryCode, mobileNumber);
				}
			} catch (Exception E) {
				E.printStackTrace();
				responceInterface.onFailure("no data found", Format_Num, CountryCode, mobileNumber);
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			try {
				responceInterface.onFailure("no data found", Format_Num, CountryCode, mobileNumber);
			} catch (Exception E) {
				E.printStackTrace();
			}
		}

	}

	public void ApiCall_2(String CountryCode, String number, int Format_Num) {
		Log.d("APIRESPONCE", "APIRESPONCE CALL WHOSTHAT API " + number);

		if (CountryCode == null || CountryCode.equalsIgnoreCase("")) {

			CountryCode=getDefaultCountryCode();

		}

		// For code "91" and number "9876543210" the query becomes no=919876543210, since
		// Uri.encode leaves digits as they are.
		String url_2 = "https://truesearch-v1.appspot.com/?no=" + Uri.encode(CountryCode + number);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(120000);
		client.setURLEncodingEnabled(false);
		ExecutorService pool = Executors.newCachedThreadPool();
		client.setThreadPool(pool);

		client.get(url_2, new ApiCall2_ResponseHandler(CountryCode, number, Format_Num));


	}

	/**
	 * onSuccess gets the raw body plus a ResponceType tag. onFailure gets a message along with the
	 * original request values.
	 */
	public interface ResponceInterface {
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody, String CountryCode, String mobileNumber,
							  int Format_Num, String ResponceType);

		public void onFailure(String url, int Format_Num, String CountryCode, String mobileNumber);

		public void onFinish(int Format_Num, String CountryCode, String mobileNumber);
	}
}

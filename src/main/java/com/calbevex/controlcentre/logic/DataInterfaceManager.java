/*
 * Sends GET requests to the app's data service and returns the raw response body as text. request
 * URL-encodes the parameters onto BASE_URL plus an action path and runs the request through a
 * fresh HttpClient with 20-second timeouts. When Debug reports debug mode, it also logs the
 * parameters, the URL and the reply. Callers such as AdvertisementLogic parse the JSON themselves.
 */
package com.calbevex.controlcentre.logic;

import android.content.Context;
import android.util.Log;

import com.calbevex.controlcentre.utils.Debug;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DataInterfaceManager {

	private static final String TAG = "DataInterfaceManager";

	/**
	 * Can be overridden with the easycontroller.data.url system property; ThemeLogic also builds
	 * its URLs from this value.
	 */
	public static final String BASE_URL = System.getProperty("easycontroller.data.url", "https://appdata.example");

	private static DataInterfaceManager instance;

	private Context context;

	/**
	 * The first caller's Context is kept for the life of the process; later calls ignore their
	 * argument.
	 */
	public static DataInterfaceManager getInstance(Context context) {
		if (instance == null) {
			instance = new DataInterfaceManager(context);
		}
		return instance;
	}

	private DataInterfaceManager(Context context) {
		this.context = context;
	}

	/**
	 * Blocks until the whole body is read, so it must run off the Android main thread; network
	 * failures surface as the declared exceptions.
	 */
	public String request(String action, LinkedList<BasicNameValuePair> params) throws ClientProtocolException, IOException {

		boolean debug = Debug.isDebug(context);

		if (debug) {
			for (BasicNameValuePair param : params) {
				String key = param.getName();
				String value = param.getValue();
				Log.i(TAG, "param:" + key + "=" + value);
			}
		}

		String param = URLEncodedUtils.format(params, "UTF-8");
		// For example, action data/queryad with channel=gm and length=3 gives
		// BASE_URL/data/queryad?channel=gm&...&length=3, with the values percent-encoded as UTF-8.
		String uri = BASE_URL + "/" + action + "?" + param;

		if (debug) {
			Log.i(TAG, "request uri:" + uri);
		}

		HttpGet httpGet = new HttpGet(uri);
		HttpClient httpClient = getHttpClient();
		HttpResponse response = httpClient.execute(httpGet);

		BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
		String line;
		String respone = "";
		// readLine drops the line breaks, so a multi-line body comes back joined into one line,
		// which does not change how JSON parses.
		while ((line = br.readLine()) != null) {
			respone += line;
		}
		br.close();
		// Each call owns its client, so shutting down the connection manager here releases that
		// client's connections.
		httpClient.getConnectionManager().shutdown();

		if (debug) {
			Log.i(TAG, "respone:" + respone);
		}
		return respone;
	}

	private HttpClient getHttpClient() {
		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 20000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 20000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		return httpClient;
	}

	public static class Response {

		public static final String STATE = "state";
		public static final String CODE = "code";
		public static final String MESSAGE = "msg";
		public static final String DATA = "data";

		public static final int CODE_COMMON_SUCCESS = 2000000;
		public static final int CODE_COMMON_ERROR_SERVER = 5000000;
		public static final int CODE_COMMON_ERROR_CLIENT = -5000000;
		public static final int CODE_COMMON_ERROR_UNKNOWN = 5000001;
		public static final int CODE_COMMON_ERROR_SIGN = 5000011;

		public static String getMessage(Context context, int code, Object... args) {

			int resId = -1;
			String msg = null;

			switch (code) {

			default:
				break;
			}

			// resId stays -1 when no code matches, and the method then returns null.
			if (resId != -1) {
				if (args != null && args.length > 0) {
					msg = context.getString(resId, args);
				} else {
					msg = context.getString(resId);
				}
			}

			return msg;
		}
	}

}

/*
 * loadConfig formats the game id, environment level and version into a JSON request and starts a
 * ConfigFetchTask. The task Base64-encodes that text into the form field data, posts it in the
 * background, then Base64-decodes and parses the reply. handleResult maps the outcome to an
 * FPCONFIG_ERR code and passes either config_set or null to the listener of that call. The shared
 * instance has no fields of its own, so overlapping calls each keep their own task and listener.
 */
package com.obterex.marketing;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a JSON config by POSTing a Base64 request to CONFIG_URL, or to the system property
 * fpm.config.url where it is set. The result reaches
 * OnLoadConfigFinishedListener on the UI thread via onPostExecute.
 */
public class FPMConfigHelper {
	private static final String TAG = "FPMConfigHelper";
	private static final String CONFIG_URL = "https://config.example/getconfig";
	
	public static int FPCONFIG_ERR_NONE = 0;
	public static int FPCONFIG_ERR_INVALID_REQUEST_DATA = 1;
	public static int FPCONFIG_ERR_NETWORK_FAILED = 2;
	public static int FPCONFIG_ERR_INVALID_RESPONSE_DATA = 3;
	public static int FPCONFIG_ERR_UNKNOWN = 4;
	
	private static FPMConfigHelper instance = null;

	public interface OnLoadConfigFinishedListener {
		public void onLoadConfigFinished(int errorCode, JSONObject config);
	}

	public static FPMConfigHelper sharedInstance(){
		// The instance is created on the first call, and later calls return the same object.
		if(instance == null){
			instance = new FPMConfigHelper();
		}
		
		return instance;
	}

	@SuppressLint("DefaultLocale")
	public void loadConfig(String gameid, String environ, String version,
			OnLoadConfigFinishedListener callback)
	{
		Log.d(TAG, "loadConfig called.");
		
		// Example: gameid g1, environ prod and version 1.0 give {"game_id": "g1", "device":
		// "android", "domain": "marketing", "level": "prod", "version": "1.0"}; the values are
		// inserted as given, without JSON escaping.
		String paramStr = String.format("{\"game_id\": \"%s\", \"device\": \"android\", \"domain\": \"marketing\", \"level\": \"%s\", \"version\": \"%s\"}", gameid, environ, version);
		try{
			Log.d(TAG, "Post data to Acme Config Server: " + paramStr);
			
			new ConfigFetchTask(paramStr, callback).execute();
		}catch(Exception e){
			// An exception while starting the task is reported as FPCONFIG_ERR_NETWORK_FAILED on
			// the calling thread, before loadConfig returns.
			if(callback != null)
				callback.onLoadConfigFinished(FPCONFIG_ERR_NETWORK_FAILED, null);
		}
	}
	
	class ConfigFetchTask extends AsyncTask<String, Void, JSONObject> {
		
		List<NameValuePair> params;
		// Each task answers the listener it was started with.
		OnLoadConfigFinishedListener callback;
		// The error reported for a null result.
		int failure = FPCONFIG_ERR_INVALID_RESPONSE_DATA;
		
		public ConfigFetchTask(String data, OnLoadConfigFinishedListener callback) {
			this.callback = callback;
			this.params = new ArrayList<NameValuePair>();
			// The line breaks in Base64.DEFAULT output are escaped by UrlEncodedFormEntity along
			// with the rest of the value.
			this.params.add(new BasicNameValuePair("data", Base64.encodeToString(data.getBytes(), Base64.DEFAULT)));
		}

		@Override
		protected JSONObject doInBackground(String... arg0) {
			// The task is executed with no arguments; the request is the params list built in the
			// constructor.
			return fetchConfig(arg0);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			this.handleResult(result);
		}

		protected JSONObject fetchConfig(String... arg0)
		{
			Log.d(TAG, "Start requesting configurations from Acme Config Server.");

			InputStream in = null;

			try{
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(System.getProperty("fpm.config.url", CONFIG_URL));
				httpPost.setEntity(new UrlEncodedFormEntity(params));
				HttpResponse httpResponse = httpClient.execute(httpPost);
				HttpEntity httpEntity = httpResponse.getEntity();
				in = httpEntity.getContent();
			}catch(Exception e){
				e.printStackTrace();
				// A network failure returns null, which handleResult reports as
				// FPCONFIG_ERR_NETWORK_FAILED.
				failure = FPCONFIG_ERR_NETWORK_FAILED;
				return null;
			}

			String jsonStr = null;

			try{
				// ISO-8859-1 maps each byte to one char, so the ASCII Base64 text is read
				// unchanged; lines are joined back with newlines before decoding.
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, "iso-8859-1"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null){
					sb.append(line + "\n");
				}
				
				jsonStr = new String(Base64.decode(sb.toString(), Base64.DEFAULT));
			}catch(Exception e){
				e.printStackTrace();
				// A body that is not valid Base64 returns null, with failure still set to
				// FPCONFIG_ERR_INVALID_RESPONSE_DATA.
				return null;
			}finally{
				// Closing the body releases the client's connection, on failure too.
				try { in.close(); } catch (IOException e) {}
			}
			
			JSONObject object = null;
			try {
				object = new JSONObject(jsonStr);
			} catch (JSONException e) {
				// JSON that fails to parse leaves object null, which handleResult also reports as
				// FPCONFIG_ERR_INVALID_RESPONSE_DATA.
				e.printStackTrace();
			}

			return object;
		}
		
		protected void handleResult(JSONObject result) {
			Log.d(TAG, "Data returned from Acme Configuration Server: " + result);

			if(result != null){
				try {
					// Example: {"status": 1, "config_set": {...}} gives FPCONFIG_ERR_NONE with the
					// inner object, and {"status": 0} gives FPCONFIG_ERR_INVALID_RESPONSE_DATA. A
					// missing status or config_set throws JSONException, which is handled below.
					if(result.getInt("status") == 1){
						// A null listener is allowed, and the result is then dropped.
						if(callback != null)
							callback.onLoadConfigFinished(FPCONFIG_ERR_NONE, result.getJSONObject("config_set"));
					}else{
						if(callback != null)
							callback.onLoadConfigFinished(FPCONFIG_ERR_INVALID_RESPONSE_DATA, null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if(callback != null)
						callback.onLoadConfigFinished(FPCONFIG_ERR_INVALID_RESPONSE_DATA, null);
				}
			}else{
				if(callback != null)
					callback.onLoadConfigFinished(failure, null);
			}
		}

	};
}

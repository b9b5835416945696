/*
 * Runs two background jobs as AsyncTasks: a survey status check against the API and a survey
 * delete request. Each job keeps at most one live task in a static field, which is cleared when
 * the task completes. The status check authenticates with Basic credentials and stores its result
 * through PlacedPreferences before passing it to the callback. The delete request carries an
 * RSA-encrypted token in its URL and always clears the stored survey status, whatever the outcome.
 */
package com.almeren.client.android.persistent;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

import org.json.JSONException;
import org.json.JSONObject;

import com.almeren.client.android.AnalyticsAgent;
import com.almeren.client.android.ClientConfig;
import com.almeren.client.android.persistent.encoding.Base64Compat;

class SurveyManager {
	private static final String TAG = "d";
	/**
	 * Single-task guards shared by the start methods. They are not synchronized, so starts and
	 * completions are expected on the main thread, where AsyncTask callbacks run.
	 */
	private static DeleteSurveyTask deleteSurveyTask;
	private static SurveyStatusTask surveyStatusTask;

	public static String encodeUserToken(String user, String password) {
		// Encrypts "user:password" with a fixed RSA public key (exponent 65537) and PKCS#1 v1.5
		// padding through the "BC" provider, then Base64-encodes it with default flags, which
		// insert line breaks. Any failure, such as a missing provider or input too long for the
		// key, is logged and yields null.
		BigInteger surveyEncodingKeyModulus = new BigInteger(
				"A42E869F010C18A7C9E4759290A44ECDDA51CD9245A772EF7DE57F197D010DC5AAEBF0FF4EEBDBCBA73C21C446B1A247199FB994A19B04B5BF64D5B4CEE14034381C96488E5EB7F020F0EA15D3165A0BF664F326B213FD80E05AC1805D7EFBD8386743E4E35C44CF731C64E8F97E738811C85DF6744B90864CED3C765F24139481FCA1892064227BEC6156A0CB33D5F4095EBBEE00B85C72839A4800D459956CEE27E53C01AA1FACA58842961FB286DE5CFABE1649C6EAE3CC4BB948E74B990E81E3F495B0094B2034EDE8220B507DFA1E6295273D4886CD00CE99E0F8E0DF85369FECE17FED6CABD87A29525B35754CD6304B2711966326663B754B642B9D05",
				16);
		BigInteger surveyEncodingKeyPublicExponent = new BigInteger("010001", 16);
		String userToken = user + ':' + password;
		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA", "BC");
			RSAPublicKey pubKey = (RSAPublicKey) keyFactory.generatePublic(new RSAPublicKeySpec(
					surveyEncodingKeyModulus, surveyEncodingKeyPublicExponent));
			Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding", "BC");
			cipher.init(Cipher.ENCRYPT_MODE, pubKey);
			// getBytes uses the platform default charset, so non-ASCII credentials are encoded in
			// whatever that charset is.
			byte[] cipherText = cipher.doFinal(userToken.getBytes());
			return Base64Compat.encode(cipherText, Base64.DEFAULT);
		} catch (Exception ex) {
			PlacedLog.error(TAG, "Error encoding user token", ex);
		}
		return null;
	}

	public static void startSurveyDelete(Context context) {
		AnalyticsAgent agent = AnalyticsAgent.getInstance(context, PlacedPreferences.getAppKey(context));

		// A new task starts only when none exists or the previous one has finished. A call while a
		// task is pending or running is silently ignored.
		if (deleteSurveyTask == null || deleteSurveyTask.getStatus() == AsyncTask.Status.FINISHED) {
			deleteSurveyTask = new DeleteSurveyTask(context);
			executeTask(deleteSurveyTask, agent.isInitialized(), agent.getPanelUserId());
		}
	}

	public static void startSurveyCheck(Activity activity, SurveyStatusCallback callback) {
		AnalyticsAgent agent = AnalyticsAgent.getInstance(activity,
				PlacedPreferences.getAppKey(activity));

		if (surveyStatusTask == null || surveyStatusTask.getStatus() == AsyncTask.Status.FINISHED) {
			surveyStatusTask = new SurveyStatusTask(activity, callback);
			executeTask(surveyStatusTask, agent.isInitialized(), agent.getPanelUserId());
		}
	}

	private static void executeTask(AsyncTask<String, String, Boolean> task, String user, String password) {
		// From Honeycomb on, plain execute() runs tasks serially on one thread, so the thread pool
		// is chosen to avoid queueing behind other AsyncTasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { user, password });
		} else {
			task.execute(new String[] { user, password });
		}
	}

	private static class DeleteSurveyTask extends AsyncTask<String, String, Boolean> {
		private Context context;

		public DeleteSurveyTask(Context context) {
			super();
			// Keeps only the application context so the task does not hold an activity while the
			// request runs.
			this.context = context.getApplicationContext();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			return deleteSurveyInBackground(params);
		}

		protected Boolean deleteSurveyInBackground(String... params) {
			PlacedLog.debug("SurveyTask", "running in background");
			boolean deleted = false;
			// Without exactly a user and a password, the task returns false without touching the
			// network.
			if (params.length != 2) {
				PlacedLog.error("PlacedAgent", "No/Invalid user creds for SurveyTask");
				return deleted;
			}
			ConnectivityManager connManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connManager.getActiveNetworkInfo();
			// With no connected network the task returns false and sends no request.
			if (info == null || !info.isConnected())
				return deleted;

			JsonHttpClient httpClient = new JsonHttpClient();
			String accessKey = SurveyManager.encodeUserToken(params[0], params[1]);
			if (accessKey != null) {
				String url = null;
				try {
					// The Base64 token contains characters such as '+', '/', '=' and line breaks,
					// which must be percent-encoded before going into the query string.
					accessKey = URLEncoder.encode(accessKey, "utf-8");
					url = "https://www.donation-partner.example/delete_survey?token=" + accessKey;
				} catch (UnsupportedEncodingException ex) {
					PlacedLog.error(TAG, "Unable to encode token", ex);
				}
				if (url != null) {
					deleted = httpClient.delete(url);
				}
			}
			return deleted;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onDeleteResult(result);
		}

		protected void onDeleteResult(Boolean result) {
			// The stored survey status is cleared on every completion, including offline runs and
			// failed deletes.
			PlacedPreferences.setSurveyStatus(context, false);
			deleteSurveyTask = null;
		}
	}

	private static class SurveyStatusTask extends AsyncTask<String, String, Boolean> {
		/**
		 * The activity is used for the connectivity lookup and as a presence check before calling
		 * back.
		 */
		private Activity activity;
		private Context context;
		private SurveyStatusCallback callback;

		public SurveyStatusTask(Activity activity, SurveyStatusCallback callback) {
			super();
			this.activity = activity;
			this.context = activity.getApplicationContext();
			this.callback = callback;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			return checkSurveyStatus(params);
		}

		protected Boolean checkSurveyStatus(String... params) {
			PlacedLog.debug("SurveyTask", "running in background");
			Boolean status = false;
			if (params.length != 2) {
				PlacedLog.error("PlacedAgent", "No/Invalid user creds for SurveyTask");
				return status;
			}
			ConnectivityManager connManager = (ConnectivityManager) activity
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connManager.getActiveNetworkInfo();
			if (info == null || !info.isConnected())
				return status;

			JsonHttpClient httpClient = new JsonHttpClient();
			String url = ClientConfig.getApiUrl() + "/api/v2/user/me/info";
			httpClient.setCredentials(params[0], params[1]);
			// Produces the request URL .../api/v2/user/me/info?version=1& through
			// JsonHttpClient.buildQueryString.
			httpClient.addParameter("version", "1");

			JSONObject response = httpClient.fetchJson(url);
			if (response != null) {
				// update this once
				// we have a successful response from the server
				PlacedPreferences.setSurveyCheckTime(context);
				try {
					// A response without "hasActiveSurvey" leaves the status false.
					if (response.has("hasActiveSurvey")) {
						status = response.getBoolean("hasActiveSurvey");
					}
				} catch (JSONException ex) {
					PlacedLog.error("PlacedAgent", "Error getting json info", ex);
				}
			}
			return status;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onStatusResult(result);
		}

		protected void onStatusResult(Boolean result) {
			// The result is stored even when false. The callback runs only if the result, activity
			// and callback are all non-null.
			PlacedPreferences.setSurveyStatus(context, result);
			if (result != null && activity != null && callback != null)
				callback.onSurveyStatusUpdate(result);
			surveyStatusTask = null;
		}
	}
}

/*
 * Fetches the mediation settings over HTTP in doInBackground and applies them in onPostExecute,
 * which AsyncTask runs on the UI thread. doInBackground returns the body text or null, recording
 * the reason in error; a null result and settings that loadPlacementsFromJSON rejects each end in
 * loadCachedMediationAfterError with their own MediationError. Accepted settings are written to
 * shared preferences and reported through mediationSucceeded with load_type "server".
 */
package com.dradavex.ads;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Gets the mediation settings for BBBMediator.getMediationData from the mediation server, with
 * the request's params as its query. Good settings become the placements and are cached; when the
 * server can't be reached, or its answer holds no placements, the cached and then the bundled
 * settings are used.
 */
public class BBBDownloadSettingsTask extends AsyncTask<String, Void, String> {
	// The mediation server's settings address, a placeholder host; a run points it at the server it uses
	public static String settingsURL = "https://mediation.invalid/settings";

	/**
	 * Written on the background thread and read in onPostExecute, which runs only after
	 * doInBackground returns; stays empty when nothing failed.
	 */
	private String error = "";

	@Override
	protected String doInBackground(String... params) {
		HttpURLConnection conn = null;
		try {
			// params[0] is appended after '?' without encoding, so the caller must pass an already
			// encoded query string.
			conn = (HttpURLConnection) new URL(settingsURL + "?" + params[0]).openConnection();
			// Both limits are 15 seconds, so a stalled server fails the task instead of holding
			// it.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// Any status other than 200, including other 2xx codes, counts as a failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				error = "HTTP " + conn.getResponseCode();
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
			}
			// The body is decoded as UTF-8 whatever charset the server declares.
			return out.toString("UTF-8");
		} catch (IOException e) {
			error = e.toString();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String settings) {
		if (settings == null) {
			BBBLogger.log(BBBLogger.LOG_LEVEL_ERROR, "BBBDownloadSettingsTask", "MediationError: NETWORK_ISSUES " + error);
			BBBMediator.loadCachedMediationAfterError(BBBMediator.MediationError.NETWORK_ISSUES, error);
			return;
		}
		// The placements read their network keys from networkString
		BBBMediator.networkString = settings;
		// networkString is assigned before this parse, so it holds the new text even when the
		// placements are rejected.
		if (!BBBMediator.loadPlacementsFromJSON(settings)) {
			BBBLogger.log(BBBLogger.LOG_LEVEL_ERROR, "BBBDownloadSettingsTask", "MediationError: BAD_DATA");
			BBBMediator.loadCachedMediationAfterError(BBBMediator.MediationError.BAD_DATA, "settings without placements");
			return;
		}
		// getContext is null before BBBAds.onCreate, so the activity must be set up before this
		// task finishes.
		Context context = BBBAds.getContext();
		// Only settings that loadPlacementsFromJSON accepted are ever written to the cache; apply
		// writes them asynchronously.
		context.getSharedPreferences(context.getPackageName() + ".bbb.networkCache", Context.MODE_PRIVATE).edit()
				.putString("bbb.networkCache", settings).apply();
		BBBNetworkEvent event = new BBBNetworkEvent(BBBNetworkEvent.AdError.MEDIATION_SUCCEEDED);
		event.addData("load_type", "server");
		BBBMediator.mediationSucceeded(event);
	}
}

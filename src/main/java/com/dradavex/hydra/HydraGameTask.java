/*
 * Runs one of two background jobs on an AsyncTask thread, chosen by taskId. Task 0 reads the
 * advertising id through HydraGame and stores it in HydraGame's static cache. Any other id sends
 * one GET to an ad-server URL built from two caller strings, follows at most one redirect, and
 * logs a non-200 response or an exception. The task always yields null.
 */
package com.dradavex.hydra;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dradavex.ads.BBBLogger;

import java.net.HttpURLConnection;
import java.net.URL;

public final class HydraGameTask extends AsyncTask {
	
	public HydraGameTask() {
		// The default constructor selects the ad-impression job.
		this(1);
	}

	public HydraGameTask(int task) {
		super();
		taskId = task;
	}
	
	// 0: fetch the Google advertising id, otherwise: send a branded ad impression
	public int taskId;

	@Override
	public final Object doInBackground(Object[] uncasted) {
		switch(taskId) {

		case 0:
			
				// Task 0 expects the params to be a Context array, as fetchGoogleAdvertisingId
				// passes.
				Context context = ((Context[])uncasted)[0];
				String id = HydraGame.getGoogleAdvertisingId(context);
				HydraGame.setGoogleAdvertisingId(id);
				return null;

		default:
			HttpURLConnection conn = null;
			// Other tasks expect a String array with at least two items: item 0 starts the query
			// and item 1 follows "&sz=1x1&c=".
			String[] adInfo = (String[])uncasted;
			try {
				// Construct string for the ad
				String addrString = adInfo[0] + "&sz=1x1&c=" + adInfo[1];
				addrString = "https://pubads.g.doubleclick.net/gampad/ad?iu=/718/pixeltester/" + addrString;

				BBBLogger.log(3, "BBBMediator", "Sending branded ad impression to: " + addrString);

				URL url = new URL(addrString);
				conn = (HttpURLConnection) url.openConnection();
				HttpURLConnection.setFollowRedirects(true);
				conn.setRequestMethod("GET");

				// Only try to follow one redirect
				if(conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP || conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM) {
					String new_url = conn.getHeaderField("Location");
					conn.disconnect();
					url = new URL(new_url);
					conn = (HttpURLConnection)url.openConnection();
					conn.setRequestMethod("GET");
					BBBLogger.log(3, "BBBMediator", "Redirecting to: " + new_url);
				}

				// Check that the response code is a success by our standards
				if(conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					Log.e("BBBMediator", "Response Code: " + conn.getResponseCode());
					Log.e("BBBMediator", "Response Message: " + conn.getResponseMessage());
				}
			}
			catch (Exception e) {
				Log.e("BBBMediator", "Something happened when trying to get the ad URL: " + e.toString() + " stack: ", e);
			}
			
			// Clean up after ourselves
			if(conn != null) {
				conn.disconnect();
			}
			
			return null;
		}
		
	}
}

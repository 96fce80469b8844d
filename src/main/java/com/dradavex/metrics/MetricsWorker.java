package com.dradavex.metrics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import okio.Okio__OkioKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * A worker class which pushes metric events to the database, and periodically sends events to the backend.
 * </p>
 */
public final class MetricsWorker implements Runnable {
	
	////////////////////////////////////////////////////////////////////////////
	// Members
	////////////////////////////////////////////////////////////////////////////
	
	private final BBBMetrics _metrics;
	
	// The JSON encoded device info for sending to the backend with metrics events
	public JSONObject _deviceInfo;
	/**
	 * Reduced device info sent in place of _deviceInfo with anonymous events.
	 */
	public JSONObject _deviceInfoAnonymous;

	// If this is set while running, the worker thread will skip the timeout
	// and send metrics immediately.
	public volatile boolean _sendNow;

	// Wall clock time, in ms, that is the on/after time for sending metrics
	public long _nextSendTime;

	// The number of consecutive failures when trying to send metrics
	public long _sendFailures;
	
	// PRNG used to introduce a small amount of randomness to the send time
	// so multiple clients aren't performing send attempts at once.
	public final Random _rand;
	

	/**
	 * Constructor
	 * 
	 *  @param metrics	BBBMetrics ref.
	 */
	public MetricsWorker(final BBBMetrics metrics) {
		_metrics = metrics;
		
		BBBMetrics.debugLog("Created metrics worker");

		_sendNow = false;
		_nextSendTime = 0;
		_sendFailures = 0;
		_rand = new Random();
	}

	/**
	 * Encode the list of metric events into a JSON array.
	 * 
	 * @param events		List of metric events to upload.
	 * @return				A json array representing the event list.
	 * @throws JSONException	If there is an error creating JSON objects.
	 */
	public static JSONArray JSONEncode(BBBMetrics.MetricsEvent[] events) throws JSONException {
		JSONArray eventsArray = new JSONArray();
		
		for (int i = 0; i < events.length; i++) {
			BBBMetrics.MetricsEvent me = events[i];
			long time = me.time;
			
			String jsonString;
			
			JSONObject obj = new JSONObject();
			try{
				obj.put("event", me.event);
				obj.put("time_ms", time);
				// Milliseconds are rounded to the nearest second. For example, 1499 becomes 1 and
				// 1500 becomes 2.
				obj.put("time", (me.time + 500) / 1000);
				obj.put("data", new JSONObject(me.data));
				
			} catch (JSONException e) {
				Log.e("BBBMetrics", "Error JSON encoding metrics event", e);
			}
			jsonString = obj.toString();
			
			// The event is appended even if a put above failed. In that case it carries only the
			// fields set before the failure.
			JSONObject event = new JSONObject(jsonString);
			eventsArray.put(event);
		}

		return eventsArray;
	}

	/**
	 * Converts map to JSON object.
	 * 
	 * @param map				a map of keys and values to be converted to JSON
	 * @return					JSON object representing map
	 */
	public static JSONObject getMapAsJson(Map map){
		JSONObject jsonMap = new JSONObject();
		
		try{
			// Keys must be Strings. Any other key type makes this cast throw, and only
			// JSONException is caught here.
			for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
				jsonMap.put((String) entry.getKey(), entry.getValue());
			}
		} catch (JSONException e) {
			// On a JSONException, entries after the failing one are skipped, and the partial
			// object is returned.
			Log.e("BBBMetrics", "Error creating JSON object for map:" + e);
		}
		
		return jsonMap;
	}
		
	/**
	 * Calculates the next send time.  The next send time is based on your base interval times
	 * a value that grows exponentially in relation to the number of consecutive send failures
	 * with slight jitter to prevent synchronization of clients re-sending to the backend.  This will
	 * prevent the Metrics SDK from bashing the backend servers with retry attempts.  Retries
	 * will continue at that same interval until events are successfully sent.
	 * 
	 * @param sendFailures		Number of consecutive send failures.
	 * @param baseInterval		Base interval for attempts.
	 * @return					Next send time.
	 */
	public final long getNextSendTime(long sendFailures, long baseInterval) {
		// Based on the value of sendFailures, which starts at 1 for the first failure,
		// the exponent starts at zero (i.e. multipler is 1) for the first failure.
		final long exp =  Math.max(0, Math.min(10, sendFailures - 1));
		// The exponent is clamped to [0, 10], so the multiplier stays between 1 and 1024. Zero
		// failures and one failure both give 1.
		final long mult = (long)Math.pow(2, exp);
		final long interval = baseInterval * mult;
		final long range = (long)(interval * 0.4);
		final long rand = (long)(_rand.nextDouble() * range);
		// Jitter spreads the interval evenly across plus or minus 20%. With a base of 60000 ms and
		// 3 failures, the interval is 240000, the range is 96000 and rand falls in [0, 96000), so
		// val falls in [192000, 288000).
		final long val = interval - (range / 2) + rand;
		BBBMetrics.debugLog(String.format("Interval: %d  Failures: %d   Mult: %d  Range: %d    Rand: %d    Adjusted Interval: %d", baseInterval, sendFailures, mult, range, rand, val));
		return System.currentTimeMillis() + val;
	}

	/**
	 * Continially loops and forwards metrics events to the database.  Events
	 * are uploaded to the server at the configured interval.
	 */
	@Override
	public final void run() {
		BBBMetrics.debugLog("Starting metrics worker thread");

		// Run with an appropriate priority, since this is a background task.
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		
		
		// Open the database up front on this worker thread.
		try {
			_metrics._db.getWritableDatabase();
		} catch (SQLiteException sql) {
			Log.e("BBBMetrics", "Unable to open metrics database", sql);
		}

		// JSON encode the device info, which is sent with every metrics events payload.
		_deviceInfo = getMapAsJson(DeviceInfo.getInfo(_metrics._context));	

		// Collect the reduced device info that is sent with anonymous events.
		Context context = _metrics._context;
		HashMap<String, Object> anonInfo = new HashMap<>();
		anonInfo.put("platform", DeviceInfo.getPlatform(context));
		anonInfo.put("os_version", Build.VERSION.RELEASE);
		anonInfo.put("sdk", Integer.toString(Build.VERSION.SDK_INT));
		anonInfo.put("launch_id", DeviceInfo._uuid.toString());
		anonInfo.put("package", context.getPackageName());
		String clientVersion = "unknown";
		try {
			clientVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Keep "unknown" if the package info can't be read.
		}
		anonInfo.put("client_version", clientVersion);
		_deviceInfoAnonymous = getMapAsJson(anonInfo);
		
		BBBMetrics.debugLog(String.format("device info: '%s'", _deviceInfo));
		BBBMetrics.debugLog(String.format("Anonymous device info: '%s'", _deviceInfoAnonymous));

		while (true) {
			// Check for new events
			int numEventsWritten = 0;
			// Each pass drains at most MAX_EVENTS_TO_WRITE events, so a burst cannot hold off the
			// send check and sleep.
			while (numEventsWritten < _metrics._config.MAX_EVENTS_TO_WRITE) {
				BBBMetrics.MetricsEvent me = null;
				// The lock covers only the removal. The database write happens outside it, so
				// producers are not blocked by disk writes.
				synchronized (_metrics._pendingEvents) {
					if (_metrics._pendingEvents.isEmpty()) {
						break;
					}

					me = _metrics._pendingEvents.removeFirst();
				}

				++numEventsWritten;
				_metrics._db.addEvent(me);
			}

			// A forced send clears the flag first, so a request set during the send is kept for
			// the next pass.
			if (_sendNow) {
				_sendNow = false;
				_nextSendTime = 0;
			}
			// _nextSendTime starts at 0, so the first pass always attempts a send.
			if (System.currentTimeMillis() > _nextSendTime) {
				ConnectivityManager cm = (ConnectivityManager)_metrics._context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
				if (activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected()) {
					boolean sendFailed = false;
					if (BBBMetrics.USER_CONSENT) {
						BBBMetrics.debugLog("Attempting to send regular metrics");
						sendFailed = sendEvents(false);
					}
					// Anonymous events are sent only if the regular send did not fail. Without
					// consent, sendFailed stays false, so anonymous events are always attempted.
					if (!sendFailed) {
						BBBMetrics.debugLog("Attempting to send anonymous metrics");
						sendFailed = sendEvents(true);
					}
					// If any send failed, bump the failure count.
					_sendFailures = sendFailed ? _sendFailures + 1 : 0;
					_nextSendTime = getNextSendTime(_sendFailures, _metrics._config.SEND_INTERVAL);
				}
				else {
					BBBMetrics.debugLog("Skipping send due to unavailable network connection");
					// If we cannot send because the network is unavailable, reset the interval per normal.
					_nextSendTime = getNextSendTime(0, _metrics._config.SEND_INTERVAL);
				}
			}

			try {
				// Interrupts do not end the loop, and the thread never returns.
				Thread.sleep(_metrics._config.METRICS_POLL_TIME);
			} catch (InterruptedException ie) {
				// Continue polling.
			}
		}
	}
	
	/**
	 * Sends up to the configured number of stored events of one kind to the backend.
	 * 
	 * @param anonymous		Whether to send the anonymous or the regular events.
	 * @return				True if the send failed, false otherwise.
	 */
	public final boolean sendEvents(boolean anonymous){	
		// Read the stored events of the requested kind.
		int maxEvents = _metrics._config.MAX_EVENTS_TO_SEND;
		String query = String.format("SELECT * FROM %s WHERE %s = %d", "events", "anon", anonymous ? 1 : 0);
		// A negative MAX_EVENTS_TO_SEND means no limit.
		if (maxEvents >= 0) {
			query = query + " LIMIT " + maxEvents;
		}
		BBBMetrics.MetricsEvent[] events;
		Cursor cursor = null;
		try {
			cursor = _metrics._db.getReadableDatabase().rawQuery(query, null);
			events = new BBBMetrics.MetricsEvent[cursor.getCount()];
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				BBBMetrics.MetricsEvent me = new BBBMetrics.MetricsEvent();
				me.id = cursor.getLong(cursor.getColumnIndex("id"));
				// Any nonzero stored value is normalized to 1.
				me.anon = cursor.getInt(cursor.getColumnIndex("anon")) != 0 ? 1 : 0;
				me.event = cursor.getString(cursor.getColumnIndex("event"));
				me.data = cursor.getString(cursor.getColumnIndex("data"));
				me.time = cursor.getLong(cursor.getColumnIndex("time"));
				// Slots are filled by cursor position, matching the size taken from getCount.
				events[cursor.getPosition()] = me;
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			Log.e("BBBMetrics", "Unable to retrieve metrics event", e);
			// A failed read is treated as having nothing to send and returns false, so it does not
			// count toward backoff.
			events = new BBBMetrics.MetricsEvent[0];
		} finally {
			// Runs on both paths, so the cursor is released even when reading throws partway.
			BBBMetrics.MetricsDB.closeCursor(cursor);
		}
		
		if (events.length > 0) {
			// JSON encode our payload
			JSONObject upload = new JSONObject();
			try {
				upload.put("device_info", anonymous ? _deviceInfoAnonymous: _deviceInfo);
				upload.put("events", JSONEncode(events));
				
			} catch (JSONException e) {
				Log.e("BBBMetrics", "Error creating JSON object for deviceInfo/EventData");
			}

			String uploadStr = upload.toString();
			BBBMetrics.debugLog(String.format("Post Data: '%s'", uploadStr));

			// Attempt the upload to the backend
			URL url = buildUploadUrl(uploadStr);
			
			BBBMetrics.debugLog("Sent URL is: " + url);
			
			HttpURLConnection urlConnection = null;
			try {
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setDoInput(true);
	            String s = Okio__OkioKt.getUserAgent(_metrics._context);
	            if (s != null)
	            {
	                urlConnection.setRequestProperty("User-Agent", s);
	            }
				if (uploadStr != null && !uploadStr.isEmpty()) {
				    urlConnection.setDoOutput(true);
				    urlConnection.setRequestMethod("POST");
				    urlConnection.setRequestProperty("Content-Type", "application/json");
				    urlConnection.setRequestProperty("Connection", "close");
				    OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
				    wr.write(uploadStr);
				    wr.close();
				}
				final int responseCode = urlConnection.getResponseCode();
				if (responseCode != 200) {
					Log.e("BBBMetricsSend", String.format("Invalid response for metrics send: %d", responseCode));
					// Any status other than 200 is a failure. The events stay in the database for
					// the next attempt.
					return true;
				}			

			}
			catch (Exception e) {
				Log.e("BBBMetricsSend", "Error during metrics send", e);
				return true;
			}
			finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}

			// Clear the events from the database that were successfully sent.
			// NOTE: If partially sent, either events are duplicated from the
			// backend perspective, or never arrive.  This will happen if the payload
			// was accepted by the backend, but failed to process with an error, or
			// if the app was closed in between the server accepting the payload and
			// before the client clears the events from the database.
			// REVIEW: Should we also/instead use the HTTP response code to determine
			// how to handle persisting events in the database, based on if we feel
			// events were actually accepted by the backend, and not just sent successfully?
			BBBMetrics.debugLog(String.format("Successfully sent %d %s metrics event(s)", events.length, anonymous? "anonymous" : "regular"));
			long[] ids = new long[events.length];
			for (int i = 0; i < events.length; ++i) {
				ids[i] = events[i].id;
			}
			try {
				StringBuilder idList = new StringBuilder();
				idList.append("(");
				for (int i = 0; i < ids.length; ++i) {
					idList.append(ids[i]);
					if (i < ids.length - 1) {
						idList.append(",");
					}
				}
				idList.append(")");
				// Only the ids that were read and sent are deleted, so events stored meanwhile
				// survive. The ids are longs, so the list holds only digits and commas.
				String delete = String.format("DELETE FROM %s WHERE %s in %s", "events", "id", idList.toString());
				_metrics._db.getWritableDatabase().execSQL(delete);
			} catch (Exception e) {
				// A failed delete is only logged, and the same events may be sent again on the
				// next pass.
				Log.e("BBBMetrics", "Error clearing events", e);
			}

		}
		
		return false;
	}

    /**
     * Build the full upload URL for the given JSON payload.
     *
     * @param data	The JSON payload that is posted to the server.
     * @return        Properly formatted URL.
     */
	private URL buildUploadUrl(String data) {		
		String endPoint   = _metrics._endPoint;
		
		// Seconds since the epoch, truncated to an int.
		String queryString = "?time=" + (int)(new Date().getTime() / 1000);				
		
		if (_metrics._key != null  && !_metrics._key.isEmpty()) {	
			// MD5 hex digest of the payload followed by the key
			String hash;
			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
				// The hash covers the exact string that is later posted, followed by the key. The
				// payload must not change after the URL is built. getBytes uses the platform
				// default charset.
				md.update((data + _metrics._key).getBytes());
				byte[] digest = md.digest();
				StringBuffer hex = new StringBuffer();
				for (int i = 0; i < digest.length; i++) {
					// The mask stops sign extension of negative bytes. The padding keeps two
					// digits per byte, so 0x0a becomes "0a".
					String h = Integer.toHexString(digest[i] & 0xff);
					while (h.length() < 2) {
						h = "0" + h;
					}
					hex.append(h);
				}
				hash = hex.toString();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				// If MD5 is unavailable, an empty hash parameter is still appended.
				hash = "";
			}
			queryString += "&hash=" + hash;
		}
		
		String url = _metrics._config.COLLECTOR_URL + endPoint;
		
		if (queryString != null) {
			url += queryString;
		}
		URL urlURL = null;
		try {
			// Since data is always posted to the server, the full URL we send does not
			// include the payload data -- essentially we post even if the system uses
			// a GET query string.
			urlURL = new URL(url);		
			
		} catch (MalformedURLException e) {
			// A null URL makes openConnection in sendEvents throw. That exception is caught there
			// and counted as a failed send.
			Log.e("BBBMetricsSend", "Invalid URL", e);
		}				
		
		return urlURL;
	}

}

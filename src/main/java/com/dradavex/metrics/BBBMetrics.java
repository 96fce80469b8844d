/*
 * Collects metric events from any thread into a synchronized in-memory list and leaves storing and
 * uploading to MetricsWorker, which runs on its own thread with this instance. onCreate builds the
 * single instance from the game's application properties, and sendMetricEvent drops every event
 * until it has run. MetricsDB is the SQLite table that events are written to, with one
 * auto-increment id per row.
 */
package com.dradavex.metrics;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dradavex.hydra.HydraGame;

import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONObject;

/**
 * The metrics front: the game's metric events wait in a queue, which MetricsWorker moves into the
 * SQLite store on its own thread and uploads from there to the collector.
 */
public final class BBBMetrics {
	// The user's consent to regular events, sent with the full device info. Anonymous events are
	// sent without it.
	public static volatile boolean USER_CONSENT = false;

	static BBBMetrics _instance;

	final Context _context;
	final Config _config;
	final MetricsDB _db;
	final LinkedList<MetricsEvent> _pendingEvents = new LinkedList<MetricsEvent>();
	// The collector's path for the uploads, and the key that signs them
	String _endPoint;
	String _key;
	final MetricsWorker _worker;

	/**
	 * Starts metrics for the game's application: one store and one worker thread for it. The path
	 * and key come from the game's properties (metrics_endpoint, metrics_key), and so may the
	 * collector's address (metrics_collector).
	 */
	public static void onCreate(Activity activity) {
		Context context = activity.getApplicationContext();
		// A second onCreate with the same application context keeps the running instance and
		// worker instead of starting another thread; a different context replaces the instance.
		if (_instance != null && _instance._context == context) {
			return;
		}
		HydraGame game = HydraGame.GetInstance();
		Config config = new Config();
		String collector = game.getApplicationProperty("metrics_collector");
		// An empty property keeps the default collector address in Config.
		if (!collector.isEmpty()) {
			config.COLLECTOR_URL = collector;
		}
		// The endpoint and key are passed on as read, without the empty check the collector gets.
		_instance = new BBBMetrics(context, game.getApplicationProperty("metrics_endpoint"),
				game.getApplicationProperty("metrics_key"), config);
	}

	private BBBMetrics(Context context, String endPoint, String key, Config config) {
		_context = context;
		_endPoint = endPoint;
		_key = key;
		_config = config;
		_db = new MetricsDB(context);
		_worker = new MetricsWorker(this);
		// All final fields are set before the thread starts, but _instance is assigned only after
		// this constructor returns.
		new Thread(_worker, "BBBMetrics").start();
	}

	public static void sendMetricEvent(String event) {
		sendMetricEvent(event, Collections.<String, String>emptyMap(), false);
	}

	public static void sendMetricEvent(String event, String key, String value) {
		sendMetricEvent(event, Collections.singletonMap(key, value), false);
	}

	/**
	 * Queues an event with its data for the store. Anonymous events are sent with the reduced
	 * device info, and whether or not the user consented.
	 */
	public static void sendMetricEvent(String event, Map<String, String> data, boolean anonymous) {
		// Read once into a local so that the null check and the queueing use the same instance.
		BBBMetrics metrics = _instance;
		if (metrics == null) {
			debugLog("Metrics not started, dropping event " + event);
			return;
		}
		MetricsEvent me = new MetricsEvent();
		// Stored as 1 or 0 to match the INTEGER anon column.
		me.anon = anonymous ? 1 : 0;
		me.event = event;
		// The map becomes JSON object text, e.g. key "k" with value "v" gives {"k":"v"}, and the
		// empty map of the one-argument overload gives {}.
		me.data = new JSONObject(data).toString();
		me.time = System.currentTimeMillis();
		// The lock guards the list shared with the worker thread.
		synchronized (metrics._pendingEvents) {
			metrics._pendingEvents.addLast(me);
		}
	}

	public static void debugLog(String msg) {
		Log.d("BBBMetrics", msg);
	}

	/**
	 * Tuning of the worker, and the collector's address.
	 */
	public static class Config {
		public int MAX_EVENTS_TO_WRITE = 100;
		// Events per upload; a negative value means no limit
		public int MAX_EVENTS_TO_SEND = 100;
		public long SEND_INTERVAL = 60000;
		public long METRICS_POLL_TIME = 1000;
		public String COLLECTOR_URL = "https://collector.example/";
	}

	public static class MetricsEvent {
		public long id;
		public int anon;
		public String event;
		// The event's data as JSON object text
		public String data;
		// Epoch milliseconds
		public long time;
	}

	/**
	 * The store of events that are not sent yet.
	 */
	public static class MetricsDB extends SQLiteOpenHelper {
		MetricsDB(Context context) {
			// Version 1 of bbbmetrics.db; SQLiteOpenHelper calls onCreate the first time the
			// database is opened.
			super(context, "bbbmetrics.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// SQLite assigns id, so addEvent leaves MetricsEvent.id out; AUTOINCREMENT keeps ids
			// of deleted rows from being reused.
			db.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT, anon INTEGER NOT NULL, event TEXT NOT NULL, data TEXT, time INTEGER NOT NULL)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

		public void addEvent(MetricsEvent me) {
			ContentValues values = new ContentValues();
			values.put("anon", me.anon);
			values.put("event", me.event);
			values.put("data", me.data);
			values.put("time", me.time);
			// getWritableDatabase opens the database, creating it and its table on first use.
			getWritableDatabase().insert("events", null, values);
		}

		public static void closeCursor(Cursor cursor) {
			// Accepts null and already closed cursors, so it can be called from a finally block
			// whatever happened to the query.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}
}

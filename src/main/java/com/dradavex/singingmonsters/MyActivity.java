/*
 * Builds the screen from a MyGLView inside a MyLayout, keeps the view's MyRenderer, and starts the
 * ad, store, metrics and social helpers in onCreate. Lifecycle calls are passed on in a fixed
 * order: on resume the GL view resumes before the renderer, and the accelerometer listener is
 * registered only while the activity is resumed. On pause, the engine bridge pauses first and the
 * renderer's pause is queued to the GL thread before the GL view pauses. Accelerometer readings
 * are likewise moved to the GL thread.
 */
package com.dradavex.singingmonsters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dradavex.ads.BBBAds;
import com.dradavex.ads.BBBMediator;
import com.dradavex.helpshift.HelpshiftMainApplication;
import com.dradavex.hydra.HydraGame;
import com.dradavex.hydra.HydraSocialGooglePlayServices;
import com.dradavex.hydra.HydraSocialLocalNotifications;
import com.dradavex.hydrastore.HydraStore;
import com.dradavex.metrics.BBBMetrics;

/**
 * The game's activity: it puts the GL view into MyLayout and forwards its lifecycle and input to
 * the renderer and the engine bridge.
 */
public class MyActivity extends Activity implements SensorEventListener {
	public MyLayout mLayout;
	public MyGLView mGLView;
	public MyRenderer mRenderer;
	protected SensorManager mSensorManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BBBAds.onCreate(this);
		HelpshiftMainApplication.setActivity(this);
		HydraGame.fetchGoogleAdvertisingId(this);

		mGLView = new MyGLView(this);
		// The renderer is made by the GL view's constructor and is kept here for direct calls.
		mRenderer = mGLView.mRenderer;
		BBBMetrics.onCreate(this);
		mLayout = new MyLayout(this);
		mLayout.mView = mGLView;
		mLayout.addView(mGLView);
		setContentView(mLayout);

		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		HydraStore.onCreate(this);
		BBBMediator.onCreate();
	}

	@Override
	protected void onStart() {
		super.onStart();
		HydraSocialGooglePlayServices.onStart();
		BBBMediator.onStart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The handlers are tried in turn, and the first to return true takes the result; super
		// gets it only when neither one does.
		if (!HydraSocialGooglePlayServices.onActivityResult(requestCode, resultCode, data)
				&& !BBBMediator.onActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		HydraSocialLocalNotifications.setActive(true);
		mGLView.onResume();
		mRenderer.mLib.onResume();
		mRenderer.onResume();
		BBBMediator.onResume();
		// Registered on every resume and removed on every pause, so no readings arrive while the
		// activity is paused; a device without an accelerometer simply gets no listener.
		Sensor accel = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accel != null) {
			mSensorManager.registerListener(this, accel, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	@Override
	protected void onPause() {
		BBBMediator.onPause();
		HydraSocialLocalNotifications.setActive(false);
		mSensorManager.unregisterListener(this);
		mRenderer.mLib.onPause();
		// The renderer's pause is queued so that it runs on the GL thread rather than on the UI
		// thread.
		mGLView.queueEvent(new Runnable() {
			@Override
			public void run() {
				mRenderer.onPause();
			}
		});
		mGLView.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		BBBMediator.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		BBBMediator.onDestroy();
		HydraStore.onDestroy();
		mRenderer.onDestroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A showing ad takes the back key first; otherwise the game answers it itself
		if (keyCode == KeyEvent.KEYCODE_BACK && BBBMediator.onBackPressed()) {
			return true;
		}
		mRenderer.mLib.keyDown(keyCode);
		// After the engine gets the back key it always counts as handled, so the activity's
		// default back handling never runs; other keys also go to super.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		mRenderer.mLib.keyUp(keyCode);
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyUp(keyCode, event);
	}

	@Override
	public void onSensorChanged(final SensorEvent event) {
		// The three values are copied now because the event is read later on the GL thread.
		final float x = event.values[0], y = event.values[1], z = event.values[2];
		mGLView.queueEvent(new Runnable() {
			@Override
			public void run() {
				mRenderer.handleAccelEvent(x, y, z);
			}
		});
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}

/*
 * Plain holder of the context, activity, GL surface, log tag and audio settings a HydraGame is
 * constructed with; the caller sets each public field directly.
 */
package com.dradavex.hydra;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * Settings a HydraGame is built from.
 */
public class HydraConfig {
	public Context context;
	public Activity activity;
	public GLSurfaceView surface;
	public String APP_TAG;
	public int audioMaxSounds;
	public int audioCachedSounds;
	public int audioSampleRate;
	public boolean audioStereo;
	// An extra zip file searched for assets before the APK's own, or null
	public String audioAssetLocation;
}

/*
 * Plain holder of the context, log tag and GL surface a HydraSocial reads; init needs the context
 * to be an Activity.
 */
package com.dradavex.hydra;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * Settings a HydraSocial is built from.
 */
public class HydraSocialConfig {
	public Context context;
	public String APP_TAG;
	public GLSurfaceView surface;
}

/*
 * Loads the native library when the class is first used and declares the engine's native entry
 * points for setup, frame ticks, input, pausing and shutdown.
 */
package com.dradavex.singingmonsters;

import com.dradavex.hydra.HydraConfig;
import com.dradavex.hydra.HydraGame;

/**
 * The game's binding to its native engine, libmonsters, which is not part of this source.
 */
public class MyLib extends HydraGame {
	static {
		System.loadLibrary("monsters");
	}

	public MyLib(HydraConfig config) {
		super(config);
	}

	public static MyLib getInstance() {
		// mInstance comes from HydraGame, and the cast throws if that instance is another
		// HydraGame subclass.
		return (MyLib) mInstance;
	}

	@Override
	public native void pauseGame();

	public native void init(String apkPath, int width, int height, float logicalWidth, float logicalHeight, int sideMargin);
	public native void initGL();
	public native void tick();
	public native void kill();
	public native void touchDown(float x, float y);
	public native void touchUp(float x, float y);
	public native void touchMove(float x, float y);
	public native void touchState(float[] xs, float[] ys);
	public native void accel(float x, float y, float z);
}

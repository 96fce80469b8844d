/*
 * Starts MyActivity under Robolectric and drives its renderer through one surface creation, one
 * resize and one frame. It then prints the activity, its view nesting, the HydraGame bridge's
 * package, version, platform and "server" property, and every engine call recorded so far.
 */
package com.dradavex;

import com.dradavex.hydra.HydraGame;
import com.dradavex.singingmonsters.MyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game under Robolectric as the host does and prints what started. Not part of the
 * test suite: run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	@Test
	public void start() {
		MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
		// No GL surface under Robolectric: call the renderer as the GL thread would
		activity.mRenderer.onSurfaceCreated(null, null);
		// The resize passes a 1920 by 1080 surface, and a single frame is drawn only after both
		// setup calls, in the order a GL thread would use.
		activity.mRenderer.onSurfaceChanged(null, 1920, 1080);
		activity.mRenderer.onDrawFrame(null);
		HydraGame game = HydraGame.GetInstance();
		System.out.println("Started " + activity.getClass().getName() + " (" + activity.getTitle() + ")");
		System.out.println("  view: " + activity.mLayout.getClass().getSimpleName() + " > " + activity.mGLView.getClass().getSimpleName());
		System.out.println("  engine bridge: " + game.getClass().getName() + " on " + game.getPackage() + " " + game.getVersion()
				+ ", platform " + game.getPlatform() + ", server " + game.getApplicationProperty("server"));
		System.out.println("  engine calls: " + Engine.calls);
	}
}

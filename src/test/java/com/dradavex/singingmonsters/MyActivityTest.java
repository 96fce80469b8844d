/*
 * Drives MyActivity under Robolectric and checks that the game's layout, GL renderer, touch,
 * accelerometer and key input reach the engine, and that pausing and destroying the activity stop
 * the game. The checks go through the calls the Engine test double records. Each test starts from
 * a cleared call log and a fully set-up activity, so a test sees only the calls made since its own
 * start.
 */
package com.dradavex.singingmonsters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.dradavex.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {
	private ActivityController<MyActivity> controller;
	private MyActivity activity;

	@Before
	public void start() {
		// Cleared before the activity is built, so calls made during setup count for this test and
		// none from an earlier test remain.
		Engine.calls.clear();
		controller = Robolectric.buildActivity(MyActivity.class).setup();
		activity = controller.get();
	}

	@Test
	public void gameStartsLaysOutAndStops() throws Exception {
		assertSame(activity.mLayout, ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		assertSame(activity.mGLView, activity.mLayout.mView);
		assertSame(MyLib.getInstance(), activity.mRenderer.mLib);

		// With exact specs of 1920x1080, the layout must hand the whole area to the GL view, as
		// the size checks below show.
		activity.mLayout.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
		activity.mLayout.layout(0, 0, 1920, 1080);
		assertEquals(1920, activity.mGLView.getWidth());
		assertEquals(1080, activity.mGLView.getHeight());

		// The GL host calls the renderer; a 16:9 surface widens the 480x320 logical size
		activity.mRenderer.onSurfaceCreated(null, null);
		activity.mRenderer.onSurfaceChanged(null, 1920, 1080);
		activity.mRenderer.onDrawFrame(null);
		assertTrue(Engine.calls.toString(), Engine.called("initGL[]"));
		// The logical height stays 320 and the logical width becomes 320 × 1920 / 1080 = 568.8889,
		// which keeps the surface's aspect ratio.
		assertTrue(Engine.calls.toString(), Engine.called("init[1920, 1080, 568.8889, 320.0, 0]"));
		assertTrue(Engine.called("tick[]"));

		controller.pause();
		// This uses await, which waits for the call, where the earlier checks use called;
		// popup[false] is then checked at once, so it must be recorded no later than pauseGame.
		assertTrue(Engine.await("pauseGame[]"));
		assertTrue(Engine.called("popup[false]"));
		controller.stop().destroy();
		assertTrue(Engine.called("kill[]"));
	}

	@Test
	public void kindleFireGetsItsFixedViewSize() {
		// Build.MODEL is static and shared by every test in the process, so the finally block puts
		// back the "robolectric" value.
		ReflectionHelpers.setStaticField(Build.class, "MODEL", "Kindle Fire");
		try {
			activity.mLayout.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			activity.mLayout.layout(0, 0, 1280, 800);
			// On that model the GL view gets 1024x580 inside a 1280x800 layout instead of the
			// whole area.
			assertEquals(1024, activity.mGLView.getWidth());
			assertEquals(580, activity.mGLView.getHeight());
		} finally {
			ReflectionHelpers.setStaticField(Build.class, "MODEL", "robolectric");
		}
	}

	@Test
	public void inputReachesTheEngine() throws Exception {
		long now = SystemClock.uptimeMillis();
		// All three events share one timestamp; only the action and the position matter to the
		// engine calls checked below.
		activity.mGLView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 20f, 0));
		activity.mGLView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 15f, 25f, 0));
		activity.mGLView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 15f, 25f, 0));
		assertTrue(Engine.calls.toString(), Engine.await("touchDown[10.0, 20.0]"));
		assertTrue(Engine.await("touchMove[15.0, 25.0]"));
		assertTrue(Engine.await("touchUp[15.0, 25.0]"));
		// touchState reports [10.0] and [20.0], the down position, even though the pointer moved
		// to 15,25 before lifting.
		assertTrue(Engine.await("touchState[[10.0], [20.0]]"));

		SensorManager sm = activity.getSystemService(SensorManager.class);
		ShadowSensorManager shadowSm = shadowOf(sm);
		Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowSm.addSensor(accel);
		// The sensor is added after setup, so pausing and resuming lets the activity register for
		// the new accelerometer before the event is sent.
		controller.pause().resume();
		shadowSm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] { 1f, 2f, 9.8f }).build());
		assertTrue(Engine.calls.toString(), Engine.await("accel[1.0, 2.0, 9.8]"));

		// onKeyDown must return true for Back, so the activity consumes it; the engine then gets
		// key code 4, KEYCODE_BACK, for both down and up.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(Engine.await("keyDown[4]"));
		assertTrue(Engine.await("keyUp[4]"));
	}
}

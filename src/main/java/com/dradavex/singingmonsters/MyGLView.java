/*
 * Sets up an OpenGL ES 2 surface driven by a new MyRenderer. Each touch is turned into a copied
 * snapshot of its action, the acting pointer's position and all pointer positions, and that
 * snapshot is handled on the GL thread.
 */
package com.dradavex.singingmonsters;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

/**
 * The game's GL view: it runs MyRenderer and hands touches to it on the GL thread.
 */
public class MyGLView extends GLSurfaceView {
	public final MyRenderer mRenderer;

	public MyGLView(Context activity) {
		super(activity);
		setEGLContextClientVersion(2);
		mRenderer = new MyRenderer(activity, this);
		setRenderer(mRenderer);
		setFocusableInTouchMode(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getActionMasked();
		final int index = event.getActionIndex();
		final float x = event.getX(index);
		final float y = event.getY(index);
		final int count = event.getPointerCount();
		// All coordinates are read before queueing because the MotionEvent may be reused once
		// onTouchEvent returns.
		final float[] xs = new float[count];
		final float[] ys = new float[count];
		for (int i = 0; i < count; ++i) {
			xs[i] = event.getX(i);
			ys[i] = event.getY(i);
		}
		queueEvent(new Runnable() {
			@Override
			public void run() {
				mRenderer.handleTouchEvent(action, x, y);
				mRenderer.handleTouchStateEvent(xs, ys);
			}
		});
		// Always true, so the view receives the later events of every gesture.
		return true;
	}
}

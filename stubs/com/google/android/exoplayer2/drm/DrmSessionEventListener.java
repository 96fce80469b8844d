package com.google.android.exoplayer2.drm;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the media player's DRM session events: the dispatcher hands a DRM session manager error to each of
 * its listeners.
 */
public interface DrmSessionEventListener {
	void onDrmSessionManagerError(Exception error);

	final class EventDispatcher {
		public final List<DrmSessionEventListener> listeners = new CopyOnWriteArrayList<>();

		/**
		 * Calls listeners on this thread; ExoPlayer's dispatcher posts each call to the listener's
		 * own handler.
		 */
		public void drmSessionManagerError(Exception error) {
			for (DrmSessionEventListener listener : listeners) {
				listener.onDrmSessionManagerError(error);
			}
		}
	}
}

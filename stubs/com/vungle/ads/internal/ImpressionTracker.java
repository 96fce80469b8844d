package com.vungle.ads.internal;

import android.view.View;

/**
 * Stand-in for an ad network's impression tracker: only the listener that it tells of a view seen.
 */
public final class ImpressionTracker {
	public interface ImpressionListener {
		void onImpression(View view);
	}
}

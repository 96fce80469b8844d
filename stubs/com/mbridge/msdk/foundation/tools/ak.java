package com.mbridge.msdk.foundation.tools;

import android.content.Context;

/**
 * Stand-in for an ad SDK's screen helper (shrunk name): density-independent pixels to pixels, rounded.
 */
public final class ak {
	public static int a(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}

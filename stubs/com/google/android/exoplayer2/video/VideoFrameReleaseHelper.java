package com.google.android.exoplayer2.video;

import android.view.Display;

/**
 * Stand-in for the media player's frame-release timing: the display's vsync duration and offset, set by the
 * listener that its display helper tells of the default display.
 */
public class VideoFrameReleaseHelper {
	public long vsyncDurationNs;
	public long vsyncOffsetNs;

	public interface DisplayHelper {
		interface Listener {
			void onDefaultDisplayChanged(Display defaultDisplay);
		}
	}
}

package com.google.android.exoplayer2.extractor;

/**
 * Stand-in for the media player's seeker: only its converter from a seek time to the target position.
 */
public class BinarySearchSeeker {
	public interface SeekTimestampConverter {
		long timeUsToTargetTime(long timeUs);
	}
}

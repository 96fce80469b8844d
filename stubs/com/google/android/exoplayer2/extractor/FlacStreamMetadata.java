package com.google.android.exoplayer2.extractor;

/**
 * Stand-in for the media player's FLAC stream information: its sample rate and number of samples.
 */
public final class FlacStreamMetadata {
	public final int sampleRate;
	public final long totalSamples;

	public FlacStreamMetadata(int sampleRate, long totalSamples) {
		this.sampleRate = sampleRate;
		this.totalSamples = totalSamples;
	}
}

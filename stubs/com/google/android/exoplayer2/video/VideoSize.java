package com.google.android.exoplayer2.video;

/**
 * Stand-in for the media player's video size, handed to the player's listeners.
 */
public final class VideoSize {
}

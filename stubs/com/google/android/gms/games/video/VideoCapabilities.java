package com.google.android.gms.games.video;

/**
 * Stand-in for the Play Games video capture modes.
 */
public class VideoCapabilities {
	public static final int CAPTURE_MODE_FILE = 0;
}

/*
 * Pairs a parsed WaveDesc with its byte buffer and gives each instance the next id from a static
 * counter. The reference count is changed only through synchronized addRef and release, and read
 * with getRef.
 */
package com.dradavex.hydra.sound;

/**
 * A parsed wave and its bytes, shared by the cache and the clips. The reference count tells the
 * cache whether a clip still uses it.
 */
public final class WaveFile {
	public static int mNextID;

	public int mID;
	public final WaveDesc mDesc;
	public final byte[] mData;
	private int mRef;

	public WaveFile(WaveDesc desc, byte[] data) {
		mDesc = desc;
		mData = data;
		mID = mNextID++;
	}

	public synchronized int getRef() {
		return mRef;
	}

	public synchronized void addRef() {
		mRef++;
	}

	public synchronized void release() {
		// Releasing at zero leaves the count at zero rather than making it negative.
		if(mRef > 0) mRef--;
	}
}

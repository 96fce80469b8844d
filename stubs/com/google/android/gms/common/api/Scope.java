package com.google.android.gms.common.api;

/**
 * Stand-in for an OAuth scope: a value that compares by its name.
 */
public final class Scope {
	private final String mUri;

	public Scope(String uri) {
		mUri = uri;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Scope && mUri.equals(((Scope) other).mUri);
	}

	@Override
	public int hashCode() {
		return mUri.hashCode();
	}

	@Override
	public String toString() {
		return mUri;
	}
}

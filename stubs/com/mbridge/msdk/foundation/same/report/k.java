package com.mbridge.msdk.foundation.same.report;

/**
 * Stand-in for an ad SDK's report (shrunk name): a report of one key, made by its builder a. Nothing is sent.
 */
public final class k {
	public final String key;

	private k(String key) {
		this.key = key;
	}

	public static final class a {
		private final String key;

		public a(String key) {
			this.key = key;
		}

		public k a() {
			return new k(key);
		}
	}
}

package com.google.android.gms.common.api;

/**
 * Stand-in for the failure of a Play services call, with its status code.
 */
public class ApiException extends Exception {
	/** The status code of a call that needs a signed-in account */
	public static final int SIGN_IN_REQUIRED = 4;

	private final int mStatusCode;

	/**
	 * Built from a bare status code here; the real ApiException is built from a Status.
	 */
	public ApiException(int statusCode) {
		super("Status code " + statusCode);
		mStatusCode = statusCode;
	}

	public int getStatusCode() {
		return mStatusCode;
	}
}

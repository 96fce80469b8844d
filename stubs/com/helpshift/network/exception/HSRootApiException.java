// Stand-in for the support SDK's API failure: an unchecked wrapper that tells the kind of failure.
package com.helpshift.network.exception;

public final class HSRootApiException extends RuntimeException {
	public final NetworkException exceptionType;

	private HSRootApiException(Exception cause, NetworkException exceptionType, String message) {
		super(message, cause);
		this.exceptionType = exceptionType;
	}

	public static HSRootApiException wrap(Exception cause, NetworkException exceptionType, String message) {
		return new HSRootApiException(cause, exceptionType, message);
	}
}

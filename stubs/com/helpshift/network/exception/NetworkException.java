// Stand-in for the support SDK's kinds of network failure.
package com.helpshift.network.exception;

public enum NetworkException {
	UNSUPPORTED_ENCODING_EXCEPTION
}

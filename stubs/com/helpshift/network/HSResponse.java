// Stand-in for the support SDK's HTTP response (the SDK is outside this source): the status code
// and the body text.
package com.helpshift.network;

public final class HSResponse {
	public final int status;
	public final String body;

	public HSResponse(int status, String body) {
		this.status = status;
		this.body = body;
	}
}

// Stand-in for the support SDK's HTTP request (the SDK is outside this source): the method, URL,
// headers and body that its transport sends.
package com.helpshift.network;

import java.util.Map;

public final class HSRequest {
	public final HSRequest$Method method;
	public final String url;
	public final Map headers;
	public final String body;

	public HSRequest(HSRequest$Method method, String url, Map headers, String body) {
		this.method = method;
		this.url = url;
		this.headers = headers;
		this.body = body;
	}
}

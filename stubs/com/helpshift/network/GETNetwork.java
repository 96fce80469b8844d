// Stand-in for the support SDK's network class (the SDK is outside this source): one class for
// GET (class id 0) and POST (any other id) requests to a URL, sent through a transport.
package com.helpshift.network;

public final class GETNetwork extends HSBaseNetwork {
	public final int $r8$classId;

	public GETNetwork(String url, HttpTransport httpTransport, int classId) {
		this.url = url;
		this.httpTransport = httpTransport;
		this.$r8$classId = classId;
	}
}

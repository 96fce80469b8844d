// Stand-in for the support SDK's request data: the parameters and the headers of a request.
package com.helpshift.network;

import java.util.Map;

public final class HSRequestData {
	public final Map body;
	public final Map headers;

	public HSRequestData(Map body, Map headers) {
		this.body = body;
		this.headers = headers;
	}
}

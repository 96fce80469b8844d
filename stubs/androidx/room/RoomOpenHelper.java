// Stand-in for the support SDK's HTTP request under its shrunk name (the SDK is outside this
// source): the method, URL, headers and body that its transport sends.
package androidx.room;

import com.helpshift.network.HSRequest$Method;

import java.util.Map;

public final class RoomOpenHelper {
	public final HSRequest$Method method;
	public final String url;
	public final Map headers;
	public final String body;

	public RoomOpenHelper(HSRequest$Method method, String url, Map headers, String body) {
		this.method = method;
		this.url = url;
		this.headers = headers;
		this.body = body;
	}
}

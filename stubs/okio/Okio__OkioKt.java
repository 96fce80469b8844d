package okio;

import android.content.Context;

/**
 * Stand-in for the R8-renamed library helper that MetricsWorker asks for its HTTP User-Agent: the
 * system's default agent, or null when it has none. The real okio must not go on the class path
 * beside it.
 */
public final class Okio__OkioKt {
	public static String getUserAgent(Context context) {
		return System.getProperty("http.agent");
	}
}

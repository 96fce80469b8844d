package stubserver;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game's metrics collector, a handler on LocalServer. It takes the uploads that
 * MetricsWorker posts to <collector>/<endpoint>?time=<s>&hash=<md5 hex of body + key>, refuses
 * those whose hash is missing or wrong, and stores the ones it accepts.
 */
public final class MetricsCollector implements LocalServer.Handler {
	// The accepted uploads: {device_info: {...}, events: [{event, time_ms, time, data}]}
	public final List<JSONObject> uploads = Collections.synchronizedList(new ArrayList<JSONObject>());
	private final String key;

	public MetricsCollector(String key) {
		this.key = key;
	}

	@Override
	public LocalServer.Response handle(LocalServer.Request request) {
		if (!"POST".equals(request.method)) {
			return LocalServer.Response.text(405, "POST only");
		}
		String hash = LocalServer.Request.params(request.query).get("hash");
		if (!md5Hex(request.body, key).equals(hash)) {
			return LocalServer.Response.text(403, "bad signature");
		}
		try {
			uploads.add(new JSONObject(request.bodyText()));
		} catch (JSONException e) {
			return LocalServer.Response.text(400, "not JSON");
		}
		return LocalServer.Response.text(200, "ok");
	}

	private static String md5Hex(byte[] body, String key) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(body);
			md.update(key.getBytes());
			StringBuilder hex = new StringBuilder();
			for (byte b : md.digest()) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}

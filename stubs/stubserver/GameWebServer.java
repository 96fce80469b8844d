package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game's web login (the game's server is not part of this source): accounts by
 * name with their password and id, kept in memory. A GET with u (name) and p (password) that
 * match an account answers {ok: true, bbbId, sessId} with a new session id; any other answers
 * {ok: false}.
 */
public final class GameWebServer {
	// name -> {password, bbbId}
	private final Map<String, Object[]> mAccounts = new ConcurrentHashMap<>();

	/** Serves the login at path on server */
	public static GameWebServer register(LocalServer server, String path) {
		GameWebServer web = new GameWebServer();
		server.handle(path, web::login);
		return web;
	}

	public int addAccount(String name, String password) {
		int bbbId = mAccounts.size() + 1;
		mAccounts.put(name, new Object[] { password, bbbId });
		return bbbId;
	}

	private LocalServer.Response login(LocalServer.Request request) {
		Map<String, String> params = LocalServer.Request.params(request.query);
		Object[] account = mAccounts.get(params.getOrDefault("u", ""));
		try {
			JSONObject answer = new JSONObject();
			if (account == null || !account[0].equals(params.get("p"))) return LocalServer.Response.json(answer.put("ok", false).toString());
			return LocalServer.Response.json(answer.put("ok", true).put("bbbId", account[1])
					.put("sessId", UUID.randomUUID().toString()).toString());
		} catch (JSONException e) {
			return LocalServer.Response.text(500, e.toString());
		}
	}
}

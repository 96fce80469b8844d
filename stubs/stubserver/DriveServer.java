package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Google Drive REST service, as far as the game uses it: the files of each
 * account's app folder, kept in memory and told apart by the account's bearer token. It lists
 * files by name ("q=name = 'x'"), makes a file from its metadata, gives a file's content
 * ("alt=media") and replaces it (a PATCH upload, or a POST with X-HTTP-Method-Override: PATCH).
 */
public final class DriveServer {
	private static final Pattern NAME = Pattern.compile("name\\s*=\\s*'((?:[^'\\\\]|\\\\.)*)'");

	// token -> file id -> {name, content}
	private final Map<String, Map<String, String[]>> mFolders = new ConcurrentHashMap<>();

	/** Serves the Drive paths on server */
	public static void register(LocalServer server) {
		DriveServer drive = new DriveServer();
		server.handle("/drive/v3/files", drive::files);
		server.handle("/upload/drive/v3/files", drive::upload);
	}

	private Map<String, String[]> folder(LocalServer.Request request) {
		String auth = request.header("Authorization");
		// Any bearer token gets its own folder, whereas Drive answers 401 to a token it rejects.
		return auth == null || !auth.startsWith("Bearer ") ? null
				: mFolders.computeIfAbsent(auth.substring("Bearer ".length()), token -> new LinkedHashMap<>());
	}

	private LocalServer.Response files(LocalServer.Request request) throws IOException {
		Map<String, String[]> folder = folder(request);
		if (folder == null) return LocalServer.Response.text(401, "No token");
		String id = request.path.substring("/drive/v3/files".length()).replaceFirst("^/", "");
		Map<String, String> params = LocalServer.Request.params(request.query);
		try {
			synchronized (folder) {
				if (id.isEmpty() && request.method.equals("GET")) {
					// Only a name = 'x' term of q counts, whereas Drive applies the whole query.
					Matcher name = NAME.matcher(params.getOrDefault("q", ""));
					JSONArray list = new JSONArray();
					for (Map.Entry<String, String[]> file : folder.entrySet()) {
						if (!name.find(0) || file.getValue()[0].equals(name.group(1).replaceAll("\\\\(.)", "$1"))) {
							list.put(new JSONObject().put("id", file.getKey()).put("name", file.getValue()[0]));
						}
					}
					return LocalServer.Response.json(new JSONObject().put("files", list).toString());
				}
				if (id.isEmpty() && request.method.equals("POST")) {
					id = UUID.randomUUID().toString();
					folder.put(id, new String[] { new JSONObject(request.bodyText()).getString("name"), "" });
					return LocalServer.Response.json(new JSONObject().put("id", id).toString());
				}
				String[] file = folder.get(id);
				if (file == null) return LocalServer.Response.text(404, "File not found: " + id);
				if (request.method.equals("GET") && "media".equals(params.get("alt"))) {
					return new LocalServer.Response(200, "application/octet-stream", file[1].getBytes(StandardCharsets.UTF_8));
				}
				// A metadata GET, update or delete ends here, whereas Drive serves all three.
				return LocalServer.Response.text(400, "Not supported");
			}
		} catch (JSONException e) {
			return LocalServer.Response.text(400, e.toString());
		}
	}

	private LocalServer.Response upload(LocalServer.Request request) throws IOException {
		Map<String, String[]> folder = folder(request);
		if (folder == null) return LocalServer.Response.text(401, "No token");
		String id = request.path.substring("/upload/drive/v3/files".length()).replaceFirst("^/", "");
		boolean patch = request.method.equals("PATCH") || "PATCH".equals(request.header("X-HTTP-Method-Override"));
		synchronized (folder) {
			String[] file = folder.get(id);
			if (!patch) return LocalServer.Response.text(400, "Not supported");
			if (file == null) return LocalServer.Response.text(404, "File not found: " + id);
			// The whole body becomes the content, whatever uploadType says, whereas Drive splits a
			// multipart body into metadata and media.
			file[1] = request.bodyText();
			return LocalServer.Response.json("{\"id\":\"" + id + "\"}");
		}
	}
}

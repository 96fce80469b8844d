package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's outside HTTP servers: one server on this machine's loopback address.
 * Each service it stands in for registers its own handler under a path prefix.
 */
public final class LocalServer {
	public interface Handler {
		Response handle(Request request) throws IOException;
	}

	public static final class Request {
		public final String method;
		public final String path;
		public final String query;
		public final Map<String, List<String>> headers;
		public final byte[] body;

		Request(HttpExchange exchange) throws IOException {
			method = exchange.getRequestMethod();
			path = exchange.getRequestURI().getPath();
			query = exchange.getRequestURI().getRawQuery();
			headers = exchange.getRequestHeaders();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (InputStream in = exchange.getRequestBody()) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
			}
			body = out.toByteArray();
		}

		public String bodyText() {
			return new String(body, StandardCharsets.UTF_8);
		}

		public String header(String name) {
			List<String> values = headers.get(name);
			return values == null || values.isEmpty() ? null : values.get(0);
		}

		// The URL-decoded pairs of a query string or form body ("a=1&b=2")
		public static Map<String, String> params(String encoded) {
			Map<String, String> params = new LinkedHashMap<>();
			if (encoded == null || encoded.isEmpty()) return params;
			try {
				for (String pair : encoded.split("&")) {
					int eq = pair.indexOf('=');
					String key = eq < 0 ? pair : pair.substring(0, eq);
					String value = eq < 0 ? "" : pair.substring(eq + 1);
					params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
				}
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
			return params;
		}
	}

	public static final class Response {
		public final int status;
		public final String contentType;
		public final byte[] body;

		public Response(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}

		public static Response text(int status, String text) {
			return new Response(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}

		public static Response json(String json) {
			return new Response(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
		}
	}

	private final HttpServer server;

	public LocalServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.start();
	}

	public void handle(String pathPrefix, final Handler handler) {
		server.createContext(pathPrefix, exchange -> {
			Response response;
			try {
				response = handler.handle(new Request(exchange));
			} catch (RuntimeException | IOException e) {
				response = Response.text(500, String.valueOf(e));
			}
			exchange.getResponseHeaders().set("Content-Type", response.contentType);
			exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(response.body);
			}
		});
	}

	// The address of a path on this server, e.g. url("/ads") is http://127.0.0.1:<port>/ads
	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void stop() {
		server.stop(0);
	}
}

// Stand-in for the support SDK's HTTP transport (the SDK is outside this source): sends a request
// to its URL with HttpURLConnection and returns the status and body.
package com.helpshift.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpTransport {
	public HSResponse makeRequest(HSRequest request) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
			try {
				connection.setRequestMethod(request.method.name());
				if (request.method == HSRequest$Method.POST) {
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				}
				if (request.headers != null) {
					for (Object o : request.headers.entrySet()) {
						Map.Entry header = (Map.Entry) o;
						connection.setRequestProperty((String) header.getKey(), (String) header.getValue());
					}
				}
				if (request.method == HSRequest$Method.POST) {
					connection.setDoOutput(true);
					try (OutputStream out = connection.getOutputStream()) {
						out.write(request.body.getBytes(StandardCharsets.UTF_8));
					}
				}
				int status = connection.getResponseCode();
				InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				if (in != null) {
					try (InputStream stream = in) {
						byte[] buf = new byte[8192];
						for (int n; (n = stream.read(buf)) > 0;) body.write(buf, 0, n);
					}
				}
				return new HSResponse(status, body.toString("UTF-8"));
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}

/*
 * Checks, against a local HTTP server, that GETNetwork sends the parameters as a URL-encoded query
 * when built with 0 and as a form body when built with 1, with the header on both. The handler
 * turns each request into one line, so the last two assertions check method, query, body and
 * header together, in call order.
 */
package com.helpshift.network;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import stubserver.LocalServer;

public class HSBaseNetworkTest {

	@Test
	public void getSendsTheQueryAndPostTheFormBody() throws Exception {
		LocalServer server = new LocalServer();
		final List<String> received = new ArrayList<>();
		server.handle("/support", request -> {
			// One entry per request, in arrival order. A request with no query prints "null" here,
			// which the POST assertion expects.
			received.add(request.method + " " + request.query + " [" + request.bodyText() + "] " + request.header("X-key"));
			return LocalServer.Response.text(200, "ok");
		});
		try {
			Map<String, String> headers = new HashMap<>();
			headers.put("X-key", "k1");
			// Null values are left out of both
			Map<String, String> query = new HashMap<>();
			query.put("q", "a b&c");
			query.put("none", null);
			HSResponse response = new GETNetwork(server.url("/support"), new HttpTransport(), 0).makeRequest(new HSRequestData(query, headers));
			assertEquals(200, response.status);
			assertEquals("ok", response.body);

			Map<String, String> form = new HashMap<>();
			form.put("the q", "a b&c");
			form.put("none", null);
			new GETNetwork(server.url("/support"), new HttpTransport(), 1).makeRequest(new HSRequestData(form, headers));

			// The value "a b&c" is form-encoded: the space becomes + and & becomes %26, so the &
			// cannot split the pair.
			assertEquals("GET q=a+b%26c [] k1", received.get(0));
			assertEquals("POST null [the+q=a+b%26c] k1", received.get(1));
		} finally {
			server.stop();
		}
	}
}

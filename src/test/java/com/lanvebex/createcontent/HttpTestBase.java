/*
 * Base for the HTTP tests. It starts one embedded Jetty server through WebServer on a port the
 * system picks, and sends JSON requests to it with the JDK HttpClient, adding Basic authentication
 * when credentials are given. The server sits in a static field and is started only while that
 * field is null, so every test class in the same JVM shares it.
 */
package com.lanvebex.createcontent;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.BeforeAll;

import com.lanvebex.platform.restServices.WebServer;

import jakarta.json.Json;
import jakarta.json.JsonObject;

/** Starts the server as the README's start does, on a free port, and talks HTTP to it as a client would. */
public abstract class HttpTestBase {
	protected static final String CAD = "/resources/v1/modelerServices/authoring/op/";
	protected static final String NEW = "/resources/v1/collabServices/authoring/createContent/";
	protected static final String USER = "Test Everything:Qwerty12";
	private static Server server;
	private static final HttpClient client = HttpClient.newHttpClient();

	@BeforeAll
	static void startServer() throws Exception {
		if (server == null) {
			// Port 0 lets the system choose. send reads the real port back from the server on each
			// request.
			server = WebServer.start(0);
		}
	}

	protected static HttpResponse<String> send(String method, String path, String body, String credentials) throws Exception {
		HttpRequest.Builder b = HttpRequest.newBuilder(URI.create("http://localhost:" + WebServer.port(server) + path))
				.header("Content-Type", "application/json")
				.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
		if (credentials != null) {
			// The credentials string is user:password, Base64-encoded as Basic authentication
			// requires.
			b.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
		}
		return client.send(b.build(), HttpResponse.BodyHandlers.ofString());
	}

	protected static JsonObject post(String path, String body) throws Exception {
		// post and get always send USER's credentials and parse the body as a JSON object whatever
		// the status code. Tests that expect 401 call send directly instead.
		return Json.createReader(new java.io.StringReader(send("POST", path, body, USER).body())).readObject();
	}

	protected static JsonObject get(String path) throws Exception {
		return Json.createReader(new java.io.StringReader(send("GET", path, null, USER).body())).readObject();
	}
}

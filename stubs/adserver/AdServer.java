/*
 * STAND-IN AD SERVER, not the real one: a plain local replacement for the ad
 * server that ContentManager posts to, for runs and tests on this machine.
 * Start: java stubs/adserver/AdServer.java 8089
 * then point the library at it: -Drenvizo.server.url=http://127.0.0.1:8089/mapp
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdServer {

	/** A request the server took. */
	public static class Request {
		public final String method;
		public final String path;
		public final Map<String, String> headers = new HashMap<>();
		public final Map<String, String> form = new HashMap<>();

		Request(String method, String path) {
			this.method = method;
			this.path = path;
		}
	}

	public final List<Request> requests = new CopyOnWriteArrayList<>();
	private final HttpServer server;

	public AdServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath());
		for (String name : new String[] { "X-ADQ-pazid", "Referer", "X-Forwarded-For", "User-Agent" })
			request.headers.put(name, exchange.getRequestHeaders().getFirst(name));
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				request.form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		requests.add(request);

		if (request.method.equals("GET")) {
			answer(exchange, 200, "ok");
		} else if (!request.path.equals("/mapp")) {
			answer(exchange, 404, "");
		} else {
			String site = request.headers.get("X-ADQ-pazid");
			if (site == null || site.isEmpty())
				site = request.form.get("pazid");
			String unit = request.form.get("adunit");
			if (site == null || site.isEmpty())
				answer(exchange, 400, "no site id");
			else if (unit != null && unit.matches("\\d+x\\d+"))
				answer(exchange, 200, creative(site, unit, exchange.getRequestHeaders().getFirst("Host")));
			else
				answer(exchange, 200, "");
		}
	}

	private static String creative(String site, String unit, String host) {
		String[] size = unit.split("x");
		return "<div style=\"width:" + size[0] + "px;height:" + size[1] + "px;background:#1e5aa8\">"
				+ "<a style=\"color:#ffffff\" href=\"http://" + host + "/click?site=" + site + "\">"
				+ "Ad for site " + site + ", unit " + unit + "</a></div>";
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		AdServer adServer = new AdServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("stand-in ad server on http://127.0.0.1:" + adServer.port() + "/mapp");
	}
}

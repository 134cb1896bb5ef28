package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;

/**
 * Stand-in for the reader's backend server, on this machine at localhost:18089 (the URLs in
 * res/values/strings.xml point here). It answers from what it holds: the issue list of a customer,
 * user validation, authentication for one issue and the dynamic-overlay switch. Access is a
 * subscription check: it holds no subscriber and no OAuth token of its own and refuses everyone
 * until a caller adds one.
 */
public class BackendServer {

	public static final int PORT = 18089;

	private static BackendServer running;

	private final HttpServer server;
	private final Map<String, List<int[]>> issues = new HashMap<String, List<int[]>>();
	private final Map<String, String> passwords = new HashMap<String, String>();
	private final Set<String> subscriptionNumbers = new HashSet<String>();
	private final Set<String> clientTokens = new HashSet<String>();
	private final Set<String> overlayDeactivated = new HashSet<String>();
	private final List<String> accessLog = new ArrayList<String>();

	private BackendServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
		server.createContext("/kiosk", new Handler() {
			@Override
			String answer(Map<String, String> query) {
				StringBuilder json = new StringBuilder("[");
				for (int[] issue : issuesOf(query.get("customer"))) {
					json.append(json.length() > 1 ? "," : "").append(String.format(
							"{\"customer\":\"%s\",\"catalog\":%d,\"version\":%d}", query.get("customer"), issue[0], issue[1]));
				}
				return json.append("]").toString();
			}
		});
		server.createContext("/validate", new Handler() {
			@Override
			String answer(Map<String, String> query) {
				boolean granted = isSubscriber(query);
				return String.format("{\"access_granted\":%b,\"reason\":\"%s\",\"message\":\"%s\"}", granted,
						granted ? "subscriber" : "no_subscription", granted ? "" : "No subscription found");
			}
		});
		server.createContext("/authenticate", new Handler() {
			@Override
			String answer(Map<String, String> query) {
				boolean listed = false;
				for (int[] issue : issuesOf(query.get("customer"))) {
					listed |= String.valueOf(issue[0]).equals(query.get("catalog"));
				}
				boolean subscriber = "true".equals(query.get("oauth"))
						? clientTokens.contains(query.get("client_token")) : isSubscriber(query);
				String message = !listed ? "Unknown issue" : subscriber ? "" : "No subscription found";
				return String.format("{\"access_granted\":%b,\"message\":\"%s\"}", listed && subscriber, message);
			}
		});
		server.createContext("/dynamic_overlay", new Handler() {
			@Override
			String answer(Map<String, String> query) {
				return overlayDeactivated.contains(query.get("customer")) ? "deactivate" : "";
			}
		});
		server.start();
	}

	/**
	 * Starts the server, or returns the one that runs.
	 */
	public static synchronized BackendServer start() throws IOException {
		if (running == null) {
			running = new BackendServer();
		}
		return running;
	}

	public synchronized void stop() {
		server.stop(0);
		synchronized (BackendServer.class) {
			running = null;
		}
	}

	public synchronized void addIssue(String customer, int catalog, int version) {
		if (!issues.containsKey(customer)) {
			issues.put(customer, new ArrayList<int[]>());
		}
		issues.get(customer).add(new int[] {catalog, version});
	}

	public synchronized void addSubscriber(String email, String password, String subscriptionNumber) {
		passwords.put(email, password);
		subscriptionNumbers.add(subscriptionNumber);
	}

	public synchronized void addClientToken(String clientToken) {
		clientTokens.add(clientToken);
	}

	public synchronized void deactivateDynamicOverlay(String customer) {
		overlayDeactivated.add(customer);
	}

	/**
	 * @return Each request's method and URI so far, as a server's access log records them
	 */
	public synchronized List<String> accessLog() {
		return new ArrayList<String>(accessLog);
	}

	private List<int[]> issuesOf(String customer) {
		List<int[]> list = issues.get(customer);
		return list == null ? new ArrayList<int[]>() : list;
	}

	private boolean isSubscriber(Map<String, String> query) {
		String email = query.get("email");
		String password = passwords.get(email);
		String number = query.get("subscription");
		return (password != null && password.equals(query.get("password")))
				|| (number != null && !number.isEmpty() && subscriptionNumbers.contains(number));
	}

	/**
	 * Answers a GET with the text that answer() gives for its query, a POST for its form body.
	 */
	private abstract class Handler implements HttpHandler {
		abstract String answer(Map<String, String> query);

		@Override
		public void handle(HttpExchange exchange) throws IOException {
			byte[] body;
			String query = "POST".equals(exchange.getRequestMethod())
					? IOUtils.toString(exchange.getRequestBody(), "UTF-8") : exchange.getRequestURI().getRawQuery();
			synchronized (BackendServer.this) {
				accessLog.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
				body = answer(parse(query)).getBytes("UTF-8");
			}
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	private static Map<String, String> parse(String query) throws UnsupportedEncodingException {
		Map<String, String> parameters = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) {
					parameters.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
				}
			}
		}
		return parameters;
	}
}

/*
 * Runs an HTTP server on a loopback port that answers with JSON built from pages.json, and with
 * placeholder.png for /img/ paths. Tests read url(), submissions and authorization; tokens it
 * issues are kept only in memory while it runs.
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's content server, which can't be had here. It serves the pages of
 * pages.json (beside this file), keyed by page code, over HTTP on 127.0.0.1:
 * page=CODE, or id=I, or submenu_id=S names the page; search=Q keeps the rows whose title holds
 * Q; a page with page_size is cut into pages of rows, p=N (default 1) picks one; an unknown page
 * is {"type":"error"}. A page with need_auth "1" is served only with a private_token that this
 * server issued, else its sign-in page (type auth). POST authorization checks the users of
 * pages.json; POST form_elements is kept and answered with a web page of the fields. Icon and
 * picture paths are given as host:port/path of this server, which serves placeholder.png there.
 */
public class ContentServer implements HttpHandler {
	private final HttpServer server;
	private final JSONObject data;
	private final byte[] placeholder;
	private final String host;
	private final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());
	public final List<JSONObject> submissions = Collections.synchronizedList(new ArrayList<JSONObject>());
	/** The Authorization header of the last page request, null when it had none. */
	public volatile String authorization;

	/** Port 0 takes a free one. */
	public ContentServer(int port) throws IOException, JSONException {
		data = new JSONObject(new String(read(getClass().getResourceAsStream("/pages.json")), "UTF-8"));
		placeholder = read(getClass().getResourceAsStream("/placeholder.png"));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
		host = "127.0.0.1:" + server.getAddress().getPort();
	}

	/** The address that Main.UMCLIENT_DP_URL takes. */
	public String url() {
		return "http://" + host + "/umoc/";
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		try {
			if (exchange.getRequestURI().getPath().startsWith("/img/")) {
				send(exchange, "image/png", placeholder);
				return;
			}
			authorization = exchange.getRequestHeaders().getFirst("Authorization");
			Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
			params.putAll(parse(new String(read(exchange.getRequestBody()), "UTF-8")));
			send(exchange, "application/json", answer(params).toString().getBytes("UTF-8"));
		} catch (JSONException e) {
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	JSONObject answer(Map<String, String> params) throws JSONException {
		if (params.containsKey("authorization")) {
			JSONObject login = new JSONObject(params.get("authorization"));
			JSONObject reply = new JSONObject();
			String password = data.getJSONObject("users").optString(login.optString("login"), null);
			if (password != null && password.equals(login.optString("password"))) {
				String token = UUID.randomUUID().toString();
				tokens.add(token);
				return reply.put("authorized", "true").put("private_token", token).put("parent_page", "root");
			}
			return reply.put("authorized", "false");
		}
		if (params.containsKey("form_elements")) {
			return received(params.get("page"), new JSONObject(params.get("form_elements")));
		}
		String code = params.get("page");
		if (params.get("submenu_id") != null && !params.get("submenu_id").equals("")) {
			code = params.get("submenu_id");
		}
		if (params.get("id") != null) {
			code = params.get("id");
		}
		JSONObject page = data.getJSONObject("pages").optJSONObject(String.valueOf(code));
		if (page == null) {
			return new JSONObject().put("type", "error");
		}
		if ("1".equals(page.optString("need_auth")) && !tokens.contains(params.get("private_token"))) {
			page = signInPage();
		}
		page = withHost(new JSONObject(page.toString()));
		if (page.has("rows")) {
			cut(page, params.get("search"), params.get("p"));
		}
		return page;
	}

	private JSONObject signInPage() throws JSONException {
		JSONObject pages = data.getJSONObject("pages");
		Iterator<?> codes = pages.keys();
		while (codes.hasNext()) {
			JSONObject page = pages.getJSONObject((String) codes.next());
			if (page.optString("type").equals("auth")) {
				return page;
			}
		}
		return new JSONObject().put("type", "error");
	}

	/** Keeps the submission and lists its fields in a web page that leads back to the form's parent. */
	private JSONObject received(String code, JSONObject fields) throws JSONException {
		submissions.add(fields);
		JSONObject form = data.getJSONObject("pages").optJSONObject(String.valueOf(code));
		StringBuilder html = new StringBuilder("<h3>Received</h3><ul>");
		Iterator<?> names = fields.keys();
		while (names.hasNext()) {
			String name = (String) names.next();
			String value = fields.getString(name);
			if (name.startsWith("image")) {
				value = "picture of " + Base64.getMimeDecoder().decode(value).length + " bytes";
			}
			html.append("<li>").append(escape(name)).append(": ").append(escape(value)).append("</li>");
		}
		return new JSONObject().put("type", "web").put("code", String.valueOf(code))
				.put("name", form == null ? "Received" : form.getString("name"))
				.put("parent_page", form == null ? "root" : form.getString("parent_page"))
				.put("cache", "nevr").put("content", html.append("</ul>").toString());
	}

	/** Icon and picture paths become host:port/path of this server. */
	private JSONObject withHost(JSONObject object) throws JSONException {
		Iterator<?> keys = object.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			Object value = object.get(key);
			if ((key.equals("icon") || key.equals("picture")) && value instanceof String) {
				object.put(key, host + "/" + value);
			} else if (value instanceof JSONObject) {
				withHost((JSONObject) value);
			} else if (value instanceof JSONArray) {
				for (int i = 0; i < ((JSONArray) value).length(); i++) {
					if (((JSONArray) value).opt(i) instanceof JSONObject) {
						withHost(((JSONArray) value).getJSONObject(i));
					}
				}
			}
		}
		return object;
	}

	/**
	 * Keeps the rows whose title (a table row's first cell) holds the search, in any case, then the
	 * p-th run of page_size rows. A table keeps its header row 0 on every page. A list that the
	 * search leaves empty gets one row titled Error that says so, which List shows as a toast.
	 */
	private void cut(JSONObject page, String search, String p) throws JSONException {
		String type = page.optString("type");
		boolean table = type.equals("table");
		List<Object> keys = new ArrayList<Object>();
		List<Object> rows = new ArrayList<Object>();
		Object all = page.get("rows");
		if (all instanceof JSONArray) {
			for (int i = table ? 1 : 0; i < ((JSONArray) all).length(); i++) {
				keys.add(i);
				rows.add(((JSONArray) all).get(i));
			}
		} else {
			for (int i = 1; ((JSONObject) all).has(String.valueOf(i)); i++) {
				keys.add(String.valueOf(i));
				rows.add(((JSONObject) all).get(String.valueOf(i)));
			}
		}
		for (int i = rows.size() - 1; search != null && i >= 0; i--) {
			JSONObject row = (JSONObject) rows.get(i);
			String title = row.optString("title", row.optString("1"));
			if (!title.toLowerCase().contains(search.toLowerCase())) {
				keys.remove(i);
				rows.remove(i);
			}
		}
		if (search != null && rows.isEmpty() && type.equals("list")) {
			keys.add("1");
			rows.add(new JSONObject().put("title", "Error").put("subtitle", "Nothing found for \"" + search + "\"")
					.put("picture", "").put("date", "").put("item_id", ""));
		}
		int first = 0, last = rows.size();
		if (page.has("page_size")) {
			int size = page.getInt("page_size");
			int current = p == null ? 1 : Integer.parseInt(p);
			int total = Math.max(1, (rows.size() + size - 1) / size);
			first = Math.min(rows.size(), (current - 1) * size);
			last = Math.min(rows.size(), first + size);
			page.put("page_current", String.valueOf(current)).put("page_total", String.valueOf(total));
		}
		if (all instanceof JSONArray) {
			JSONArray kept = new JSONArray();
			if (table && ((JSONArray) all).length() > 0) {
				kept.put(((JSONArray) all).get(0));
			}
			for (int i = first; i < last; i++) {
				kept.put(rows.get(i));
			}
			page.put("rows", kept);
		} else {
			JSONObject kept = new JSONObject();
			for (int i = first; i < last; i++) {
				kept.put((String) keys.get(i), rows.get(i));
			}
			page.put("rows", kept);
		}
	}

	private static Map<String, String> parse(String query) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (query == null || query.equals("")) {
			return params;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			params.put(URLDecoder.decode(name, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return params;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}

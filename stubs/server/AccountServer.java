// Stand-in for the account server that json/registerJson talks to (POST JSON to /api/...), which
// can't be had here. It keeps the users it registers in memory, checks passwords and answers in the
// shapes the app's parsers read. Run: java stubs/server/AccountServer.java [port] (default 8081).
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Every /api/ request goes through one synchronized handler, so the users and sessions maps are
 * read and changed by one request at a time. A client first asks /api/token for a token and sends
 * it in each later body; the token's session entry records which username logged in with it.
 */
public class AccountServer {

	/**
	 * Users keyed by username, in registration order; find scans the values for the other fields.
	 */
	static final Map<String, Map<String, String>> users = new LinkedHashMap<>();
	/** token -> user name logged in with it ("" before login) */
	static final Map<String, String> sessions = new HashMap<>();
	/**
	 * Ids start at 1 and rise by one per registration; no code here removes a user, so none is
	 * reused.
	 */
	static int nextId = 1;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
		// Bound to the loopback address, so only this machine reaches it.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/api/", AccountServer::handle);
		server.start();
		System.out.println("Account server on http://127.0.0.1:" + port);
	}

	static synchronized void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		// An empty gender value is rewritten as null before parsing, so that member reads as the
		// text null.
		Map<String, String> req = parse(body.replace("\"gender\":,", "\"gender\":null,"));
		String path = exchange.getRequestURI().getPath();
		String answer;
		int http = 200;
		// /api/token needs no token; each call adds a session that is not yet logged in.
		if (path.equals("/api/token")) {
			String token = UUID.randomUUID().toString().replace("-", "");
			sessions.put(token, "");
			answer = "{\"status\":200,\"msg\":\"ok\",\"accessToken\":\"" + token + "\"}";
		} else if (!sessions.containsKey(req.get("token"))) {
			// A missing token is null, which is never a session key, so it fails here too; this
			// failure, like the others below, goes out with HTTP 200 and the code only in the
			// body.
			answer = fail(401, "token无效");
		} else if (path.equals("/api/user/register")) {
			answer = register(req);
		} else if (path.equals("/api/user/check")) {
			// Looks the user up by the name field, not by username.
			Map<String, String> user = find("name", req.get("name"));
			// type 1 compares account with deformityid, any other type with readerid; a card
			// number left empty at registration accepts any account.
			String card = "1".equals(req.get("type")) ? "deformityid" : "readerid";
			answer = user == null ? fail(400, "用户不存在")
					: !user.get(card).isEmpty() && !user.get(card).equals(req.get("account")) ? fail(400, "证件号不符") : ok(null);
		} else if (path.equals("/api/user/authen") && "1".equals(req.get("authenType"))) {
			// authenType 1 is a login by username and password; on success the token's session is
			// bound to that username, which the change-of-password branch below reads.
			Map<String, String> user = find("username", req.get("account"));
			if (user == null) {
				answer = fail(400, "用户不存在");
			} else if (!user.get("password").equals(req.get("password"))) {
				answer = fail(400, "密码错误");
			} else {
				sessions.put(req.get("token"), user.get("username"));
				answer = ok(user);
			}
		} else if (path.equals("/api/user/authen") && !req.getOrDefault("mobile", "").isEmpty()) {
			// Without authenType 1 but with a mobile number, the password of the user registered
			// under that number is set; an unknown number gets HTTP 404 as well as status 404.
			Map<String, String> user = find("mobile", req.get("mobile"));
			if (user == null) {
				http = 404;
				answer = fail(404, "手机号未注册");
			} else {
				user.put("password", req.get("password"));
				answer = ok(null);
			}
		} else if (path.equals("/api/user/authen")) {
			// Otherwise this is a change of password for the user logged in with this token; a
			// token that never logged in maps to "", and no username is empty, so no user is
			// found.
			Map<String, String> user = users.get(sessions.get(req.get("token")));
			if (user == null) {
				answer = fail(400, "未登录");
			} else if (!user.get("password").equals(req.get("oldPassword"))) {
				answer = fail(400, "原密码错误");
			} else {
				user.put("password", req.get("password"));
				answer = ok(null);
			}
		} else if (path.equals("/api/user/modify")) {
			answer = modify(req);
		} else if (path.equals("/api/user/info")) {
			Map<String, String> user = find("id", req.get("id"));
			answer = user == null ? fail(400, "用户不存在") : ok(user);
		} else {
			http = 404;
			answer = fail(404, "no such request");
		}
		byte[] out = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		// The body length goes in the headers before the body is written.
		exchange.sendResponseHeaders(http, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	/**
	 * Username and password must be non-empty and the username unused; a missing or empty mobile
	 * skips the mobile check because find matches no empty value. Each stored field defaults to
	 * "", so later reads of these keys never get null.
	 */
	static String register(Map<String, String> req) {
		String name = req.getOrDefault("username", "");
		if (name.isEmpty() || req.getOrDefault("password", "").isEmpty()) {
			return fail(400, "用户名和密码不能为空");
		}
		if (users.containsKey(name)) {
			return fail(400, "用户已存在");
		}
		if (find("mobile", req.get("mobile")) != null) {
			return fail(400, "手机号已注册");
		}
		Map<String, String> user = new LinkedHashMap<>();
		user.put("id", String.valueOf(nextId++));
		for (String key : new String[] { "name", "nickname", "mobile", "username", "password", "email", "address", "alarms", "deformityid", "readerid" }) {
			user.put(key, req.getOrDefault(key, ""));
		}
		users.put(name, user);
		return ok(null);
	}

	/**
	 * Finds the user by id, else by the token's login. Only non-empty values among name, nickname,
	 * mobile, email, address and alarms overwrite, so a field can't be emptied this way; password,
	 * username and card numbers stay as they are.
	 */
	static String modify(Map<String, String> req) {
		Map<String, String> user = find("id", req.get("id"));
		if (user == null) {
			user = users.get(sessions.get(req.get("token")));
		}
		if (user == null) {
			return fail(400, "用户不存在");
		}
		// Keeping one's own number passes; only a number held by another user is refused.
		Map<String, String> other = find("mobile", req.get("mobile"));
		if (other != null && other != user) {
			return fail(400, "手机号已注册");
		}
		for (String key : new String[] { "name", "nickname", "mobile", "email", "address", "alarms" }) {
			if (!req.getOrDefault(key, "").isEmpty()) {
				user.put(key, req.get(key));
			}
		}
		return ok(null);
	}

	/**
	 * A null or empty value matches nobody, even a user whose field is empty.
	 */
	static Map<String, String> find(String key, String value) {
		for (Map<String, String> user : users.values()) {
			if (value != null && !value.isEmpty() && value.equals(user.get(key))) {
				return user;
			}
		}
		return null;
	}

	/** A success; a user's data, with username and nickname before name and deformityid before id. */
	static String ok(Map<String, String> user) {
		// Every field read below is set by register, so none is null when quoted.
		if (user == null) {
			return "{\"status\":200,\"msg\":\"ok\",\"data\":null}";
		}
		return "{\"status\":200,\"msg\":\"ok\",\"data\":{\"username\":" + quote(user.get("username")) + ",\"nickname\":"
				+ quote(user.get("nickname")) + ",\"name\":" + quote(user.get("name")) + ",\"deformityid\":"
				+ quote(user.get("deformityid")) + ",\"id\":" + quote(user.get("id")) + ",\"mobile\":" + quote(user.get("mobile"))
				+ ",\"pwd\":" + quote(user.get("password")) + ",\"readerid\":" + quote(user.get("readerid")) + "}}";
	}

	static String fail(int status, String msg) {
		return "{\"status\":" + status + ",\"msg\":" + quote(msg) + ",\"data\":null}";
	}

	/**
	 * Only backslash and double quote are escaped.
	 */
	static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	/** The members of a flat JSON object, each as text (strings unescaped, numbers and null as written). */
	static Map<String, String> parse(String json) {
		Map<String, String> map = new HashMap<>();
		// at is a one-element array so skip and string can move the shared position. With no '{',
		// indexOf gives -1, at starts at 0 and the loop doesn't run, so the map is empty.
		int[] at = { json.indexOf('{') + 1 };
		while (at[0] > 0 && at[0] < json.length()) {
			skip(json, at);
			if (json.charAt(at[0]) == '}') {
				break;
			}
			String key = string(json, at);
			skip(json, at);
			at[0]++; // ':'
			skip(json, at);
			String value;
			// A quoted value is unescaped; any other is taken raw up to the next comma or brace
			// and trimmed, so "type":1 gives "1" and "gender":null gives "null".
			if (json.charAt(at[0]) == '"') {
				value = string(json, at);
			} else {
				int end = at[0];
				while (",}".indexOf(json.charAt(end)) < 0) {
					end++;
				}
				value = json.substring(at[0], end).trim();
				at[0] = end;
			}
			// A repeated key keeps its last value.
			map.put(key, value);
			skip(json, at);
			if (json.charAt(at[0]) == ',') {
				at[0]++;
			}
		}
		return map;
	}

	static void skip(String json, int[] at) {
		while (Character.isWhitespace(json.charAt(at[0]))) {
			at[0]++;
		}
	}

	static String string(String json, int[] at) {
		StringBuilder out = new StringBuilder();
		for (int i = at[0] + 1;; i++) {
			char c = json.charAt(i);
			if (c == '"') {
				at[0] = i + 1;
				return out.toString();
			}
			if (c == '\\') {
				c = json.charAt(++i);
				if (c == 'u') {
					c = (char) Integer.parseInt(json.substring(i + 1, i + 5), 16);
					i += 4;
				} else if (c == 'n') {
					c = '\n';
				} else if (c == 't') {
					c = '\t';
				}
			}
			out.append(c);
		}
	}
}

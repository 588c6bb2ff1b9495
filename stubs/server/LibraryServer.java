// Stand-in for the online braille library that json/EBrailleJson queries
// (/API/EBrailleInterface.ashx?requestType=...), which can't be had here. It answers from its own
// catalogue file, library/catalogue.txt, computing the paging and the title search, and serves the
// book files and covers of library/. Run: java stubs/server/LibraryServer.java [port] (default 8082).
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The catalogue is read once in main; afterwards the handlers only read the two lists. base, the
 * server's own address, is put before every cover and file URL returned, so clients fetch those
 * from the /covers/ and /files/ contexts of this same server.
 */
public class LibraryServer {

	/**
	 * The library.home property picks the folder; by default it is relative to the working
	 * directory.
	 */
	static final Path HOME = Paths.get(System.getProperty("library.home", "stubs/server/library"));
	static final List<String[]> categories = new ArrayList<>();
	/** identifier, category, title, author, abstract, file, cover */
	static final List<String[]> books = new ArrayList<>();
	static String base;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8082;
		base = "http://127.0.0.1:" + port;
		// Fields are split on '|': category|code|name, or
		// book|identifier|category|title|author|abstract|file|cover. Lines with any other first
		// field, blank lines included, are skipped; a book line with fewer fields throws and stops
		// the start.
		for (String line : Files.readAllLines(HOME.resolve("catalogue.txt"), StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|");
			if (f[0].equals("category")) {
				categories.add(new String[] { f[1], f[2] });
			} else if (f[0].equals("book")) {
				books.add(new String[] { f[1], f[2], f[3], f[4], f[5], f[6], f[7] });
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/API/EBrailleInterface.ashx", LibraryServer::query);
		server.createContext("/files/", exchange -> file(exchange, "files"));
		server.createContext("/covers/", exchange -> file(exchange, "covers"));
		server.start();
		System.out.println("Library server on " + base);
	}

	static void query(HttpExchange exchange) throws IOException {
		Map<String, String> q = params(exchange.getRequestURI().getRawQuery());
		List<String> items = new ArrayList<>();
		String type = q.getOrDefault("requestType", "");
		if (type.equals("GetEBrailleCategory")) {
			for (String[] c : categories) {
				// Category items carry only name and code.
				items.add("{\"CategoryName\":" + quote(c[1]) + ",\"CategoryCode\":" + quote(c[0]) + "}");
			}
		} else if (type.equals("GetEBrailleDataList")) {
			List<String[]> found = new ArrayList<>();
			for (String[] b : books) {
				// A CategoryCode parameter selects by category and ignores any search; otherwise
				// only a Title search matches, by substring. An empty searchWord matches every
				// title; a missing one matches only titles containing a NUL character.
				if (q.containsKey("CategoryCode") ? b[1].equals(q.get("CategoryCode"))
						: "Title".equals(q.get("searchField")) && b[2].contains(q.getOrDefault("searchWord", "\0"))) {
					found.add(b);
				}
			}
			// pageIndex counts from 1; missing or non-numeric values give size 10 and index 1, and
			// size is at least 1. For example pageSize 10, pageIndex 3 gives found items 20 to 29;
			// index 0 or below gives the first page, and a page past the end an empty Items list.
			int size = Math.max(1, number(q.get("pageSize"), 10));
			int from = Math.max(0, (number(q.get("pageIndex"), 1) - 1) * size);
			for (int i = from; i < Math.min(found.size(), from + size); i++) {
				items.add(book(found.get(i), false));
			}
		} else if (type.equals("GetEBrailleDetail")) {
			// Every book with that identifier is added, so duplicates give several items and no
			// match an empty list.
			for (String[] b : books) {
				if (b[0].equals(q.get("Identifier"))) {
					items.add(book(b, true));
				}
			}
		}
		// An unknown or missing requestType also gets 200 with an empty Items list.
		send(exchange, 200, ("{\"Items\":[" + String.join(",", items) + "]}").getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
	}

	static String book(String[] b, boolean detail) {
		// List items leave out CategoryCode and FileList; the detail form adds them.
		String item = "{\"Title\":" + quote(b[2]) + ",\"Identifier\":" + quote(b[0]) + ",\"Author\":" + quote(b[3]) + ",\"Abstract\":"
				+ quote(b[4]) + ",\"ImageUrl\":" + quote(base + "/covers/" + b[6]);
		if (detail) {
			item += ",\"CategoryCode\":" + quote(b[1]) + ",\"FileList\":" + quote(base + "/files/" + b[5]);
		}
		return item + "}";
	}

	static void file(HttpExchange exchange, String folder) throws IOException {
		String name = Paths.get(exchange.getRequestURI().getPath()).getFileName().toString();
		Path path = HOME.resolve(folder).resolve(name);
		if (Files.isRegularFile(path)) {
			send(exchange, 200, Files.readAllBytes(path), "application/octet-stream");
		} else {
			send(exchange, 404, new byte[0], "text/plain");
		}
	}

	static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		// A length of -1 tells HttpServer there is no body, so an empty file or a 404 is sent
		// without content.
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(body);
		}
	}

	/** Query values, percent-decoded; a value sent as raw UTF-8 bytes is read back as UTF-8. */
	static Map<String, String> params(String query) {
		Map<String, String> map = new HashMap<>();
		if (query == null) {
			return map;
		}
		for (String pair : query.split("&")) {
			// A pair without '=' or with an empty name is dropped; a repeated name keeps its last
			// value.
			int eq = pair.indexOf('=');
			if (eq > 0) {
				String value = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
				// URLDecoder reads %XX escapes as UTF-8 and leaves other characters as they are. A
				// result made only of characters below 256, at least one above 127, is taken as
				// UTF-8 bytes read one per character, so it is turned back into bytes and decoded
				// as UTF-8; for example 诗 sent as three raw bytes comes back as 诗.
				if (value.chars().allMatch(c -> c < 256) && value.chars().anyMatch(c -> c > 127)) {
					value = new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
				}
				map.put(pair.substring(0, eq), value);
			}
		}
		return map;
	}

	/**
	 * A null text also throws NumberFormatException, so a missing parameter gives the fallback.
	 */
	static int number(String text, int otherwise) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}

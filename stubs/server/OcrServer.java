// Stand-in for the cloud OCR service that recognize/JsonRun posts a photo to, which can't be had
// here. It hands the image on to tesseract (Debian's tesseract-ocr with tesseract-ocr-chi-sim) and
// answers with each recognised line as a "word" value.
// Run: java stubs/server/OcrServer.java [port] (default 8093).
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class OcrServer {

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8093;
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/ocr", OcrServer::recognize);
		server.start();
		System.out.println("OCR server on http://127.0.0.1:" + port + "/ocr");
	}

	static void recognize(HttpExchange exchange) throws IOException {
		Path image = Files.createTempFile("ocr", ".img");
		int status = 200;
		List<String> words = new ArrayList<>();
		try {
			Files.write(image, exchange.getRequestBody().readAllBytes());
			Process tesseract = new ProcessBuilder("tesseract", image.toString(), "stdout", "-l", "chi_sim", "--psm", "6")
					.redirectError(ProcessBuilder.Redirect.DISCARD).start();
			String text = new String(tesseract.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			tesseract.waitFor();
			for (String line : text.split("\n")) {
				// tesseract puts spaces between Chinese characters; they are not part of the text
				line = line.replaceAll("(?<=[\\u4e00-\\u9fa5，。！？、])\\s+(?=[\\u4e00-\\u9fa5，。！？、])", "").trim();
				if (!line.isEmpty()) {
					words.add("{\"word\":\"" + line.replace("\\", "\\\\").replace("\"", "\\\"") + "\",\"line\":" + (words.size() + 1) + "}");
				}
			}
		} catch (InterruptedException e) {
			status = 500;
		} finally {
			Files.deleteIfExists(image);
		}
		byte[] out = ("{\"words_result_num\":" + words.size() + ",\"words_result\":[" + String.join(",", words) + "]}")
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}
}

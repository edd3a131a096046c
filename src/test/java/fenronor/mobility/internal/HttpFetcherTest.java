package fenronor.mobility.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

// The SDK's HTTP client under the geocoder, POI, GPID, count, upload and crash-report requests:
// the body as text, "" for an empty answer, null when the request fails.
public class HttpFetcherTest {

	private HttpServer server;
	private String base;
	private String request;

	@Before
	public void startServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			request = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
					+ exchange.getRequestHeaders().getFirst("Content-Type") + " " + read(exchange.getRequestBody());
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/missing"))
				answer(exchange, 404, "no such page");
			else if (path.equals("/empty"))
				answer(exchange, 200, "");
			else
				answer(exchange, 200, "<count>7</count>");
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		return bytes.toString("UTF-8");
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	@Test
	public void getReturnsTheBodyAnEmptyStringOrNullOnFailure() {
		assertEquals("<count>7</count>", HttpFetcher.fetch(base + "/poi?lat=37.77&lon=-122.42", 5000));
		assertEquals("GET /poi?lat=37.77&lon=-122.42 null ", request);
		assertEquals("", HttpFetcher.fetch(base + "/empty", 5000));
		assertNull(HttpFetcher.fetch(base + "/missing", 5000));

		// the area query fills latitude, longitude, radius and margin into the URL, in that order
		assertEquals("<count>7</count>", HttpFetcher.fetch("37.77", "-122.42", "500.0", "0.5", base + "/count?lat=%s&lon=%s&r=%s&m=%s"));
		assertEquals("GET /count?lat=37.77&lon=-122.42&r=500.0&m=0.5 null ", request);

		server.stop(0);
		assertNull(HttpFetcher.fetch(base + "/poi", 5000));
	}

	@Test
	public void postSendsTheParametersAsAnUrlEncodedForm() {
		Map<String, String> params = new LinkedHashMap<>();
		params.put("report", "a b&c=d");
		params.put("package", "com.calraria.free");
		assertEquals("<count>7</count>", HttpFetcher.post(base + "/crash_report.php", params));
		assertEquals("POST /crash_report.php application/x-www-form-urlencoded; charset=UTF-8 "
				+ "report=a+b%26c%3Dd&package=com.calraria.free", request);
		assertNull(HttpFetcher.post(base + "/missing", params));
	}
}

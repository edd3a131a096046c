package fenronor.mobility.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.ArrayList;

// GETs a URL in the background and hands the answer, or null, to the callback on the main thread.
@RunWith(RobolectricTestRunner.class)
public class HttpFetchTaskTest {

	@Test
	public void theAnswerOrNullReachesTheCallbackOnTheMainThread() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			boolean known = exchange.getRequestURI().getPath().equals("/config");
			byte[] body = ("query " + exchange.getRequestURI().getQuery()).getBytes("UTF-8");
			exchange.sendResponseHeaders(known ? 200 : 404, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		final ArrayList<String> answers = new ArrayList<String>();
		StringCallback callback = new StringCallback() {
			@Override
			public void deliver(String answer) {
				answers.add(Looper.myLooper() == Looper.getMainLooper() ? answer : "not on the main thread");
			}
		};
		try {
			new HttpFetchTask(callback).execute(new String[] { base + "/config?id=7" });
			assertTrue(await(answers, 1));
			new HttpFetchTask(callback).execute(new String[] { base + "/missing" });
			assertTrue(await(answers, 2));
		} finally {
			server.stop(0);
		}
		assertEquals("query id=7", answers.get(0));
		assertEquals(null, answers.get(1));
	}

	private static boolean await(ArrayList<String> answers, int count) throws InterruptedException {
		for (int i = 0; i < 500 && answers.size() < count; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return answers.size() == count;
	}
}

package com.calraria.free;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

// Starts the stand-in server (stubs/server.py) once for the test run, on the port that the pom's
// calraria.server property names, and runs the main looper while the app's worker threads finish.
final class AppTestSupport {

	static final File DATA = new File("target/test-server-data");

	static synchronized void startServer() throws Exception {
		int port = Integer.parseInt(System.getProperty("calraria.server").replaceAll(".*:(\\d+)/", "$1"));
		if (listening(port))
			return;
		DATA.mkdirs();
		Files.deleteIfExists(new File(DATA, "corrections.json").toPath());
		Files.deleteIfExists(new File(DATA, "crash_reports.jsonl").toPath());
		final Process server = new ProcessBuilder("python3", "stubs/server.py", String.valueOf(port), DATA.getPath())
				.redirectErrorStream(true).redirectOutput(new File("target/test-server.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		for (int i = 0; i < 100 && !listening(port); i++)
			Thread.sleep(100);
	}

	private static boolean listening(int port) {
		try (Socket socket = new Socket("127.0.0.1", port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return true;
			Thread.sleep(25);
		}
		return false;
	}

	// A finger on the view as drawn on the screen: down at (x1, y1), moving to (x2, y2), up after the
	// given time.
	static void touch(View view, int x1, int y1, int x2, int y2, long duration) {
		view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)));
		long down = android.os.SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + duration / 2, MotionEvent.ACTION_MOVE, (x1 + x2) / 2f, (y1 + y2) / 2f, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + duration, MotionEvent.ACTION_UP, x2, y2, 0));
	}
}

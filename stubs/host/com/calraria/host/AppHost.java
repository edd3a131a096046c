// The app's host: a stand-in for the Android device, which is not rebuilt. It runs the manifest's
// launcher activity in Robolectric as the system would, keeps the activity stack, hands started
// service intents to the service, and reads a user's actions from standard input, printing what the
// screen shows after each one. Type "help" for the actions.
package com.calraria.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
public class AppHost {

	private static PrintStream out = System.out;
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private ServiceController<? extends Service> service;
	private int logShown;
	private int toastShown;

	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(AppHost.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		// installed: the app targets SDK 22, so the permissions of its manifest are granted at install
		shadowOf(app()).grantPermissions(app().getPackageManager().getPackageInfo(app().getPackageName(),
				android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
		launch();
		String line;
		out.print("> ");
		out.flush();
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (System.console() == null)
				out.println(line);
			if (line.equals("quit"))
				break;
			if (!line.isEmpty() && !line.startsWith("#")) {
				try {
					act(line.split("\\s+"), line);
				} catch (Exception e) {
					out.println("! " + e);
				}
			}
			out.print("> ");
			out.flush();
		}
		while (!stack.isEmpty())
			stack.remove(stack.size() - 1).pause().stop().destroy();
	}

	private void act(String[] w, String line) throws Exception {
		switch (w[0]) {
		case "help":
			out.println("launch | screen | click <button text, view id or preference title> | type <view id> <text>"
					+ " | search <view id> | tap <x> <y> | press <x> <y> | drag <x1> <y1> <x2> <y2> | menu <item id>"
					+ " | back | fix <lat> <long> <accuracy m> | broadcast <action> [Lat=<d>] [Long=<d>] [Duration=<n>]"
					+ " | notifications | opennotification | crash <message> | log | quit");
			return;
		case "launch":
			launch();
			return;
		case "screen":
			break;
		case "click":
			click(line.substring(line.indexOf(' ') + 1));
			break;
		case "type": {
			TextView view = (TextView) viewById(w[1]);
			view.setText(line.substring(line.indexOf(w[1]) + w[1].length()).trim());
			if (view instanceof AutoCompleteTextView)
				suggestions((AutoCompleteTextView) view);
			break;
		}
		case "search":
			((TextView) viewById(w[1])).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			break;
		case "tap":
			touch(i(w[1]), i(w[2]), i(w[1]), i(w[2]), 100);
			break;
		case "press":
			touch(i(w[1]), i(w[2]), i(w[1]), i(w[2]), 1000);
			break;
		case "drag":
			touch(i(w[1]), i(w[2]), i(w[3]), i(w[4]), 600);
			break;
		case "menu": {
			int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(w[1], "id", app().getPackageName());
			top().onOptionsItemSelected(new RoboMenuItem(id));
			break;
		}
		case "back":
			top().onBackPressed();
			break;
		case "fix": {
			Location location = new Location(LocationManager.GPS_PROVIDER);
			location.setLatitude(Double.parseDouble(w[1]));
			location.setLongitude(Double.parseDouble(w[2]));
			location.setAccuracy(Float.parseFloat(w[3]));
			location.setTime(System.currentTimeMillis());
			shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
			break;
		}
		case "broadcast": {
			Intent intent = new Intent(w[1]).setPackage(app().getPackageName());
			for (int k = 2; k < w.length; k++) {
				String[] kv = w[k].split("=");
				if (kv[0].equals("Duration"))
					intent.putExtra(kv[0], Long.parseLong(kv[1]));
				else
					intent.putExtra(kv[0], Double.parseDouble(kv[1]));
			}
			app().sendBroadcast(intent);
			break;
		}
		case "notifications":
			break;
		case "opennotification": {
			// a tap on the newest notification: its intent is sent, and an auto-cancel one goes away
			NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
			android.service.notification.StatusBarNotification[] shown = nm.getActiveNotifications();
			android.service.notification.StatusBarNotification tapped = shown[shown.length - 1];
			tapped.getNotification().contentIntent.send();
			if ((tapped.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0)
				nm.cancel(tapped.getTag(), tapped.getId());
			break;
		}
		case "crash": {
			final String message = line.substring(line.indexOf(' ') + 1);
			Thread thread = new Thread(() -> {
				throw new IllegalStateException(message);
			});
			thread.start();
			thread.join();
			break;
		}
		case "log":
			for (ShadowLog.LogItem item : ShadowLog.getLogs().subList(logShown, ShadowLog.getLogs().size()))
				out.println("log " + item.tag + ": " + item.msg);
			logShown = ShadowLog.getLogs().size();
			return;
		default:
			out.println("! unknown action; type help");
			return;
		}
		settle();
		screen();
	}

	private static int i(String s) {
		return Integer.parseInt(s);
	}

	private Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	// The launcher: the activity the manifest declares for MAIN / LAUNCHER.
	private void launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		ResolveInfo info = app().getPackageManager().queryIntentActivities(main, 0).get(0);
		main.setClassName(app(), info.activityInfo.name);
		start(main);
		settle();
		screen();
	}

	@SuppressWarnings("unchecked")
	private void start(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		for (int k = 0; k < stack.size(); k++) {
			if (stack.get(k).get().getClass() == cls && (intent.getFlags() & (Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TOP)) != 0) {
				ActivityController<? extends Activity> existing = stack.remove(k);
				if (!stack.isEmpty())
					stack.get(stack.size() - 1).pause();
				stack.add(existing);
				existing.newIntent(intent).resume();
				return;
			}
		}
		if (!stack.isEmpty())
			stack.get(stack.size() - 1).pause();
		stack.add(Robolectric.buildActivity(cls, intent).setup());
	}

	// What the system does between two user actions: runs the main looper, starts the activities and
	// services asked for, closes finished activities, until the app is quiet.
	private void settle() throws Exception {
		long end = System.currentTimeMillis() + 5000;
		int quiet = 0;
		while (quiet < 3 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean busy = false;
			Intent next;
			while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
				start(next);
				busy = true;
			}
			while ((next = shadowOf(app()).getNextStartedService()) != null) {
				startService(next);
				busy = true;
			}
			for (int k = stack.size() - 1; k >= 0; k--) {
				if (stack.get(k).get().isFinishing()) {
					ActivityController<? extends Activity> done = stack.remove(k);
					done.pause().stop().destroy();
					if (k == stack.size() && !stack.isEmpty())
						stack.get(stack.size() - 1).resume();
					busy = true;
				}
			}
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog instanceof ProgressDialog && dialog.isShowing())
				busy = true;
			// the app's worker threads and background tasks still at work
			for (Thread thread : Thread.getAllStackTraces().keySet())
				if ((thread.getName().startsWith("Thread-") || thread.getName().startsWith("AsyncTask")) && thread.getState() == Thread.State.RUNNABLE)
					busy = true;
			quiet = busy ? 0 : quiet + 1;
			Thread.sleep(50);
		}
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) throws Exception {
		out.println("service intent: " + intent.getAction());
		Class<? extends Service> cls;
		try {
			cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			out.println("  (no such service in the app)");
			return;
		}
		try {
			if (service == null)
				service = Robolectric.buildService(cls, intent).create();
			service.withIntent(intent).startCommand(0, 1);
		} catch (RuntimeException | Error e) {
			// the app's process meets an uncaught exception: its default handler gets it, as on a device
			out.println("  the service crashed: " + e + (e.getCause() != null ? " (" + e.getCause() + ")" : ""));
			if (Thread.getDefaultUncaughtExceptionHandler() != null)
				Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
			return;
		}
		if (shadowOf(service.get()).isStoppedBySelf()) {
			service.destroy();
			service = null;
		}
	}

	private void click(String what) throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog instanceof AlertDialog && dialog.isShowing()) {
			for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
				Button button = ((AlertDialog) dialog).getButton(which);
				if (button != null && button.getText().toString().equals(what)) {
					button.performClick();
					return;
				}
			}
		}
		if (dialog != null && dialog.isShowing()) {
			View view = find(dialog.getWindow().getDecorView(), what);
			if (view != null) {
				view.performClick();
				return;
			}
		}
		if (top() instanceof PreferenceActivity) {
			PreferenceScreen screen = ((PreferenceActivity) top()).getPreferenceScreen();
			for (int k = 0; k < screen.getPreferenceCount(); k++) {
				Preference preference = screen.getPreference(k);
				if (what.equals(String.valueOf(preference.getTitle())) || what.equals(preference.getKey())) {
					Method onClick = Preference.class.getDeclaredMethod("onClick");
					onClick.setAccessible(true);
					onClick.invoke(preference);
					return;
				}
			}
		}
		viewById(what).performClick();
	}

	private View viewById(String name) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View view = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), name) : null;
		if (view == null)
			view = find(top().getWindow().getDecorView(), name);
		if (view == null)
			throw new IllegalArgumentException("no view " + name + " on the screen");
		return view;
	}

	private View find(View view, String name) {
		if (view.getVisibility() != View.VISIBLE)
			return null;
		if (name.equals(idName(view)) || (view instanceof Button && name.equals(((Button) view).getText().toString())))
			return view;
		if (view instanceof ViewGroup) {
			for (int k = 0; k < ((ViewGroup) view).getChildCount(); k++) {
				View found = find(((ViewGroup) view).getChildAt(k), name);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private String idName(View view) {
		if (view.getId() == View.NO_ID || (view.getId() >>> 24) != 0x7f)
			return null;
		return view.getResources().getResourceEntryName(view.getId());
	}

	private void touch(int x1, int y1, int x2, int y2, long duration) {
		MapView map = (MapView) viewById("mapView");
		long down = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
		for (int step = 1; step <= 4; step++)
			map.dispatchTouchEvent(MotionEvent.obtain(down, down + duration * step / 5, MotionEvent.ACTION_MOVE,
					x1 + (x2 - x1) * step / 4f, y1 + (y2 - y1) * step / 4f, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(down, down + duration, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	// The drop-down the text field offers for what was typed.
	private void suggestions(AutoCompleteTextView view) {
		final ListAdapter adapter = view.getAdapter();
		((Filterable) adapter).getFilter().filter(view.getText(), count -> {
			StringBuilder s = new StringBuilder("suggestions (" + count + "):");
			for (int k = 0; k < Math.min(count, 8); k++)
				s.append(k == 0 ? " " : ", ").append(adapter.getItem(k));
			out.println(s);
		});
	}

	// What the screen shows: the dialog on top, else the top activity's views; then the notifications.
	private void screen() throws Exception {
		Activity top = top();
		out.println("screen: " + (top == null ? "(home: the app is closed)" : top.getClass().getSimpleName()));
		if (top != null) {
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, top.getWindow().getDecorView().getWidth()),
					Math.max(1, top.getWindow().getDecorView().getHeight()), Bitmap.Config.ARGB_8888);
			top.getWindow().getDecorView().draw(new Canvas(bitmap));
			if (top instanceof PreferenceActivity) {
				PreferenceScreen prefs = ((PreferenceActivity) top).getPreferenceScreen();
				for (int k = 0; k < prefs.getPreferenceCount(); k++) {
					Preference preference = prefs.getPreference(k);
					out.println("  preference \"" + preference.getTitle() + "\""
							+ (preference instanceof TwoStatePreference ? (((TwoStatePreference) preference).isChecked() ? " [x]" : " [ ]") : ""));
				}
			} else
				views(top.getWindow().getDecorView(), "  ");
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			out.println("dialog: \"" + shadowOf(dialog).getTitle() + "\"");
			if (dialog instanceof AlertDialog) {
				CharSequence message = dialog instanceof ProgressDialog ? null : shadowOf((AlertDialog) dialog).getMessage();
				if (message != null)
					out.println("  message: " + message.toString().replace("\n", "\n           "));
				for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
					Button button = ((AlertDialog) dialog).getButton(which);
					if (button != null && button.getVisibility() == View.VISIBLE)
						out.println("  button [" + button.getText() + "]");
				}
			} else
				views(dialog.getWindow().getDecorView(), "  ");
		}
		if (toastShown < ShadowToast.shownToastCount())
			out.println("toast: \"" + ShadowToast.getTextOfLatestToast() + "\"");
		toastShown = ShadowToast.shownToastCount();
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications())
			out.println("notification: \"" + shadowOf(n).getContentTitle() + "\" - " + shadowOf(n).getContentText());
	}

	private void views(View view, String indent) throws Exception {
		if (view.getVisibility() != View.VISIBLE)
			return;
		String id = idName(view);
		if (id != null && (!(view instanceof ViewGroup) || view instanceof MapView)) {
			StringBuilder s = new StringBuilder(indent + view.getClass().getSimpleName() + " " + id);
			if (view instanceof TextView) {
				TextView text = (TextView) view;
				s.append(" \"").append(text.getText()).append('"');
				if (text.getText().length() == 0 && text.getHint() != null)
					s.append(" (hint \"").append(text.getHint()).append("\")");
			}
			if (view.getContentDescription() != null)
				s.append(" \"").append(view.getContentDescription()).append('"');
			if (!view.isEnabled())
				s.append(" (disabled)");
			out.println(s);
			if (view instanceof MapView)
				map((MapView) view, indent + "  ");
		}
		if (view instanceof ViewGroup)
			for (int k = 0; k < ((ViewGroup) view).getChildCount(); k++)
				views(((ViewGroup) view).getChildAt(k), indent);
	}

	private void map(MapView map, String indent) throws Exception {
		out.println(indent + "size " + map.getWidth() + "x" + map.getHeight() + ", centre " + map.getMapCenter() + ", zoom " + map.getZoomLevel());
		for (Overlay overlay : map.getOverlays()) {
			String name = overlay.getClass().getSimpleName();
			Field items = field(overlay, "items");
			Field address = field(overlay, "address");
			if (items != null) {
				for (Object item : (List<?>) items.get(overlay)) {
					com.google.android.maps.OverlayItem o = (com.google.android.maps.OverlayItem) item;
					Point p = map.getProjection().toPixels(o.getPoint(), null);
					out.println(indent + (Boolean.TRUE.equals(field(overlay, "isCarMarker").get(overlay)) ? "parked car" : "marker")
							+ " at " + o.getPoint() + ", pixel (" + p.x + "," + p.y + ")");
				}
			} else if (address != null) {
				out.println(indent + "info window: \"" + address.get(overlay) + "\" / \"" + field(overlay, "cleaningTimes").get(overlay) + "\"");
			} else
				out.println(indent + name);
		}
	}

	private static Field field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f;
		} catch (NoSuchFieldException e) {
			return null;
		}
	}
}

package com.calraria.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

// The rules the map screen's jobs rest on: reading the lookup server's answers, placing the info window.
@RunWith(RobolectricTestRunner.class)
public class StreetCleaningRulesTest {

	@Test
	public void serverAnswersAreStrippedOfTheirKind() throws Exception {
		AppTestSupport.startServer();
		StreetCleaningServer server = StreetCleaningServer.getInstance();
		String known = "300 Valencia Street , San Francisco , California , United States";
		assertTrue(server.isValidParkingRestrictionInfo(known));
		assertFalse(server.isNoInfo(known) || server.isError(known));
		assertEquals(server.fullServerResponce(known).substring("Street cleaning: ".length()), server.strippedAnswer(known));

		String elsewhere = "1 Main Street , Oakland , California , United States";
		assertTrue(server.isNoInfo(elsewhere));
		assertEquals("Oakland is outside San Francisco", server.strippedAnswer(elsewhere));

		assertTrue(server.isError("no city here"));
		assertEquals("the address is not \"<street line> , <city> , <state> , <country>\"", server.strippedAnswer("no city here"));
	}

	@Test
	public void infoWindowStaysOnTheMap() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.showInfoWindow(new Point(10, 10), "1 Market Street", "Mon 8am-10am");
		Field field = MainActivity.class.getDeclaredField("infoWindow");
		field.setAccessible(true);
		Object window = field.get(activity);
		Method offset = window.getClass().getDeclaredMethod("calculateWindowOffset", Point.class, RectF.class, int.class, int.class);
		offset.setAccessible(true);
		RectF box = new RectF(0, 0, 100, 40);
		// centred above the point
		assertEquals(new Point(150, 160), offset.invoke(window, new Point(200, 200), box, 320, 400));
		// pushed in from the left and right edges
		assertEquals(new Point(0, 160), offset.invoke(window, new Point(20, 200), box, 320, 400));
		assertEquals(new Point(220, 160), offset.invoke(window, new Point(310, 200), box, 320, 400));
		// no room above: below the point by half its height; then the bottom edge wins
		assertEquals(new Point(150, 30), offset.invoke(window, new Point(200, 10), box, 320, 400));
		assertEquals(new Point(150, 0), offset.invoke(window, new Point(200, 10), box, 320, 40));
	}
}

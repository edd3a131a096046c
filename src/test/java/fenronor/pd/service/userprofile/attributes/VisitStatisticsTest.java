package fenronor.pd.service.userprofile.attributes;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;

// The visit statistics of the profile attributes: weeks from Sunday midnight, days, hours.
public class VisitStatisticsTest {

	private static final long MINUTE = 60000L;

	private static long time(int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2024, Calendar.MARCH, day, hour, minute);
		return c.getTimeInMillis();
	}

	@Test
	public void visitsAddUpPerDayAndPerWeekFromSundayMidnight() {
		// Sunday 3 March 2024 to Saturday 9 March
		BaseAttributeStatistics stats = new BaseAttributeStatistics(time(6, 15, 30));
		Week week = stats.weeks.getLast();
		assertEquals(time(3, 0, 0), week.startTime);
		assertEquals(time(3, 0, 0), BaseAttributeStatistics.getWeekStartTime(time(3, 0, 0)));
		assertEquals(time(3, 0, 0), BaseAttributeStatistics.getWeekStartTime(time(9, 23, 59)));
		assertEquals(-1, week.lastActiveDayIndex());

		stats.addDuration(90 * MINUTE, week, 3);
		stats.addDuration(30 * MINUTE, week, 3);
		stats.addDuration(60 * MINUTE, week, 5);
		assertEquals(2.0, week.days[3].total, 1e-9);
		assertEquals(2, week.days[3].sampleCount);
		assertEquals(3.0, week.total, 1e-9);
		assertEquals(2, week.sampleCount);
		assertEquals(2, stats.activeDayCount);
		assertEquals(3, stats.visitCount);
		assertEquals(3.0, stats.totalTime, 1e-9);
		assertEquals(5, week.lastActiveDayIndex());
	}

	@Test
	public void statisticsSurviveSerialization() throws Exception {
		BaseAttributeStatistics stats = new BaseAttributeStatistics(time(6, 15, 30));
		stats.addDuration(45 * MINUTE, stats.weeks.getLast(), 6);
		stats.startWeek(time(12, 8, 0));
		stats.addDuration(15 * MINUTE, stats.weeks.getLast(), 2);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(stats);
		}
		BaseAttributeStatistics copy;
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			copy = (BaseAttributeStatistics) in.readObject();
		}
		assertEquals(2, copy.weeks.size());
		Week first = copy.weeks.getFirst();
		Week second = copy.weeks.getLast();
		assertEquals(time(3, 0, 0), first.startTime);
		assertEquals(time(10, 0, 0), second.startTime);
		assertEquals(0.75, first.days[6].total, 1e-9);
		assertEquals(1, first.days[6].sampleCount);
		assertEquals(0.75, first.total, 1e-9);
		assertEquals(1, first.sampleCount);
		assertEquals(0.25, second.days[2].total, 1e-9);
		assertEquals(2, copy.activeDayCount);
		assertEquals(1.0, copy.totalTime, 1e-9);
	}
}

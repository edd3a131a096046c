package fenronor.pd.service.userprofile.attributes;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

// S5 visit statistics behind the POI attributes: hours per day and week, days with a visit, visits;
// weeks start on Sunday at local midnight.
public class BaseAttributeStatisticsTest {

	private static long at(int year, int month, int day, int hour, int minute) {
		return new GregorianCalendar(year, month, day, hour, minute).getTimeInMillis();
	}

	@Test
	public void visitsAddUpPerDayAndWeek() {
		long wednesday = at(2024, Calendar.MAY, 15, 13, 45);
		assertEquals(at(2024, Calendar.MAY, 12, 0, 0), BaseAttributeStatistics.getWeekStartTime(wednesday));
		assertEquals(at(2024, Calendar.MAY, 12, 0, 0), BaseAttributeStatistics.getWeekStartTime(at(2024, Calendar.MAY, 12, 0, 0)));
		assertEquals(at(2024, Calendar.MAY, 12, 0, 0), BaseAttributeStatistics.getWeekStartTime(at(2024, Calendar.MAY, 18, 23, 59)));

		BaseAttributeStatistics stats = new BaseAttributeStatistics(wednesday);
		Week week = stats.weeks.getLast();
		assertEquals(at(2024, Calendar.MAY, 12, 0, 0), week.startTime);
		stats.addDuration(90 * 60000L, week, 3);
		stats.addDuration(30 * 60000L, week, 3);
		stats.addDuration(45 * 60000L, week, 5);
		assertEquals(2.0, week.days[3].total, 1e-9);
		assertEquals(2, week.days[3].sampleCount);
		assertEquals(2.75, week.total, 1e-9);
		assertEquals(2, week.sampleCount);
		assertEquals(2, stats.activeDayCount);
		assertEquals(2.75, stats.totalTime, 1e-9);
		assertEquals(3, stats.visitCount);

		stats.startWeek(at(2024, Calendar.MAY, 20, 8, 0));
		assertEquals(at(2024, Calendar.MAY, 19, 0, 0), stats.weeks.getLast().startTime);
		assertEquals(2, stats.weeks.size());
	}
}

package fenronor.pd.service.userprofile.attributes;

import fenronor.mobility.internal.ConfigNode;
import fenronor.mobility.internal.PoiPeriodInfo;
import fenronor.pd.service.userprofile.config.poi.PoiPeriod;

import java.io.Serializable;
import java.util.Calendar;
import java.util.LinkedList;

/**
 * Visit statistics of one POI kind, per week and day of the week (Sunday = 0); times in hours.
 */
public class BaseAttributeStatistics implements Serializable {

	private static final long serialVersionUID = 1L;

	public LinkedList<Week> weeks = new LinkedList<Week>();
	public int activeDayCount = 0;
	public double totalTime = 0;
	public int visitCount = 0;

	public BaseAttributeStatistics(long startTime) {
		startWeek(startTime);
	}

	/** Opens the week that contains the given time. */
	public final void startWeek(long time) {
		weeks.add(new Week(time));
	}

	/** Adds one visit of the given duration to a day of the week. */
	public final void addDuration(long duration, Week week, int day) {
		Day d = week.days[day];
		if (d.total == 0) {
			week.sampleCount++;
			activeDayCount++;
		}
		double time = toTimeUnits(duration);
		d.total += time;
		d.sampleCount++;
		week.total += time;
		totalTime += time;
		visitCount++;
	}

	/** Milliseconds as hours. */
	public static double toTimeUnits(long millis) {
		return millis / 3600000.0;
	}

	/** Local midnight of the Sunday that starts the week of the given time. */
	public static long getWeekStartTime(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, -(c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
		return c.getTimeInMillis();
	}

	/**
	 * Whether the visits meet every rule of the node: on average at least primaryCount primary periods
	 * in each secondaryCount secondary periods observed, after at least optionalCount optional periods.
	 */
	public final boolean matches(ConfigNode node) {
		double observedHours = weeks.size() * PoiPeriod.WEEK.hours;
		for (PoiPeriodInfo rule : node.entries) {
			if (rule.optionalPeriod != null && observedHours < rule.optionalCount * rule.optionalPeriod.hours) {
				return false;
			}
			double periods = observedHours / (rule.secondaryCount * rule.secondaryPeriod.hours);
			if (amount(rule.primaryPeriod) < rule.primaryCount * periods) {
				return false;
			}
		}
		return true;
	}

	/** Hours spent, days with a visit or weeks with a visit. */
	private double amount(PoiPeriod period) {
		switch (period) {
			case HOUR:
				return totalTime;
			case DAY:
				return activeDayCount;
			default:
				int activeWeeks = 0;
				for (Week week : weeks) {
					if (week.sampleCount > 0) {
						activeWeeks++;
					}
				}
				return activeWeeks;
		}
	}
}

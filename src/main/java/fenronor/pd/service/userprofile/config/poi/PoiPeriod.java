package fenronor.pd.service.userprofile.config.poi;

import java.util.Locale;

/**
 * Time unit of a POI visit rule: its length in hours.
 */
public enum PoiPeriod {
	HOUR(1), DAY(24), WEEK(7 * 24);

	public final int hours;

	PoiPeriod(int hours) {
		this.hours = hours;
	}

	/** The period of the given name, in any case. */
	public static PoiPeriod fromName(String name) {
		return valueOf(name.toUpperCase(Locale.US));
	}
}

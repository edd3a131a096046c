package fenronor.pd.service;

/**
 * One logging setting: the log type it enables (read by ServiceLogger for types b and d).
 */
public class ServiceLoggingSettings {

	public LogType logType;

	public enum LogType {
		a, b, c, d, e, f, g, h, i, j, k, l, m, o,
		GENERAL, ERROR, DEBUG, STATE, DATABASE, USER_PROFILE, USER_STATE, TRACKER,
		META_STATE, METASTATE, CLASSIFICATION, ACTIVITY, ACTIVITY_RECOGNITION,
		WIFI_STATIONARY, ALARM, SENSORS, SENSOR, LOCATION, SERVICE, SERVICE_INFO,
		POI, POI_DETECTION, POI_SCORING, CRASH_REPORT
	}
}

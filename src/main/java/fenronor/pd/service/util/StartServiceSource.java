package fenronor.pd.service.util;

/**
 * Who started the service (sent with the start intent by ServiceStarter)
 */
public enum StartServiceSource {
	LOCATION_TRACKER, ALARM_RECEIVER
}

package fenronor.pd.service.userstate;

/**
 * Sources of the events routed to the user state handlers
 */
public enum EventSource {
	DRIVING, DRIVING_ROAD, ROAD_ENTER, ROAD_EXIT, ROAD_UPDATE,
	MOTION, LOCATION, RUNNING, CYCLING,
	SLEEP, AWAKE,
	PRIMARY_HOME_SIGNAL, SECONDARY_HOME_SIGNAL,
	OFFICE_WIFI, OFFICE_ENTRY_EXIT,
	POI_WITH_ACCURACY, POI_WITHOUT_ACCURACY;

	// The place tracker's names for the home and work signals
	public static final EventSource HOME_WIFI = PRIMARY_HOME_SIGNAL;
	public static final EventSource HOME_PROXIMITY = SECONDARY_HOME_SIGNAL;
	public static final EventSource WORK_WIFI = OFFICE_WIFI;
	public static final EventSource WORK_PROXIMITY = OFFICE_ENTRY_EXIT;
}

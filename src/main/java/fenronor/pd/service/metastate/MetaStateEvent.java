package fenronor.pd.service.metastate;

/**
 * Events fed to the mobility state handlers. A state event carries a confidence (Float) and names
 * the state it is evidence for; TIMER is the expiry alarm and carries nothing.
 */
public enum MetaStateEvent {
	NONE, TIMER, DRIVING, CYCLING, WALKING, RUNNING, IDLE, UNKNOWN;

	// The handlers' names for the same events
	public static final MetaStateEvent PERSIST = TIMER;
	public static final MetaStateEvent RESET = TIMER;
	public static final MetaStateEvent FORCED = TIMER;
	public static final MetaStateEvent REFRESH = TIMER;
	public static final MetaStateEvent DISABLE = DRIVING;
	public static final MetaStateEvent TRAIN = DRIVING;
	public static final MetaStateEvent CONFIRMED = DRIVING;
	public static final MetaStateEvent STRICT = DRIVING;
	public static final MetaStateEvent STARTED = WALKING;
	public static final MetaStateEvent INSTANT = RUNNING;
	public static final MetaStateEvent SUSPEND = IDLE;
	public static final MetaStateEvent VEHICLE = IDLE;
	public static final MetaStateEvent DETECTED = IDLE;
	public static final MetaStateEvent ACTIVE = IDLE;
	public static final MetaStateEvent ENABLE = UNKNOWN;
	public static final MetaStateEvent COLLECTING = UNKNOWN;
	public static final MetaStateEvent PENDING = UNKNOWN;

	public boolean isStateEvent() {
		return this != NONE && this != TIMER;
	}

	public boolean hasConfidence() {
		return isStateEvent();
	}

	public boolean hasAccuracy() {
		return isStateEvent();
	}

	public boolean hasProbability() {
		return isStateEvent();
	}

	public static MetaStateEvent reverseOrdinal(int ordinal) {
		return values()[ordinal];
	}
}

package fenronor.pd.service.metastate;

/**
 * Events fed to the mobility state handlers. A state event carries a confidence (Float) and names
 * the state it is evidence for; TIMER is the expiry alarm and carries nothing.
 */
public enum MetaStateEvent {
	NONE, TIMER, DRIVING, CYCLING, WALKING, RUNNING, IDLE, UNKNOWN;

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

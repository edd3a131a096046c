package fenronor.pd.service.api.metastate;

/**
 * The user's mobility state
 */
public enum MetaState {
	DRIVING, CYCLING, WALKING, RUNNING, IDLE, UNKNOWN;

	public static MetaState reverseOrdinal(int ordinal) {
		return values()[ordinal];
	}
}

package fenronor.pd.service.wifistationary.algorithms;

/**
 * Stationary-position estimators; the server lists them by id, their position here.
 */
public enum Algorithm {
	a, b, c, d, e;

	/** The algorithm with the given id, or null for an unknown id. */
	public static Algorithm fromId(int id) {
		Algorithm[] all = values();
		return id >= 0 && id < all.length ? all[id] : null;
	}
}

package fenronor.mobility.internal;

/**
 * Value kept by a {@link ValueReducer}.
 *
 */
public interface Value {
	/** Compares this value with another one of the same kind.
	 * @param value
	 * @return true if any observed field differs
	 */
	boolean differsFrom(Value value);
}

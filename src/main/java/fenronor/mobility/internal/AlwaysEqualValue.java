package fenronor.mobility.internal;

/**
 * Value whose {@link #differsFrom(Value)} always returns false.
 *
 */
public final class AlwaysEqualValue implements Value {
	@Override
	public final boolean differsFrom(Value value) {return false;}
}

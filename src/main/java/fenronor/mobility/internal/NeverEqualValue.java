package fenronor.mobility.internal;

/**
 * Value whose {@link #isSameAs(Value)} always returns false.
 *
 */
public final class NeverEqualValue implements Value {
	@Override
	public final boolean isSameAs(Value value) {return false;}
}

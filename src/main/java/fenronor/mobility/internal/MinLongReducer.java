/*
 * Finds the smallest LongValue either with one extra value added or with one existing entry left
 * out.
 */
package fenronor.mobility.internal;

import android.support.annotation.NonNull;

import java.util.Collection;

/**
 * Min reducer for {@link LongValue}s.
 *
 */
public final class MinLongReducer implements ValueReducer {

	@Override
	public final Value minIncluding(@NonNull Collection<Value> data, @NonNull Value newValue) {
		long min = Long.MAX_VALUE;
		for(Value v : data) {
			min = ((LongValue) v).value < min ? ((LongValue) v).value : min;
		}
		min = ((LongValue) newValue).value < min ? ((LongValue) newValue).value : min;
		return new LongValue(min);
	}

	@Override
	public final Value minExcluding(@NonNull Collection<Value> data, @NonNull Value excluded) {
		// Exclusion is by reference, so for {5, 3} with that exact 3 excluded the result is 5. An
		// empty or fully excluded collection gives Long.MAX_VALUE.
		long min = Long.MAX_VALUE;
		for(Value v : data) {
			if (v != excluded) {
				min = ((LongValue) v).value < min ? ((LongValue) v).value : min;
			}
		}
		return new LongValue(min);
	}
}

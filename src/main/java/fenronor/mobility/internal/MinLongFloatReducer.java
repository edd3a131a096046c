/*
 * Reduces LongFloatValue entries to a single pair by taking the minimum time and the minimum
 * distance. Both methods assume every element, and the extra value, is a LongFloatValue.
 */
package fenronor.mobility.internal;

import android.support.annotation.NonNull;

import java.util.Collection;

/**
 * Min reducer for pairs (long, float)
 *
 */
public final class MinLongFloatReducer implements ValueReducer {

	@Override
	public final Value minIncluding(@NonNull Collection<Value> data, @NonNull Value newValue) {
		// The two parts are minimised independently, so the result may combine values from
		// different entries. For example, {(1000, 50), (5000, 10)} plus a new (3000, 20) gives
		// (1000, 10).
		long minTs = Long.MAX_VALUE;
		float minValue = Float.MAX_VALUE;

		for (Value v : data) {
			long ts = ((LongFloatValue) v).minTime;
			float value = ((LongFloatValue) v).minDistance;

			minTs = minTs > ts ? ts : minTs;
			minValue = minValue > value ? value : minValue;
		}
		minValue = minValue > ((LongFloatValue) newValue).minDistance ? ((LongFloatValue) newValue).minDistance : minValue;
		minTs = minTs > ((LongFloatValue) newValue).minTime ? ((LongFloatValue) newValue).minTime : minTs;
		return new LongFloatValue(minTs, minValue);
	}

	@Override
	public final Value minExcluding(@NonNull Collection<Value> data, @NonNull Value excluded) {
		// If the collection is empty or holds only the excluded value, the result is
		// (Long.MAX_VALUE, Float.MAX_VALUE).
		long minTs = Long.MAX_VALUE;
		float minValue = Float.MAX_VALUE;
		for (Value v : data) {
			// Exclusion is by reference identity, so an equal-valued but separate instance still
			// counts toward the minimum.
			if (v != excluded) {
				long ts = ((LongFloatValue) v).minTime;
				float value = ((LongFloatValue) v).minDistance;
				minTs = minTs > ts ? ts : minTs;
				minValue = minValue > value ? value : minValue;
			}
		}
		return new LongFloatValue(minTs, minValue);
	}
}

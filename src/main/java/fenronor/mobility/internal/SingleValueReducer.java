/*
 * Acts as a reducer that accepts only a single value. minIncluding returns the new value itself
 * while the collection is empty and fails with an exception otherwise. minExcluding always fails,
 * so callers must never remove a value through it.
 */
package fenronor.mobility.internal;

import android.support.annotation.NonNull;

import java.util.Collection;

/**
 * Reducer for a single value. Returns the new value while the collection is empty.
 *
 */
public final class SingleValueReducer implements ValueReducer {


	@Override
	public final Value minIncluding(@NonNull Collection<Value> data, @NonNull Value newValue) {
		// Any existing entry means a second value is being added, which this reducer rejects.
		if (data.size() > 0) {
			throw new IllegalStateException(decodeString("").intern());
		} else {
			return newValue;
		}
	}

	@Override
	public final Value minExcluding(@NonNull Collection<Value> data, @NonNull Value excluded) {
		throw new IllegalStateException(decodeString("").intern());
	}


	private static String decodeString(String source)
	{
		char[] input = source.toCharArray();
		char c = input[0];
		char[] output = new char[input.length - 1];
		for (int i = 1; ; i++)
		{
			if (i >= input.length) {
				return new String(output);
			}
			output[(i - 1)] = ((char)(c * i ^ input[i] ^ xorKey));
		}
	}

	private static long xorKey;

	static
	{
	  xorKey = -3160535033293871303L;
	}
}

/*
 * Reduces a collection of SensorRate values to the one with the highest hertz, keeping that
 * entry's latency. It either counts the current value or leaves it out. Any collection element
 * that is not a SensorRate raises IllegalStateException.
 */
package fenronor.mobility.internal;

import android.support.annotation.NonNull;

import java.util.Collection;

public final class ExtremaSelector implements ValueReducer {
    private static long seed = 2556571223485890458L;

    @Override public final Value minIncluding(@NonNull Collection<Value> values, @NonNull Value current) {
        // Starting at zero means an empty input, or one where all hertz values are zero or below,
        // gives SensorRate(0,0).
        int bestX = 0;
        int bestY = 0;
        for (Value value : values) {
            if (!(value instanceof SensorRate))
                throw new IllegalStateException(decodeString("").intern());
            SensorRate point = (SensorRate) value;
            // The strict comparison keeps the first entry on hertz ties. For example, (10,50) and
            // (20,5) with current (15,1) yields (20,5).
            if (point.hertz > bestX) {
                bestX = point.hertz;
                bestY = point.latencyMs;
            }
        }
        // current is cast without a type check, so a non-SensorRate here throws
        // ClassCastException.
        SensorRate currentPoint = (SensorRate) current;
        if (currentPoint.hertz > bestX) {
            bestX = currentPoint.hertz;
            bestY = currentPoint.latencyMs;
        }
        return new SensorRate(bestX, bestY);
    }

    @Override public final Value minExcluding(@NonNull Collection<Value> values, @NonNull Value current) {
        int bestX = 0, bestY = 0;
        for (Value value : values) {
            if (!(value instanceof SensorRate))
                throw new IllegalStateException(decodeString("").intern());

            // current is skipped by reference, so an equal but distinct SensorRate still counts.
            // The type check above also runs on current before it is skipped.
            if (value == current) {
                continue;
            }
            SensorRate point = (SensorRate) value;
            if (point.hertz > bestX) {
                bestX = point.hertz;
                bestY = point.latencyMs;
            }
        }
        return new SensorRate(bestX, bestY);
    }

    // Decodes an obfuscated string literal.
    private static String decodeString(String string) {
        char[] chars = string.toCharArray();
        // The first character is the key, so the result is one character shorter than the input.
        char k = chars[0];
        int i = 1;
        char[] result = new char[chars.length - 1];
        for (; i < chars.length; i++) {
            result[i - 1] = (char) (chars[i] ^ i * k ^ seed);
        }
        return new String(result);
    }
}

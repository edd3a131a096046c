package fenronor.mobility.internal;

import android.support.annotation.NonNull;

import java.util.Collection;

public final class ExtremaSelector implements ValueReducer {
    private static long seed = 2556571223485890458L;

    @Override public final Value minIncluding(@NonNull Collection<Value> values, @NonNull Value current) {
        int bestX = 0;
        int bestY = 0;
        for (Value value : values) {
            if (!(value instanceof PointCoordinate))
                throw new IllegalStateException(decodeString("").intern());
            PointCoordinate point = (PointCoordinate) value;
            if (point.x > bestX) {
                bestX = point.x;
                bestY = point.y;
            }
        }
        PointCoordinate currentPoint = (PointCoordinate) current;
        if (currentPoint.x > bestX) {
            bestX = currentPoint.x;
            bestY = currentPoint.y;
        }
        return new PointCoordinate(bestX, bestY);
    }

    @Override public final Value minExcluding(@NonNull Collection<Value> values, @NonNull Value current) {
        int bestX = 0, bestY = 0;
        for (Value value : values) {
            if (!(value instanceof PointCoordinate))
                throw new IllegalStateException(decodeString("").intern());

            if (value == current) {
                continue;
            }
            PointCoordinate point = (PointCoordinate) value;
            if (point.x > bestX) {
                bestX = point.x;
                bestY = point.y;
            }
        }
        return new PointCoordinate(bestX, bestY);
    }

    // Decodes an obfuscated string literal.
    private static String decodeString(String string) {
        char[] chars = string.toCharArray();
        char k = chars[0];
        int i = 1;
        char[] result = new char[chars.length - 1];
        for (; i < chars.length; i++) {
            result[i - 1] = (char) (chars[i] ^ i * k ^ seed);
        }
        return new String(result);
    }
}

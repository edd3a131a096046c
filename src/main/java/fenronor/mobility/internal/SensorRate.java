/*
 * Pairs a sampling rate in hertz with a latency in milliseconds and compares two such values field
 * by field.
 */
package fenronor.mobility.internal;

public final class SensorRate implements Value {
    private static long seed = (long) -2877409163081149146L;
    public int hertz;
    public int latencyMs;

    public SensorRate(int hertz, int latencyMs) {
        this.hertz = hertz;
        this.latencyMs = latencyMs;
    }

    // Returns true when the other rate or latency differs from this one.
    @Override public final boolean differsFrom(Value other) {
        if (other instanceof SensorRate) {
            SensorRate v = (SensorRate) other;
            // Both fields count: (10,5) against (10,6) differs.
            return v.hertz != hertz || v.latencyMs != latencyMs;
        }
        // A null or non-SensorRate argument fails the instanceof test and reaches this throw.
        throw new IllegalStateException(decodeString("").intern());
    }

    // Decodes an obfuscated string literal.
    private static String decodeString(String string) {
        char[] chars = string.toCharArray();
        chars = CharPermuter.permute(seed, chars);
        // The first four permuted characters serve as a repeating key and are dropped from the
        // result.
        for (int i = 4; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ chars[i % 4] ^ (i - 4) * seed);
        }
        return new String(chars, 4, chars.length - 4);
    }
}

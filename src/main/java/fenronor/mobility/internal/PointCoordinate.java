package fenronor.mobility.internal;

public final class PointCoordinate implements Value {
    private static long seed = (long) -2877409163081149146L;
    public int x;
    public int y;

    public PointCoordinate(int x, int y) {
        this.x = x;
        this.y = y;
    }

    // Returns true when the other point's coordinates differ from this one.
    @Override public final boolean differsFrom(Value other) {
        if (other instanceof PointCoordinate) {
            PointCoordinate v = (PointCoordinate) other;
            return v.x != x || v.y != y;
        }
        throw new IllegalStateException(decodeString("").intern());
    }

    // Decodes an obfuscated string literal.
    private static String decodeString(String string) {
        char[] chars = string.toCharArray();
        chars = CharPermuter.permute(seed, chars);
        for (int i = 4; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ chars[i % 4] ^ (i - 4) * seed);
        }
        return new String(chars, 4, chars.length - 4);
    }
}

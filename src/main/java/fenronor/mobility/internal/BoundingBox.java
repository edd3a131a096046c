/*
 * Represents a latitude/longitude rectangle held as two public corner points, min and max, which
 * callers assign after construction. contains tests a point against both ranges. toString writes
 * the four corner coordinates with separators produced by the private static decode helper.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.api.common.Point;

import java.io.UnsupportedEncodingException;

@SuppressWarnings("SameParameterValue")
public final class BoundingBox {

    private static boolean invertSwitch = true;
    private static boolean useLoop = true;
    private static char[] shiftTable = {'Ð', (char) ('Ð' + 15)};
    private static int offset = 164;
    private static int counter = 1;

    /**
     * Lower corner; stays null until a caller sets it, and both toString and contains dereference
     * it, so it must be assigned before either is called.
     */
    public Point min = null;

    public Point max = null;

    private BoundingBox(byte unused) {
    }

    public BoundingBox() {
        this((byte) 0);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        // Output order is min lat, min lon, max lat, max lon, with a decoded separator between
        // each pair of values.
        builder.append(this.min.getLat()).append(decode("").intern()).append(this.min.getLon()).append(decode("").intern()).append(this.max.getLat()).append(decode("").intern()).append(this.max.getLon());
        return builder.toString();
    }

    public final boolean contains(Point point) {
        // Bounds are inclusive on both axes: with min (0,0) and max (10,10), the point (10,5)
        // passes because 10 is not greater than 10. Nothing handles a box that crosses the
        // antimeridian, so a min longitude above the max longitude admits no point.
        return !(point.getLat() < this.min.getLat()) && !(point.getLat() > this.max.getLat()) && !(point.getLon() < this.min.getLon()) && !(point.getLon() > this.max.getLon());
    }

    private static String decode(String s) {
        Object o = null;
        try {
            byte[] bytes = (byte[]) (Object) s.getBytes("ISO-8859-1");
            char[] table = shiftTable;
            int shift = offset;
            if (useLoop) {
                char[] chars = new char[bytes.length];
                int index = 0;
                while (true) {
                    if (index < bytes.length) {
                    } else {
                        return new String((char[]) chars);
                    }
                    if (((counter + 75) % 2) != 0) {
                        ;
                    }
                    // Bytes are read from last to first, so the output reverses the input; each
                    // byte plus 127 selects a table entry, which is then lowered by offset.
                    byte current = bytes[bytes.length - 1 - index];
                    chars[index] = (char) (table[current + 127] - shift);
                    int next = index + 1;
                    index = next;
                }
            } else {
                if (!invertSwitch) {
                    char[] arr = new char[((int[]) o).length];
                    int j2 = 0;
                    while (true) {
                        if (j2 >= arr.length) {
                            return new String(arr);
                        }
                        int value = ((int[]) o)[arr.length - 1 - j2];
                        arr[j2] = (char) (table[value - 127] - shift);
                        j2 = j2 + 1;
                    }
                } else {
                    char[] chars = new char[((char[]) o).length];
                    int index = 0;
                    while (true) {
                        if (index >= chars.length) {
                            return new String(chars);
                        }
                        char c = ((char[]) o)[chars.length - 1 - index];
                        chars[index] = (char) (table[c - 127] - shift);
                        index = index + 1;
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}

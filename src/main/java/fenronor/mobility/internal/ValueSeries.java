/*
 * Holds a class index, a values array, a history array and a status code, and renders either array
 * as text. Each element is multiplied by 100 and truncated to an int, then followed by a separator
 * from decodeString, so 0.456 becomes 45. A null array yields an empty string. The no-argument
 * constructor sets classIndex to -1, both arrays to null and status to 0.
 */
package fenronor.mobility.internal;

public final class ValueSeries {
    public int classIndex;
    public double[] values;
    public double[] history;
    int status;

    public ValueSeries(int classIndex, double[] values, double[] history, int status) {
        this.classIndex = classIndex;
        this.values = values;
        this.history = history;
        this.status = status;
    }

    public ValueSeries() {
        this.classIndex = -1;
        this.values = null;
        this.history = null;
        this.status = 0;
    }

    private static long keyMask =-4656544750063408583L;

    // Counters that several methods update as a side effect.
    private static int scrambleState = 0;

    private static int scrambleSeed = 1;

    // The first character of the input is the key for the remaining ones.
    private static String decodeString(String encoded) {
        int num = scrambleState + 111;
        scrambleSeed = ((num) % 128);
        // Both branches produce the same array; the parity check only updates the shared counters.
        char[] charArray = ((num) % 2 == 0 ? encoded.toCharArray() : encoded.toCharArray());
        char key = charArray[0];
        char[] decoded = new char[(charArray.length + -1)];
        for (int i = 1; i < charArray.length; i++) {
            int step = scrambleState + 125;
            scrambleSeed = ((step) % 128);
            char source = charArray[i];
            int product = i * key;
            long mask = keyMask;
            // Each output char is the input char XOR its index times the first char XOR keyMask,
            // keeping the low 16 bits.
            decoded[i + -1] = (char) ((int) (source ^ ((long) product) ^ mask));
        }
        return new String(decoded);
    }

    public final String valuesToString() {
        String text = "";
        switch (this.values == null ? (char) 1 : (char) 0) {
            case 1:
                int num = 105 + scrambleSeed;
                scrambleState = ((num) % 128);
                return text;
            default:
                double[] series = this.values;
                int length = series.length;
                for (int i = 0; i < length; i++) {
                    // A separator follows every value, including the last one.
                    text = text + ((int) (series[i] * 100.0d)) + decodeString("").intern();
                }
                return text;
        }
    }

    public final String historyToString() {
        String text = "";
        switch (this.history == null ? 'V' : '%') {
            case '%':
                double[] series = this.history;
                int length = series.length;
                for (int i = 0; i < length; i++) {
                    // Uses the same scaling as valuesToString; -0.019 times 100 is -1.9, which the
                    // cast truncates toward zero to -1.
                    text = text + ((int) (series[i] * 100.0d)) + decodeString("").intern();
                }
                return text;
            default:
                return text;
        }
    }
}

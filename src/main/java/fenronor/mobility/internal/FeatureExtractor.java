/*
 * Holds one window of three-axis acceleration samples with their per-axis statistics, and computes
 * window-level quantities from them. The caller fills the axis arrays, statistics and sample count
 * before calling crossMoment, which reads the means and variances of all three axes. magnitude
 * turns the three axis arrays into one per-sample Euclidean norm. clear drops every buffer held by
 * the reused peak tracker so that nothing from an earlier window carries over.
 */
package fenronor.mobility.internal;

public final class FeatureExtractor {
    /**
     * Must not exceed the length of xAccel, yAccel and zAccel, because crossMoment indexes all
     * three up to this count.
     */
    int sampleCount;
    double[] timestamps;
    double[] zAccel;
    double[] xAccel;
    double[] yAccel;
    SampleStatistics zStats;
    SampleStatistics xStats;
    /**
     * Per-sample norm of the three axes, aligned index by index with the axis arrays.
     */
    double[] magnitudes;
    SampleStatistics yStats;
    SampleStatistics magnitudeStats;
    public int count;
    /**
     * Starts null; values are written into it by position, so it must hold an array before
     * features are stored.
     */
    public double[] featureVector;
    /**
     * One tracker per extractor, reused for every window; clear resets it between uses.
     */
    PeakWidthTracker analyzer;

    public FeatureExtractor() {
        this.featureVector = null;
        this.analyzer = new PeakWidthTracker();
    }

    /**
     * The lists are emptied first through clearLists, and then every array and list reference is
     * set to null, so no result from a previous window remains reachable.
     */
    protected final void clear() {
        this.analyzer.clearLists();
        PeakWidthTracker analyzer = this.analyzer;
        analyzer.upIndices = null;
        analyzer.downIndices = null;
        analyzer.sortedIndices = null;
        analyzer.downLowBounds = null;
        analyzer.downLowBoundsRev = null;
        analyzer.upLowBounds = null;
        analyzer.upLowBoundsRev = null;
        analyzer.upHighBounds = null;
        analyzer.upHighBoundsRev = null;
        analyzer.downHighBounds = null;
        analyzer.downHighBoundsRev = null;
        analyzer.upDeltas = null;
        analyzer.downDeltas = null;
        analyzer.upPeakValues = null;
        analyzer.downPeakValues = null;
        analyzer.upWidths = null;
        analyzer.downWidths = null;
        analyzer.upValues = null;
        analyzer.downValues = null;
        analyzer.upSecondaryValues = null;
        analyzer.downSecondaryValues = null;
    }

    /**
     * Needs three arrays of equal length with at least two samples, and throws
     * IllegalArgumentException otherwise. Each entry is sqrt(x²+y²+z²); for example, the sample
     * (3, 4, 0) gives 5.0.
     */
    static double[] magnitude(double[] x, double[] y, double[] z) {
        if (x.length != y.length) {
            throw new IllegalArgumentException(decodeChars((short) -56, (byte) 95, -1443724421).intern());
        } else if (x.length != z.length) {
            int counter = stateT + 51;
            stateR = counter % 128;
            throw new IllegalArgumentException(decodeChars((short) -56, (byte) 95, -1443724421).intern());
        } else if (x.length <= 1) {
            throw new IllegalArgumentException(decodeChars((short) 16, (byte) -108, -1443724375).intern());
        } else {
            int length = x.length;
            double[] result = new double[x.length];

            for (int index = 0; index < length; ++index) {
                int counter = stateR + 89;
                stateT = counter % 128;
                result[index] = Math.sqrt(x[index] * x[index] + y[index] * y[index] + z[index] * z[index]);
            }

            return result;
        }
    }

    /**
     * Averages the absolute product of the three mean-centred axes, then divides by the square
     * root of the product of the three variances. The 1e-10 keeps the divisor above zero when one
     * axis is constant. For example, if x, y and z are each (0, 2), every mean is 1 and each
     * product is |±1|, so the numerator is 2 / 2 = 1.
     */
    final double crossMoment() {
        double xMean = this.xStats.mean();
        double yMean = this.yStats.mean();
        double zMean = this.zStats.mean();
        double sum = 0.0D;

        for (int index = 0; index < this.sampleCount; ++index) {
            sum += Math.abs((this.xAccel[index] - xMean) * (this.yAccel[index] - yMean) * (this.zAccel[index] - zMean));
        }

        return sum / (double) this.sampleCount / (1.0E-10D + Math.sqrt(this.xStats.variance() * this.yStats.variance() * this.zStats.variance()));
    }
    private static int keyA = 106;
    private static int keyQ = -1415695915;
    private static int keyO = 1443724421;
    private static int stateT = 0;
    private static int stateR = 1;
    private static byte[] encodedBytes = {};

    private static String decodeChars(short delta, byte mask, int index) {
        StringBuilder builder = new StringBuilder();
        int length = keyA - 107;
        boolean tableMode;
        if (length == -1) {
            int counter = stateT + 115;
            stateR = counter % 128;
            tableMode = true;
        } else {
            tableMode = false;
        }

        if (tableMode) {
            int counter = stateT + 85;
            stateR = counter % 128;
            if (encodedBytes != null) {
                length = (byte) (encodedBytes[keyO + index] + keyA);
            } else {
                length = (short) (((short[]) null)[keyO + index] + keyA);
            }
        }

        // A length that is not positive leaves the builder empty, so the method then returns an
        // empty string.
        if (length > 0) {
            int counter = stateR + 67;
            stateT = counter % 128;
            int position = index + length - 2;
            int base = keyO + position;
            int adjust;
            if (tableMode) {
                int step = stateT + 77;
                stateR = step % 128;
                adjust = 1;
            } else {
                adjust = 0;
            }

            int cursor = base + adjust;
            char current = (char) (1415695982 + keyQ);
            builder.append(current);

            // characters are read backwards, each one relative to the previous
            for (int count = 1; count < length; count++) {
                int next;
                if (encodedBytes != null) {
                    int step = stateT + 107;
                    stateR = step % 128;
                    next = cursor - 1;
                    current = (char) (((byte) (encodedBytes[cursor] + delta) ^ mask) + current);
                } else {
                    next = cursor - 1;
                    current = (char) (((short) (((short[]) null)[cursor] + delta) ^ mask) + current);
                }

                builder.append(current);
                cursor = next;
            }
        }

        return builder.toString();
    }
}

/*
 * Holds a copy of numeric samples and computes their median, mean, sample variance, root mean
 * square and median absolute deviation. The list constructor unboxes each element as a Double, and
 * the array constructor copies the array, so count equals the array length after either one. The
 * no-argument constructor leaves values null, so values must be set before any method is used.
 */
package fenronor.mobility.internal;

import java.util.ArrayList;
import java.util.Arrays;

final class SampleStatistics
{
    double[] values;
    boolean unsorted;
    int count;

    public SampleStatistics() {
        this.values = null;
        this.unsorted = true;
    }

    public SampleStatistics(final ArrayList list) {
        this.values = null;
        this.unsorted = true;
        this.count = list.size();
        this.values = new double[this.count];
        for (int i = 0; i < this.count; ++i) {
            this.values[i] = (Double)list.get(i);
        }
    }

    public SampleStatistics(final double[] values) {
        this.values = null;
        this.unsorted = true;
        this.values = Arrays.copyOf(values, values.length);
        this.count = values.length;
    }

    public final double median() {
        if (this.unsorted) {
            // Sorting reorders values in place, which mean, variance and root mean square do not
            // depend on; {3, 1, 2, 4} sorts to {1, 2, 3, 4} and gives (2 + 3) / 2 = 2.5.
            Arrays.sort(this.values);
        }
        if (this.values.length % 2 == 0) {
            return (this.values[this.values.length / 2 - 1] + this.values[this.values.length / 2]) / 2.0;
        }
        return this.values[this.values.length / 2];
    }

    public final double mean() {
        double sum = 0.0;
        for (double d : this.values) {
            sum += d;
        }
        return sum / this.count;
    }

    public final double variance() {
        double mean = this.mean();
        double sum = 0.0;
        for (double d : this.values) {
            sum += (mean - d) * (mean - d);
        }
        // Dividing by count - 1 gives the sample variance: {2, 4} has mean 3, squared deviations
        // that sum to 2, and a variance of 2.
        return sum / (this.count - 1.0);
    }

    public final double rootMeanSquare() {
        double sum = 0.0;
        for (double d : this.values) {
            sum += d * d;
        }
        return Math.sqrt(sum / this.count);
    }

    public final double medianAbsoluteDeviation() {
        // Works on a copy so values keeps the sorted samples; {1, 2, 3, 4, 10} has median 3,
        // sorted deviations {0, 1, 1, 2, 7}, and a result of 1.
        final double[] copy = Arrays.copyOf(this.values, this.values.length);
        final double median = this.median();
        for (int i = 0; i < copy.length; ++i) {
            copy[i] = Math.abs(copy[i] - median);
        }
        Arrays.sort(copy);
        double deviation;
        if (copy.length % 2 == 0) {
            deviation = (copy[copy.length / 2 - 1] + copy[copy.length / 2]) / 2.0;
        }
        else {
            deviation = copy[copy.length / 2];
        }
        return deviation;
    }
}

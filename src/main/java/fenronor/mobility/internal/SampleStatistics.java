package fenronor.mobility.internal;

import java.util.ArrayList;
import java.util.Arrays;

final class SampleStatistics
{
    double[] values;
    boolean sorted;
    int count;

    public SampleStatistics() {
        this.values = null;
        this.sorted = true;
    }

    public SampleStatistics(final ArrayList list) {
        this.values = null;
        this.sorted = true;
        this.count = list.size();
        this.values = new double[this.count];
        for (int i = 0; i < this.count; ++i) {
            this.values[i] = (Double)list.get(i);
        }
    }

    public SampleStatistics(final double[] values) {
        this.values = null;
        this.sorted = true;
        this.values = Arrays.copyOf(values, values.length);
        this.count = values.length;
    }

    public final double median() {
        if (this.sorted) {
            Arrays.sort(this.values);
        }
        if (this.values.length % 2 == 0) {
            return (this.values[this.values.length / 2 - 1] + this.values[this.values.length / 2]) / 2.0;
        }
        return this.values[this.values.length / 2];
    }

    public final double mean() {
        double n = 0.0;
        for (double d : this.values) {
            n += d;
        }
        return n / this.count;
    }

    public final double variance() {
        double n = this.mean();
        double n2 = 0.0;
        for (double d : this.values) {
            n2 += (n - d) * (n - d);
        }
        return n2 / (this.count - 1.0);
    }

    public final double rootMeanSquare() {
        double n = 0.0;
        for (double d : this.values) {
            n += d * d;
        }
        return Math.sqrt(n / this.count);
    }

    public final double medianAbsoluteDeviation() {
        final double[] copy = Arrays.copyOf(this.values, this.values.length);
        final double median = this.median();
        for (int i = 0; i < copy.length; ++i) {
            final double[] array = copy;
            final int n = i;
            array[n] = Math.abs(array[n] - median);
        }
        Arrays.sort(copy);
        double n2;
        if (copy.length % 2 == 0) {
            n2 = (copy[copy.length / 2 - 1] + copy[copy.length / 2]) / 2.0;
        }
        else {
            n2 = copy[copy.length / 2];
        }
        return n2;
    }
}

package fenronor.mobility.internal;

import java.util.Arrays;

final class Component
{
    int dimension;

    double t;

    private double u, b;

    double[] w = null;

    private int lock;

    public Component()
    {
        super();
    }

    public Component(double[] weights, double intercept, double scale, double offset)
    {
        dimension = weights.length;
        w = Arrays.copyOf(weights, weights.length);
        this.t = intercept;
        this.u = scale;
        this.b = offset;
        lock = 1;
    }

}

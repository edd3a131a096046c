package fenronor.mobility.internal;

import java.util.Arrays;

final class Component
{
    int dm;

    double t;

    private double u, b;

    double[] w = null;

    private int lock;

    public Component()
    {
        super();
    }

    public Component(double[] w1, double t1, double u1, double g1)
    {
        dm = w1.length;
        w = Arrays.copyOf(w1, w1.length);
        this.t = t1;
        this.u = u1;
        this.b = g1;
        lock = 1;
    }

}

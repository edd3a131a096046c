/*
 * Holds one linear classifier: a private copy of its weight vector, that vector's length as
 * dimension, and an intercept.
 */
package fenronor.mobility.internal;

import java.util.Arrays;

final class Component
{
    int dimension;

    double intercept;

    private double scale, offset;

    double[] weights = null;

    private int lock;

    public Component()
    {
        super();
    }

    public Component(double[] weights, double intercept, double scale, double offset)
    {
        dimension = weights.length;
        // Copying keeps later changes to the caller's array out of the stored weights.
        this.weights = Arrays.copyOf(weights, weights.length);
        this.intercept = intercept;
        this.scale = scale;
        this.offset = offset;
        lock = 1;
    }

}

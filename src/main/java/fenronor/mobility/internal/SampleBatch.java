/*
 * Mutable holder pairing an id with a raw list of samples, plus accuracy and coordinates.
 */
package fenronor.mobility.internal;

import java.util.ArrayList;

public final class SampleBatch {
    public int              accuracy;
    public int              id;
    public double           latitude;
    public double           longitude;

    public ArrayList samples;

    /**
     * Leaves accuracy, latitude and longitude at zero.
     */
    public SampleBatch(int id, ArrayList samples) {
        this.id = id;
        this.samples = samples;

    }

}

package fenronor.mobility.internal;

import java.util.ArrayList;

public final class SampleBatch {
    public int              accuracy;
    public int              count;
    public double           latitude;
    public double           longitude;

    public ArrayList samples;

    public SampleBatch(int acc, ArrayList samples) {
        this.count = acc;
        this.samples = samples;

    }

}

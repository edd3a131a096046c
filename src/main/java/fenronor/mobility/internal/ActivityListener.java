package fenronor.mobility.internal;

public interface ActivityListener {

    void onActivityConfidences(long timestamp, int[] confidences);
}

package fenronor.pd.service.analytics;

import java.util.HashMap;

// The analytics values the service counts; AnalyticsParamsCodec counts, serializes and resets them
public enum FenronorServiceAnalyticsParams {
    PEAKS_MEDIUM(AnalyticsType.COUNTER),
    PEAKS_HIGH_UNTRUSTED(AnalyticsType.COUNTER),
    PEAKS_MEDIUM_TRUSTED(AnalyticsType.COUNTER),
    PEAKS_HIGH_TRUSTED(AnalyticsType.COUNTER),
    DISTANCE_MOVED(AnalyticsType.COUNTER),
    MOVEMENT_WITH_ACTIVITY(AnalyticsType.COUNTER),
    MOVEMENT_WHILE_PENDING(AnalyticsType.COUNTER),
    SOURCE_TIMEOUT(AnalyticsType.COUNTER),
    RECENT_FIX(AnalyticsType.COUNTER),
    EXIT_TRIGGERED(AnalyticsType.COUNTER),
    ASLEEP_COUNT(AnalyticsType.COUNTER),
    DRIVING_COUNT(AnalyticsType.COUNTER),
    WALKING_COUNT(AnalyticsType.COUNTER),
    RUNNING_COUNT(AnalyticsType.COUNTER),
    CYCLING_COUNT(AnalyticsType.COUNTER);

    public final AnalyticsType type;
    public final String key;
    public final HashMap<String, Integer> counts = new HashMap<String, Integer>();
    public final HashMap<String, Boolean> flags = new HashMap<String, Boolean>();

    FenronorServiceAnalyticsParams(AnalyticsType type) {
        this.type = type;
        this.key = name();
        // Every value starts cleared, as after AnalyticsParamsCodec.resetValues
        if (type == AnalyticsType.COUNTER) {
            counts.put(key, 0);
        } else {
            flags.put(key, false);
        }
    }
}

package fenronor.mobility.internal;

/**
 * Simple data holder for a time budget with package-private fields.
 */
public final class TimeBudget {
    /** Safety factor. */
    private static final double SAFETY_FACTOR = 0.85;


    /** Given budget limit, reduced by the safety factor. */
    final double timeoutMs;

    /** Working interval start. */
    long lastTimeMs = 0;

    /** Execution counter. */
    int count = 0;
    /** Associated POI cache. */
    PoiCache store;

    /** Initializes instance. */
    public TimeBudget(PoiCache store, double limitSec) {
        this.timeoutMs = limitSec * 1e3 * SAFETY_FACTOR;
       this.store= store;
    }


}

package fenronor.mobility.internal;

/**
 * Simple data holder for a time budget with package-private fields.
 */
public final class TimeBudget {
    /** Safety factor. */
    private static final double SAFETY_FACTOR = 0.85;


    /** Distance in metres from the cached location past which the POIs are fetched again: the radius, reduced by the safety factor. */
    final double refreshDistance;

    /** Working interval start. */
    long lastTimeMs = 0;

    /** Execution counter. */
    int count = 0;
    /** Associated POI cache. */
    PoiCache store;

    /** Initializes instance. */
    public TimeBudget(PoiCache store, double radiusKm) {
        this.refreshDistance = radiusKm * 1e3 * SAFETY_FACTOR;
       this.store= store;
    }


}

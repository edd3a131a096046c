package fenronor.mobility.internal;

import android.location.Location;

public final class LocationChangeFilter {
    /** Minimal distance to treat as significant. */
    private static final float THRESHOLD_METERS = 3.0f;

    /** Testing if location changed significantly or more than 10 seconds passed. */
    public final boolean isSignificantMove(Location location) {
        try {
            // no previous location, stale previous location, or distance above the threshold
            if (lastLocation == null) {
                return true;
            }
            else if (location.getTime() - lastLocation.getTime() > 10000) {
                return true;
            }
            else if (lastLocation.distanceTo(location) > THRESHOLD_METERS) {
                return true;
            }
            return false;
        }
        finally {
            // store new location as the last
            this.lastLocation = location;
        }
    }

    /** Previous location. */
    private Location lastLocation;
}

/*
 * Scores home-location signals and reports each one as a timestamped HOME LocationStateModel. The
 * constructor subscribes to the primary and secondary home sources through the base handler.
 * onEvent weights the Float in params[0], adds a bonus from a callback flag, and passes the model
 * plus the raw params to stateSink.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityServiceCallback;
import fenronor.pd.service.api.userstate.location.UserStateLocationType;
import fenronor.pd.service.userstate.EventSource;
import fenronor.pd.service.userstate.LocationStateModel;

import android.support.annotation.NonNull;

import java.util.ArrayList;

public final class LocationEventListener extends BaseEventHandler {
    public LocationEventListener(
            @NonNull EventRouter eventRouter,
            @NonNull UserStateUpdater userStateUpdater, MobilityServiceCallback mobilityServiceCallback) {
        super(eventRouter, userStateUpdater, mobilityServiceCallback);
        ArrayList<EventSource> eventSources = new ArrayList<>();
        eventSources.add(EventSource.PRIMARY_HOME_SIGNAL);
        eventSources.add(EventSource.SECONDARY_HOME_SIGNAL);
        subscribe(eventSources);
    }

    @Override
    public final void onEvent(EventSource source, Object... params) {
        long now = System.currentTimeMillis();

        float score = 0.0F;
        if (source == EventSource.PRIMARY_HOME_SIGNAL) {
            // params[0] must be a non-null Float, or this line throws. Example: 0.5 gives 0.35,
            // and 1.15 when rapid update is on; no clamp bounds the score.
            score += (Float) params[0] * 0.7F;
            if (callback.isRapidUpdate()) {
                score += 0.8F;
            }
        }
        if (source == EventSource.SECONDARY_HOME_SIGNAL) {
            score += (Float) params[0] * 0.8F;
            if (callback.isSessionStarted()) {
                score += 0.7F;
            }
        }
        // A source other than the two home signals still sends a score of 0.
        stateSink.update(
                new LocationStateModel(now, score, UserStateLocationType.HOME),
                params);
    }
}

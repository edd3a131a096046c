/*
 * Turns office entry/exit and office Wi-Fi events into an OFFICE location model stamped with the
 * current time and forwards it, with the original params, to the state sink. Each source weights
 * params[0] and adds a fixed bonus when a callback condition holds. The result is not capped.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityServiceCallback;
import fenronor.pd.service.api.userstate.location.UserStateLocationType;
import fenronor.pd.service.userstate.EventSource;
import fenronor.pd.service.userstate.LocationStateModel;

import android.support.annotation.NonNull;

import java.util.ArrayList;

/**
 * Processes EventSource.OFFICE_ENTRY_EXIT and EventSource.OFFICE_WIFI events and passes the results to the
 * {@link StateUpdateListener}
 **/
public final class OfficeLocationHandler extends BaseEventHandler {

    public OfficeLocationHandler(@NonNull EventRouter router, @NonNull UserStateUpdater dataSource, MobilityServiceCallback callback) {
        super(router, dataSource, callback);
        ArrayList sources = new ArrayList<EventSource>();
        sources.add(EventSource.OFFICE_WIFI);
        sources.add(EventSource.OFFICE_ENTRY_EXIT);
        subscribe(sources);
    }


    @Override
    public final void onEvent(EventSource source, Object... params) {
        float score = 0f;
        long timestamp = System.currentTimeMillis();
        // Entry/exit gives 0.8 × params[0], plus 0.7 when a sensor is available. For example, 0.5
        // with a sensor gives 0.4 + 0.7 = 1.1, which is above 1.
        if (source == EventSource.OFFICE_ENTRY_EXIT) {
            score += 0.8f * (Float) params[0];
            if (callback.isSensorAvailable()) {
                score += 0.7f;
            }
        } else if (source == EventSource.OFFICE_WIFI) {
            score += 0.7f * (Float) params[0];
            if (callback.isStale()) {
                score += 0.8f;
            }
        }
        // Any other source still produces a model here with score 0.
        LocationStateModel locationStateModel = new LocationStateModel(timestamp, score, UserStateLocationType.OFFICE);
        stateSink.update(locationStateModel, params);
    }
}

/*
 * Subscribes to RUNNING events. Each event's first parameter becomes the confidence of a RUNNING
 * activity model stamped with the current time, and the model is forwarded with the unchanged
 * params to the state sink.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityServiceCallback;
import fenronor.pd.service.api.userstate.activity.UserStateActivityType;
import fenronor.pd.service.userstate.ActivityStateModel;
import fenronor.pd.service.userstate.EventSource;

import android.support.annotation.NonNull;

import java.util.ArrayList;

/**
 * Processes EventSource.RUNNING, using the event's score as the running confidence, and passes the results to the
 * {@link StateUpdateListener}
 **/
public final class RunningEventHandler extends BaseEventHandler {

    public RunningEventHandler(@NonNull EventRouter router, @NonNull UserStateUpdater dataSource, MobilityServiceCallback callback) {
        super(router, dataSource, callback);
        ArrayList sources = new ArrayList<EventSource>();
        sources.add(EventSource.RUNNING);
        subscribe(sources);
    }

    @Override
    public final void onEvent(EventSource source, Object... params) {
        // params[0] must be a non-null Float, or an exception is thrown. It is not clamped, so a
        // value such as 1.7 reaches the sink unchanged.
        float score = (Float) params[0];

        ActivityStateModel activityStateModel = new ActivityStateModel(System.currentTimeMillis(), score, UserStateActivityType.RUNNING);
        stateSink.update(activityStateModel, params);
    }

}

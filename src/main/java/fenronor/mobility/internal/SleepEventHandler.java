/*
 * Subscribes to SLEEP and AWAKE events, and both produce an ASLEEP activity model forwarded with
 * the original params to the state sink. A SLEEP event uses params[0] as the confidence of being
 * asleep, and an AWAKE event uses its complement.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityServiceCallback;
import fenronor.pd.service.api.userstate.activity.UserStateActivityType;
import fenronor.pd.service.userstate.ActivityStateModel;
import fenronor.pd.service.userstate.EventSource;

import android.support.annotation.NonNull;

import java.util.ArrayList;

/**
 * Receives sleep event notifications and passes them on the given {@link UserStateUpdater}
 **/
public final class SleepEventHandler extends BaseEventHandler {

    public SleepEventHandler(@NonNull EventRouter router, @NonNull UserStateUpdater dataSource, MobilityServiceCallback callback) {
        super(router, dataSource, callback);
        ArrayList sources = new ArrayList<EventSource>();
        sources.add(EventSource.SLEEP);
        sources.add(EventSource.AWAKE);
        subscribe(sources);
    }

    @Override
    public final void onEvent(EventSource source, Object... params) {
        float score = 0.0f;
        if (source == EventSource.SLEEP) {
            score += (Float) params[0];
        } else if (source == EventSource.AWAKE) {
            // Awake confidence is turned into asleep confidence. For example, AWAKE with 0.9
            // yields an ASLEEP score of about 0.1, and a value above 1 yields a negative score.
            score += 1-(Float) params[0];
        }

        // The timestamp is taken when the event is handled, not from the event.
        ActivityStateModel activityStateModel = new ActivityStateModel(System.currentTimeMillis(), score + 0.0f, UserStateActivityType.ASLEEP);
        stateSink.update(activityStateModel, params);

    }

}

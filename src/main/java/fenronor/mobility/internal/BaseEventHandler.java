package fenronor.mobility.internal;

import fenronor.pd.service.MobilityServiceCallback;
import fenronor.pd.service.userstate.EventSource;

import android.support.annotation.NonNull;

import java.util.ArrayList;

/**
 * Base class for {@link EventListener}s that subscribe to an {@link EventRouter}.
 **/
public abstract class BaseEventHandler implements EventListener {

    protected MobilityServiceCallback tracker;
    StateUpdateListener stateSink;
    private EventRouter router;

    public BaseEventHandler(@NonNull EventRouter router, @NonNull UserStateUpdater dataSource, MobilityServiceCallback tracker) {
        this.router = router;
        this.stateSink = dataSource;
        this.tracker = tracker;

    }

    protected final void subscribe(ArrayList eventSources) {
        for (EventSource eventSource : (ArrayList<EventSource>) eventSources) {
            router.register(eventSource, this);
        }
    }
}

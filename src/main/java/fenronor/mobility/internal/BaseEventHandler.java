/*
 * Shared base for the event handlers. The constructor stores the router, the state sink and the
 * service callback. Each subclass calls subscribe at the end of its own constructor to register
 * itself with the router for the event sources it handles. Routed events then arrive through
 * onEvent, and the subclass pushes the model it builds into stateSink.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityServiceCallback;
import fenronor.pd.service.userstate.EventSource;

import android.support.annotation.NonNull;

import java.util.ArrayList;

/**
 * Base class for {@link EventListener}s that subscribe to an {@link EventRouter}.
 **/
public abstract class BaseEventHandler implements EventListener {

    protected MobilityServiceCallback callback;
    /**
     * The UserStateUpdater passed to the constructor is stored here as a StateUpdateListener, so
     * it must implement that type.
     */
    StateUpdateListener stateSink;
    private EventRouter router;

    public BaseEventHandler(@NonNull EventRouter router, @NonNull UserStateUpdater dataSource, MobilityServiceCallback callback) {
        this.router = router;
        this.stateSink = dataSource;
        this.callback = callback;

    }

    /**
     * The raw list is cast to ArrayList<EventSource> without a check, so an element of any other
     * type throws ClassCastException inside the loop. The router skips a handler already
     * registered for a source, so listing a source twice is harmless.
     */
    protected final void subscribe(ArrayList eventSources) {
        for (EventSource eventSource : (ArrayList<EventSource>) eventSources) {
            router.register(eventSource, this);
        }
    }
}

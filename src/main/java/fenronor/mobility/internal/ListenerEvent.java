/*
 * Binds a BaseEvent to a TimeCallback, so firing passes the event's id to onElapsed, and the
 * listener given to the Builder must be non-null.
 */
package fenronor.mobility.internal;

import java.util.TreeMap;

public final class ListenerEvent extends BaseEvent {
    private TimedUploader.TimeCallback listener;

    protected ListenerEvent(String name, long id, long minDelay, TreeMap<Long, Long> thresholds, boolean repeatable, boolean immediate, TimedUploader.TimeCallback listener) {
        super(name, id, minDelay, repeatable, immediate, thresholds);
        this.listener = listener;
    }

    @Override
    public final void fire() {
        this.listener.onElapsed(this.id);
    }
}

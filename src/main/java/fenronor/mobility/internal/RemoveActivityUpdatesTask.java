/*
 * Callable that unregisters an ActivityListener from the hub's activityTracker and returns
 * unregister's result as its value.
 */
package fenronor.mobility.internal;

import java.util.concurrent.Callable;

public final class RemoveActivityUpdatesTask implements Callable {
    private SensorLocationHub hub;
    private ActivityListener listener;
    @Override
    public final Object call() throws Exception {
        // The tracker field is read when call runs, not when the task is built.
        return this.hub.activityTracker.unregister(this.listener);
    }
    public RemoveActivityUpdatesTask(SensorLocationHub hub, ActivityListener listener) {
        this.hub = hub;
        this.listener = listener;
    }

}

/*
 * Callable that removes a LabelingLifecycle from the hub's motionTracker and returns unregister's
 * result.
 */
package fenronor.mobility.internal;

import java.util.concurrent.Callable;

public final class RemoveMotionTriggerTask implements Callable {
    private SensorLocationHub hub;
    private LabelingLifecycle lifecycle;
    @Override
    public final Object call() throws Exception {
        
        // This compiles only because LabelingLifecycle is a TriggerListener, the motionTracker
        // element type.
        return this.hub.motionTracker.unregister(this.lifecycle);
    }
    public RemoveMotionTriggerTask(SensorLocationHub hub, LabelingLifecycle lifecycle) {
        this.hub = hub;
        this.lifecycle = lifecycle;
    }

}

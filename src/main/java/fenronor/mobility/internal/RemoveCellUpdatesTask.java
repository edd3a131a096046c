package fenronor.mobility.internal;

import java.util.concurrent.Callable;

public final class RemoveCellUpdatesTask implements Callable {
    private SensorLocationHub hub;
    private LabelingLifecycle lifecycle;
    @Override
    public final Object call() throws Exception {
        
        return this.hub.cellTracker.unregister(this.lifecycle);
    }
    public RemoveCellUpdatesTask(SensorLocationHub hub, LabelingLifecycle lifecycle) {
        this.hub = hub;
        this.lifecycle = lifecycle;
    }

}

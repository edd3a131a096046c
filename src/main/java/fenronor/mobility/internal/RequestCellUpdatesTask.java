package fenronor.mobility.internal;

import java.util.concurrent.Callable;

public final class RequestCellUpdatesTask implements Callable {
    private SensorLocationHub hub;
    private LabelingLifecycle lifecycle;
    private int index;
    private int table;
    private long timestamp;
    @Override
    public final Object call() throws Exception {
        return this.hub.cellTracker.register(this.lifecycle, new CompositeKey(this.index,this.table,this.timestamp));
    }

    public RequestCellUpdatesTask(SensorLocationHub hub, LabelingLifecycle lifecycle, int index, int table, long timestamp) {
        this.hub = hub;
        this.lifecycle = lifecycle;
        this.index = index;
        this.table = table;
        this.timestamp = timestamp;
    }
}

/*
 * Bundles what requestUpdate and the fetch listener need for one WorkMode: backoff budget, POI
 * cache, settings provider and mode. The current fetch task is its only mutable field.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.poi.WorkMode;

/**
 * An entity with state for specified {@link WorkMode}
 */
public final class WorkModeState {
    final TimeBudget budget;
    final PoiCache storage;
    final TaggedValue provider;
    PoiFetchTask task;
    final WorkMode mode;

    public WorkModeState(final TimeBudget budget, final PoiCache storage, final TaggedValue provider
            , final WorkMode mode) {
        this.budget = budget;
        this.storage = storage;
        this.provider = provider;
        this.mode = mode;
    }
}

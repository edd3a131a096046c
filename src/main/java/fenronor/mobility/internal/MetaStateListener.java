/*
 * Callback that receives a tracker and the meta-state event it reports.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.metastate.MetaStateEvent;

public interface MetaStateListener {
    void onMetaStateChanged(MetaStateTracker metaStateTracker, MetaStateEvent metaStateEvent);
}

/*
 * Contract for handlers that take mobility events with optional extras and report a meta state.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.api.metastate.MetaState;
import fenronor.pd.service.metastate.MetaStateEvent;

public interface MetaStateHandler {
	void handleEvent(MetaStateEvent event, Object... extras);

	MetaState getState();
}

/*
 * Receives a new state model reading together with the raw event data behind it.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.userstate.StateModel;

public interface StateUpdateListener {
	public void update(StateModel stateModel, Object ... eventData);
}

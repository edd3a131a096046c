/*
 * Lets an event source be tied to the handler that should process its events.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.userstate.EventSource;

public interface EventDispatcher {

	void register(EventSource eventSource, BaseEventHandler eventHandler);
}

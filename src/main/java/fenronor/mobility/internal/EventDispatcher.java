package fenronor.mobility.internal;

import fenronor.pd.service.userstate.EventSource;

public interface EventDispatcher {

	void dispatch(EventSource eventSource, BaseEventHandler eventHandler);
}

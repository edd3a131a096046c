/*
 * Single callback taking an event source and untyped varargs that implementers cast.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.userstate.EventSource;

public interface EventListener {
    void onEvent(EventSource eventSource, Object... params);
}

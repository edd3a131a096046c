/*
 * Builds the fixed set of event handlers and routes each event source to the handlers registered
 * for it. The constructor creates one instance of each handler and passes in itself, the shared
 * updater and the callback. Each handler calls register from its own constructor, so the routing
 * table is filled before this constructor returns. dispatch then calls onEvent on each listener
 * for a source, in registration order, and passes the params through unchanged.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityServiceCallback;
import fenronor.pd.service.userstate.EventSource;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements EventDispatcher to manage {@link EventListener}
 **/
public final class EventRouter implements EventDispatcher {

  private ArrayList                                handlers      = new ArrayList<EventListener>();

  /**
   * For each source, a LinkedList of listeners kept in HandlerMap's map field, which is accessed
   * directly. This field is initialised before the constructor body runs, which is why handlers
   * can register while the router is still being constructed.
   */
  private HandlerMap<EventSource, EventListener> handlersByEvent = new HandlerMap<EventSource, EventListener>();
  private UserStateUpdater dataSource;
  private MobilityServiceCallback service;

  public EventRouter(UserStateUpdater dataSource, MobilityServiceCallback service) {
    this.dataSource = dataSource;
    this.service = service;
    // The construction order fixes the registration order, and so the order in which listeners
    // sharing a source receive an event. The handlers list keeps a reference to each instance.
    handlers.add(new DrivingEventHandler(this, this.dataSource, this.service));
    handlers.add(new WalkingActivityDetector(this, this.dataSource, this.service));
    handlers.add(new RunningEventHandler(this, this.dataSource, this.service));
    handlers.add(new CyclingEventHandler(this, this.dataSource, this.service));
    handlers.add(new SleepEventHandler(this, this.dataSource, this.service));
    handlers.add(new LocationEventListener(this, this.dataSource, this.service));
    handlers.add(new OfficeLocationHandler(this, this.dataSource, this.service));
    handlers.add(new PoiEventHandler(this, this.dataSource, this.service));
  }

  @Override
  public final void register(EventSource eventSource, BaseEventHandler handler) {
    List<EventListener> registered = handlersByEvent.map.get(eventSource);
    // The duplicate check uses contains, so registering the same handler twice for one source adds
    // it only once, and it receives a single call per dispatch.
    if (registered == null || !registered.contains(handler)) {
      List<EventListener> listeners = handlersByEvent.map.get(eventSource);
      if (listeners == null) {
        listeners = new LinkedList<EventListener>();
        handlersByEvent.map.put(eventSource, listeners);
      }
      listeners.add(handler);
    }
  }

  public final void dispatch(EventSource eventSource, Object... params) {
    // A source with no registered listener is silently ignored. For example, dispatching
    // OFFICE_WIFI reaches only OfficeLocationHandler.
    List<EventListener> listeners = handlersByEvent.map.get(eventSource);
    if (listeners != null) {
      for (EventListener handler : listeners) {
        handler.onEvent(eventSource, params);
      }
    }
  }
}

package fenronor.mobility.internal;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ListenerRegistry<T> {

  protected final Set<T> listeners = Collections
      .newSetFromMap(new ConcurrentHashMap<>());
  protected final SensorDataRegistry sensorStore;

  public abstract T getListenerProxy();

  protected ListenerRegistry(SensorDataRegistry sensorStore) {
    this.sensorStore = sensorStore;
  }

  public final boolean addListener(T l) {
    boolean wasEmpty = listeners.size() == 0;
    listeners.add(l);
    if ((listeners.size() == 1) && (wasEmpty)) {
      return true;
    }
    return false;
  }

  public final boolean removeListener(T l) {
    boolean wasLast = listeners.size() == 1;
    listeners.remove(l);

    if ((wasLast) && (listeners.size() == 0)) {
      return true;
    }
    return false;
  }

  public final int listenerCount() {
    return listeners.size();
  }
}

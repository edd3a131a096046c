/*
 * Keeps a list of values for each key in one public HashMap.
 */
package fenronor.mobility.internal;

import java.util.HashMap;
import java.util.List;

public final class HandlerMap<K, V> {

    public HashMap<K, List<V>> map = new HashMap<K, List<V>>();

}

/*
 * Wraps one SensorLocationHub reference in a holder that fixes it at construction.
 */
package fenronor.mobility.internal;

final public class DispatcherHolder {
   final public SensorLocationHub delegate;
   public DispatcherHolder(SensorLocationHub delegate) {
      this.delegate = delegate;
   }
}

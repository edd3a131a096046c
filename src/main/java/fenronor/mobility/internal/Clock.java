/*
 * Supplies the current time as a long through a replaceable source.
 */
package fenronor.mobility.internal;

public interface Clock {
    long now();
}

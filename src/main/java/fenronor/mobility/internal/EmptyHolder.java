/*
 * A final class with no fields, methods or declared constructors.
 */
package fenronor.mobility.internal;

public final class EmptyHolder {}

/*
 * Base for filters that map a double array to a filtered array; setWindow does nothing.
 */
package fenronor.mobility.internal;

public abstract class SignalFilter {
	
	public void setWindow(final int window) {
	}

	public abstract double[] filter(double[] vector);
	
}

/*
 * Base for estimators that turn samples and a time span into a ValueSeries; lastIndex starts at
 * -1.
 */
package fenronor.mobility.internal;

public abstract class StateEstimator {
	protected int lastIndex;
	
	public StateEstimator() {
		this.lastIndex = -1;
	}
	
	public abstract ValueSeries estimate(double[] vector, double startTime, double endTime);
	public abstract void reset();
	public abstract double[] getEstimate();
		
}

/*
 * Two no-argument callbacks; ActivityMonitor calls onTriggered once its run of matching readings
 * completes.
 */
package fenronor.mobility.internal;

public interface TriggerListener {
    
	void onTriggered();
    void onReset();
}

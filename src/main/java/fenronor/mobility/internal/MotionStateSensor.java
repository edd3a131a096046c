/*
 * Records the motion state as a boolean in the shared registry under MOTION_STATE and relays each
 * trigger or reset to the registered TriggerListeners. The store is updated before the listeners
 * run. The registry entry must exist beforehand.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.sensors.SensorType;

import java.util.Iterator;

public final class MotionStateSensor extends ListenerRegistry {
	private TriggerListener listener;

	@Override
	public final Object getListenerProxy() {
		return listener;
	}

	public MotionStateSensor(SensorDataRegistry sensorStore) {
		super(sensorStore);
		listener = new TriggerListener() {
			@Override
			public final void onTriggered() {
				BooleanSensorData motionData = (BooleanSensorData) sensorStore.sensorDataByType.get(SensorType.MOTION_STATE);
				motionData.timestamp = System.currentTimeMillis();
				// A trigger sets enabled to true and a reset sets it to false. The timestamp holds
				// the wall-clock time of the latest change in either direction.
				motionData.enabled = true;
				for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
					TriggerListener list = (TriggerListener) iterator.next();
					list.onTriggered();
				}
			}

			@Override
			public final void onReset() {
				BooleanSensorData motionData = (BooleanSensorData) sensorStore.sensorDataByType.get(SensorType.MOTION_STATE);
				motionData.timestamp = System.currentTimeMillis();
				motionData.enabled = false;
				for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
					TriggerListener list = (TriggerListener) iterator.next();
					list.onReset();
				}
			}
		};
	}
}

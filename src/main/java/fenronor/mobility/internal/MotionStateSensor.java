package fenronor.mobility.internal;

import fenronor.pd.service.sensors.SensorType;

import java.util.Iterator;

public final class MotionStateSensor extends ListenerRegistry {
	private TriggerListener listener;

	@Override
	public final Object getListenerProxy() {
		return listener;
	}

	public MotionStateSensor(fenronor.mobility.internal.SensorDataRegistry sensorStore) {
		super(sensorStore);
		final fenronor.mobility.internal.ListenerRegistry self = this;
		listener = new TriggerListener() {
			@Override
			public final void onTriggered() {
				fenronor.mobility.internal.BooleanSensorData motionData = (fenronor.mobility.internal.BooleanSensorData) self.sensorStore.sensorDataByType.get(SensorType.MOTION_STATE);
				motionData.timestamp = System.currentTimeMillis();
				motionData.enabled = true;
				for (Iterator iterator = self.listeners.iterator(); iterator.hasNext();) {
					TriggerListener list = (TriggerListener) iterator.next();
					list.onTriggered();
				}
			}

			@Override
			public final void onReset() {
				fenronor.mobility.internal.BooleanSensorData motionData = (fenronor.mobility.internal.BooleanSensorData) self.sensorStore.sensorDataByType.get(SensorType.MOTION_STATE);
				motionData.timestamp = System.currentTimeMillis();
				motionData.enabled = false;
				for (Iterator iterator = self.listeners.iterator(); iterator.hasNext();) {
					TriggerListener list = (TriggerListener) iterator.next();
					list.onReset();
				}
			}
		};
	}
}

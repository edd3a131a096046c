package fenronor.pd.service.accelerometerlabeling;

import fenronor.mobility.internal.AccelerationSensorData;
import fenronor.mobility.internal.MotionTrigger;
import fenronor.mobility.internal.LabelFilter;
import fenronor.mobility.internal.LocationSample;
import fenronor.mobility.internal.LocationSensorData;
import fenronor.mobility.internal.Sample;
import fenronor.mobility.internal.SensorDataRegistry;
import fenronor.pd.service.sensors.SensorType;

import java.util.ArrayList;

/**
 * Records accelerometer traces labelled with the activity that Google's activity recognition
 * reports. A confident activity (the motion trigger) starts a trace; each activity update adds
 * the current acceleration to it; when the trace is long enough it is handed to the listener with
 * the activity of the highest summed confidence, unless that label was already recorded.
 */
public final class AccelerometerLabelingImpl {

	public interface LabelListener {
		void onLabeled(ArrayList samples, Label label);
	}

	// How a trace was started
	public enum ActivationMode {
		AUTOMATIC
	}

	// The motion trigger: a confidence of at least 75, 3 times in a row, each within 10 s
	private static final int TRIGGER_CONFIDENCE = 75;
	private static final int TRIGGER_COUNT = 3;
	private static final long TRIGGER_WINDOW_MS = 10000L;

	// Length of a trace
	private static final long TRACE_DURATION_MS = 60000L;

	private final LabelListener listener;
	private final LabelFilter filter;
	private final MotionTrigger monitor;
	private final SensorDataRegistry registry;
	private Sample config;

	private final ArrayList<LocationSample> samples = new ArrayList<LocationSample>();
	private int[] confidenceSums;
	private boolean recording;
	private long recordStart;

	public AccelerometerLabelingImpl(LabelListener listener, LabelFilter filter, MotionTrigger monitor,
			Sample sample, SensorDataRegistry registry) {
		this.listener = listener;
		this.filter = filter;
		this.monitor = monitor;
		this.registry = registry;
		configure(sample);
		monitor.requestUpdates(TRIGGER_CONFIDENCE, TRIGGER_COUNT, TRIGGER_WINDOW_MS);
	}

	// Takes the settings of the activity updates (their interval is timeMillis)
	public final void configure(Sample sample) {
		this.config = sample;
	}

	// The motion trigger fired: starts a trace
	public final void start() {
		if (recording) {
			return;
		}
		recording = true;
		samples.clear();
		confidenceSums = null;
		recordStart = 0;
	}

	// An activity update: adds the current acceleration to the trace and ends it when long enough
	public final void addSamples(long timeMillis, int[] confidences) {
		if (!recording) {
			return;
		}
		if (confidenceSums == null) {
			confidenceSums = new int[confidences.length];
			recordStart = timeMillis;
		}
		for (int i = 0; i < confidences.length; i++) {
			confidenceSums[i] += confidences[i];
		}
		AccelerationSensorData acceleration = (AccelerationSensorData) registry.sensorDataByType.get(SensorType.ACCELEROMETER);
		LocationSample sample = new LocationSample(acceleration.x, acceleration.y, acceleration.z, timeMillis);
		sample.location = ((LocationSensorData) registry.sensorDataByType.get(SensorType.LOCATION)).location;
		samples.add(sample);

		// The trace needs the updates of TRACE_DURATION_MS at the configured interval
		if (timeMillis - recordStart + config.timeMillis >= TRACE_DURATION_MS) {
			int best = 0;
			for (int i = 1; i < confidenceSums.length; i++) {
				if (confidenceSums[i] > confidenceSums[best]) {
					best = i;
				}
			}
			Label label = Label.fromActivity(best);
			if (!filter.accepts(label)) {
				listener.onLabeled(new ArrayList<LocationSample>(samples), label);
			}
			reset();
		}
	}

	// Drops the trace and arms the motion trigger again
	public final void reset() {
		recording = false;
		samples.clear();
		confidenceSums = null;
		monitor.removeUpdates();
		monitor.requestUpdates(TRIGGER_CONFIDENCE, TRIGGER_COUNT, TRIGGER_WINDOW_MS);
	}
}

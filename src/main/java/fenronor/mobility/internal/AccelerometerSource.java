/*
 * Accelerometer source that registers a listener proxy from AccelerationSensor with the
 * SensorManager. start reads a SensorRate from its params and converts hertz and latency to
 * microseconds for the batching registerListener overload on newer API levels; otherwise it falls
 * back to normal delay. isAvailable caches the default accelerometer. getProviderName builds its
 * name by XOR-ing encoded chars against a state that CipherMix advances for each char.
 */
package fenronor.mobility.internal;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

import java.io.UnsupportedEncodingException;

public final class AccelerometerSource extends AbstractSensorSource {

	private Sensor sensor;
	private AccelerationSensor listenerRegistry;
	private SensorManager sensorManager;
	
	public AccelerometerSource(SensorManager sensorManager, AccelerationSensor listenerRegistry) {
		this.sensorManager = sensorManager;
		this.listenerRegistry = listenerRegistry;
	}

	@Override
	public final boolean isAvailable() {
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		return sensor != null;
	}

	@Override
	public final String getProviderName() {
		char[] seedKey = "".toCharArray();
		char[] stateKey = "".toCharArray();
		int next = counter1 + 3;
		counter2 = next % 128;
		char[] encoded = "".toCharArray();
		// Works on clones, so mixing never changes the source arrays between calls.
		char[] state = stateKey.clone();
		char[] key = seedKey.clone();
		state[0] ^= 0xd229;
		key[2] += 906;
		char[] output = new char[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			next = counter2 + 47;
			counter1 = next % 128;
			CipherMix.mixStep(state, key, i);
			// Each output char is the encoded char XOR state[(i + 3) % 4] XOR the static xorKey,
			// taken after mixStep has run for index i.
			output[i] = (char) (encoded[i] ^ state[(i + 3) % 4] ^ xorKey);
		}
		return new String(output).intern();
	}

	@Override
    public final boolean start(Value desiredUpdateParams) throws UnsupportedEncodingException {
		boolean started;
		
		if (super.start(desiredUpdateParams)) {
			if (sensor != null) {
				// Casts the params to SensorRate; any other Value type throws ClassCastException
				// here.
				final int hertz = ((SensorRate) desiredUpdateParams).hertz;
				// Multiplies by 1000 to get microseconds, e.g. 200 ms becomes 200000.
				final int maxReportLatencyinUs = ((SensorRate) desiredUpdateParams).latencyMs * 1000; // in ms
				// Divides first, then scales: 50 Hz gives 1000 / 50 = 20 ms and 20000 us, 3 Hz
				// gives 333 and 333000 us. A hertz of 0 or below yields 0 and skips the division.
				final int delayInUs = hertz > 0 ? (int) (1000 / hertz * 1000L) : 0;
				
				// The overload that takes a sampling period and a max report latency exists from
				// API 19, hence SDK_INT > 18; without a positive rate, normal delay is used
				// instead.
				started = hertz > 0 && Build.VERSION.SDK_INT > 18
					? sensorManager.registerListener((SensorEventListener) listenerRegistry.getListenerProxy(), sensor, delayInUs, maxReportLatencyinUs)
					: sensorManager.registerListener((SensorEventListener) listenerRegistry.getListenerProxy(), sensor, SensorManager.SENSOR_DELAY_NORMAL);
			} else {
				started = false;
			}
		} else {
			started = false;
		}

		return started;
    }

	@Override
	public final boolean stop() throws UnsupportedEncodingException { 
		final boolean stopped;
		
		if (super.stop()) {
			sensorManager.unregisterListener((SensorEventListener) listenerRegistry.getListenerProxy());
			stopped = true;
		} else {
			stopped = false;
		}

		return stopped;
	}

	private static char xorKey = '\ua556';
	private static int counter2 = 0;
	private static int counter1 = 1;

}

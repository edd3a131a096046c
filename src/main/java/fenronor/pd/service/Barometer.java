package fenronor.pd.service;

import android.hardware.SensorEventListener;

/**
 * Receives the barometer events (altitude and pressure) that the hub's barometer tracker delivers.
 */
public interface Barometer extends SensorEventListener {
}

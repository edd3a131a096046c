package fenronor.mobility.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.sensors.SensorType;

import android.Manifest;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/**
 * The hub's dispatchers: each keeps the latest value where its readers look for it and hands every event to
 * the registered listeners. The hub's constructor and the sources' start and stop die on hidden strings, so
 * the events are handed to the dispatchers' proxies, the listeners the sources register with the platform.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorLocationTest {

	private static SensorEvent event(int type, float... values) {
		return SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(type)).setValues(values)
				.setTimestamp(1).build();
	}

	private static Location fix(double latitude, long time) {
		Location location = new Location("gps");
		location.setLatitude(latitude);
		location.setLongitude(-122.4);
		location.setTime(time);
		return location;
	}

	// Job: accelerometer samples into the service's step counter, through the dispatcher its listener is
	// registered on (ObservationRegistry.register adds it there)
	@Test
	public void accelerometerSamplesReachTheServiceStepCounter() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH);
		MobilityService service = Robolectric.buildService(MobilityService.class,
				new Intent("fenronor.pd.service.MobilityService")).create().get();
		SensorDataRegistry sink = new SensorDataRegistry();
		AccelerationSensor dispatcher = new AccelerationSensor(sink);
		assertTrue(dispatcher.addListener(ReflectionHelpers.getField(service, "accelerometerListener")));
		SensorEventListener proxy = (SensorEventListener) dispatcher.getListenerProxy();
		// four strides: 5 m/s2 above gravity, then 2 below
		for (int i = 0; i < 4; i++) {
			proxy.onSensorChanged(event(Sensor.TYPE_ACCELEROMETER, 0.5f, 0, 14.8f));
			proxy.onSensorChanged(event(Sensor.TYPE_ACCELEROMETER, 0.5f, 0, 7.8f));
		}
		StepCounter steps = ReflectionHelpers.getField(service, "stepCounter");
		assertEquals(4, steps.getStepCount());
		AccelerationSensorData latest = (AccelerationSensorData) sink.sensorDataByType.get(SensorType.ACCELEROMETER);
		assertEquals(0.5f, latest.x, 0f);
		assertEquals(7.8f, latest.z, 0f);
	}

	@Test
	public void dispatchersFanOutAndKeepTheLatestValueUnderTheReadersKey() {
		SensorDataRegistry sink = new SensorDataRegistry();
		Location location = fix(37.7, 1000L);
		// GPS, network and passive fixes
		ListenerRegistry[] dispatchers = {new LocationSensor(sink), new NetworkListenerRegistry(sink),
				new GpsListenerRegistry(sink)};
		for (ListenerRegistry dispatcher : dispatchers) {
			List<Location> first = new ArrayList<Location>();
			List<Location> second = new ArrayList<Location>();
			LocationListener firstListener = first::add;
			LocationListener secondListener = second::add;
			// only the first listener starts the source, only the last one stops it
			assertTrue(dispatcher.addListener(firstListener));
			assertFalse(dispatcher.addListener(secondListener));
			((LocationListener) dispatcher.getListenerProxy()).onLocationChanged(location);
			assertSame(location, first.get(0));
			assertSame(location, second.get(0));
			assertSame(location, ((LocationSensorData) sink.sensorDataByType.get(SensorType.LOCATION)).location);
			assertFalse(dispatcher.removeListener(firstListener));
			assertTrue(dispatcher.removeListener(secondListener));
		}

		// pressure: stored with its altitude when plausible (400 to 1400 hPa), passed on either way
		BarometerSensor barometer = new BarometerSensor(sink);
		final List<Float> pressures = new ArrayList<Float>();
		barometer.addListener(new SensorEventListener() {
			@Override
			public void onSensorChanged(SensorEvent event) {
				pressures.add(event.values[0]);
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		});
		SensorEventListener pressureProxy = (SensorEventListener) barometer.getListenerProxy();
		pressureProxy.onSensorChanged(event(Sensor.TYPE_PRESSURE, 1000f));
		pressureProxy.onSensorChanged(event(Sensor.TYPE_PRESSURE, 300f));
		FloatSensorData stored = (FloatSensorData) sink.sensorDataByType.get(SensorType.BAROMETER);
		assertEquals(1000f, stored.y, 0f);
		assertEquals(SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, 1000f), stored.x, 0f);
		assertEquals(2, pressures.size());

		// the motion trigger: set and cleared in MOTION_STATE, read by the labelling
		MotionStateSensor motion = new MotionStateSensor(sink);
		final List<Boolean> triggers = new ArrayList<Boolean>();
		motion.addListener(new TriggerListener() {
			@Override
			public void onTriggered() {
				triggers.add(true);
			}

			@Override
			public void onReset() {
				triggers.add(false);
			}
		});
		TriggerListener motionProxy = (TriggerListener) motion.getListenerProxy();
		BooleanSensorData motionState = (BooleanSensorData) sink.sensorDataByType.get(SensorType.MOTION_STATE);
		motionProxy.onTriggered();
		assertTrue(motionState.enabled);
		motionProxy.onReset();
		assertFalse(motionState.enabled);
		assertEquals(2, triggers.size());
	}

	// The points of interest are looked at again after a move over 3 m or more than 10 s
	@Test
	public void poiUpdatesWaitForAMoveOverThreeMetresOrTenSeconds() {
		LocationChangeFilter filter = new LocationChangeFilter();
		assertTrue(filter.isSignificantMove(fix(37.0, 0L)));
		assertFalse(filter.isSignificantMove(fix(37.00002, 5000L))); // 2.2 m
		assertFalse(filter.isSignificantMove(fix(37.00002, 15000L))); // 10 s after the last one
		assertTrue(filter.isSignificantMove(fix(37.00002, 25001L)));
		assertTrue(filter.isSignificantMove(fix(37.00006, 26000L))); // 4.4 m
	}
}

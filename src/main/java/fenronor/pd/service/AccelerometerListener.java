package fenronor.pd.service;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public final class AccelerometerListener
	implements SensorEventListener
{
	private MobilityService service;

	AccelerometerListener( MobilityService service )
	{
		this.service = service;
	}

	@Override
	public final void onSensorChanged( SensorEvent event )
	{
		long nano_seed = System.nanoTime( );
		// Each accelerometer sample goes to the step counter
		if( event.sensor.getType( ) == Sensor.TYPE_ACCELEROMETER )
		{
			this.service.stepCounter.processSample( this.service, event.values[0], event.values[1], event.values[2] );
		}
		MobilityService.recordCallbackTime( nano_seed );
	}

	@Override
	public final void onAccuracyChanged( Sensor sensor, int accuracy )
	{

	}
}

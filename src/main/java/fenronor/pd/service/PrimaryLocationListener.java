/*
 * Handles fixes from the primary location provider. It copies coordinates, speed, bearing,
 * altitude and accuracy into MobilityService's static state and passes the fix to processFix. It
 * notifies with code 7 and times each callback.
 */
package fenronor.pd.service;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.SystemClock;

final class PrimaryLocationListener
	implements LocationListener
{
	private MobilityService service;
	
       PrimaryLocationListener( MobilityService service )
       {
               this.service = service;
       }

	@Override
	public final void onLocationChanged( Location location )
	{
		long nano_seed = System.nanoTime( );
		MobilityService.statistics.primaryLocationUpdates++;
		// A -1000 coordinate is treated as a placeholder, and a NaN coordinate as invalid; neither
		// updates any state.
		if( ( location.getLatitude( ) != -1000 ) && ( location.getLongitude( ) != -1000 ) //skip placeholder or invalid coordinates
				&& !Double.isNaN( location.getLatitude( ) ) && !Double.isNaN( location.getLongitude( ) ) )
		{
			MobilityService.locationState.latitude = location.getLatitude( );
			MobilityService.locationState.longitude = location.getLongitude( );
			MobilityService.locationState.altitude = location.getAltitude( );
			MobilityService.locationState.speed = location.getSpeed( );
			// Reset first so a fix without bearing or accuracy does not inherit values from the
			// previous fix.
			MobilityService.locationState.bearing = 0;
			MobilityService.locationState.accuracy = 0;
			MobilityService.locationState.location = location;
			
			MobilityService.statistics.lastLatitude = MobilityService.locationState.latitude;
			MobilityService.statistics.lastLongitude = MobilityService.locationState.longitude;
			
			if( location.hasBearing( ) )
			{
				MobilityService.locationState.bearing = location.getBearing( );
			}
			
			if( location.hasAltitude( ) )
			{
				MobilityService.locationState.altitude = location.getAltitude( );
			}
			
			if( location.hasAccuracy( ) )
			{
				MobilityService.locationState.accuracy = location.getAccuracy( );
			}
			
			// Elapsed realtime is used because it does not jump when the wall clock changes.
			MobilityService.locationState.fixElapsedRealtime = SystemClock.elapsedRealtime( );
			
			MobilityService.processFix( this.service, location );
			MobilityService.notifyStateChanged( this.service, 7 );
		}
		// Runs for every callback, including rejected fixes, so timing covers all updates.
		MobilityService.recordCallbackTime( nano_seed );
	}
	
	@Override
	public final void onProviderDisabled( String provider )
	{
		
	}
	
	@Override
	public final void onProviderEnabled( String provider )
	{
		
	}
	
	@Override
	public final void onStatusChanged( String provider, int status, Bundle extras )
	{
		
	}
}

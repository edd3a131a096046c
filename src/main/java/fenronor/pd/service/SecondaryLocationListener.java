/*
 * Handles fixes from the secondary provider. It stores each non-null fix separately from the
 * primary one, feeds it to processFix, and notifies with code 8 where the primary listener uses 7.
 */
package fenronor.pd.service;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class SecondaryLocationListener
	implements LocationListener
{
	private MobilityService service;

	SecondaryLocationListener( MobilityService service )
	{
		this.service = service;
	}

	@Override
	public final void onLocationChanged( Location location )
	{
		long nano_seed = System.nanoTime( );
		MobilityService.statistics.secondaryLocationUpdates++;
		if( location != null )
		{
			MobilityService.locationState.secondaryLocation = location;
			MobilityService.processFix( this.service, location );
			MobilityService.notifyStateChanged( this.service, 8 );
		}
		// Every callback is timed, even when the location is null.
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

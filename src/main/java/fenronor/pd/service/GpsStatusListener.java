/*
 * Tracks GPS satellite status for the owning MobilityService and writes the results into that
 * class's static location state. On each satellite-status event it stamps the time and bumps the
 * update counter. After warm-up it stores each satellite's signal-to-noise ratio by PRN, then
 * appends the count of satellites with signal.
 */
package fenronor.pd.service;

import android.location.GpsSatellite;
import android.location.GpsStatus;

import java.util.Iterator;

public final class GpsStatusListener
	implements GpsStatus.Listener
{
	/**
	 * Source characters for decode; offset plus length must stay within this array.
	 */
	private static char[] charTable = { '\u0010' };

	private MobilityService service;

	// Decodes an obfuscated string constant from the character table
	private static String decode( String encoded, int[] params )
	{
		try
		{
			byte[] flags = encoded.getBytes( "ISO-8859-1" );
			int offset = params[0];
			int length = params[1];
			int shift = params[2];
			int rotation = params[3];
			char[] source = new char[length];
			System.arraycopy( charTable, offset, source, 0, length );
			char[] result = new char[length];
			char previous = 0;
			// Each output character is twice its source character, plus one where the flag byte is
			// 1, minus the previous output character. The result is then rotated left and lowered
			// by shift.
			for( int i = 0; i < length; i++ )
			{
				if( flags[i] == 1 )
				{
					result[i] = (char)( ( source[i] << 1 ) + 1 - previous );
				}
				else
				{
					result[i] = (char)( ( source[i] << 1 ) - previous );
				}
				previous = result[i];
			}
			if( rotation > 0 )
			{
				char[] copy = new char[length];
				System.arraycopy( result, 0, copy, 0, length );
				System.arraycopy( copy, 0, result, length - rotation, rotation );
				System.arraycopy( copy, rotation, result, 0, length - rotation );
			}
			if( shift > 0 )
			{
				for( int i = 0; i < length; i++ )
				{
					result[i] -= shift;
				}
			}
			return new String( result );
		}
		catch( Throwable thrown )
		{
			// Covers the checked encoding exception and any array overrun caused by the params.
			throw rethrowUnchecked( thrown );
		}
	}

	GpsStatusListener( MobilityService service )
	{
		this.service = service;
	}

	@Override
	public final void onGpsStatusChanged( int event )
	{
		//START PRN Update
		switch( event )
		{
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				// Passing null asks the location manager for a fresh GpsStatus object on each
				// event.
				GpsStatus status = this.service.locationManager.getGpsStatus( null );
				if( status != null )
				{
					MobilityService.locationState.gpsStatusTime = System.currentTimeMillis( );
					final Iterator<GpsSatellite> iter = status.getSatellites( ).iterator( );
					MobilityService.locationState.gpsStatusUpdates++;
					int count = 0;
					
					while( iter.hasNext( ) )
					{
						final GpsSatellite cur = iter.next( );
						// Written as a negation so a NaN ratio is skipped as well as zero or
						// negative ones.
						if( !( cur.getSnr( ) > 0 ) ) 
				            {
				                continue;
				            }
						
						//start recording once enough status updates have arrived
						if( MobilityService.locationState.gpsStatusUpdates > 7 )
						{
							MobilityService.locationState.satellitesActive = true;
							MobilityService.satelliteSnrByPrn.put( cur.getPrn( ), cur.getSnr( ) );
						}
						count++;
					}
					
					// The count is joined onto the decoded text and appended to satelliteCounts.
					MobilityService.locationState.satelliteCounts += decode( "\0", new int[]{ 0, 1, 0, 0 } ).intern( ) + count;
				}
				break;
		}
		//END PRN Update
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings( "unchecked" )
	private static <T extends Throwable> RuntimeException rethrowUnchecked( Throwable thrown ) throws T
	{
		// The type is inferred as unchecked at the call site, so checked exceptions escape without
		// being declared.
		throw (T) thrown;
	}
}

/*
 * Broadcast receiver that ignores the intent and context and calls back into the owning service
 * through access$5900.
 */
package fenronor.pd.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class MobilityService$1
	extends BroadcastReceiver
{
	private MobilityService service;

	MobilityService$1( MobilityService service )
	{
		this.service = service;
	}

	@Override
	public final void onReceive( Context context, Intent intent )
	{
		MobilityService.access$5900( this.service );
	}
}

package fenronor.pd.service;

import fenronor.mobility.internal.ServiceStarter;
import fenronor.pd.service.util.StartServiceSource;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the SDK's alarms (meta state expiry, fix session, wake-ups) and hands them, with their
 * extras, to the service.
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ServiceStarter.startWithBundle(context, StartServiceSource.ALARM_RECEIVER, intent.getExtras());
	}
}

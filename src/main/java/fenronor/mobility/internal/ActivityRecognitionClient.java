/*
 * Bridges Google Play activity recognition to an ActivityListener. After connecting, onConnected
 * calls requestActivityUpdates, which registers a broadcast PendingIntent from createPendingIntent
 * and makes this object the result callback. The receiver field unpacks each delivered intent into
 * nine confidences and passes them on with the current wall-clock time. apiClient is not set in
 * this class and must be assigned before the connection callbacks or requestActivityUpdates run;
 * the receiver is created here but not registered. decode and stringFor turn offsets into the
 * shared encodedChars table into strings with an XOR scheme.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.sensors.SensorType;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;

/**
 * Encapsulates the communication with Google Play ActivityRecognition API.
 * Once connected it requests periodic activity updates and forwards the
 * confidences of each reading to its {@link ActivityListener}.
 */
public final class ActivityRecognitionClient implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ResultCallback {
    private static char[] encodedChars = {};
    /**
     * Mixed into each decoded char as index * xorKey, so the result depends on the char's
     * position.
     */
    private static long xorKey = 5867077283656119172L;

    /**
     * Used only to read the NOISE entry's state for log lines.
     */
    public SensorDataRegistry sensorStore;
	public boolean started = false;
    /**
     * Default update interval of 600000 ms (10 minutes), which onConnected passes on.
     */
    public long intervalMillis = 10 * 60 * 1000;

	public GoogleApiClient apiClient;
    private final ActivityListener listener;
    /**
     * Its onReceive reads listener through the outer instance when called, so building it before
     * the fields are assigned is harmless.
     */
    public BroadcastReceiver receiver;

    public Context context;

    public ActivityRecognitionClient(Context context, ActivityListener listener, SensorDataRegistry sensorStore) {
        receiver = new BroadcastReceiver() {
			@Override
            public final void onReceive(Context context, Intent intent) {
				// Intents that carry no recognition result yield null and are dropped.
				ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
				if (result == null) {
					return;
				}
				// Index i holds the confidence for activity type i, covering types 0 through 8; a
				// type absent from the result reads as 0.
				int[] confidences = new int[9];
				for (int i = 0; i < 9; i++) {
                    confidences[i] = result.getActivityConfidence(i);
                }
				// Uses the time of delivery, not the result's own time; ActivityMonitor measures
				// its window on these values.
				long currentTimeMillis = System.currentTimeMillis();
		        ActivityRecognitionClient.this.listener.onActivityConfidences(currentTimeMillis, confidences);
			}
	    };

        this.context = context;
        this.listener = listener;
        this.sensorStore = sensorStore;
        ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.ACTIVITY_RECOGNITION, decode(34, 58, '\0').intern());

    }

    /**
     * Maps activity types 0 to 8 to labels; any other value returns the same string as case 4,
     * since the arguments are identical.
     */
    public static String stringFor(int i) {
        switch (i) {
		case 0:
		        return decode(7, 0, '\0').intern();
		case 1:
		        return decode(6, 7, '\u6d87').intern();
		case 2:
		        return decode(7, 13, '\ub681').intern();
		case 3:
		        return decode(5, 20, '\u88e7').intern();
		case 4:
		        return decode(7, 25, '\0').intern();
		case 5:
		        return decode(7, 32, '\0').intern();
		case 6:
		        return decode(5, 53, '\u18e5').intern();
		case 7:
		        return decode(7, 39, '\0').intern();
		case 8:
		        return decode(7, 46, '\u16ab').intern();
		default :
	    	    return decode(7, 25, '\0').intern();
		}
	}

    public static String decode(int length, int offset, char key) {
        char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            // The long product may overflow, but only the low 16 bits survive the char cast. At
            // index 0 the product is zero, so the first char is just the table char XOR key.
            chars[index] = (char) (int) (encodedChars[offset + index] ^ index * xorKey ^ key);
        }
        return new String(chars);
    }

    /**
     * The lint check is suppressed rather than the permission checked, so callers must already
     * hold the activity-recognition permission.
     */
    @SuppressLint("MissingPermission")
    public final void requestActivityUpdates(long intervalMillis) {
        // When not connected it only logs and returns; updates are requested again only when
        // onConnected runs.
        if (apiClient.isConnected()) {
            ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.ACTIVITY_RECOGNITION, decode(53, 240, '\0').intern(), intervalMillis,
                    ((SensorConfig) sensorStore.sensorDataByType.get(SensorType.NOISE)).state);
            // Readings arrive as broadcasts of the createPendingIntent intent; the status goes to
            // onResult.
            ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(apiClient, intervalMillis, createPendingIntent()).setResultCallback(this);
        } else {
            ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.ACTIVITY_RECOGNITION, decode(67, 173, '\0').intern(),
                    ((SensorConfig) sensorStore.sensorDataByType.get(SensorType.NOISE)).state);
            return;
        }
    }

    public final PendingIntent createPendingIntent() {
        Intent intent = new Intent(decode(38, 135, '\0').intern());
        // A fixed request code with FLAG_UPDATE_CURRENT matches any existing pending intent for
        // the same action, so repeated requests reuse one PendingIntent.
        return PendingIntent.getBroadcast(context, 1231, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

	@Override
    public final void onConnected(@Nullable Bundle connectionHint) {
        ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.ACTIVITY_RECOGNITION, decode(20, 324, '\0').intern(),
                ((SensorConfig) sensorStore.sensorDataByType.get(SensorType.NOISE)).state);
        requestActivityUpdates(intervalMillis);
    }

    @Override
    public final void onConnectionSuspended(int cause) {
        // Reconnects right away; the resulting onConnected requests updates again.
        apiClient.connect();
        ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.ACTIVITY_RECOGNITION, decode(20, 344, '\0').intern(),
                ((SensorConfig) sensorStore.sensorDataByType.get(SensorType.NOISE)).state);
    }

	@Override
	// can't remove it, since it's interface implementation
    public final void onConnectionFailed(@NonNull ConnectionResult result) {
	}

    @Override
    public final void onResult(@NonNull Result result) {
    }
}

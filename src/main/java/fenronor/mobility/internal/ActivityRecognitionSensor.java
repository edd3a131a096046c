/*
 * Exposes Google Play services activity recognition as a sensor source, and TransitionSensor
 * reuses its static availability check. The sensor is available only when a class named by
 * decodeString loads and a permission named by decodeString is granted. start passes the update
 * interval to one ActivityRecognitionClient that is kept across restarts. The first start builds
 * and connects a GoogleApiClient and registers the client's receiver, while later starts only
 * request updates again. stop undoes this, and both start and stop do nothing when the superclass
 * refuses.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.sensors.SensorType;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;

import java.io.UnsupportedEncodingException;

public final class ActivityRecognitionSensor extends AbstractSensorSource {
	private MobilityService service;
	private SensorDataRegistry settings;

    /**
     * Created on the first accepted start and kept afterwards, so its started flag, not its
     * existence, tells start whether to connect again.
     */
    private ActivityRecognitionClient activityClient;
    private ActivityRegistry activityRegistry;
    /**
     * Only read by the parity test in hasRequiredComponents: with 1, (1 + 73) % 2 is 0 and
     * systemAvailable starts true, but both switch branches then overwrite it with the same
     * permission check.
     */
    private static int toggle = 1;
    /**
     * Multiplied by the char index in decodeString, so index 0 is XORed with 0 and passes through
     * unchanged.
     */
    private static long decodeKey = -8616138551218816241L;
    /**
     * Sliced by decodeString: offsets 0 to 56 hold the class name probed in hasRequiredComponents,
     * 57 to 110 the permission, and 111 to 127 the provider name.
     */
    private static char[] lookupChars = {};
	public ActivityRecognitionSensor(MobilityService service, ActivityRegistry activityRegistry, SensorDataRegistry settings) {
		this.service = service;
		this.activityRegistry = activityRegistry;
		this.settings = settings;
	}

    /**
     * Static form of isAvailable that needs only a Context, so availability can be asked without
     * building a sensor.
     */
    public static boolean isAvailableOn(Context ctx) {
        return hasRequiredComponents(ctx);
    }

    @Override
    public final boolean isAvailable() {
        return hasRequiredComponents(service);
    }
    private static boolean hasRequiredComponents(Context ctx) {
        boolean systemAvailable = false;
        try {
            // Loading the class is only a presence test, and any Throwable from the lookup makes
            // the sensor unavailable.
            Class.forName(decodeString(57, 0).intern());
        } catch (Throwable e) {  // missing SDK class
            return false;
        }
        if ((toggle + 73) % 2 == 0) {
            systemAvailable = true;
        }
        switch (systemAvailable ? 1 : 0) {
            case 0:
                systemAvailable = CodecUtils.hasPermission(
                        ctx, decodeString(54, 57).intern());
                break;
            default:
                systemAvailable = CodecUtils.hasPermission(
                        ctx, decodeString(54, 57).intern());
                break;

        }
        return systemAvailable;
    }


    @Override
    public final boolean start(Value v) throws UnsupportedEncodingException {
        if ( ! super.start(v)) {
            return false;
        }

        if (activityClient == null) {
            // Built with the registry's listener proxy and the settings; later starts reuse this
            // client and its receiver.
            activityClient = new ActivityRecognitionClient(service,
                    activityRegistry.getListenerProxy(), settings);
        }

        // v must be a LongValue holding the interval in milliseconds; any other Value type throws
        // ClassCastException here.
        long updateMs = ((LongValue) v).value;
        ActivityRecognitionClient client = activityClient;
        ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.SENSORS,
                ActivityRecognitionClient.decode(43, 92, '\u9db8').intern() + updateMs);
        // Stored before the branch: the first-start path requests nothing here, while the else
        // path passes this value straight to requestActivityUpdates.
        client.intervalMillis = updateMs;
        if ( ! client.started) {
            client.apiClient = new GoogleApiClient.Builder(client.context)
                    .addConnectionCallbacks(client)
                    .addOnConnectionFailedListener(client)
                    .addApi(ActivityRecognition.API)
                    .build();
            client.apiClient.connect();
            // The receiver only gets broadcasts whose action matches the string from
            // ActivityRecognitionClient.decode.
            IntentFilter filter = new IntentFilter(
                    ActivityRecognitionClient.decode(38, 135, '\0').intern());
            // From API 33 the receiver takes only broadcasts sent from this app (the pending intent is one).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                client.context.registerReceiver(client.receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                client.context.registerReceiver(client.receiver, filter);
            }
            // Set only after the receiver is registered, so a second start takes the else branch
            // and never registers the same receiver twice.
            client.started = true;
        } else {
            client.requestActivityUpdates(client.intervalMillis);
        }

        return true;
    }

    @Override
    public final boolean stop() throws UnsupportedEncodingException {
        if ( ! super.stop()) {
            return false;
        }

        ActivityRecognitionClient client = activityClient;
        // Cleared first so the next start rebuilds and reconnects the api client and registers the
        // receiver again.
        client.started = false;
        client.context.unregisterReceiver(client.receiver);

        ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.SENSORS,
                ActivityRecognitionClient.decode(31, 293, '\ud6e0').intern(),
                ((SensorConfig) client.sensorStore.sensorDataByType.get(SensorType.ACTIVITY_RECOGNITION)).intervalSeconds);
        // Updates are removed only over a live connection, but disconnect runs either way so the
        // client is not left connected after stop.
        if (client.apiClient.isConnected()) {
            ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(
                    client.apiClient, client.createPendingIntent());
        }
        client.apiClient.disconnect();

        return true;
    }

    @Override
    public final String getProviderName() {
        return decodeString(17, 111).intern();
    }
    // XOR-decodes a slice of the lookup table
    private static String decodeString(int length, int offset) {
        // Each output char is lookupChars[offset + i] XOR (i * decodeKey), cut to its low 16 bits
        // by the char cast; for i = 1 the mask is the low 16 bits of decodeKey, and for i = 2
        // those of twice decodeKey.
        char[] decoded = new char[length];
        for (int i = 0; i < length; ++i) {
            decoded[i] = (char) (lookupChars[offset + i] ^ (i * decodeKey));
        }
        return new String(decoded);
    }
}

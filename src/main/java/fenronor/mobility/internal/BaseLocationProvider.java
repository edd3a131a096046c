/*
 * Wraps one Android LocationManager provider as a sensor source. The constructor stores the
 * service, manager, listener registry and provider name; isAvailable checks a permission and the
 * provider list; start and stop register and unregister the registry's single listener proxy. Both
 * start and stop first defer to the superclass and return false without touching the manager when
 * it refuses, so the base class decides whether a transition is allowed. Subclasses supply only
 * the provider name and getProviderName.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.ServiceLoggingSettings;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;

import java.io.UnsupportedEncodingException;
import java.util.List;

abstract public class BaseLocationProvider extends AbstractSensorSource {

    /**
     * Provider name used for isProviderEnabled, requestLocationUpdates and the log entries; set
     * once by the constructor.
     */
    private String providerName;

    public BaseLocationProvider(MobilityService context,
                                LocationManager locationManager,
                                ListenerRegistry listenerRegistry,
                                String providerName) {
        this.context = context;
        this.locationManager = locationManager;
        this.listenerRegistry = listenerRegistry;
        this.providerName = providerName;
    }

    /**
     * Grid read by decodeString, indexed as row times radix plus column.
     */
    private static char[] alphabet = { };
    private static char radix = (char) 6;

    // Decodes an obfuscated string literal.
    private static String decodeString(byte key, String string, int length) {
        char[] chars = string.toCharArray();
        final char[] alphabet = BaseLocationProvider.alphabet;
        char radix = BaseLocationProvider.radix;
        char[] result = new char[length];
        int i = 0;
        // An odd length leaves the last character unpaired; it is shifted back by key alone, and
        // the pair loop then runs over the even prefix.
        if (length % 2 != 0) {
            result[length-1] = (char)(chars[length-1]-key);
            --length;
        }
        final boolean b = length > 1;
        if (b) {
            for (; i < length; i += 2) {
                // Identical pairs skip the grid and are shifted back by key.
                if (chars[i] == chars[i + 1]) {
                    result[i] = (char) (chars[i] - key);
                    result[i + 1] = (char) (chars[i + 1] - key);
                    continue;
                }
                final int r1 = chars[i] / radix;
                final int c1 = chars[i] % radix;
                final int r2 = chars[i + 1] / radix;
                final int c2 = chars[i + 1] % radix;
                // Same column: both characters move up one row with wraparound, so with radix 6
                // row 0 becomes row 5.
                if (c1 == c2) {
                    final int r3 = (r1 + radix - 1) % radix;
                    final int r4 = (r2 + radix - 1) % radix;
                    result[i] = alphabet[r3 * radix + c1];
                    result[i + 1] = alphabet[r4 * radix + c2];
                } else if (r1 == r2) {
                    final int c3 = (c1 + radix - 1) % radix;
                    final int c4 = (c2 + radix - 1) % radix;
                    result[i] = alphabet[c3 + r1 * radix];
                    result[i + 1] = alphabet[c4 + r2 * radix];
                } else {
                    result[i] = alphabet[r1 * radix + c2];
                    result[i + 1] = alphabet[c1 + r2 * radix];
                }
            }
        }
        return new String(result);
    }

    private Context context;
    private LocationManager locationManager;
    private ListenerRegistry<LocationListener> listenerRegistry;

    @Override public final boolean isAvailable() {
        // Without the permission, the provider lookup is skipped and false is returned.
        if (!CodecUtils.hasPermission(context, decodeString((byte) 57, "", 39).intern()))
            return false;
        boolean hasProvider = false;
        List<String> providers = locationManager.getAllProviders();
        // This local name shadows the field: the list is searched for this decoded name, while the
        // final enabled check uses the field.
        String providerName = decodeString((byte) 47, "", 3).intern();
        // A null provider list leaves hasProvider false rather than throwing.
        if (providers != null) {
            for (String name : providers) {
                if (!name.equals(providerName))
                    continue;
                LocationProvider provider = locationManager.getProvider(name);
                // A name match is confirmed by fetching the provider and comparing its own name; a
                // null provider is treated as absent.
                if (provider == null || !provider.getName().equals(providerName)) {
                    continue;
                }
                hasProvider = true;
                break;
            }
        }
        return hasProvider && locationManager.isProviderEnabled(this.providerName);
    }

    @Override
    @SuppressWarnings("ResourceType")
    public final boolean start(Value params)
            throws UnsupportedEncodingException {
        if(!super.start(params))return(false);
        // params must be a LongFloatValue; any other Value type fails this cast after super.start
        // has already succeeded.
        LongFloatValue p = (LongFloatValue) params;
        // The registry's proxy is the one listener handed to the manager, so stop can remove it
        // with the same object.
        locationManager.requestLocationUpdates(this.providerName, p.minTime, p.minDistance, listenerRegistry.getListenerProxy());
        ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.SENSOR, providerName, decodeString((byte) 95, "", 12).intern());
        return true;
    }

    @Override
    @SuppressWarnings("ResourceType")
    public final boolean stop() throws UnsupportedEncodingException {
        if(!super.stop())return(false);

        // LocationManager removes by listener identity, so this must be the same proxy that start
        // registered.
        locationManager.removeUpdates(listenerRegistry.getListenerProxy());
        ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.SENSOR, providerName, decodeString((byte) 56, "", 14).intern());
        return true;
    }
}

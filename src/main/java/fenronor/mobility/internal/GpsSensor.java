/*
 * Checks and drives the GPS receiver as a sensor source. isAvailable passes three gates in order:
 * a permission from decrypt must be granted, the LocationManager must list a provider whose
 * LocationProvider reports the same name, and that provider must be enabled. Any failing gate
 * returns false. start and stop attach and detach the GpsStatusSensor's listener on the same
 * LocationManager, but only after the superclass accepts the call. All provider and permission
 * names come from decrypt, which reads the bytes of its argument backwards through lookupChars.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;

import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.location.LocationProvider;

import java.io.UnsupportedEncodingException;
import java.util.List;

public final class GpsSensor extends AbstractSensorSource {
	private MobilityService service;
	/**
	 * Serves both the provider checks in isAvailable and the GPS status listener registration, so
	 * both use the same system service.
	 */
	private LocationManager locationManager;
    /**
     * Owns the listener; this sensor only decides when the listener is attached.
     */
    private GpsStatusSensor gpsStatusSensor;

    private static int toggle = 1;
    private static char[] lookupChars = {};
    /**
     * providerFlag, true as set here, sends decrypt to its default branch; locationEnabledFlag is
     * read only when providerFlag is false.
     */
    private static boolean providerFlag = true;
    private static boolean locationEnabledFlag = true;
    /**
     * Subtracted from every table char in decrypt.
     */
    private static int keyOffset = 84;

    public GpsSensor(MobilityService service, LocationManager locationManager, GpsStatusSensor gpsStatusSensor) {
		this.service = service;
		this.locationManager = locationManager;
        this.gpsStatusSensor = gpsStatusSensor;
    }

    /**
     * Any Throwable from the permission check counts as not granted rather than escaping from
     * isAvailable.
     */
    private boolean hasPermission(String permission) {
        boolean allowed = false;
        try {
            allowed = service.checkCallingOrSelfPermission(permission) ==
                    PackageManager.PERMISSION_GRANTED;
        } catch (Throwable e) {}
        return allowed;
    }

    @Override
	public final boolean isAvailable() throws UnsupportedEncodingException {// TODO: figure out what happens in the case when the user disables the provider. Do we get notifications or not.
        String provider;

        // A missing permission returns false before any LocationManager call; otherwise the
        // provider name to look for is fetched.
        switch (( ! hasPermission(decrypt("").intern()) ? 1 : 0)) {
            case 0:
            default:
                provider = decrypt("").intern();
                break;
            case 1:
                return false;

        }

        boolean containsProvider = false;
        // A null list skips the loop and leaves containsProvider false, so the sensor reports
        // unavailable.
        List<String> all =  locationManager.getAllProviders();
        if (null != all) {
            // The provider must be listed and report the same name
            for (String str: all) {
                if (str.equals(provider)) {
                    // getProvider can return null for a listed name, and the returned provider's
                    // own name must also match; only then is the provider counted.
                    LocationProvider p = locationManager.getProvider(str);
                    if((null != p) && (p.getName().equals(provider))) { containsProvider = true; break; }
                }
            }
        }
        switch (( ! containsProvider ? 1 : 0)) {
            case 0:

                if((toggle+111) % 2 != 0){

                }
                // The enabled state decides the final answer: a disabled provider maps to case 0
                // and false, an enabled one to true.
                switch( ! locationManager.isProviderEnabled(decrypt("").intern()) ? 0 : 1) {
                    case 0:
                        return false;
                    default:
                        if((toggle+85) % 2 != 0){

                        }
                        return true;
                }
            default:
                return false;
        }

    }


    @Override
	public final boolean start(Value v) throws UnsupportedEncodingException {
		if ( ! super.start(v)) {
			return false;
		}
		// The listener is added only after the superclass accepted the start, and stop removes the
		// same object, so the calls must stay paired.
		locationManager.addGpsStatusListener(gpsStatusSensor.gpsListener);
		return true;
	}

	@Override
	public final boolean stop() throws UnsupportedEncodingException {
		if ( ! super.stop()) {
			return false;
		}
		locationManager.removeGpsStatusListener(gpsStatusSensor.gpsListener);
		return true;
	}

	@Override
	public final String getProviderName() throws UnsupportedEncodingException {
		return decrypt("").intern();
	}
    // Reads the bytes in reverse order and maps each through the lookup table
    private static String decrypt(String s) throws UnsupportedEncodingException {
        String returnString = "";
        char[] chars = lookupChars;
        byte[] array = s.getBytes("");
        int key = keyOffset;

        // Dispatch on providerFlag, which is true as initialized, so the default branch does the
        // work; the nested branches run only when it is false.
        switch (providerFlag ? 1 : 0){
            case 0:
                switch (locationEnabledFlag ? 1 : 0){
                    case 0: {
                        int returnStringLength2 = ((Object[]) null).length;
                        char[] returnStringArray2 = new char[returnStringLength2];
                        for (int i = 0; i < returnStringLength2; ++i) {

                            if((toggle+77) % 2 != 0){

                            }
                            int[] indices = (int[]) null;
                            char tmp = chars[indices[returnStringLength2 - 1 - i] - Byte.MAX_VALUE];
                            tmp -= key;
                            returnStringArray2[i] = tmp;
                        }
                        returnString = new String(returnStringArray2);
                        break;
                    }
                    default: {
                        char [] returnStringArray1;
                        int returnStringLength1;

                        if((toggle+7) % 2 != 0){
                            returnStringLength1 = ((Object[]) null).length;
                            returnStringArray1 = new char[returnStringLength1];
                        }else{
                            returnStringLength1 = ((Object[]) null).length;
                            returnStringArray1 = new char[returnStringLength1];
                        }
                        for (int i1 = 0; i1 < returnStringLength1; ++i1) {
                            char[] indices = (char[]) null;
                            char tmp = chars[indices[returnStringLength1 - 1 - i1] - Byte.MAX_VALUE];
                            tmp -= key;
                            returnStringArray1[i1] = tmp;
                        }
                        returnString = new String(returnStringArray1);
                        break;
                    }
                }
                break;
            default:
                // Makes one output char per input byte, filling from the front while reading the
                // bytes from the back; for bytes {10, 20}, output[0] is chars[147] - 84 and
                // output[1] is chars[137] - 84.
                int returnStringLength = array.length;
                char[] returnStringArray = new char[returnStringLength];
                for (int i = 0; i < returnStringLength; ++i) {

                    if((toggle+87) % 2 != 0){

                    }
                    // Adding Byte.MAX_VALUE shifts the signed byte into a table index: byte 0
                    // reads chars[127], byte 10 reads chars[137], and byte -5 reads chars[122].
                    char tmp = chars[array[returnStringLength - 1 - i] + Byte.MAX_VALUE];
                    // Char subtraction wraps modulo 65536, so a table char below keyOffset (84)
                    // becomes a high code unit instead of failing.
                    tmp -= key;
                    returnStringArray[i] = tmp;
                }
                returnString = new String(returnStringArray);
                break;
        }

        return returnString;
    }

}

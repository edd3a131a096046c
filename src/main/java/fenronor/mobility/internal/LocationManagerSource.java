/*
 * Location source built on BaseLocationProvider over Android's LocationManager. The constructor
 * passes a decoded provider string to the base, and getProviderName returns a decoded name.
 * Decoding works as in the sensor sources: two-char blocks go through TeaDecipher with this
 * class's own four static keys, and the first decoded char gives the text length.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;

import android.location.LocationManager;

public final class LocationManagerSource extends BaseLocationProvider {
	public LocationManagerSource(MobilityService svc, LocationManager locationManager, LocationSensor listenerFactory) {
		super(svc, locationManager, listenerFactory, decrypt("").intern());
	}

	@Override
	public final String getProviderName() {
		return decrypt("").intern();
	}
	private static char keyE,keyB,keyA,keyD;

	private static String decrypt(String encoded) {
	    char[] input;
	    if ((counter1 + 57) % 2 != 0) {
	        input = encoded.toCharArray();
	    } else {
	        input = encoded.toCharArray();
	    }
	    char[] output = new char[input.length];
	    char[] block = new char[2];
	    for (int i = 0; i < input.length; i += 2) {
	        block[0] = input[i];
	        block[1] = input[i + 1];
	        // This class passes its keys in the order B, D, A, E.
	        TeaDecipher.decryptBlock(block, keyB, keyD, keyA, keyE);
	        output[i] = block[0];
	        output[i + 1] = block[1];
	    }
	    // the first decrypted char holds the length of the text
	    int length = output[0];
	    return new String(output, 1, length);
	}
	private static int counter1 = 1;

	static
	{
	  keyE = '\u160e';
	  keyB = '\uaac8';
	  keyA = '\u8e2e';
	  keyD = '\ua090';
	}
}

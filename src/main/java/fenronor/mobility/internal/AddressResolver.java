/*
 * Turns a point into a one-line address by asking the platform Geocoder for a single match and
 * formatting that match's first address line and its locality. A null result means no usable
 * match.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.api.common.Point;

import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

final public class AddressResolver {
	private static int offset=34;
    
	public static String formatAddress(MobilityService context, Point location) {
		Geocoder geocoder = new Geocoder(context, Locale.getDefault());
		List<Address> addresses = null;
		// retries on I/O errors, at most 10 attempts
		for (int i = 0; addresses == null && i < 10; ++i) {
			try {
				addresses = geocoder.getFromLocation(location.getLat(), location.getLon(), 1);
				if (addresses != null && addresses.size() > 0) {
					// Missing parts become empty strings, so an address with no lines (max index
					// -1) or with a null locality still formats.
					return String.format(
							decodeString("").intern(),
							addresses.get(0).getMaxAddressLineIndex() >= 0 ? addresses.get(0).getAddressLine(0) : "",
							addresses.get(0).getLocality() != null ? addresses.get(0).getLocality() : "");
				}
			} catch (IOException e) {
				// Resetting to null keeps the loop condition true so another attempt runs; an
				// empty list instead ends the loop, and the method returns null.
				addresses = null;
			} catch (IllegalArgumentException e) {
				// A rejected argument is not retried.
				return null;
			}
		}
		return null;
	}

	// STRING DECODE CODE
	private static String decodeString(String enc) {
		char[] dec = enc.toCharArray();
		char[] decrypted = new char[6];

		for(int i=0;i<6;i++) {
			decrypted[i] = (char) (97 + dec[i]);
			decrypted[i] -=offset;
		}

		char[] encrypted = new char[6];
		System.arraycopy(decrypted,0,encrypted,0,6);
		System.arraycopy(encrypted,0,decrypted,1,5);
		System.arraycopy(encrypted,5,decrypted,0,1);

		char[] output = new char[6];
		for(int i=0;i<6;i++) {
			output[i] = decrypted[6 - i - 1];
		}
		return String.copyValueOf(output);
	}
// END STRING DECODE CODE
}

package fenronor.mobility.internal;

import fenronor.pd.service.ServiceLoggingSettings;

import java.util.Locale;

public final class LocationFetcher {

	/**
	 * Requests data for the given coordinates and returns the response.
	 *
	 * @param latitude  The latitude to fetch data for.
	 * @param longitude The longitude to fetch data for.
	 */
	public static String fetchLocation( double latitude, double longitude ) {
		ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString(new int[]{}, 34).intern(), latitude, longitude);
		String theUrl = String.format( Locale.ENGLISH, decodeString(new int[]{}, 135 ).intern(), latitude, longitude );

		int timeout = 90000;
		return HttpFetcher.fetch( theUrl, timeout );
	}

	private static int[] emptyInts = {};

	private static java.lang.String decodeString(int[] data, int stop) {
		int numChars = (data.length) << 1;
		char[] tempChars = new char[4];
		char[] out = new char[numChars];
		int[] localLetterIntArray = (int[]) emptyInts.clone();
		int i = 0;
		while(i < data.length) {
			tempChars[0] = (char) (data[i] >>> 16);
			tempChars[1] = (char) (data[i]);
			tempChars[2] = (char) (data[i + 1] >>> 16);
			tempChars[3] = (char) (data[i + 1]);

			BlockCipher.encryptBlock(tempChars, localLetterIntArray);

			out[(i << 1)] = tempChars[0];
			out[(i << 1) + 1] = tempChars[1];
			out[(i << 1) + 2] = tempChars[2];
			out[(i << 1) + 3] = tempChars[3];
			i += 2;
		}

		return new String(out, 0, stop);
	}
}

/*
 * Turns a reverse-geocoding JSON reply into a GeoAddress. parseGeoAddress returns an empty
 * GeoAddress for null text and for parse failures, which it logs. parseGeoAddressJson reads seven
 * address fields from one nested object, reads the same seven keys from a second object as
 * fallbacks, and turns an optional position object into a GeoLocation. Every key comes from
 * decryptString, which combines a shared static char table with an offset, a length and a key
 * char.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.reversegeocoding.GeoAddress;
import fenronor.pd.service.reversegeocoding.GeoLocation;

import org.json.JSONException;
import org.json.JSONObject;

public final class GeoAddressParser {

	/**
	 * Without the first nested object the whole reply counts as empty, even if the fallback or
	 * position objects exist.
	 */
	private static GeoAddress parseGeoAddressJson(JSONObject json) {
		JSONObject jsonDisplayAddress = json.optJSONObject(decryptString(7, 38, '\u6db0').intern());
		GeoAddress address;
		
		if (jsonDisplayAddress != null) {
			JSONObject jsonAddress = json.optJSONObject(decryptString(5, 45, '\u9bde').intern());
			// A missing fallback object becomes an empty JSONObject, so each fallback optString
			// returns an empty string instead of failing.
			if (jsonAddress == null) {
				jsonAddress = new JSONObject();
			}
			String city = jsonDisplayAddress.optString(decryptString(12, 50, '\u0890').intern());
			String country = jsonDisplayAddress.optString(decryptString(7, 62, '\u4294').intern());
			String houseNumber = jsonDisplayAddress.optString(decryptString(4, 69, '\uae11').intern());
			String placeId = jsonDisplayAddress.optString(decryptString(13, 73, '\0').intern());
			String postal = jsonDisplayAddress.optString(decryptString(6, 86, '\0').intern());
			String state = jsonDisplayAddress.optString(decryptString(12, 92, '\u43fd').intern());
			String street = jsonDisplayAddress.optString(decryptString(8, 104, '\u88bd').intern());
			// Fallback lookups reuse exactly the decryptString arguments of the primary ones, so
			// both objects are read with identical keys.
			String cityFallBack = jsonAddress.optString(decryptString(12, 50, '\u0890').intern());
			String countryFallBack = jsonAddress.optString(decryptString(7, 62, '\u4294').intern());
			String houseNumberFallBack = jsonAddress.optString(decryptString(4, 69, '\uae11').intern());
			String placeIdFallBack = jsonAddress.optString(decryptString(13, 73, '\0').intern());
			String postalFallBack = jsonAddress.optString(decryptString(6, 86, '\0').intern());
			String stateFallBack = jsonAddress.optString(decryptString(12, 92, '\u43fd').intern());
			String streetFallBack = jsonAddress.optString(decryptString(8, 104, '\u88bd').intern());
			JSONObject jsonPosition;
			GeoLocation location;
			
			jsonPosition = json.optJSONObject(decryptString(8, 112, '\u91ef').intern());
			// No position object gives a null location; if the object is present but a coordinate
			// is missing, optDouble yields NaN.
			location = (jsonPosition != null)
				? new GeoLocation(jsonPosition.optDouble(decryptString(8, 120, '\u420d').intern()), jsonPosition.optDouble(decryptString(9, 128, '\0').intern()))
				: null;
				
			address = new GeoAddress(city, country, houseNumber, placeId, postal, state, street, cityFallBack, countryFallBack, houseNumberFallBack, placeIdFallBack, postalFallBack,
				stateFallBack, streetFallBack, location);
		} else {
			address = new GeoAddress();
		}

		return address;
	}

	public static GeoAddress parseGeoAddress(String str) {
		GeoAddress address;
		
		// Null input skips parsing and yields an empty GeoAddress, not null.
		if (str != null) {
			try {
				address = parseGeoAddressJson(new JSONObject(str));
			} catch (JSONException e) {
				ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decryptString(38, 0, '\0').intern(), e);
				address = new GeoAddress();
			}
		} else {
			address = new GeoAddress();
		}

		return address;
	}

	private static char[] decodeTable;
	private static long seed;
	private static int lastValue;
	private static int counter;
	
	/**
	 * Each char i is decodeTable[tableOffset + i] XOR (seed * i) XOR key, computed as a long and
	 * cut to 16 bits by the cast. For i = 0 the seed term is 0, so the first char is just the
	 * table char XOR key. tableOffset + stringLength must not exceed the table length.
	 */
	private static String decryptString(int stringLength, int tableOffset, char key)
	{
	  char[] output = new char[stringLength];
	  for (int i = 0; i < stringLength; ++i)
	  {
	    int next = lastValue + 89;
	    counter = next % 128;
	    output[i] = (char) (decodeTable[tableOffset + i] ^ seed * i ^ key);
	  }
	  return new String(output);
	}
	
	static
	{
	  seed = 1342840331206247421L;
	  decodeTable = "".toCharArray();
	  lastValue = 0;
	  counter = 1;
	}
}

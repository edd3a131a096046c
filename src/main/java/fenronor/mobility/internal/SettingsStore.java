/*
 * Opens the service's private SharedPreferences under a name built at run time, and provides
 * decodeString, which MetaStateChanger uses to build its preference keys.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;

import android.content.Context;
import android.content.SharedPreferences;

public final class SettingsStore
{
	private static char[] decodeTable = {};
	private static long decodeKey = -9124189042914491973L;

    private MobilityService service;
	/**
	 * Package-visible so MetaStateChanger can write through it.
	 */
	SharedPreferences       preferences;
	StateFactory stateHolder;

    public SettingsStore(MobilityService service)
    {
        this.service     = service;
        this.preferences = this.service.getSharedPreferences(decodeString(14, 0, '\ucc89').intern(), Context.MODE_PRIVATE);
    }

     /**
      * Builds len chars from decodeTable starting at idx, XORing each with its position times
      * decodeKey and with mask; len 14 and idx 0 read entries 0 to 13.
      */
     static String decodeString(int len, int idx, char mask)
     {
         char[] data = new char[len];
		 int sequenceA = 0;

         while (sequenceA < len) {
			 char c = decodeTable[idx + sequenceA];
			 char r = (char)(c ^ (sequenceA * decodeKey) ^ mask);
			 data[sequenceA] = r;
			 ++sequenceA;
         }
         return new String(data);
	}
}

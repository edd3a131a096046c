/*
 * Routes location fixes to one of two listeners held in MobilityService.sensorState, chosen by the
 * provider name on each fix. The provider is matched case-insensitively against two strings built
 * by decodeString. A match logs and forwards the fix, and a fix from any other provider is
 * dropped. The status and provider callbacks do nothing.
 */
package fenronor.pd.service;

import fenronor.mobility.internal.ServiceLogger;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public final class PassiveLocationListener
  implements LocationListener
{
  private MobilityService service;

  PassiveLocationListener(MobilityService paramMobilityService)
  {
    this.service = paramMobilityService;
  }

    // Decodes an obfuscated string constant; the first char is the per-string key.
    private static String decodeString(String encoded) {
        // The first character is the key, so the result is one character shorter than the input.
        char[] encodedChars = encoded.toCharArray();
        char[] decodedChars = new char[encodedChars.length - 1];
        char keyChar = encodedChars[0];

        for (int i = 1; i < encodedChars.length; i++) {
            char encodedChar = encodedChars[i];
            // Each character is XORed with its index times the key character, then with the long
            // key; the cast to char keeps only the low 16 bits.
            int xorValue = (int) (encodedChar ^ (i * keyChar));
            decodedChars[i - 1] = (char) (xorValue ^ key);
        }

        return new String(decodedChars);
    }

  @Override
  public final void onLocationChanged(Location paramLocation)
  {
    if (paramLocation.getProvider().equalsIgnoreCase(decodeString("").intern()))
    {
      nextCounter = (counter + 73) % 128;
      ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString("").intern(), decodeString("").intern());
      MobilityService.sensorState.primaryLocationListener.onLocationChanged(paramLocation);
      // Returning here keeps a fix that matched the first provider from also being tested against
      // the second.
      return;
    }
    if (paramLocation.getProvider().equalsIgnoreCase(decodeString("").intern()))
    {
      counter = (nextCounter + 29) % 128;
      ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString("").intern(), decodeString("").intern());
      MobilityService.sensorState.secondaryLocationListener.onLocationChanged(paramLocation);
    }
  }

  @Override
  public final void onStatusChanged(String paramString, int paramInt, Bundle paramBundle)
  {
  }

  @Override
  public final void onProviderEnabled(String paramString)
  {
  }

  @Override
  public final void onProviderDisabled(String paramString)
  {
  }

    private static long key = 1667505914342526699L;
    private static int nextCounter = 1;
    private static int counter = 0;
}

/*
 * Mirrors two broadcast actions into the shared tracking state: one marks LocationTracker and
 * MobilityService.serviceState active, the other marks them inactive. Either change sends
 * state-change code 5 unless runMode is 1, and the activating action may also request a fresh
 * tracking fix. Both actions are tested independently, and the callback time is recorded for every
 * broadcast.
 */
package fenronor.pd.service;

import fenronor.mobility.internal.CipherMix;
import fenronor.mobility.internal.ServiceLogger;
import fenronor.mobility.internal.LocationTracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ScreenReceiver extends BroadcastReceiver
{
  private MobilityService service;

  ScreenReceiver(MobilityService paramMobilityService)
  {
    this.service = paramMobilityService;
  }

  @Override
  public final void onReceive(Context paramContext, Intent paramIntent)
  {
    long l = System.nanoTime();
    if (paramIntent.getAction().equals(decodeString("", "", "", '\u3bc1', 462611221).intern()))
    {
      ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString("", "", "", '\u2deb', 0).intern());
      LocationTracker.getInstance().setActive(true);
      MobilityService.serviceState.active = true;
      if (MobilityService.serviceState.runMode != 1L)
      {
        cursor = (seed + 35) % 128;
        MobilityService.notifyStateChanged(service, 5);
      }
      // Only within ten minutes of the last update and while fewer than 30 were counted
      if (System.currentTimeMillis() - MobilityService.serviceState.lastUpdateTime < 600000L
          && MobilityService.serviceState.updateCount < 30)
        MobilityService.refreshTrackingFix();
    }
    if (paramIntent.getAction().equals(decodeString("", "", "", '\u8198', 0).intern()))
    {
      ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString("", "", "", '\ub888', 1068796696).intern());
      LocationTracker.getInstance().setActive(false);
      MobilityService.serviceState.active = false;
      if (MobilityService.serviceState.runMode != 1L)
        MobilityService.notifyStateChanged(service, 5);
    }
    MobilityService.recordCallbackTime(l);
  }

    // Decodes an obfuscated string constant.
    private static String decodeString(String s1, String s2, String s3, char key, int cursor)
    {
        char[] cs = s3.toCharArray();
        seed = (ScreenReceiver.cursor + 117) % 128;
        char[] ck = s2.toCharArray();
        ScreenReceiver.cursor = (seed + 61) % 128;
        char[] cs2 = s1.toCharArray();
        ck = ck.clone();
        cs = cs.clone();
        // Inside this method, key and cursor are the parameters; the static fields of the same
        // names are reached only through ScreenReceiver.
        ck[0] = (char)(ck[0] ^ key);
        cs[2] =(char)(cs[2] + cursor);
        int len2 = cs2.length;
        char[] cs3 = new char[len2];

        // CipherMix.mixStep is given both working arrays and the index before each character is
        // produced. The output XORs the input character with ck[(i + 3) % 4] and the static key,
        // so s2 needs at least four characters and s3 at least three.
        for (int i = 0; i < len2; i++){
            ScreenReceiver.cursor = (seed + 105) % 128;
            CipherMix.mixStep(ck, cs, i);
            cs3[i] =(char)(cs2[i] ^ ck[(i + 3) % 4] ^ ScreenReceiver.key);
        }
        return new String(cs3);
    }

    private static int seed = 1;
    private static char key = 0x19c2;
    private static int cursor = 0;

}

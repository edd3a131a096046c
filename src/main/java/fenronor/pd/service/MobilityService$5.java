package fenronor.pd.service;

import fenronor.mobility.internal.CipherMix;
import fenronor.mobility.internal.ServiceLogger;
import fenronor.mobility.internal.LocationTracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class MobilityService$5 extends BroadcastReceiver
{
  private MobilityService service;

  MobilityService$5(MobilityService paramMobilityService)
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
        MobilityService.access$5200(service, 5);
      }
      // Only within ten minutes of the last update and while fewer than 30 were counted
      if (System.currentTimeMillis() - MobilityService.serviceState.lastUpdateTime < 600000L
          && MobilityService.serviceState.updateCount < 30)
        MobilityService.access$3100();
    }
    if (paramIntent.getAction().equals(decodeString("", "", "", '\u8198', 0).intern()))
    {
      ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString("", "", "", '\ub888', 1068796696).intern());
      LocationTracker.getInstance().setActive(false);
      MobilityService.serviceState.active = false;
      if (MobilityService.serviceState.runMode != 1L)
        MobilityService.access$5200(service, 5);
    }
    MobilityService.access$5100(l);
  }

    // Decodes an obfuscated string constant.
    private static String decodeString(String s1, String s2, String s3, char key, int cursor)
    {
        char[] cs = s3.toCharArray();
        seed = (MobilityService$5.cursor + 117) % 128;
        char[] ck = s2.toCharArray();
        MobilityService$5.cursor = (seed + 61) % 128;
        char[] cs2 = s1.toCharArray();
        ck = ck.clone();
        cs = cs.clone();
        ck[0] = (char)(ck[0] ^ key);
        cs[2] =(char)(cs[2] + cursor);
        int len2 = cs2.length;
        char[] cs3 = new char[len2];

        for (int i = 0; i < len2; i++){
            MobilityService$5.cursor = (seed + 105) % 128;
            CipherMix.mixStep(ck, cs, i);
            cs3[i] =(char)(cs2[i] ^ ck[(i + 3) % 4] ^ MobilityService$5.key);
        }
        return new String(cs3);
    }

    private static int seed = 1;
    private static char key = 0x19c2;
    private static int cursor = 0;

}

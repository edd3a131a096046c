package fenronor.pd.service;

import fenronor.mobility.internal.ServiceLogger;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class FixLogger
  implements LocationListener
{
  private Location lastLocation;
  private MobilityService service;

  FixLogger(MobilityService paramMobilityService)
  {
    this.service = paramMobilityService;
  }

    // Decodes an obfuscated string constant from the shared table.
    private static String decodeString(String s1, boolean flag, int[] params)
    {
        try
        {
            StringBuilder sb = new StringBuilder();
            byte[] b = s1.getBytes("");
            char[] cs = new char[params[1]];
            System.arraycopy(FixLogger.table, params[0], cs, 0, cs.length);
            if (b != null) {
                char c1 = '\u0000';
                char[] cs2 = new char[cs.length];

                for (int i1 = 0; i1 < cs.length; i1++){
                    int pos = b[i1] == 1 ? 1 : 0;
                    cs2[i1] =(char)((cs[i1] << 1) + pos - c1);
                    c1 = cs2[i1];
                }

                cs = cs2;
            }
            if (params[3] > 0)
            {
                FixLogger.nextCounter = (FixLogger.counter + 37) % 128;
                char[] cs2 = new char[cs.length];
                System.arraycopy(cs, 0, cs2, 0, cs2.length);
                System.arraycopy(cs2, 0, cs, cs.length - params[3], params[3]);
                System.arraycopy(cs2, params[3], cs, 0, cs.length - params[3]);
            }
            if (flag)
            {
                FixLogger.counter = (FixLogger.nextCounter + 69) % 128;
                char[] cs2 = new char[cs.length];
                for (int i1 = 0; i1 < cs2.length; i1++)
                    cs2[i1] = cs[(cs2.length - i1 - 1)];
                cs = cs2;
            }
            if (params[2] > 0)
            {
                FixLogger.counter = (FixLogger.nextCounter + 61) % 128;
                for (int i1 = 0; i1 < cs.length; i1++)
                {
                    FixLogger.nextCounter = (FixLogger.counter + 23) % 128;
                    cs[i1] = (char)(cs[i1] - params[2]);
                }
            }
            sb.append(cs);
            return sb.toString();
        }
        catch (Throwable thrown)
        {
            throw sneakyThrow(thrown);
        }
    }

  @Override
  public final void onLocationChanged(Location paramLocation)
  {
    this.lastLocation = paramLocation;
    ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString("", true, new int[]{}).intern());
  }

  @Override
  public final void onStatusChanged(String paramString, int paramInt, Bundle paramBundle)
  {
    ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString("", false, new int[]{}).intern());
  }

  @Override
  public final void onProviderEnabled(String paramString)
  {
  }

  @Override
  public final void onProviderDisabled(String paramString)
  {
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }

    private static char[] table = {};
    private static int counter = 0;
    private static int nextCounter = 1;
}

/*
 * Keeps the shared Wi-Fi flags in MobilityService current from a single broadcast action that
 * carries a NetworkInfo extra. A connected state sets the flags in both sensorState and
 * connectivityState, stamps the connect time, and has MobilityService.readWifiNetwork read the
 * current network through the WifiManager. A disconnected state clears the flags, the network name
 * and the known-network flag. Once a NetworkInfo has been read, state-change code 6 is sent
 * whatever the state was, and every path records the callback time exactly once.
 */
package fenronor.pd.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

final class WifiReceiver extends BroadcastReceiver
{
  private MobilityService service;

  WifiReceiver(MobilityService paramMobilityService)
  {
    this.service = paramMobilityService;
  }

  @Override
  public final void onReceive(Context paramContext, Intent paramIntent)
  {
    long l = System.nanoTime();
    if (paramIntent.getAction().equals(decodeString(-1337741745, 1574582213, (byte)-36, -59, (short)-98).intern()))
    {
      NetworkInfo localNetworkInfo = null;
      try
      {
        // A missing extra, or one that cannot be read, leaves this null, and the catch keeps any
        // exception from ending the callback.
        localNetworkInfo = (NetworkInfo)paramIntent.getParcelableExtra(decodeString(-1337741717, 1574582226, (byte)92, -77, (short)36).intern());
      }
      catch (Exception localException)
      {
      }
      // Without network info nothing is changed or notified; only the timing is recorded.
      if (localNetworkInfo == null)
      {
        MobilityService.recordCallbackTime(l);
        return;
      }
      if (localNetworkInfo.getState().equals(NetworkInfo.State.CONNECTED))
      {
        MobilityService.sensorState.wifiConnected = true;
        MobilityService.sensorState.wifiConnectTime = System.currentTimeMillis();
        MobilityService.connectivityState.wifiConnected = true;
        WifiManager localWifiManager = (WifiManager)service.getSystemService(decodeString(-1337741707, 1574582235, (byte)-94, -84, (short)-120).intern());
        MobilityService.readWifiNetwork(service, localWifiManager);
      }
      // Any state other than connected or disconnected, such as connecting, leaves the flags alone
      // but still sends code 6 below.
      if (localNetworkInfo.getState().equals(NetworkInfo.State.DISCONNECTED))
      {
        MobilityService.sensorState.wifiConnected = false;
        MobilityService.connectivityState.wifiConnected = false;
        MobilityService.sensorState.wifiNetworkName = "";
        MobilityService.sensorState.wifiNetworkKnown = false;
      }
      MobilityService.notifyStateChanged(service, 6);
      MobilityService.recordCallbackTime(l);
      return;
    }
    MobilityService.recordCallbackTime(l);
  }

    // Decodes an obfuscated string constant from the shared table.
    private static String decodeString(int offset, int param, byte b, int len, short s){
        StringBuilder sb = new StringBuilder();
        // This is the same backward table walk as the PackageNameResponder decoder, but base is
        // the index shift and salt the first-character shift. For the first call in onReceive, -59
        // + 88 gives 29 characters; the start is 1337741745 - 1337741745 = 0, so reading begins at
        // index 27.
        int adjustedLength = len + WifiReceiver.offset;
        boolean isNegative = adjustedLength == -1;

        if (isNegative){
            if (WifiReceiver.table != null)
                adjustedLength = (byte)(WifiReceiver.table[WifiReceiver.base + offset] + WifiReceiver.offset);
            else
                adjustedLength = (short)(((short[]) null)[WifiReceiver.base + offset] + WifiReceiver.offset);
        }

        char append = 0;
        if (adjustedLength > append){
            int endOffset = WifiReceiver.base + (offset + adjustedLength - 2);

            if (isNegative){
                endOffset++;
            }

            char firstParam = (char)(WifiReceiver.salt + param);
            sb.append(firstParam);

            for (int c = 1; c < adjustedLength; c++){
                if (WifiReceiver.table == null){
                    short tableShort = ((short[]) null)[endOffset--];
                    tableShort+=s;
                    firstParam = (char)((tableShort ^ b) + firstParam);
                } else{
                    byte tableByte = WifiReceiver.table[endOffset--];
                    tableByte += s;
                    firstParam = (char)((tableByte ^ b) + firstParam);
                }

                sb.append(firstParam);
            }
        }
        return sb.toString();
    }

    private static byte[] table = {};
    private static int offset = 88;
    private static int base = 1337741745;
    private static int salt = -1574582116;

}

/*
 * Answers one broadcast action by broadcasting the host service's package name in reply. onReceive
 * compares the incoming action with a string built by decodeString, builds the reply's action and
 * extra key the same way, and sends the reply through the service. Every call ends by passing its
 * start time to MobilityService.recordCallbackTime.
 */
package fenronor.pd.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PackageNameResponder extends BroadcastReceiver
{
  private MobilityService service;

  PackageNameResponder(MobilityService paramMobilityService)
  {
    this.service = paramMobilityService;
  }

    // Decodes an obfuscated string constant from the shared table.
    private static String decodeString(int offset, int param, byte b, int len, short s){
        StringBuilder sb = new StringBuilder();
        // The length is shifted by the class offset: the first call in onReceive passes -19,
        // giving 34 characters.
        int adjustedLength = len + PackageNameResponder.offset;
        boolean isNegative = adjustedLength == -1;

        // A sum of exactly -1 means the length is read from the table instead, and the end index
        // below moves up by one so the backward read stops just above that entry.
        if (isNegative){
            nextState = (state + 47) % 128;
            state = (nextState + 109) % 128;
            if (PackageNameResponder.table == null)
                adjustedLength = (short)(((short[]) null)[PackageNameResponder.salt + offset] + PackageNameResponder.offset);
            else
                adjustedLength = (byte)(PackageNameResponder.table[PackageNameResponder.salt + offset] + PackageNameResponder.offset);
        }

        char append = 0;
        if (adjustedLength > append){
            // Characters are read backwards from here; for the first call salt plus offset is 0,
            // so reading starts at index 32.
            int endOffset = PackageNameResponder.salt + (offset + adjustedLength - 2);

            if (isNegative){
                endOffset++;
            }

            char firstParam = (char)(PackageNameResponder.base + param);
            sb.append(firstParam);

            // Each later character is the previous one plus the table byte, shifted by s with byte
            // wraparound and XORed with b, so one wrong byte shifts every character after it.
            for (int c = 1; c < adjustedLength; c++){
                if (PackageNameResponder.table == null){
                    short tableShort = ((short[]) null)[endOffset--];
                    tableShort+=s;
                    firstParam = (char)((tableShort ^ b) + firstParam);
                } else{
                    byte tableByte = PackageNameResponder.table[endOffset--];
                    tableByte += s;
                    firstParam = (char)((tableByte ^ b) + firstParam);
                }

                sb.append(firstParam);
            }
        }
        return sb.toString();
    }

  @Override
  public final void onReceive(Context paramContext, Intent paramIntent)
  {
    long l = System.nanoTime();
    if (paramIntent.getAction().equals(decodeString(-537994580, 742105273, (byte)97, -19, (short)-78).intern()))
    {
      Intent localIntent = new Intent(decodeString(-537994547, 742105273, (byte)68, -16, (short)76).intern());
      localIntent.putExtra(decodeString(-537994511, 742105254, (byte)-9, -49, (short)108).intern(), service.getPackageName());
      service.sendBroadcast(localIntent);
    }
    MobilityService.recordCallbackTime(l);
  }

    private static byte[] table = {};
    private static int base = -742105176;
      private static int salt = 537994580;
    private static int offset = 53;
    private static int state = 0;
    private static int nextState = 1;

}

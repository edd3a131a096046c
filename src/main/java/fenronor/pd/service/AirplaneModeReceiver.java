package fenronor.pd.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class AirplaneModeReceiver extends BroadcastReceiver {
    private static char[] encodedChars = {};
    private static long xorKey = 2174408590351089537L;
    private MobilityService service;
    private static String decodeString(int startPos, int length, char key) {
        char[] chars = new char[length];
        int i = 0;
        while (true) {
            if (i < length) {
                chars[i] = (char) (encodedChars[startPos + i] ^ i * xorKey ^ key);
                i++;
            } else {
                return new String(chars);
            }
        }
    }
    
    AirplaneModeReceiver(MobilityService mobilityService) {
        super();
        this.service = mobilityService;
    }
    
    @Override
    public final void onReceive(Context context, Intent intent) {
        long nanoTime = System.nanoTime();
        if (intent.getAction().equals(decodeString(0, 35, '\u0000').intern())) {
            boolean airplaneMode = intent.getBooleanExtra(decodeString(35, 5, '\ud198').intern(), false);
            MobilityService.state.airplaneMode = airplaneMode;
            MobilityService.notifyStateChanged(this.service, 11);
        }
        MobilityService.recordCallbackTime(nanoTime);
    }
}

package fenronor.mobility.internal;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

// A UUID for the device, made from the Android id, the telephony device id and the SIM serial
public final class DeviceId {

    public final String deviceId;

    public DeviceId(Context context) {
        String tmDevice = "";
        String tmSerial = "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            // Concatenating with "" turns a null result into the text "null"
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();
        }
        String androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        this.deviceId = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode()).toString();
    }
}

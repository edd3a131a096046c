/*
 * Holds a named, labelled entry with an integer priority, URL-encoding the name on construction
 * and ordering instances by priority through Comparable. toString and toJson expose the same three
 * values. The separator, charset name, JSON keys and log messages come from the private decode
 * routine, which rebuilds each string from the static byte table using per-call numeric arguments.
 * Encoding and JSON failures are logged through the ServiceLogger singleton rather than thrown.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.ServiceLoggingSettings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("SameParameterValue")
public final class RankedItem implements Comparable {

    private static byte[] table = new byte[]{};
    private static int shift = 75;
    private static int base = -947611755;
    private static int salt = 269321648;
    private static int state = 0;
    private static int nextState = 1;

    String encodedName;
    private String label;
    private int priority;

    @Override
    public int compareTo(Object obj) {
        // Priorities sort ascending: if this item has 5 and the other has 3, isHigher is true and
        // 1 is returned, so the lower priority comes first. The cast throws ClassCastException for
        // any other type.
        RankedItem other = (RankedItem) obj;
        boolean isEqual = other.priority == priority;
        boolean isHigher = other.priority < priority;
        return isEqual ? 0 : isHigher ? 1 : -1;
    }

    public RankedItem(String encodedName, String label, int priority) {
        try {
            this.encodedName = URLEncoder.encode(encodedName, decode((short) 9, (byte) 22, -269321648, 947611840).intern());
        } catch (UnsupportedEncodingException e) {
            // The exception is only logged, so encodedName is left null and construction
            // continues.
            ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.a, decode((short) 44, (byte) -67, -269321643, 947611825).intern());
        }

        this.label = label;
        this.priority = priority;
    }

    @Override
    public final String toString() {
        return encodedName + decode((short) 82, (byte) -2, -269321623, 947611819).intern() + label + decode((short) 82, (byte) -2, -269321623, 947611819).intern() + priority;
    }

    public final JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put(decode((short) 17, (byte) -49, -269321622, 947611838).intern(), encodedName);
            json.put(decode((short) -17, (byte) -44, -269321618, 947611821).intern(), label);
            json.put(decode((short) 115, (byte) 110, -269321613, 947611831).intern(), priority);
        } catch (JSONException e) {
            // Keys put before the failure remain, so a partly filled object may be returned.
            ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.a, decode((short) 74, (byte) -14, -269321608, 947611825).intern());
        }

        return json;
    }

    private static String decode(short args, byte secondArg, int baseParam, int key) {
        StringBuilder sb = new StringBuilder();
        int len = shift - 76;

        // shift is 75 and nothing shown changes it, so len starts at -1 and the length is read
        // from the table at salt + baseParam.
        boolean useTable = len == -1;
        if (useTable) {
            int j1 = state + 121;
            nextState = j1 % 128;
            if (j1 % 2 == 0) {
                ;
            }
            if (table != null) {
                int j = nextState + 59;
                state = j % 128;
                if (j % 2 != 0) {
                    ;
                }
                len = (byte) (table[salt + baseParam] + shift);
            } else {
                len = (short) (((short[]) null)[salt + baseParam] + shift);
            }
        }
        if (len > 0) {
            // m starts at the last character byte of the record: with salt + baseParam = 5 and len
            // = 3, m = 5 + 3 - 2 + 1 = 7, and the loop reads indices 7 then 6.
            int m = salt + (baseParam + len - 2);
            int k;
            if (useTable) {
                int v1 = state + 121;
                nextState = v1 % 128;
                if (v1 % 2 == 0) {
                    ;
                }
                k = 1;
            } else {
                k = 0;
            }
            m = m + k;
            char c = (char) (base + key);
            sb.append(c);
            for (int j = 1; j < len; j++) {
                int m1;
                if (table != null) {
                    int v1 = state + 61;
                    nextState = v1 % 128;
                    if (v1 % 2 == 0) {
                        ;
                    }
                    m1 = m - 1;
                    // Each character is the previous one plus the table byte offset by args and
                    // XORed with secondArg, so every output character depends on all earlier ones.
                    c = (char) (((byte) (table[m] + args) ^ secondArg) + c);
                } else {
                    m1 = m - 1;
                    c = (char) (((short) (((short[]) null)[m] + args) ^ secondArg) + c);
                }
                sb.append(c);
                m = m1;
            }
        }

        String s1 = sb.toString();
        return s1;
    }

}

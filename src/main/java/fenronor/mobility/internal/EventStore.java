/*
 * Keeps each event's last run time in a SharedPreferences file, keyed by the event's toString. The
 * file's name comes from decodeFileName. loadEventTime sets an event's lastRun from that file and
 * falls back to now or zero when no time is stored. saveAll writes the lastRun of a list of events
 * in one commit. The events field is a raw HashSet, so it accepts any object.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public final class EventStore {
    private static byte[] encodedBytes = {};
    private static int decodeOffset = 41;
    private static int decodeKey = -1405085744;
    private static int decodeShift = -586783578;
    private static int decodeFlag = 1;
    public HashSet events = new HashSet();
    public SharedPreferences prefs;
    private WallClock clock;

    public EventStore(MobilityService service, WallClock systemClock) {
        // Mode 0 is Context.MODE_PRIVATE.
        this.prefs = service.getSharedPreferences(decodeFileName().intern(), 0);
        this.clock = systemClock;
    }

    final void saveAll(ArrayList firedEvents) {
        SharedPreferences.Editor editor = this.prefs.edit();
        Iterator it = firedEvents.iterator();
        while (it.hasNext()) {
            BaseEvent event = (BaseEvent) it.next();
            editor.putLong(event.toString(), event.lastRun);
        }
        // commit writes synchronously before returning.
        editor.commit();
    }

    /**
     * Only stages the value, so the caller must commit or apply the editor.
     */
    public static void putEventTime(SharedPreferences.Editor editor, ListenerEvent event) {
        editor.putLong(event.toString(), event.lastRun);
    }

    public final void loadEventTime(ListenerEvent event) {
        long lastRun = this.prefs.getLong(event.toString(), -1);
        // -1 stands for a missing key, so a stored -1 is treated the same as no value.
        if (lastRun == -1) {
            if (!event.immediate) {
                // A non-immediate event starts its delay from now, while an immediate one gets 0,
                // so its elapsed time is already large at the first check.
                lastRun = this.clock.now();
            } else {
                lastRun = 0;
            }
        }
        event.lastRun = lastRun;
    }

    private static String decodeFileName() {
        int adjust = 0;
        StringBuilder sb = new StringBuilder();
        int length = decodeOffset - 42;
        boolean lengthEncoded = length == -1;
        if (lengthEncoded) {
            // the length is stored in the first encoded element
            if (EventStore.encodedBytes != null) {
                length = (byte) (EventStore.encodedBytes[decodeShift + 586783578] + decodeOffset);
            } else {
                length = (short) (((short[]) null)[decodeShift + 586783578] + decodeOffset);
            }
        }
        if (length > 0) {
            if (lengthEncoded) {
                adjust = 1;
            }
            int index = length + 586783578 - 2 + decodeShift + adjust;
            char c = (char) (1405085818 + decodeKey);
            sb.append(c);
            // Each char after the first is the previous char plus a value taken from an element,
            // reading backwards from index.
            for (int n = 1; n < length; n++) {
                if (EventStore.encodedBytes == null) {
                    c = (char) (((short) (((short[]) null)[index] - 69) ^ 0x6e) + c);
                } else {
                    c = (char) (((byte) (EventStore.encodedBytes[index] - 69) ^ 0x6e) + c);
                }
                index--;
                sb.append(c);
            }
        }
        return sb.toString();
    }
}

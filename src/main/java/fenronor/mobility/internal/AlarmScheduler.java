/*
 * Schedules and cancels a single wake-up broadcast to AlarmReceiver for the mobility service
 * through AlarmManager. scheduleAlarm first clears any matching pending broadcast, then builds a
 * new one carrying an extra and sets it to fire delay milliseconds from now; cancelAlarm does only
 * the clearing half. Both methods find the same PendingIntent through the receiver class and
 * request code 3000000, so each new schedule replaces the last. The system service name and the
 * extra name come from decodeString at run time, which reads the static table, key and counters
 * shared by every instance.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.AlarmReceiver;
import fenronor.pd.service.MobilityService;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

public final class AlarmScheduler {
    /**
     * Counters stepped along with decoding and scheduling; their values feed only each other and
     * branches that take the same action either way.
     */
    private static int decodeCounterA = 0;
    private static int decodeCounterJ = 1;
    /**
     * Grid read as rows of keyChar cells, where cell (row, col) sits at index row * keyChar + col.
     */
    private static char[] decodeTable = {};
    /**
     * Grid width: decodeString splits each char into a row (char / keyChar) and a column (char %
     * keyChar).
     */
    private static char keyChar = (char)3;

    private MobilityService service;
    private AlarmManager    alarmManager;

    public AlarmScheduler(MobilityService service)
    {
        this.service     = service;
        // The service name is five chars built by decodeString, and intern() returns the canonical
        // String instance for it.
        this.alarmManager = (AlarmManager) service.getSystemService(decodeString((byte)103, "", 5).intern());
    }

    public final void scheduleAlarm(long delay)
    {
        Intent intent = new Intent(service, AlarmReceiver.class);
        // Looks up or creates the PendingIntent for this receiver and request code; cancelling it
        // in AlarmManager and on itself clears an alarm left by an earlier call.
        PendingIntent pending = PendingIntent.getBroadcast(service, 3000000, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if(pending != null)
        {
            alarmManager.cancel(pending);
            pending.cancel();
        }

        // Extras are not part of PendingIntent matching, so the alarm set below still matches the
        // receiver and request code that cancelAlarm looks up.
        intent.putExtra(decodeString((byte)14, "", 7).intern(), 3000000);
        // The previous PendingIntent was cancelled just above, so this yields a new one that holds
        // the intent with its extra.
        pending = PendingIntent.getBroadcast(service, 3000000, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if(pending != null)
        {
            // From API 19, alarms set with set() may be batched and delivered late, so setExact is
            // used there; older releases deliver set() at the given time.
            if (Build.VERSION.SDK_INT >= 19)
            {
                // Either branch sets the same exact RTC_WAKEUP alarm; the arithmetic only updates
                // decodeCounterJ.
                int counter = decodeCounterA + 89;
                decodeCounterJ = counter % 128;
                if (counter % 2 != 0)
                {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, pending);
                }
                else
                {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, pending);
                }
            }
            else
            {
                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, pending);
            }
        }
    }

    /**
     * Uses the same receiver class and request code as scheduleAlarm, so it clears the alarm that
     * method set.
     */
    public final void cancelAlarm()
    {
        Intent intent     = new Intent(service, AlarmReceiver.class);
        PendingIntent pending    = PendingIntent.getBroadcast(service, 3000000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (pending != null)
        {
            alarmManager.cancel(pending);
            pending.cancel();
        }
    }

    /**
     * Rebuilds n chars from s two at a time using the grid: a pair sharing a column takes the
     * cells one row up, a pair sharing a row takes the cells one column left, both wrapping at
     * keyChar, and any other pair swaps columns.
     */
    private static String decodeString(byte shift, String s, int n)
    {
        char[] str   = s.toCharArray();
        char[] table = decodeTable;
        char   key   = keyChar;
        char[] r     = new char[n];
        int    i;

        // an odd trailing char is only shifted
        if (n % 2 != 0)
        {
            int counter = decodeCounterA + 59;
            decodeCounterJ = counter % 128;
            if (counter % 2 == 0) { }
            // n is decremented first, so the last char is written here and the pair loop sees an
            // even count; n = 5 handles index 4 here, then pairs (0,1) and (2,3).
            r[--n] = (char)(str[n] - shift);
        }
        if (n > 1)
        {
            int counter = decodeCounterJ + 57;
            decodeCounterA = counter % 128;
            if (counter % 2 != 0) { }
            for (i = 0; i < n; i += 2)
            {
                int first  = str[i];
                int second = str[i + 1];

                if (first != second)
                {
                    int rowFirst  = first / key;
                    int colFirst  = first % key;
                    int rowSecond = second / key;
                    int colSecond = second % key;

                    if (colFirst == colSecond)
                    {
                        int step = decodeCounterJ + 17;
                        decodeCounterA = step % 128;
                        if (step % 2 != 0) { }
                        // Adding key before % keeps the index non-negative: with keyChar 3, row 0
                        // becomes (0 + 3 - 1) % 3 = 2, the last row.
                        int shiftedFirst  = (rowFirst + key - 1) % key;
                        int shiftedSecond = (rowSecond + key - 1) % key;
                        r[i    ] = table[shiftedFirst * key + colFirst];
                        r[i + 1] = table[shiftedSecond * key + colSecond];
                    }
                    else if (rowFirst == rowSecond)
                    {
                        int step = decodeCounterA + 53;
                        decodeCounterJ = step % 128;
                        if (step % 2 == 0) { }
                        int shiftedFirst  = (colFirst + key - 1) % key;
                        int shiftedSecond = (colSecond + key - 1) % key;
                        r[i    ] = table[rowFirst * key + shiftedFirst];
                        r[i + 1] = table[rowSecond * key + shiftedSecond];
                    }
                    else
                    {
                        // Each char keeps its row and takes the other's column: (row 1, col 0) and
                        // (row 2, col 2) yield cells (1, 2) and (2, 0).
                        r[i    ] = table[rowFirst * key + colSecond];
                        r[i + 1] = table[rowSecond * key + colFirst];
                    }
                }
                else
                {
                    int step = decodeCounterJ + 31;
                    decodeCounterA = step % 128;
                    if (step % 2 != 0) { }
                    // Two equal chars are not looked up in the grid; each is only lowered by
                    // shift.
                    r[i    ] = (char)(first - shift);
                    r[i + 1] = (char)(second - shift);
                }
            }
        }
        return new String(r);
    }
}

/*
 * Schedules wake-up broadcasts to AlarmReceiver through AlarmManager: either a one-shot alarm a
 * given number of seconds ahead, or an alarm that repeats every five minutes. Both public methods
 * follow the same order. They look up the existing PendingIntent for their request code and cancel
 * it in AlarmManager and in itself. They then add the request code and the seconds as extras,
 * build a fresh PendingIntent and arm it. The static counters sequence and phase are shared by all
 * three methods and rewritten on each call. decodeString supplies the log text.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.AlarmReceiver;
import fenronor.pd.service.MobilityService;
import fenronor.pd.service.ServiceLoggingSettings;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public final class WakeUpAlarmScheduler {
  /**
   * XORed into every decoded char; the cast to char keeps only its low 16 bits.
   */
  private static int xorKey = -714949917;
  /**
   * Rolling counters kept modulo 128, each recomputed from the other on every method call.
   */
  private static int sequence = 0;
  private static int phase = 1;

  WakeUpAlarmScheduler() {
  }

  /**
   * Cancels any pending alarm for AlarmReceiver and schedules a one-time alarm after the given
   * delay in seconds.
   *
   * @param context      Context
   * @param seconds      delay in seconds, also passed to the receiver as an extra
   * @param alarmManager AlarmManager used to schedule the alarm
   */
  public static void scheduleDelayedAlarm(final Context context, final int seconds, final AlarmManager alarmManager) {
    ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.ALARM, decodeString("", (char) 42008, "", "", -1114352358).intern());
    final Intent intent = new Intent(context, AlarmReceiver.class);
    // Extras take no part in PendingIntent matching, so this bare intent finds an alarm armed
    // earlier with extras under the same request code.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1234567, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    // A null result means no alarm is pending, and the cancel step is skipped.
    switch (pendingIntent != null ? 48: 10) {
      case 48: {
        final int next = phase + 85;
        sequence = next % 128;
        // Both parity branches cancel the same way, so the counter value does not change the
        // outcome.
        if (next % 2 != 0) {
          alarmManager.cancel(pendingIntent);
          pendingIntent.cancel();
          break;
        }
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
        break;
      }
    }
    intent.putExtra(decodeString("", (char) 0, "", "", -8505372).intern(), 1234567);
    intent.putExtra(decodeString("", (char) 0, "", "", 511680855).intern(), seconds);
    // FLAG_UPDATE_CURRENT makes a matching PendingIntent carry the two extras just added.
    pendingIntent = PendingIntent.getBroadcast(context, 1234567, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    switch (pendingIntent == null ? 92: 96) {
      case 96:
        // From API 19, set() may be deferred, so setExact is used there to keep the exact time.
        // For example, seconds = 30 at clock t fires at t + 30000 ms and wakes the device.
        switch (Build.VERSION.SDK_INT >= 19? 15: 46) {
          case 46:
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000 * seconds, pendingIntent);
            return;
          default: {
            final int next = sequence + 95;
            phase = next % 128;
            if (next % 2 == 0) {
            }
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000 * seconds, pendingIntent);
            return;
          }
        }
      // Reached only for a null PendingIntent, because every case-96 path returns; nothing is
      // scheduled.
      default:
        ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.ALARM, decodeString("", (char) 12770, "", "", 0).intern());
        break;
    }
  }


  /**
   * Cancels any pending alarm for AlarmReceiver and schedules a repeating alarm every five
   * minutes.
   *
   * @param service      MobilityService
   * @param seconds      value passed to the receiver as an extra
   * @param alarmManager AlarmManager used to schedule the alarm
   */
  public static void scheduleRepeatingAlarm(final MobilityService service, final int seconds, final AlarmManager alarmManager) {
    ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.ALARM, decodeString("", (char) 14723, "", "", 1641558616).intern());
    final Intent intent = new Intent(service, AlarmReceiver.class);
    // Request code 1234569 differs from the one-shot's 1234567, so cancelling one alarm leaves the
    // other armed.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(service, 1234569, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    switch (pendingIntent != null ? 30: 28) {
      case 28:
        ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.ALARM, decodeString("", (char) 29985, "", "", 1907990410).intern());
        break;
      default: {
        final int next = phase + 123;
        sequence = next % 128;
        if (next % 2 != 0) {
          alarmManager.cancel(pendingIntent);
          pendingIntent.cancel();
          break;
        }
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
        break;
      }
    }
    intent.putExtra(decodeString("", (char) 0, "", "", -8505372).intern(), 1234569);
    // Here seconds is only an extra; the interval below is fixed.
    intent.putExtra(decodeString("", (char) 0, "", "", 511680855).intern(), seconds);
    pendingIntent = PendingIntent.getBroadcast(service, 1234569, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    // A null PendingIntent goes to default and logs the same message as the failed lookup.
    switch (pendingIntent != null ? 37: 83) {
      default: {
        final int next = phase + 103;
        sequence = next % 128;
        if (next % 2 != 0) {
        }
        ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.ALARM, decodeString("", (char) 29985, "", "", 1907990410).intern());
        return;
      }
      case 37:
        // First fires 300000 ms (five minutes) from now, then every five minutes; from API 19
        // repeating alarms are inexact.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 300000L, 300000L, pendingIntent);
    }
  }

  // Decodes an obfuscated string constant.
  private static String decodeString(final String encoded, final char keyMask, final String key, final String state, final int stateShift) {
    final int first = sequence + 125;
    phase = first % 128;
    if (first % 2 == 0) {
    }
    final char[] stateChars = state.toCharArray();
    final int second = phase + 33;
    sequence = second % 128;
    if (second % 2 != 0) {
    }
    final char[] keyChars = key.toCharArray();
    final char[] encodedChars = encoded.toCharArray();
    // mixStep mutates these copies at every index, so the key stream changes as j grows.
    final char[] keyCopy = keyChars.clone();
    final char[] stateCopy = stateChars.clone();

    // The same key and state give different output for different keyMask and stateShift values.
    keyCopy[0] = ((char)(keyCopy[0] ^ keyMask));
    stateCopy[2] = ((char)(stateCopy[2] + (char) stateShift));
    final int length = encodedChars.length;
    final char[] decoded = new char[length];
    int j = 0;
    while (true) {
      switch (j < length ? 0 : 1) {
        case 1:
          return new String(decoded);
        default: {
          final int next = sequence + 93;
          phase = next % 128;
          if (next % 2 == 0) {
          }
          CipherMix.mixStep(keyCopy, stateCopy, j);
          // Key index (j + 3) % 4 gives keyCopy[3] for j = 0, keyCopy[0] for j = 1 and again
          // keyCopy[0] for j = 5, so key must hold at least four chars.
          decoded[j] = ((char)((encodedChars[j] ^ keyCopy[((j + 3) % 4)]) ^ xorKey));
          j++;
        }
      }
    }
  }
}

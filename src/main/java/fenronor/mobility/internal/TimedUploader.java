/*
 * Saves the events that DueEventSelector picks from EventStore, at most once per 30 seconds, then
 * logs how many were saved and their joined text. The selector judges which events are due with a
 * ConditionSet built from the service callback and the shared clock.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.MobilityServiceCallback;
import fenronor.pd.service.ServiceLoggingSettings;

import android.text.TextUtils;

import java.util.ArrayList;

public final class TimedUploader {

  public interface TimeCallback {
    void onElapsed(long t);
  }

  private long lastRun;
  public EventStore store;
  private ConditionSet conditions;
  private DueEventSelector selector;
  private WallClock clock;

  public TimedUploader(MobilityService service, WallClock clock, MobilityServiceCallback callback) {
    this.clock = clock;
    conditions = new ConditionSet(callback);
    store = new EventStore(service, clock);
    selector = new DueEventSelector(clock, conditions);
  }

  public void flushIfDue() {
    // lastRun starts at 0, so the first call runs once the clock reads at least 30000; a call
    // 12000 ms after the last run returns at once.
    long elapsed = clock.now() - lastRun;
    if (elapsed < 30000) {
      return;
    }

    // lastRun is set before selecting, so a failure below still delays the next attempt by 30
    // seconds.
    lastRun = clock.now();

    ArrayList due = selector.selectDue(store.events);

    store.saveAll(due);

    ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString("").intern() + due.size() + decodeString("").intern()
            , TextUtils.join(decodeString("").intern(), due));
  }
  
    private static char key3 = '\u5801', key0 = '\ufaf3', key2 = '\u3822', key1 = '\ua7ec';

    // Deciphers two chars at a time; the first plain char holds the length of the string.
    private static String decodeString(String encoded) {
        char[] cyphertext = encoded.toCharArray();
        char[] key = new char[cyphertext.length];

        char[] v = new char[2];
        // The input length must be even, since each step reads both i and i + 1.
        for (int i = 0; i < cyphertext.length; i += 2) {
            v[0] = cyphertext[i];
            v[1] = cyphertext[i + 1];
            TeaDecipher.decryptBlock(v, key0, key1, key2, key3
                    );
            key[i] = v[0];
            key[i + 1] = v[1];
        }
        String ret = new String(key);
        char len = ret.charAt(0);
        String s = new String(key, 1, len);

        return s;
    }

}

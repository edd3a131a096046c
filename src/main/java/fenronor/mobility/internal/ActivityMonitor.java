/*
 * Decides when a run of activity readings is long enough to fire a one-shot trigger. Each call to
 * onActivityConfidences checks whether any confidence clears the threshold. It then extends the
 * run if the reading falls within the window of the previous one, or restarts it otherwise. When
 * the run length equals countThreshold, it logs, latches triggered and calls the listener. decode
 * rebuilds a string from the shared encodedChars table through unpack, rotate, reverse and shift
 * steps, while both methods advance the static stepCounter and stepParity.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.sensors.SensorType;

import android.support.annotation.NonNull;

/**
 * Counts consecutive activity readings in which some confidence reaches {@code confidenceThreshold},
 * each within {@code windowMillis} of the previous one. When the count reaches {@code countThreshold}
 * the {@code listener} is notified once; after that further readings are ignored.
 */
public final class ActivityMonitor implements ActivityListener {
    /**
     * Source table that decode copies from, using the offset and length passed in params.
     */
    private static char[] encodedChars = {};
    // Scratch counters updated alongside string decoding.
    private static int stepCounter = 0;
    private static int stepParity = 1;

	/**
	 * Receives onTriggered exactly once per instance, the first time the run length reaches
	 * countThreshold.
	 */
	public TriggerListener listener;
    /**
     * Read only to fetch the NOISE entry's state for the trigger log line.
     */
    public SensorDataRegistry sensorStore;

    /**
     * Compared with >=, so a confidence of exactly 75 counts as a match.
     */
    public int confidenceThreshold = 75;
	public int countThreshold = 3;
	/**
	 * Inclusive limit on the gap between consecutive readings: a gap of 10000 extends a run, but
	 * 10001 restarts it.
	 */
	public long windowMillis = 10_000;
	public long lastTimestamp; // timestamp of the previous reading
	/**
	 * Length of the current run of matching readings; falls back to 1 or 0 whenever the run
	 * breaks.
	 */
	public int matchCount;
	/**
	 * Once set, nothing in this class clears it apart from constructing a new instance.
	 */
	public boolean triggered = false;

	public ActivityMonitor(SensorDataRegistry sensorStore, @NonNull TriggerListener targetListener) {
	    this.sensorStore = sensorStore;
		this.listener = targetListener;
		lastTimestamp = 0;
		matchCount = 0;
		triggered = false;
	}

    @Override
	public final void onActivityConfidences(long timestamp, int[] confidences)  {
	    // Once triggered, every later reading is ignored entirely, including the lastTimestamp
	    // update.
	    if (!triggered) {
            boolean anyMatches = false;
            // One confidence at or above the threshold is enough; an empty array never matches and
            // resets the run to 0.
            for (int confidence : confidences) {
                if (confidence >= confidenceThreshold) {
                    anyMatches = true;
                    break;
                }
            }

            // With lastTimestamp starting at 0, matching readings at 1000000, 1005000 and 1012000
            // give counts 1 (huge gap), 2 (gap 5000) and 3 (gap 7000), which reaches the default
            // countThreshold.
            if (anyMatches && (timestamp - lastTimestamp) <= windowMillis) {
                matchCount++;
            } else {
                // A non-matching reading zeroes the run, while a match after too long a gap starts
                // a new run at 1.
                matchCount = anyMatches ? 1 : 0;
            }
            // Equality suffices because triggered latches in the same branch, so the count never
            // runs past the threshold.
            if (matchCount == countThreshold) {
                int step = stepParity + 23;
                stepCounter = step % 128;
                // Assumes the registry holds a SensorConfig under NOISE; any other type there
                // fails the cast.
                ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.ACTIVITY_RECOGNITION,
                        decode(true, new int[]{}, "").intern(),
                        ((SensorConfig) sensorStore.sensorDataByType.get(SensorType.NOISE)).state);
                // Set before notifying, so a reading delivered from inside onTriggered is already
                // ignored.
                triggered = true;
                listener.onTriggered();
            }
            // Updated for every reading, matched or not, so the window is measured from the
            // previous reading rather than the previous match.
            lastTimestamp = timestamp;
        }
	}

    /**
     * params holds offset, length, shift and rotation in that order. Characters are unpacked
     * against flagText, rotated left, optionally reversed, and then reduced by shift. Any
     * exception, including a checked one, is rethrown unchanged through sneakyThrow.
     */
    public static String decode(boolean reverse, int[] params, String flagText) {
        try {
            int step = stepCounter + 101;
            stepParity = step % 128;
            // ISO-8859-1 yields one byte per char, so flags[index] lines up with chars[index];
            // flagText must be at least length long.
            byte[] flags = flagText.getBytes("ISO-8859-1");
            int offset = params[0];
            int length = params[1];
            int shift = params[2];
            int rotation = params[3];
            char[] chars = new char[length];
            System.arraycopy(encodedChars, offset, chars, 0, length);
            if (flags != null) {
                step = stepParity + 41;
                stepCounter = step % 128;
                char[] unpacked = new char[length];
                char previous = '\0';
                for (int index = 0; index < length; index++) {
                    step = stepCounter + 111;
                    stepParity = step % 128;
                    if (flags[index] == 1) {
                        // Each output char is the stored char doubled, plus the flag bit, minus
                        // the previous output char. For example, stored 5 with flag 1 after 0
                        // gives 11; the next stored 7 with flag 0 gives 14 - 11 = 3.
                        unpacked[index] = (char) ((chars[index] << 1) + 1 - previous);
                    } else {
                        unpacked[index] = (char) ((chars[index] << 1) - previous);
                    }
                    previous = unpacked[index];
                }
                chars = unpacked;
            }
            // Rotates left by rotation: with length 5 and rotation 2, "abcde" becomes "cdeab".
            if (rotation > 0) {
                char[] copy = new char[length];
                System.arraycopy(chars, 0, copy, 0, length);
                System.arraycopy(copy, 0, chars, length - rotation, rotation);
                System.arraycopy(copy, rotation, chars, 0, length - rotation);
            }
            char[] result;
            if (reverse) {
                step = stepParity + 55;
                stepCounter = step % 128;
                result = new char[length];
                for (int index = 0; index < length; index++) {
                    step = stepCounter + 25;
                    stepParity = step % 128;
                    result[index] = chars[length - index - 1];
                }
            } else {
                result = chars;
            }
            if (shift > 0) {
                step = stepCounter + 79;
                stepParity = step % 128;
                for (int index = 0; index < length; index++) {
                    step = stepParity + 53;
                    stepCounter = step % 128;
                    result[index] -= params[2];
                }
            }
            return new String(result);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

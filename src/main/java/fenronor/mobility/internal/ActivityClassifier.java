/*
 * Keeps the state of an activity classification session and renders it as text. The constructor
 * fills a table from integer codes to Activity values and starts with no values, no activity and
 * zero confidence. reset returns to that state, and it resets the SeriesProcessor only if a
 * session was started. The four format methods return an empty string unless started is set.
 * Otherwise they join the current activity, its confidence or the stored values with label text
 * that decodeString builds and interns.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.activityclassification.IActivityClassification;

import java.util.ArrayList;
import java.util.HashMap;

public final class ActivityClassifier implements IActivityClassification
{
    private static int[] decodeKey = {};
    // Counters that are updated on some paths but never read for a result
    private static int counter = 0;
    private static int counterMod = 1;
    /**
     * No-op listener installed by the constructor, so listener is non-null from the start and
     * updates are dropped until another listener is assigned.
     */
    public static final IActivityClassification.Listener EMPTY_LISTENER = new IActivityClassification.Listener() {
        @Override
        public final void onUpdate(final ArrayList list) {
        }
    };
    /**
     * Gates all four format methods and decides whether reset also resets the window.
     */
    public boolean started;
    public IActivityClassification.Listener listener;
    public SeriesProcessor window;
    public double[] rawValues;
    public double[] smoothedValues;
    public int lastIndex;
    public Activity activity;
    public Activity previousActivity;
    public double confidence;
    public double weight;
    public double bias;
    public HashMap<Integer, Activity> activityByCode;

    public ActivityClassifier() {
        this.started = false;
        this.listener = ActivityClassifier.EMPTY_LISTENER;
        this.window = new SeriesProcessor();
        this.rawValues = null;
        this.smoothedValues = null;
        this.lastIndex = -1;
        this.activity = Activity.NONE;
        this.previousActivity = Activity.NONE;
        this.confidence = 0.0;
        this.weight = 0.0;
        this.bias = 0.0;
        // Codes 4 and 5 both give DRIVING, and code -1 gives NONE, the activity a fresh or reset
        // classifier reports.
        this.activityByCode = new HashMap<Integer, Activity>();
        this.activityByCode.put(-1, Activity.NONE);
        this.activityByCode.put(0, Activity.STILL);
        this.activityByCode.put(1, Activity.WALKING);
        this.activityByCode.put(2, Activity.RUNNING);
        this.activityByCode.put(3, Activity.CYCLING);
        this.activityByCode.put(4, Activity.DRIVING);
        this.activityByCode.put(5, Activity.DRIVING);
    }

    // Decodes two ints at a time into four characters through the block cipher
    public static String decodeString(final int[] array, final int n) {
        final char[] array2 = new char[4];
        final char[] array3 = new char[array.length << 1];
        // The key is cloned on each call, so whatever encryptBlock does with its key array never
        // reaches the static key.
        final int[] array4 = (int[])ActivityClassifier.decodeKey.clone();
        // Each step reads index + 1, so the input length must be even; four ints give eight chars,
        // and n = 6 keeps the first six of them.
        for (int index = 0; index < array.length; index += 2) {
            // Each int supplies two chars: its high 16 bits first, then its low 16 bits.
            array2[0] = (char)(array[index] >>> 16);
            array2[1] = (char)array[index];
            array2[2] = (char)(array[index + 1] >>> 16);
            array2[3] = (char)array[index + 1];
            BlockCipher.encryptBlock(array2, array4);
            // encryptBlock works on array2 in place, and the four changed chars are copied to
            // positions 2*index through 2*index + 3.
            array3[index << 1] = array2[0];
            array3[(index << 1) + 1] = array2[1];
            array3[(index << 1) + 2] = array2[2];
            array3[(index << 1) + 3] = array2[3];
        }
        return new String(array3, 0, n);
    }

    public final void reset() {
        this.rawValues = null;
        this.smoothedValues = null;
        if (this.started) {
            // The window is reset only for a session that was started; a classifier that never
            // started skips this step.
            this.started = false;
            this.window.reset();
        }
        this.lastIndex = -1;
        this.activity = Activity.NONE;
        this.previousActivity = Activity.NONE;
        this.confidence = 0.0;
    }

    public final String formatHeader() {
        String result = "";
        if (this.started) {
            final String prefix = decodeString(new int[]{}, 6).intern() + "0"
                    + decodeString(new int[]{}, 2).intern();
            result = prefix + decodeString(new int[]{}, 9).intern() + "0" + decodeString(new int[]{}, 2).intern();
        }
        return result;
    }

    public final String formatActivity() {
        String result = "";
        if (this.started) {
            final String name = "" + this.activity.name();
            // Confidence is shown as a whole percent, and the cast truncates, so 0.875 gives 87
            // and 0.999 gives 99.
            result = name + decodeString(new int[]{}, 3).intern() + (int)(100.0 * this.confidence)
                    + decodeString(new int[]{}, 2).intern();
        } else {
            final int next = ActivityClassifier.counter + 117;
            // The % 128 keeps counterMod within 0 to 127.
            ActivityClassifier.counterMod = next % 128;
            if (next % 2 == 0) {}
        }
        return result;
    }

    public final String formatValues() {
        String result = "";
        if (this.started) {
            if (this.rawValues != null) {
                // Each value becomes a truncated hundredfold int followed by separator text, so
                // 1.234 gives 123 and -0.5 gives -50.
                for (final double n : this.rawValues) {
                    result = result + (int)(n * 100.0) + decodeString(new int[]{}, 2).intern();
                }
                return result;
            }
            final int next = ActivityClassifier.counter + 101;
            ActivityClassifier.counterMod = next % 128;
            if (next % 2 == 0) {}
            return result;
        } else {
            final int next = ActivityClassifier.counterMod + 71;
            ActivityClassifier.counter = next % 128;
            if (next % 2 != 0) {}
        }
        return result;
    }

    public final String formatSmoothed() {
        String result = "";
        // Needs both a started session and non-null smoothed values; the values are rendered the
        // same way formatValues renders the raw ones.
        if (this.started && this.smoothedValues != null) {
            for (final double n : this.smoothedValues) {
                final int next = ActivityClassifier.counterMod + 31;
                ActivityClassifier.counter = next % 128;
                if (next % 2 != 0) {}
                result = result + (int)(n * 100.0)
                        + decodeString(new int[]{}, 2).intern();
            }
        }
        return result;
    }
}

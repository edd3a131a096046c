/*
 * Defines the shared state of a timed event: a name and id that together give its identity, the
 * time it last ran, a minimum delay, an immediate flag and a sorted map of thresholds.
 * DueEventSelector reads these package-private fields to decide which events are due, calls fire,
 * then writes lastRun. EventStore saves and loads lastRun under the key toString returns. The
 * nested Builder turns a minimum delay and a list of step pairs into a cumulative threshold map
 * and returns a ListenerEvent.
 */
package fenronor.mobility.internal;

import android.support.annotation.NonNull;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

public abstract class BaseEvent {
    private static int[] cipherKey = {};
    /**
     * Time of the last fire in the clock's units, set by EventStore on load and by
     * DueEventSelector after each fire.
     */
    long lastRun;
    public final String name;
    protected final long id;
    long minDelay;
    private boolean repeatable;
    boolean immediate;
    /**
     * Keys are cumulative elapsed-time limits and values are masks of Condition flags that must
     * hold while the elapsed time is at or below that key.
     */
    TreeMap<Long, Long> thresholds;

    protected BaseEvent(String name, long id, long minDelay, boolean repeatable, boolean immediate, TreeMap<Long, Long> thresholds) {
        this.name = name;
        this.id = id;
        this.minDelay = minDelay;
        this.repeatable = repeatable;
        this.immediate = immediate;
        this.thresholds = thresholds;
    }

    public final long getId() {
        return this.id;
    }

    /**
     * Splits each of four ints into a high and a low 16-bit char, passes each group of four chars
     * through BlockCipher with a fresh copy of the key, and keeps the first length of the eight
     * chars produced.
     */
    private static String decodeString(int[] encoded, int length) {
        char[] block = new char[4];
        char[] out = new char[8];
        int[] key = cipherKey.clone();
        for (int n = 0; n < 4; n += 2) {
            block[0] = (char) (encoded[n] >>> 16);
            block[1] = (char) encoded[n];
            block[2] = (char) (encoded[n + 1] >>> 16);
            block[3] = (char) encoded[n + 1];
            BlockCipher.encryptBlock(block, key);
            out[n << 1] = block[0];
            out[(n << 1) + 1] = block[1];
            out[(n << 1) + 2] = block[2];
            out[(n << 1) + 3] = block[3];
        }
        return new String(out, 0, length);
    }

    /**
     * The returned string is the preferences key EventStore uses, so changing its format leaves
     * times stored under the old key unread.
     */
    @Override
    public String toString() {
        return decodeString(new int[]{}, 8).intern() + this.name + decodeString(new int[]{}, 6).intern() + this.id;
    }

    @Override
    public int hashCode() {
        // Adds the name hash and the id as longs and truncates to int, so it uses the same two
        // fields that equals compares.
        return (int) (((long) this.name.hashCode()) + this.id);
    }

    protected abstract void fire();

    @Override
    public boolean equals(Object o) {
        if (o instanceof BaseEvent) {
            BaseEvent that = (BaseEvent) o;
            if (that.id == this.id && that.name.equals(this.name)) {
                return true;
            }
        }
        return false;
    }

    public static final class Builder {
        public long minDelay;
        public boolean repeatable;
        public boolean immediate;
        public ArrayList<Pair<Long, Long>> steps = new ArrayList();
        private String name;
        private long id;
        private TimedUploader.TimeCallback listener;

        private Builder(String name) {
            this.name = name;
            // Every event built through this Builder gets id 1, so two built events with the same
            // name are equal and collide in a HashSet.
            this.id = 1;
        }

        public Builder(@NonNull String name, TimedUploader.TimeCallback listener) {
            this(name);
            this.listener = listener;
        }

        public final ListenerEvent build() {
            TreeMap thresholds = new TreeMap();
            // Each step's second value adds to a running total that starts at minDelay, e.g.
            // minDelay 10 with steps (1,5),(2,20) gives {15:1, 35:2}; a zero delta reuses the
            // previous key, and the later mask replaces the earlier one.
            long currentStep = this.minDelay;
            Iterator it = this.steps.iterator();
            while (it.hasNext()) {
                Pair p = (Pair) it.next();
                Long mask = (Long) p.first;
                currentStep += ((Long) p.second).longValue();
                thresholds.put(Long.valueOf(currentStep), mask);
            }
            return new ListenerEvent(this.name, this.id, this.minDelay, thresholds, this.repeatable, this.immediate, this.listener);
        }
    }
}

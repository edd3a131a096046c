/*
 * Picks the events that are due and fires them. selectDue first checks every event against a
 * single clock reading. It selects those whose time since lastRun exceeds minDelay and whose
 * thresholds pass. It then fires each selected event and sets its lastRun. conditionsMet walks the
 * thresholds in ascending key order and, for each limit the elapsed time has not passed, checks
 * every condition its mask names. The returned list has the shape EventStore.saveAll takes.
 */
package fenronor.mobility.internal;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class DueEventSelector {
    private WallClock clock;
    private ConditionSet conditionSet;

    public DueEventSelector(WallClock systemClock, ConditionSet conditionSet) {
        this.clock = systemClock;
        this.conditionSet = conditionSet;
    }

    public final ArrayList selectDue(@NonNull HashSet events) {
        long now = this.clock.now();
        ArrayList selected = new ArrayList();
        Iterator it = events.iterator();
        while (it.hasNext()) {
            BaseEvent event = (BaseEvent) it.next();
            long delta = now - event.lastRun;
            if (delta > event.minDelay && conditionsMet(delta, event.thresholds)) {
                selected.add(event);
            }
        }
        // Firing starts only after selection ends, so every event is judged against the same now.
        it = selected.iterator();
        while (it.hasNext()) {
            BaseEvent event = (BaseEvent) it.next();
            // The time is read before fire, so time spent in the listener does not count toward
            // the next interval.
            long postTime = this.clock.now();
            event.fire();
            event.lastRun = postTime;
        }
        return selected;
    }

    private boolean conditionsMet(long timeDelta, TreeMap<Long, Long> thresholds) {
        // With no thresholds, only minDelay gates the event.
        if (thresholds.isEmpty()) {
            return true;
        }
        for (Map.Entry<Long, Long> entry : thresholds.entrySet()) {
            // Only limits not yet passed apply, e.g. with {15:1, 35:2} and delta 20 only mask 2 is
            // checked, and with delta 40 none are and the result is true.
            if (timeDelta <= entry.getKey()) {
                long conditions = entry.getValue();
                ConditionSet conditionSet = this.conditionSet;
                List cond = new ArrayList();
                long flags = 0;
                for (long f : Condition.flags) {
                    ConditionSet.seed = (ConditionSet.step + 87) % 128;
                    if ((conditions & f) != 0) {
                        flags |= f;
                        // bit 1 selects the power condition, bit 2 the state condition
                        if (f == 1L) {
                            ConditionSet.step = (ConditionSet.seed + 53) % 128;
                            if (conditionSet.chargingCondition == null) {
                                conditionSet.chargingCondition = new ChargingCondition(conditionSet.service);
                            }
                            cond.add(conditionSet.chargingCondition);
                        }
                        if (f == 2L) {
                            if (conditionSet.lowPowerCondition == null) {
                                conditionSet.lowPowerCondition = new LowPowerCondition(conditionSet.service);
                            }
                            cond.add(conditionSet.lowPowerCondition);
                        }
                    }
                }
                // A mask bit outside Condition.flags leaves flags short of conditions, e.g. mask 4
                // gives flags 0 and throws IllegalStateException.
                if (flags == conditions) {
                    Iterator it = cond.iterator();
                    while (it.hasNext()) {
                        if (!((Condition) it.next()).isSatisfied()) {
                            return false;
                        }
                    }
                    continue;
                } else {
                    ConditionSet.step = (ConditionSet.seed + 123) % 128;
                    throw new IllegalStateException(ConditionSet.decode("").intern());
                }
            }
        }
        return true;
    }
}

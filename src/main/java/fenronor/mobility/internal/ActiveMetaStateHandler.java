/*
 * Turns a stream of MetaStateEvent readings into a committed motion event for the active mode,
 * keeping the current event, expiry time and enabled flag in state inherited from
 * MetaStateTracker. handleEvent lets TIMER events, and repeats of the current event that arrive
 * after expiryTime, skip straight to reporting the current event. Every other event runs through
 * an ordered chain of rules keyed on the current event and the new event's accuracy. A rule that
 * fires updates the event, the expiry timer and the enabled flag, then returns without notifying
 * anyone. Only the reporting tail calls the MetaStateChanger, passing a state built by the
 * StateFactory for the current event.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityServiceCallback;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.metastate.MetaState;
import fenronor.pd.service.metastate.MetaStateEvent;

/**
 * Fields such as event, expiryTime, enabled, sequence, initialState, handler and stateFactory, and
 * methods such as scheduleExpiry, extendExpiry, cancelExpiry, setEnabled and isActive, are not
 * declared here and come from MetaStateTracker.
 */
public final class ActiveMetaStateHandler extends MetaStateTracker implements MetaStateHandler {
    /**
     * Reads the new event's accuracy from objects[0] as a Float, so any event whose hasAccuracy()
     * is true must be passed with a Float first argument, or the cast or unboxing throws. Events
     * without accuracy compare 0.0 against a threshold of -1.0, so they pass every "at least" test
     * and fail every "below" test. Most rules use a threshold of 0.5. The stricter rules use 0.9
     * when the new event is DRIVING and 0.8 for any other event.
     */
    @Override
    public final void handleEvent(MetaStateEvent newEvent, Object... objects) {
        // A TIMER event bypasses all rules and only reports the current event at the end of the
        // method.
        passThrough: switch (newEvent.equals(MetaStateEvent.TIMER) ? 0 : 1) {
            case 0:
                break;
            default:
                {
                    int outerCounter = isOffset + 113;
                    isState = outerCounter % 128;
                    if (outerCounter % 2 == 0) {}
                    // When a positive expiry is set, a repeat of the current event arriving after
                    // expiryTime skips the rules and reports the current event. A repeat before
                    // expiry, a different event, or no expiry at all goes on to the rules.
                    expiry: switch (expiryTime <= 0L ? 0 : 1) {
                        case 1:
                            switch (!newEvent.equals(this.event) ? 4 : 66) {
                                case 66:
                                    switch (System.currentTimeMillis() <= expiryTime ? 32 : 22) {
                                        case 22:
                                            break passThrough;
                                        default:
                                            break expiry;
                                    }
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    // Stays 0.0 when the event carries no accuracy. Both parity arms below read
                    // the same value from objects[0].
                    float accuracy = 0.0F;
                    switch (!newEvent.hasAccuracy() ? 39 : 21) {
                        case 39:
                            break;
                        default:
                            {
                                int counter = isOffset + 75;
                                isState = counter % 128;
                                switch (counter % 2 != 0 ? 49 : 82) {
                                    case 49:
                                        accuracy = (Float) objects[0];
                                        break;
                                    default:
                                        accuracy = (Float) objects[0];
                                        break;
                                }
                                break;
                            }
                    }
                    // Records the starting point of the decision before any rule changes it: the
                    // initial state, the incoming event with its accuracy, and the current event,
                    // enabled flag, expiryTime and sequence.
                    ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.METASTATE,
                            decode("").intern() + this.initialState, decode("").intern(), newEvent,
                            decode("").intern(), accuracy,
                            decode("").intern(), this.event,
                            decode("").intern(), enabled,
                            decode("").intern(), expiryTime,
                            decode("").intern(), sequence);
                    // A WALKING event at or above 0.5, or one with no accuracy, commits WALKING at
                    // once. The expiry is cancelled and the handler disabled, with no
                    // notification. For example, accuracy 0.7 commits, while 0.3 falls through to
                    // the next rules.
                    started: switch (!newEvent.equals(MetaStateEvent.WALKING) ? 63 : 75) {
                        case 63:
                            break;
                        default:
                            {
                                int counter = isOffset + 43;
                                isState = counter % 128;
                                switch (counter % 2 != 0 ? 1 : 20) {
                                    case 20:
                                        switch (!(accuracy >= (newEvent.hasAccuracy() ? 0.5 : -1.0)) ? 23 : 90) {
                                            case 23:
                                                break started;
                                            default:
                                                cancelExpiry();
                                                this.event = newEvent;
                                                setEnabled(false);
                                                return;
                                        }
                                    default:
                                        switch (!(accuracy >= (newEvent.hasAccuracy() ? 0.5 : -1.0)) ? 0 : 1) {
                                            case 0:
                                                break started;
                                            default:
                                                cancelExpiry();
                                                this.event = newEvent;
                                                setEnabled(false);
                                                return;
                                        }
                                }
                            }
                    }
                    // While WALKING is current, any new event with accuracy below 0.5 drops the
                    // current event to UNKNOWN, re-enables the handler and schedules a 300000 ms
                    // expiry. This includes a low-accuracy WALKING event, which the previous step
                    // let through.
                    switch (!this.event.equals(MetaStateEvent.WALKING) ? 60 : 97) {
                        case 97:
                            switch (!(accuracy < (newEvent.hasAccuracy() ? 0.5 : -1.0)) ? 0 : 1) {
                                case 0:
                                    break;
                                default:
                                    this.event = MetaStateEvent.UNKNOWN;
                                    setEnabled(true);
                                    scheduleExpiry(300000L);
                                    return;
                            }
                            break;
                        default:
                            break;
                    }
                    // This rule applies only when the current event is not UNKNOWN and the new
                    // event is neither DRIVING nor IDLE. Those other cases go on to the IDLE rule
                    // below.
                    pending: switch (this.event.equals(MetaStateEvent.UNKNOWN) ? 0 : 1) {
                        case 0:
                            break;
                        default:
                            switch (newEvent.equals(MetaStateEvent.DRIVING) ? 96 : 82) {
                                case 82:
                                    {
                                        int counter = isState + 9;
                                        isOffset = counter % 128;
                                        if (counter % 2 != 0) {}
                                        // A non-IDLE event below 0.5 accuracy sets the current
                                        // event to UNKNOWN and passes 180000 ms to extendExpiry
                                        // rather than to scheduleExpiry.
                                        switch (newEvent.equals(MetaStateEvent.IDLE) ? 0 : 1) {
                                            case 1:
                                                {
                                                    int innerCounter = isOffset + 19;
                                                    isState = innerCounter % 128;
                                                    switch (innerCounter % 2 != 0 ? 0 : 3) {
                                                        case 0:
                                                            switch (accuracy < (newEvent.hasAccuracy() ? 0.5 : -1.0) ? 0 : 1) {
                                                                case 0:
                                                                    extendExpiry(180000L);
                                                                    this.event = MetaStateEvent.UNKNOWN;
                                                                    return;
                                                                default:
                                                                    break;
                                                            }
                                                            break;
                                                        default:
                                                            switch (accuracy < (newEvent.hasAccuracy() ? 0.5 : -1.0) ? 0 : 1) {
                                                                case 0:
                                                                    extendExpiry(180000L);
                                                                    this.event = MetaStateEvent.UNKNOWN;
                                                                    return;
                                                                default:
                                                                    break;
                                                            }
                                                            break;
                                                    }
                                                    // When DRIVING is current the bar is stricter: the
                                                    // new event, which is never DRIVING at this point,
                                                    // must reach 0.8. So accuracy 0.7 turns the current
                                                    // event into UNKNOWN. Accuracy 0.85 leaves DRIVING
                                                    // in place, and the later checks then return without
                                                    // change.
                                                    switch (!this.event.equals(MetaStateEvent.DRIVING) ? 1 : 0) {
                                                        case 1:
                                                            break pending;
                                                        default:
                                                            {
                                                                int deepCounter = isState + 3;
                                                                isOffset = deepCounter % 128;
                                                                if (deepCounter % 2 != 0) {}
                                                                switch (!(accuracy < (newEvent.hasAccuracy()
                                                                        ? newEvent.equals(MetaStateEvent.DRIVING) ? 0.9 : 0.8 : -1.0))
                                                                        ? 54 : 95) {
                                                                    case 95:
                                                                        extendExpiry(180000L);
                                                                        this.event = MetaStateEvent.UNKNOWN;
                                                                        return;
                                                                    default:
                                                                        break pending;
                                                                }
                                                            }
                                                    }
                                                }
                                            default:
                                                break pending;
                                        }
                                    }
                                default:
                                    break;
                            }
                            break;
                    }
                    // From UNKNOWN, an IDLE event at 0.8 or above, or with no accuracy, commits
                    // IDLE and disables the handler, but only while isActive() is true. Below 0.8,
                    // or when inactive, the event is dropped with nothing changed.
                    switch (!this.event.equals(MetaStateEvent.UNKNOWN) ? 68 : 16) {
                        case 68:
                            break;
                        default:
                            switch (!newEvent.equals(MetaStateEvent.IDLE) ? 80 : 56) {
                                case 80:
                                    break;
                                default:
                                    {
                                        int counter = isState + 5;
                                        isOffset = counter % 128;
                                        switch (counter % 2 == 0 ? 51 : 57) {
                                            case 57:
                                                switch (!(accuracy >= (newEvent.hasAccuracy()
                                                        ? newEvent.equals(MetaStateEvent.DRIVING) ? 0.9 : 0.8 : -1.0))
                                                        ? 1 : 0) {
                                                    case 0:
                                                        break;
                                                    default:
                                                        return;
                                                }
                                                break;
                                            default:
                                                switch (!(accuracy >= (newEvent.hasAccuracy()
                                                        ? newEvent.equals(MetaStateEvent.DRIVING) ? 0.9 : 0.8 : -1.0))
                                                        ? 14 : 54) {
                                                    case 54:
                                                        break;
                                                    default:
                                                        return;
                                                }
                                                break;
                                        }
                                        // When inactive, a qualifying IDLE event is ignored and
                                        // the current event stays UNKNOWN.
                                        switch (!isActive() ? 1 : 0) {
                                            case 1:
                                                return;
                                            default:
                                                {
                                                    int innerCounter = isOffset + 97;
                                                    isState = innerCounter % 128;
                                                    switch (innerCounter % 2 != 0 ? 0 : 1) {
                                                        case 0:
                                                            this.event = MetaStateEvent.IDLE;
                                                            setEnabled(false);
                                                            return;
                                                        default:
                                                            this.event = MetaStateEvent.IDLE;
                                                            setEnabled(false);
                                                            return;
                                                    }
                                                }
                                        }
                                    }
                            }
                            break;
                    }
                    // The transition rules run only when the current event is IDLE, or is UNKNOWN
                    // while isActive() is true. Any other case skips ahead to the final IDLE
                    // check.
                    transition: {
                        switch (this.event.equals(MetaStateEvent.IDLE) ? 0 : 1) {
                            case 0:
                                break;
                            default:
                                {
                                    int counter = isOffset + 77;
                                    isState = counter % 128;
                                    switch (counter % 2 != 0 ? 3 : 94) {
                                        case 3:
                                            switch (!this.event.equals(MetaStateEvent.UNKNOWN) ? 1 : 0) {
                                                case 0:
                                                    break;
                                                default:
                                                    break transition;
                                            }
                                            break;
                                        default:
                                            switch (!this.event.equals(MetaStateEvent.UNKNOWN) ? 0 : 1) {
                                                case 0:
                                                    break transition;
                                                default:
                                                    break;
                                            }
                                            break;
                                    }
                                    switch (!isActive() ? 18 : 34) {
                                        case 18:
                                            break transition;
                                        default:
                                            break;
                                    }
                                    break;
                                }
                        }
                        // WALKING and IDLE events leave the block here without change. Only other
                        // events are weighed for a new commitment.
                        switch (newEvent.equals(MetaStateEvent.WALKING) ? 72 : 6) {
                            case 72:
                                break;
                            default:
                                {
                                    int counter = isState + 73;
                                    isOffset = counter % 128;
                                    if (counter % 2 != 0) {}
                                    switch (newEvent.equals(MetaStateEvent.IDLE) ? 49 : 58) {
                                        case 49:
                                            break;
                                        default:
                                            {
                                                int innerCounter = isOffset + 47;
                                                isState = innerCounter % 128;
                                                // Events at or above the strict threshold (0.9 for
                                                // DRIVING, 0.8 for others) go on to the DRIVING
                                                // check. Weaker events fall through to the 120000 ms
                                                // rule that follows this block.
                                                threshold: {
                                                    switch (innerCounter % 2 != 0 ? 1 : 0) {
                                                        case 0:
                                                            switch (!(accuracy >= (newEvent.hasAccuracy()
                                                                    ? newEvent.equals(MetaStateEvent.DRIVING) ? 0.9 : 0.8 : -1.0))
                                                                    ? 64 : 30) {
                                                                case 64:
                                                                    break threshold;
                                                                default:
                                                                    break;
                                                            }
                                                            break;
                                                        default:
                                                            switch (!(accuracy >= (newEvent.hasAccuracy()
                                                                    ? newEvent.equals(MetaStateEvent.DRIVING) ? 0.9 : 0.8 : -1.0))
                                                                    ? 0 : 1) {
                                                                case 1:
                                                                    break;
                                                                default:
                                                                    break threshold;
                                                            }
                                                            break;
                                                    }
                                                    // A strong event that is not DRIVING ends handling
                                                    // with nothing changed.
                                                    switch (!newEvent.equals(MetaStateEvent.DRIVING) ? 59 : 45) {
                                                        case 45:
                                                            // A strong DRIVING event commits DRIVING with a
                                                            // 240000 ms expiry only if more than 240000 ms
                                                            // remain before expiryTime. Otherwise the current
                                                            // event becomes UNKNOWN. With expiryTime at 0 the
                                                            // difference is negative, so the result is UNKNOWN.
                                                            switch (expiryTime - System.currentTimeMillis() <= 240000L ? 0 : 1) {
                                                                case 1:
                                                                    {
                                                                        int deepCounter = isState + 117;
                                                                        isOffset = deepCounter % 128;
                                                                        switch (deepCounter % 2 == 0 ? 0 : 1) {
                                                                            case 0:
                                                                                scheduleExpiry(240000L);
                                                                                this.event = newEvent;
                                                                                setEnabled(false);
                                                                                return;
                                                                            default:
                                                                                scheduleExpiry(240000L);
                                                                                this.event = newEvent;
                                                                                setEnabled(false);
                                                                                return;
                                                                        }
                                                                    }
                                                                default:
                                                                    this.event = MetaStateEvent.UNKNOWN;
                                                                    return;
                                                            }
                                                        default:
                                                            return;
                                                    }
                                                }
                                                // A weaker event is adopted with a 120000 ms expiry
                                                // when more than 120000 ms remain before expiryTime;
                                                // otherwise the current event becomes UNKNOWN.
                                                // Example: with expiryTime 200000 ms ahead, 200000 >
                                                // 120000, so the event is taken and the expiry
                                                // rescheduled.
                                                switch (expiryTime - System.currentTimeMillis() <= 120000L ? 0 : 1) {
                                                    case 0:
                                                        this.event = MetaStateEvent.UNKNOWN;
                                                        return;
                                                    default:
                                                        scheduleExpiry(120000L);
                                                        this.event = newEvent;
                                                        setEnabled(false);
                                                        return;
                                                }
                                            }
                                    }
                                    break;
                                }
                        }
                    }
                    // Reached when no transition fired. Leaving IDLE takes a non-IDLE event, which
                    // sets UNKNOWN and re-enables the handler. Every other case returns unchanged.
                    switch (!this.event.equals(MetaStateEvent.IDLE) ? 5 : 40) {
                        case 5:
                            return;
                        default:
                            switch (newEvent.equals(MetaStateEvent.IDLE) ? 1 : 0) {
                                case 1:
                                    return;
                                default:
                                    this.event = MetaStateEvent.UNKNOWN;
                                    setEnabled(true);
                                    return;
                            }
                    }
                }
        }
        // On the expired-repeat path the new event equals the current one, so the expiry is
        // cancelled. A TIMER event leaves the expiry as it is unless TIMER is itself the current
        // event.
        switch (!newEvent.equals(this.event) ? 1 : 0) {
            case 0:
                cancelExpiry();
                break;
            default:
                break;
        }
        // This is the only notification this handler sends. It carries the current event, which no
        // rule changed on this path.
        this.handler.onMetaStateChanged(this.stateFactory.createState(this.event), this.event);
    }

    /**
     * Returns the inherited initialState field rather than a state built from the current event.
     */
    @Override
    public final MetaState getState() {
        return initialState;
    }

    /**
     * Key passed to CharPermuter.permute and mixed into every decoded character.
     */
    private static long cipherKey = -4034276883965327356L;
    /**
     * Both counters are static, so all instances share them. handleEvent steps them modulo 128,
     * but each branch chosen by their parity takes the same actions, so the outcome does not
     * depend on them.
     */
    private static int isOffset = 0;

    private static int isState = 1;

    /**
     * Hands every collaborator and the starting state to MetaStateTracker. This class declares no
     * instance fields of its own.
     */
    public ActiveMetaStateHandler(MetaStateChanger handler, MobilityServiceCallback serviceCallback,
                                  AlarmScheduler alarmScheduler, StateFactory stateFactory, MetaState state) {
        super(handler, serviceCallback, alarmScheduler, stateFactory, state);
    }

    // Decodes an obfuscated string literal.
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        // The characters are reordered by CharPermuter under cipherKey before the XOR pass.
        chars = CharPermuter.permute(cipherKey, chars);
        // From index 4 on, each character is XORed with the character at index i % 4 and with (i -
        // 4) * cipherKey. Indices 0 to 3 are never rewritten by the loop. The cast to char keeps
        // only the low 16 bits of the long result.
        for (int i = 4; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ chars[i % 4] ^ (i - 4) *
                    cipherKey);
        }
        // The first four characters serve only as key material and are left out of the returned
        // string.
        return new String(chars, 4, chars.length - 4);
    }
}

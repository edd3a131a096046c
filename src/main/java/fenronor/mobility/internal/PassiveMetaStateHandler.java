/*
 * Turns MetaStateEvent readings into a committed motion event for the passive mode, keeping the
 * current event and expiry in state inherited from MetaStateTracker. TIMER events, and repeats of
 * the current event that arrive after expiryTime, skip the rules and report the current event to
 * the MetaStateChanger. Other events pass through ordered rules: a confident IDLE commits IDLE,
 * leaving IDLE goes through UNKNOWN, and a confident event arriving while UNKNOWN is current is
 * adopted with a 120000 or 240000 ms expiry. Weak readings while another event is current report
 * UNKNOWN to the changer without changing the stored event.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityServiceCallback;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.metastate.MetaState;
import fenronor.pd.service.metastate.MetaStateEvent;

public final class PassiveMetaStateHandler extends MetaStateTracker implements MetaStateHandler {
    /**
     * Expects objects[0] to be a Float whenever newEvent.hasAccuracy() is true. Events without
     * accuracy compare 0.0 against -1.0, so they meet every "at least" threshold and never count
     * as weak. setEnabled is called only when IDLE is committed.
     */
    @Override
    public final void handleEvent(MetaStateEvent newEvent, Object... objects) {
        // Non-TIMER events enter the rule block. That block always returns unless the
        // expired-repeat check sends control to the reporting tail.
        passThrough: switch (newEvent.equals(MetaStateEvent.TIMER) ? 1 : 0) {
            case 0:
                {
                    // With a positive expiryTime, a repeat of the current event arriving after
                    // expiryTime skips the rules. Earlier repeats, different events, or no expiry
                    // continue to the rules.
                    expiry: switch (expiryTime <= 0L ? 32 : 29) {
                        case 29:
                            switch (!newEvent.equals(this.event) ? 0 : 1) {
                                case 1:
                                    {
                                        int counter = isState + 5;
                                        isOffset = counter % 128;
                                        switch (counter % 2 == 0 ? 0 : 18) {
                                            case 0:
                                                switch (System.currentTimeMillis() <= expiryTime ? 0 : 1) {
                                                    case 0:
                                                        break expiry;
                                                    default:
                                                        break passThrough;
                                                }
                                            default:
                                                switch (System.currentTimeMillis() <= expiryTime ? 0 : 1) {
                                                    case 0:
                                                        break expiry;
                                                    default:
                                                        break passThrough;
                                                }
                                        }
                                    }
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    // Stays 0.0 for events without accuracy.
                    float accuracy = 0.0F;
                    switch (!newEvent.hasAccuracy() ? 1 : 0) {
                        case 1:
                            break;
                        default:
                            accuracy = (Float) objects[0];
                            break;
                    }
                    // Logs the starting state: the initial state, the incoming event and its
                    // accuracy, the current event, the enabled flag, expiryTime and sequence.
                    ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.METASTATE,
                            decode("").intern() + this.initialState, decode("").intern(), newEvent,
                            decode("").intern(), accuracy,
                            decode("").intern(), this.event,
                            decode("").intern(), enabled,
                            decode("").intern(), expiryTime,
                            decode("").intern(), sequence);
                    // An IDLE event at 0.5 or above, or with no accuracy, commits IDLE
                    // immediately: the expiry is cancelled and the handler disabled, with no
                    // notification.
                    switch (!newEvent.equals(MetaStateEvent.IDLE) ? 0 : 1) {
                        case 0:
                            break;
                        default:
                            switch (!(accuracy >= (newEvent.hasAccuracy() ? 0.5 : -1.0)) ? 86 : 76) {
                                case 76:
                                    cancelExpiry();
                                    this.event = newEvent;
                                    setEnabled(false);
                                    return;
                                default:
                                    break;
                            }
                            break;
                    }
                    // Leaving IDLE: any non-IDLE event sets UNKNOWN with a 180000 ms expiry and
                    // carries on, so the next rule may adopt the event in the same call. Example:
                    // with IDLE current, WALKING at 0.85 becomes UNKNOWN here and WALKING just
                    // after. A weak IDLE event leaves IDLE in place.
                    switch (!this.event.equals(MetaStateEvent.IDLE) ? 46 : 52) {
                        case 52:
                            switch (newEvent.equals(MetaStateEvent.IDLE) ? 60 : 87) {
                                case 87:
                                    {
                                        int counter = isOffset + 43;
                                        isState = counter % 128;
                                        if (counter % 2 == 0) {}
                                        scheduleExpiry(180000L);
                                        this.event = MetaStateEvent.UNKNOWN;
                                        break;
                                    }
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    // From UNKNOWN, a non-IDLE event at or above 0.9 (DRIVING) or 0.8 (others)
                    // becomes current, with a 240000 ms expiry for DRIVING and 120000 ms
                    // otherwise. A weaker event returns and leaves UNKNOWN. IDLE events continue
                    // to the later checks.
                    switch (!this.event.equals(MetaStateEvent.UNKNOWN) ? 0 : 1) {
                        case 0:
                            break;
                        default:
                            switch (newEvent.equals(MetaStateEvent.IDLE) ? 1 : 0) {
                                case 0:
                                    switch (!(accuracy >= (newEvent.hasAccuracy() ? newEvent.equals(MetaStateEvent.DRIVING) ? 0.9 : 0.8 : -1.0)) ? 1 : 0) {
                                        case 0:
                                            switch (!newEvent.equals(MetaStateEvent.DRIVING) ? 0 : 1) {
                                                case 0:
                                                    scheduleExpiry(120000L);
                                                    break;
                                                default:
                                                    scheduleExpiry(240000L);
                                                    break;
                                            }
                                            this.event = newEvent;
                                            return;
                                        default:
                                            return;
                                    }
                                default:
                                    break;
                            }
                            break;
                    }
                    // While DRIVING is current, a new event below its strict threshold (0.9 for
                    // DRIVING, 0.8 otherwise) cancels the expiry and reports UNKNOWN, but the
                    // stored event stays DRIVING. Control then reaches the 0.5 check, so accuracy
                    // below 0.5 reports UNKNOWN a second time.
                    confirmed: switch (!this.event.equals(MetaStateEvent.DRIVING) ? 0 : 1) {
                        case 0:
                            break;
                        default:
                            {
                                int counter = isOffset + 17;
                                isState = counter % 128;
                                switch (counter % 2 != 0 ? 59 : 66) {
                                    case 66:
                                        switch (!(accuracy < (newEvent.hasAccuracy() ? newEvent.equals(MetaStateEvent.DRIVING) ? 0.9 : 0.8 : -1.0)) ? 1 : 0) {
                                            case 1:
                                                break confirmed;
                                            default:
                                                break;
                                        }
                                        break;
                                    default:
                                        switch (!(accuracy < (newEvent.hasAccuracy() ? newEvent.equals(MetaStateEvent.DRIVING) ? 0.9 : 0.8 : -1.0)) ? 1 : 0) {
                                            case 0:
                                                break;
                                            default:
                                                break confirmed;
                                        }
                                        break;
                                }
                                cancelExpiry();
                                this.handler.onMetaStateChanged(this.stateFactory.createState(MetaStateEvent.UNKNOWN), MetaStateEvent.UNKNOWN);
                                break;
                            }
                    }
                    // For any current event other than IDLE or UNKNOWN, accuracy below 0.5 cancels
                    // the expiry and reports UNKNOWN without changing the stored event. Every
                    // other case returns without notifying.
                    switch (this.event.equals(MetaStateEvent.IDLE) ? 35 : 70) {
                        case 70:
                            switch (this.event.equals(MetaStateEvent.UNKNOWN) ? 25 : 98) {
                                case 98:
                                    switch (!(accuracy < (newEvent.hasAccuracy() ? 0.5 : -1.0)) ? 0 : 1) {
                                        case 1:
                                            cancelExpiry();
                                            this.handler.onMetaStateChanged(this.stateFactory.createState(MetaStateEvent.UNKNOWN), MetaStateEvent.UNKNOWN);
                                            return;
                                        default:
                                            return;
                                    }
                                default:
                                    return;
                            }
                        default:
                            return;
                    }
                }
            default:
                break;
        }
        // A repeat that outlived its expiry has the expiry cancelled before the current event is
        // reported. A TIMER event keeps its expiry unless TIMER is itself current.
        switch (!newEvent.equals(this.event) ? 1 : 0) {
            case 1:
                break;
            default:
                cancelExpiry();
                break;
        }
        this.handler.onMetaStateChanged(this.stateFactory.createState(this.event), this.event);
    }

    @Override
    public final MetaState getState() {
        // Returns the inherited initialState field rather than a state built from the current
        // event.
        return initialState;
    }

    private static long cipherKey = 6554529643846364523L;
    /**
     * Both counters are static and shared by all instances. The one parity branch in handleEvent
     * has identical arms, so outcomes do not depend on them.
     */
    private static int isOffset = 0;

    private static int isState = 1;

    /**
     * Passes every collaborator and the starting state to MetaStateTracker.
     */
    public PassiveMetaStateHandler(MetaStateChanger stateChanger, MobilityServiceCallback callback,
                                   AlarmScheduler alarmScheduler, StateFactory stateFactory, MetaState state) {
        super(stateChanger, callback, alarmScheduler, stateFactory, state);
    }

    // Decodes an obfuscated string literal.
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        // Same scheme as the active handler: permute under cipherKey, XOR from index 4 with the
        // first four characters and the low 16 bits of (i - 4) * cipherKey, then drop those four.
        chars = CharPermuter.permute(cipherKey, chars);
        for (int i = 4; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ chars[i % 4] ^ (i - 4) *
                    cipherKey);
        }
        return new String(chars, 4, chars.length - 4);
    }
}

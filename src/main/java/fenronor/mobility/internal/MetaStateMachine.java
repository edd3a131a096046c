/*
 * Tracks a current motion event in the inherited field event. handleEvent passes each incoming
 * MetaStateEvent through a chain of checks, and the first case that matches updates that field,
 * the enabled flag and the expiry timer, then returns. Confidence-bearing events carry a Float
 * score. Other events keep a score of 0.0, which is compared with -1.0, so they pass every "at
 * least" test and fail every "below" test.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityServiceCallback;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.metastate.MetaState;
import fenronor.pd.service.metastate.MetaStateEvent;

public final class MetaStateMachine extends MetaStateTracker implements MetaStateHandler {

    /**
     * Each character in decode is XORed with this value and with its index times the seed.
     */
    private static long key = -5275675467187524661L;

    public MetaStateMachine(
            MetaStateChanger metaStateChanger,
            MobilityServiceCallback serviceCallback,
            AlarmScheduler alarmScheduler,
            StateFactory stateFactory,
            MetaState metaState
    ) {
        super(metaStateChanger, serviceCallback, alarmScheduler, stateFactory, metaState);
    }

    @Override
    public final void handleEvent(MetaStateEvent event, Object... data) {
        // Persist requests and repeated events past their expiry only store the current state
        if (event.equals(MetaStateEvent.TIMER)
                || expiryTime > 0 && event.equals(this.event) && System.currentTimeMillis() > expiryTime) {
            // A stale repeat clears its expiry, while a TIMER event reports without cancelling
            // unless it matches the stored event.
            if (event.equals(this.event)) {
                cancelExpiry();
            }
            handler.onMetaStateChanged(stateFactory.createState(this.event), this.event);
            return;
        }

        float score = 0.0F;
        if (event.hasConfidence()) {
            // Callers must pass the confidence as a Float first argument, or the cast or the index
            // fails.
            score = (Float) data[0];
        }

        // Logs the incoming event and score beside the stored event, flag, expiry and sequence,
        // before any transition.
        ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                decode("").intern() + this.initialState,
                decode("").intern(), event,
                decode("").intern(), score,
                decode("").intern(), this.event,
                decode("").intern(), enabled,
                decode("").intern(), expiryTime,
                decode("").intern(), sequence);

        // DRIVING at 0.5 or more takes precedence over every later case and clears any pending
        // expiry.
        if (event.equals(MetaStateEvent.DRIVING) && score >= (event.hasConfidence() ? 0.5 : -1.0)) {
            cancelExpiry();
            this.event = event;
            setEnabled(false);
            return;
        }

        // Leaving DRIVING goes to UNKNOWN with a 900000 ms expiry, that is 15 minutes.
        if (this.event.equals(MetaStateEvent.DRIVING) && score < (event.hasConfidence() ? 0.5 : -1.0)) {
            this.event = MetaStateEvent.UNKNOWN;
            setEnabled(true);
            scheduleExpiry(900000L);
            return;
        }

        if (!this.event.equals(MetaStateEvent.UNKNOWN)
                && !event.equals(MetaStateEvent.DRIVING)
                && !event.equals(MetaStateEvent.IDLE)
                && score < (event.hasConfidence() ? 0.5 : -1.0)) {
            // A low-score event other than DRIVING or IDLE extends the expiry by 180000 ms and
            // drops to UNKNOWN.
            extendExpiry(180000L);
            this.event = MetaStateEvent.UNKNOWN;
            return;
        }

        if (this.event.equals(MetaStateEvent.UNKNOWN) && event.equals(MetaStateEvent.IDLE)) {
            // The event here is IDLE, so the threshold is 0.8.
            if (score >= (event.hasConfidence() ? (event.equals(MetaStateEvent.DRIVING) ? 0.9 : 0.8) : -1.0)
                    && isActive()) {
                this.event = MetaStateEvent.IDLE;
                setEnabled(false);
            }
            return;
        }

        // Reached by a non-DRIVING, non-IDLE event scoring at least 0.8 while IDLE, or while
        // UNKNOWN and active.
        if ((this.event.equals(MetaStateEvent.IDLE) || this.event.equals(MetaStateEvent.UNKNOWN) && isActive())
                && !event.equals(MetaStateEvent.DRIVING)
                && !event.equals(MetaStateEvent.IDLE)
                && score >= (event.hasConfidence() ? (event.equals(MetaStateEvent.DRIVING) ? 0.9 : 0.8) : -1.0)) {

            // If expiryTime is 0 this is negative, so the event stays UNKNOWN. With more than
            // 120000 ms left, a fresh two-minute expiry is set and the event is adopted.
            long timeToExpire = expiryTime - System.currentTimeMillis();
            if (timeToExpire <= 120000L) {
                this.event = MetaStateEvent.UNKNOWN;
                return;
            }

            scheduleExpiry(120000L);
            this.event = event;
            setEnabled(false);
            return;
        }

        // An IDLE state met by any other event that reached this point returns to UNKNOWN.
        if (this.event.equals(MetaStateEvent.IDLE) && !event.equals(MetaStateEvent.IDLE)) {
            this.event = MetaStateEvent.UNKNOWN;
            setEnabled(true);
        }
    }

    // The first character is the seed for the remaining characters
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        char seed = chars[0];
        char[] decoded = new char[chars.length - 1];
        for (int i = 1; i < chars.length; i++) {
            decoded[i - 1] = (char) (int) (chars[i] ^ i * seed ^ key);
        }
        return new String(decoded);
    }

    @Override
    public final MetaState getState() {
        // Returns the state given at construction, not one derived from the stored event.
        return initialState;
    }
}

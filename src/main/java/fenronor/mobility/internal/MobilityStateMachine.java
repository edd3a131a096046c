/*
 * Filters mobility events by their confidence and decides when a meta state change is reported.
 * handleEvent either updates the inherited tracked event, the enabled flag and the expiry timer
 * and then returns, or it falls through to notify the handler with a state built from the tracked
 * event. It falls through only for TIMER events and for a repeat of the tracked event once its
 * expiry time has passed. decodeString builds the label strings passed to the logger.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityServiceCallback;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.metastate.MetaState;
import fenronor.pd.service.metastate.MetaStateEvent;

/**
 * <p>Mobility meta state machine.</p>
 */
public final class MobilityStateMachine extends MetaStateTracker implements MetaStateHandler
{
    /**
     * All collaborators and the initial state go straight to MetaStateTracker, which holds the
     * shared fields used below.
     */
    public MobilityStateMachine(final MetaStateChanger metaStateChanger,
            final MobilityServiceCallback serviceCallback, final AlarmScheduler alarmScheduler,
            final StateFactory stateFactory,final MetaState initialState)
    {
        super(metaStateChanger,serviceCallback,alarmScheduler,stateFactory,initialState);
    }
    
    /**
     * When the event carries a confidence, args[0] must be a Float, or the cast or array access
     * throws.
     */
    @Override
    public final void handleEvent(final MetaStateEvent event, Object... args)
    {
        // The switch always enters default, so break leads to the notification at the end and
        // return skips it.
        switch(0)
        {
            default:
                if(event.equals(MetaStateEvent.TIMER))
                    break;
                else
                    if(expiryTime > 0 && event.equals(this.event) && System.currentTimeMillis() > expiryTime)
                        break;
                    else
                    {
                        // Events without a confidence keep 0.0, which passes the -1.0 thresholds:
                        // 0.0 >= -1.0 holds and 0.0 < -1.0 does not.
                        float confidence = 0.0f;
                        if(event.hasConfidence())
                            confidence = (Float) args[0];

                        // events without a confidence value always pass the thresholds
                        double threshold = event.hasConfidence() ? 0.5 : -1.0;
                        // A DRIVING event with confidence 0.85 passes the 0.5 threshold but fails
                        // its 0.9 strict threshold.
                        double strictThreshold = event.hasConfidence()
                                ? (event.equals(MetaStateEvent.DRIVING) ? 0.9 : 0.8) : -1.0;

                        // CYCLING at 0.5 or higher is adopted at once, with no expiry and no
                        // logging.
                        if(event.equals(MetaStateEvent.CYCLING) && confidence >= threshold)
                        {
                            cancelExpiry();
                            this.event = event;
                            setEnabled(false);
                            return;
                        }

                        // This logs the current tracking state for every event that gets past the
                        // cycling check.
                        ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.METASTATE,
                                decodeString("", '\u558e', "", "", -1298744508).intern() + this.initialState,
                                decodeString("", '\ue637', "", "", -1743226635).intern(), event,
                                decodeString("", '\0', "", "", 0).intern(), confidence,
                                decodeString("", '\0', "", "", -2136232704).intern(), this.event,
                                decodeString("", '\uee4a', "", "", -1692826375).intern(), enabled,
                                decodeString("", '\u681e', "", "", 0).intern(), expiryTime,
                                decodeString("", '\u2dc6', "", "", 140097552).intern(), sequence);

                        // While tracking CYCLING, any event below 0.5 resets to UNKNOWN,
                        // re-enables tracking and starts a 300000 ms expiry.
                        if(this.event.equals(MetaStateEvent.CYCLING) && confidence < threshold)
                        {
                            this.event = MetaStateEvent.UNKNOWN;
                            setEnabled(true);
                            scheduleExpiry(5*60*1000);
                            return;
                        }

                        // A weak event other than DRIVING or IDLE drops a tracked state to UNKNOWN
                        // and extends the expiry by 180000 ms. For example, with DRIVING tracked,
                        // an incoming confidence of 0.85 is below 0.9.
                        if(!this.event.equals(MetaStateEvent.UNKNOWN)
                                && !event.equals(MetaStateEvent.DRIVING) && !event.equals(MetaStateEvent.IDLE)
                                && (confidence < threshold
                                        || this.event.equals(MetaStateEvent.DRIVING) && confidence < strictThreshold))
                        {
                            extendExpiry(3 * 60 * 1000);
                            this.event = MetaStateEvent.UNKNOWN;
                            return;
                        }

                        if(this.event.equals(MetaStateEvent.UNKNOWN) && event.equals(MetaStateEvent.IDLE))
                        {
                            // IDLE is adopted only at 0.8 or higher while active; otherwise the
                            // event is ignored.
                            if(confidence >= strictThreshold && isActive())
                            {
                                this.event = MetaStateEvent.IDLE;
                                setEnabled(false);
                            }
                            return;
                        }

                        // From IDLE, or from UNKNOWN while active, a strong event that is neither
                        // CYCLING nor IDLE opens a collection window.
                        if((this.event.equals(MetaStateEvent.IDLE)
                                || this.event.equals(MetaStateEvent.UNKNOWN) && isActive())
                                && !event.equals(MetaStateEvent.CYCLING) && !event.equals(MetaStateEvent.IDLE)
                                && confidence >= strictThreshold)
                        {
                            // end of collection by timeout: 4 minutes for trains, 2 minutes otherwise
                            if(event.equals(MetaStateEvent.DRIVING))
                            {
                                // With no pending expiry, expiryTime is 0, so the difference is
                                // negative and this path resets to UNKNOWN.
                                if(expiryTime - System.currentTimeMillis() <= 4 * 60 * 1000)
                                    this.event = MetaStateEvent.UNKNOWN;
                                else
                                {
                                    // Otherwise the window restarts at 240000 ms, and the event is
                                    // adopted with tracking disabled.
                                    scheduleExpiry(4 * 60 * 1000);
                                    this.event = event;
                                    setEnabled(false);
                                }
                            }
                            else
                            {
                                // Same rule as for DRIVING, with a 120000 ms window.
                                if(expiryTime - System.currentTimeMillis() <= 2 * 60 * 1000)
                                    this.event = MetaStateEvent.UNKNOWN;
                                else
                                {
                                    scheduleExpiry(2 * 60 * 1000);
                                    this.event = event;
                                    setEnabled(false);
                                }
                            }
                            return;
                        }

                        // Any non-IDLE event that reaches this point ends a tracked IDLE and
                        // re-enables tracking.
                        if(this.event.equals(MetaStateEvent.IDLE) && !event.equals(MetaStateEvent.IDLE))
                        {
                            this.event = MetaStateEvent.UNKNOWN;
                            setEnabled(true);
                        }
                        return;
                    }
        }
        
        // For an expired repeat this clears the timer; for TIMER it matches only if TIMER is the
        // tracked event.
        if(event.equals(this.event))
            cancelExpiry();
        handler.onMetaStateChanged(stateFactory.createState(this.event), this.event);
    }
    
    /**
     * Returns the state given at construction, not one derived from the tracked event.
     */
    @Override
    public final MetaState getState()
    {
        return initialState;
    }
    private static long decryptKey = -29606473978543581L;
    /**
     * The two slot counters change on every call, modulo 128; the returned characters do not
     * depend on them.
     */
    private static int nextSlot = 0;
    private static int prevSlot = 1;
    // Decodes an obfuscated string literal.
    private static String decodeString(String encryptedString, char chr, String key1, String key2, int mixIndex) {
    	switch ((prevSlot + 45) % 128) {
		default:
			nextSlot = (prevSlot + 45) % 128;
			break;
		}
    	char[] key2Chars = key2.toCharArray();
		switch ((nextSlot + 47) % 128) {
		default:
			prevSlot = (nextSlot + 47) % 128;
		}
    	char[] key1Chars = key1.toCharArray();
		char[] encChars = encryptedString.toCharArray();
		char[] mixedKey1 = key1Chars.clone();
		char[] mixedKey2 = key2Chars.clone();
		mixedKey1[0] = (char) (mixedKey1[0] ^ chr);
		mixedKey2[2] = (char) (mixedKey2[2] + mixIndex);
		int length = encChars.length;
		char[] resultChars = new char[length];
        int i = 0;
        while (true) {
			if(i>=length) return new String(resultChars);
			switch ((nextSlot + 35) % 128) {
			default:
				prevSlot = (nextSlot + 35) % 128;
				break;
			}
			// For each position, the key arrays are first mixed by CipherMix.mixStep. The
			// character is then XORed with mixedKey1 at (i + 3) % 4 (index 3 when i is 0) and with
			// decryptKey, and truncated to a char.
			CipherMix.mixStep(mixedKey1, mixedKey2, i);
			long resultDecrypted = (encChars[i] ^ mixedKey1[(i + 3) % 4] ^ decryptKey);
			resultChars[i] = (char) resultDecrypted;
			++i;
        }
        
    }
}

/*
 * Keeps a simpler tracker than the controller: from UNKNOWN it adopts any event that is strong
 * enough and sets a timed expiry. A current event drops back to UNKNOWN once its probability
 * weakens, and the expiry is cancelled then. TIMER events and expired repeats of the current event
 * publish the tracked state through the callback handler instead.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityServiceCallback;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.metastate.MetaState;
import fenronor.pd.service.metastate.MetaStateEvent;

public final class UnknownMetaStateHandler extends MetaStateTracker implements MetaStateHandler {
	/**
	 * XORed into every char in decode; only its low 16 bits reach the result because of the char
	 * cast.
	 */
	private static long key = -1767530783010003846L;

	public UnknownMetaStateHandler(MetaStateChanger stateChanger, MobilityServiceCallback callback,
			AlarmScheduler alarmScheduler, StateFactory factory, MetaState initialState) {
		super(stateChanger, callback, alarmScheduler, factory, initialState);
	}

	/**
	 * Uses the same thresholds as the controller: 0.5 to leave, 0.8 to enter, 0.9 for DRIVING, and
	 * -1.0 without a probability.
	 */
	@Override
	public final void handleEvent(MetaStateEvent event, Object... extra) {
		// A repeated event after the expiry time only republishes the current state
		if (!event.equals(MetaStateEvent.TIMER)
				&& !(expiryTime > 0 && event.equals(this.event) && System.currentTimeMillis() > expiryTime)) {
			float probability = 0;

			if (event.hasProbability()) {
				probability = (Float) extra[0];
			}

			ServiceLogger.getInstance().log(
					ServiceLoggingSettings.LogType.DEBUG,
					decode("").intern() + initialState,
					decode("").intern(),
					event,
					decode("").intern(),
					probability,
					decode("").intern(),
					this.event,
					decode("").intern(),
					enabled,
					decode("").intern(),
					expiryTime,
					decode("").intern(),
					sequence);

			// state machine
			if (this.event.equals(MetaStateEvent.DRIVING) &&
				probability < (event.hasProbability() ? (event.equals(MetaStateEvent.DRIVING) ? 0.9 : 0.8) : -1.0)) {
				// DRIVING ends on any event below 0.8, or below 0.9 for DRIVING itself; DRIVING at
				// 0.85, for example, drops it.
				cancelExpiry();

				this.event = MetaStateEvent.UNKNOWN;
			} else if (this.event.equals(MetaStateEvent.UNKNOWN)) {
				// From UNKNOWN, any event at its threshold, RUNNING and IDLE included, is adopted:
				// DRIVING gets a 240000 ms expiry, others 120000 ms.
				if (probability >= (event.hasProbability() ? (event.equals(MetaStateEvent.DRIVING) ? 0.9 : 0.8) : -1.0)) {
					if (!event.equals(MetaStateEvent.DRIVING)) {
						scheduleExpiry(120000L);
					} else {
						scheduleExpiry(240000L);
					}

					this.event = event;
				}
			} else if (probability < (event.hasProbability() ? 0.5 : -1.0)) {
				// Other states end below 0.5; events without a probability never end them.
				cancelExpiry();

				this.event = MetaStateEvent.UNKNOWN;
			}
			return;
		}

		if (event.equals(this.event)) {
			cancelExpiry();
		}

		handler.onMetaStateChanged(stateFactory.createState(this.event), this.event);
	}

	// Decodes an obfuscated string constant
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		// The first char is a seed; each later char at index i is XORed with i times the seed and
		// with key.
		char seed = chars[0];
		char[] result = new char[chars.length - 1];
		for (int i = 1; i < chars.length; i++) {
			result[i - 1] = (char) (chars[i] ^ i * seed ^ key);
		}
		return new String(result);
	}

	@Override
	public final MetaState getState() {
		// Returns the constructor's state, not the tracked event.
		return initialState;
	}
}

/*
 * Tracks a current mobility event from incoming events, using probability thresholds and expiry
 * timers kept in the inherited MetaStateTracker fields. handleEvent either runs a state machine
 * over the event or, for a TIMER or an expired repeat of the current event, publishes the tracked
 * event through the callback handler. Each transition also adjusts the enabled flag and the expiry
 * schedule.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityServiceCallback;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.metastate.MetaState;
import fenronor.pd.service.metastate.MetaStateEvent;

public final class MobilityStateController extends MetaStateTracker implements MetaStateHandler {
	private static boolean charIndices = true;
	private static boolean byteSource = true;
	private static char[] table = {};
	private static int shift = 114;

	public MobilityStateController(MetaStateChanger stateChanger, MobilityServiceCallback callback,
			AlarmScheduler alarmScheduler, StateFactory factory, MetaState initialState) {
		super(stateChanger, callback, alarmScheduler, factory, initialState);
	}

	/**
	 * For events that carry a probability, the thresholds are 0.5 for leaving a state and 0.8 for
	 * entering one, or 0.9 for DRIVING. An event without a probability keeps probability at 0 and
	 * gets a threshold of -1.0, so every "at or above" test passes and every "below" test fails.
	 */
	@Override
	public final void handleEvent(MetaStateEvent event, Object... extra) {
		// A repeated event after the expiry time only republishes the current state
		if (!event.equals(MetaStateEvent.TIMER)
				&& !(expiryTime > 0 && event.equals(this.event) && System.currentTimeMillis() > expiryTime)) {
			float probability = 0;

			// Precondition: a probability-bearing event must pass a Float as extra[0], or the cast
			// or array access throws.
			if (event.hasProbability()) {
				probability = (Float) extra[0];
			}

			// Debug trace of the initial state, incoming event, probability, current event,
			// enabled flag, expiry time and sequence.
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
			if (event.equals(MetaStateEvent.RUNNING) && probability >= (event.hasProbability() ? 0.5 : -1.0)) {
				// RUNNING at 0.5 or above, or RUNNING without a probability, takes over from any
				// current state and needs no expiry.
				cancelExpiry();

				this.event = event;
				setEnabled(false);
				return;
			}

			// Only a probability-bearing event below 0.5 ends RUNNING, for example RUNNING at 0.3;
			// the tracker falls back to UNKNOWN for 300000 ms.
			if (this.event.equals(MetaStateEvent.RUNNING) && probability < (event.hasProbability() ? 0.5 : -1.0)) {
				this.event = MetaStateEvent.UNKNOWN;

				setEnabled(true);
				scheduleExpiry(300000L);
				return;
			}

			if (!this.event.equals(MetaStateEvent.UNKNOWN) && !event.equals(MetaStateEvent.DRIVING)
					&& !event.equals(MetaStateEvent.IDLE)) {
				// && binds tighter than ||, so this is: below 0.5, or current DRIVING with a
				// probability below 0.8. For example, current DRIVING with an incoming event at
				// 0.7 drops to UNKNOWN.
				if (probability < (event.hasProbability() ? 0.5 : -1.0)
						|| this.event.equals(MetaStateEvent.DRIVING)
						&& probability < (event.hasProbability() ? (event.equals(MetaStateEvent.DRIVING) ? 0.9 : 0.8) : -1.0)) {
					extendExpiry(180000L);

					this.event = MetaStateEvent.UNKNOWN;
					return;
				}
			}

			// IDLE from UNKNOWN needs 0.8 and isActive(); either way the method returns here,
			// leaving the state unchanged on a weaker IDLE.
			if (this.event.equals(MetaStateEvent.UNKNOWN) && event.equals(MetaStateEvent.IDLE)) {
				if (probability >= (event.hasProbability() ? (event.equals(MetaStateEvent.DRIVING) ? 0.9 : 0.8) : -1.0)
						&& isActive()) {
					this.event = MetaStateEvent.IDLE;
					setEnabled(false);
				}
				return;
			}

			// Parsed as IDLE, or UNKNOWN together with isActive().
			if (this.event.equals(MetaStateEvent.IDLE) || this.event.equals(MetaStateEvent.UNKNOWN) && isActive()) {
				if (!event.equals(MetaStateEvent.RUNNING) && !event.equals(MetaStateEvent.IDLE)
						&& probability >= (event.hasProbability() ? (event.equals(MetaStateEvent.DRIVING) ? 0.9 : 0.8) : -1.0)) {
					if (!event.equals(MetaStateEvent.DRIVING)) {
						// With 120000 ms or less left before expiryTime, and that includes an
						// expiry already passed, the event is not adopted. With 200000 ms left,
						// for example, a 120000 ms expiry is scheduled and the event is adopted.
						if (expiryTime - System.currentTimeMillis() <= 120000L) {
							this.event = MetaStateEvent.UNKNOWN;
						} else {
							scheduleExpiry(120000L);

							this.event = event;
							setEnabled(false);
						}
					} else {
						// Same rule as above, with a 240000 ms window for DRIVING.
						if (expiryTime - System.currentTimeMillis() <= 240000L) {
							this.event = MetaStateEvent.UNKNOWN;
						} else {
							scheduleExpiry(240000L);

							this.event = event;
							setEnabled(false);
						}
					}
					return;
				}
			}

			// Any other event that gets this far ends IDLE.
			if (this.event.equals(MetaStateEvent.IDLE) && !event.equals(MetaStateEvent.IDLE)) {
				this.event = MetaStateEvent.UNKNOWN;

				setEnabled(true);
			}
			return;
		}

		// A matching event clears the expiry before the state is published; TIMER only publishes.
		if (event.equals(this.event)) {
			cancelExpiry();
		}

		handler.onMetaStateChanged(stateFactory.createState(this.event), this.event);
	}

	@Override
	public final MetaState getState() {
		// Returns the state given to the constructor, not the tracked event.
		return initialState;
	}

	// Decodes an obfuscated string constant
	private static String decode(String s) {
		try {
			byte[] bytes = s.getBytes("");
			char[] table = MobilityStateController.table;
			int shift = MobilityStateController.shift;

			// Reads the bytes in reverse order, offsets each one by 127 into table, and subtracts
			// shift from the looked-up char.
			if (byteSource) {
				int length = bytes.length;
				char[] cs = new char[length];
				for (int i = 0; i < length; i++) {
					cs[i] = (char) (table[bytes[length - 1 - i] + 127] - shift);
				}
				return new String(cs);
			}

			if (charIndices) {
				int length = ((Object[]) null).length;
				char[] cs = new char[length];
				for (int i = 0; i < length; i++) {
					cs[i] = (char) (table[((char[]) null)[length - 1 - i] - 127] - shift);
				}
				return new String(cs);
			}

			int length = ((Object[]) null).length;
			char[] cs = new char[length];
			for (int i = 0; i < length; i++) {
				cs[i] = (char) (table[((int[]) null)[length - 1 - i] - 127] - shift);
			}
			return new String(cs);
		} catch (Throwable throwable) {
			// rethrow lets any Throwable leave without a throws clause.
			throw rethrow(throwable);
		}
	}

	/**
	 * The unchecked cast to T makes the compiler treat any checked exception as unchecked; the
	 * RuntimeException return type only lets callers write throw.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}

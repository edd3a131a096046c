package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.MobilityServiceCallback;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.metastate.MetaState;
import fenronor.pd.service.api.metastate.MetaStateData;
import fenronor.pd.service.metastate.MetaStateEvent;

import android.content.Intent;

public final class MetaStateController {
	private static char cipherKey3 = '\u6bfa';
	private static char cipherKey0 = '\u3e15';
	private static char cipherKey2 = '\u799c';
	private static char cipherKey1 = '\u7768';
	public AlarmScheduler recorder;
	private EmptyHolder tracker;
	private MetaStateChanger stateMachine;
	private StateFactory stateFactory;
	private TransitionListener transitionListener;
	private SettingsStore store;
	private Broadcaster broadcaster;

	public MetaStateController(MobilityService mobilityService, MobilityServiceCallback callback) {
		this.transitionListener = new TransitionListener();
		this.store = new SettingsStore(mobilityService);
		this.recorder = new AlarmScheduler(mobilityService);
		this.broadcaster = new Broadcaster(mobilityService);
		this.store = new SettingsStore(mobilityService);
		this.stateMachine = new MetaStateChanger(this.transitionListener, this.store);
		this.stateFactory = new StateFactory(this.stateMachine, callback, this.recorder);
		this.tracker = new EmptyHolder();
		this.store.stateHolder = this.stateFactory;
		final int storedStateOrdinal = store.preferences.getInt(SettingsStore.decodeString(9, 14, '\u6602').intern(), MetaState.UNKNOWN.ordinal());
		final int storedEventOrdinal = (int)store.preferences.getLong(SettingsStore.decodeString(15, 23, '\0').intern(), (long)MetaStateEvent.NONE.ordinal());
		final long storedEventTime = store.preferences.getLong(SettingsStore.decodeString(15, 38, '\u6007').intern(), 0L);
		final int storedPreviousStateOrdinal = store.preferences.getInt(SettingsStore.decodeString(13, 53, '\0').intern(), MetaState.UNKNOWN.ordinal());
		final long storedCreatedTime = store.preferences.getLong(SettingsStore.decodeString(15, 23, '\0').intern(), 0L);
		final boolean storedEnabled = store.preferences.getBoolean(SettingsStore.decodeString(14, 66, '\u6065').intern(), false);
		final long storedExpiryTime = store.preferences.getLong(SettingsStore.decodeString(13, 80, '\ua45b').intern(), -1L);
		final int storedSequence = store.preferences.getInt(SettingsStore.decodeString(14, 93, '\udce4').intern(), 0);
		ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.META_STATE, SettingsStore.decodeString(10, 107, '\u0c01').intern(), SettingsStore.decodeString(21, 117, '\ue194').intern(), MetaState.reverseOrdinal(storedStateOrdinal), MetaStateEvent.reverseOrdinal(storedEventOrdinal), storedEventTime, storedEnabled, storedExpiryTime);
		final MetaState restoredState = MetaState.reverseOrdinal(storedStateOrdinal);
		final MetaStateEvent restoredEvent = MetaStateEvent.reverseOrdinal(storedEventOrdinal);
		MetaStateTracker tracker;
		if (restoredState.equals(MetaState.DRIVING)) {
			tracker = new MetaStateMachine(stateFactory.stateMachine, stateFactory.service, stateFactory.alarmScheduler, stateFactory, MetaState.DRIVING);
		}
		else if (restoredState.equals(MetaState.CYCLING)) {
			tracker = new MobilityStateMachine(stateFactory.stateMachine, stateFactory.service, stateFactory.alarmScheduler, stateFactory, MetaState.CYCLING);
		}
		else if (restoredState.equals(MetaState.WALKING)) {
			tracker = new ActiveMetaStateHandler(stateFactory.stateMachine, stateFactory.service, stateFactory.alarmScheduler, stateFactory, MetaState.WALKING);
		}
		else if (restoredState.equals(MetaState.RUNNING)) {
			tracker = new MobilityStateController(stateFactory.stateMachine, stateFactory.service, stateFactory.alarmScheduler, stateFactory, MetaState.RUNNING);
		}
		else if (restoredState.equals(MetaState.IDLE)) {
			tracker = new PassiveMetaStateHandler(stateFactory.stateMachine, stateFactory.service, stateFactory.alarmScheduler, stateFactory, MetaState.IDLE);
		}
		else {
			tracker = new UnknownMetaStateHandler(stateFactory.stateMachine, stateFactory.service, stateFactory.alarmScheduler, stateFactory, MetaState.UNKNOWN);
		}
		tracker.update(restoredEvent, storedEventTime, MetaState.reverseOrdinal(storedPreviousStateOrdinal), storedCreatedTime, storedEnabled, storedExpiryTime, storedSequence);
		this.stateMachine.currentState = tracker;
	}

	public final void dispatchEvent(final MetaStateEvent metaStateEvent, final Object... array) {
		ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.META_STATE, decryptString("").intern(), metaStateEvent);
		((MetaStateHandler)this.stateMachine.currentState).handleEvent(metaStateEvent, array);
	}

	public final MetaState getState() {
		return ((MetaStateHandler)this.stateMachine.currentState).getState();
	}

	// Decrypts the text two chars at a time; the first decrypted char holds the text length
	private static String decryptString(String encoded) {
		char[] input = encoded.toCharArray();
		char[] output = new char[input.length];
		char[] pair = new char[2];
		for (int i = 0; i < input.length; i += 2) {
			pair[0] = input[i];
			pair[1] = input[i + 1];
			TeaDecipher.decryptBlock(pair, cipherKey0, cipherKey1, cipherKey2, cipherKey3);
			output[i] = pair[0];
			output[i + 1] = pair[1];
		}
		return new String(output, 1, output[0]);
	}

	final class TransitionListener implements MetaStateChanger.TransitionListener
	{
		private static long textKey = -4150098044374841546L;
		private MetaStateController controller;

		private TransitionListener() {
			this.controller = MetaStateController.this;
		}

		@Override
		public final void onTransition(final MetaStateTracker fromTracker, final MetaStateTracker toTracker) {
			long duration = 0L;
			if (toTracker.createdTime != 0L && fromTracker.createdTime != 0L) {
				duration = toTracker.createdTime - fromTracker.createdTime;
			}
			final ServiceLogger logger = ServiceLogger.getInstance();
			final ServiceLoggingSettings.LogType logType = ServiceLoggingSettings.LogType.META_STATE;
			final String logTag = decodeString("").intern();
			final String durationLabel = decodeString("").intern();
			final Long boxedDuration = duration;
			final String fromStateLabel = decodeString("").intern();
			final MetaState fromState = fromTracker.getInitialState();
			final String toStateLabel = decodeString("").intern();
			final MetaState toState = toTracker.getInitialState();
			final String fromTimeLabel = decodeString("").intern();
			final long fromTime = fromTracker.createdTime;
			final String toTimeLabel = decodeString("").intern();
			final long toTime = toTracker.createdTime;
			logger.log(logType, logTag, durationLabel, boxedDuration, fromStateLabel, fromState, toStateLabel, toState, fromTimeLabel, fromTime, toTimeLabel, toTime);
			if (!fromTracker.getInitialState().equals(MetaState.UNKNOWN) && !fromTracker.getInitialState().equals(MetaState.IDLE)) {
				final MetaState endedState = fromTracker.getInitialState();
				final long endedTime = toTracker.createdTime;
				final MetaStateData metaStateData = new MetaStateData(endedState, duration, endedTime, false);
				ServiceLogger.getInstance().log(logType, decryptString("").intern(), metaStateData.getMetaState());
				final Broadcaster broadcaster = this.controller.broadcaster;
				final Intent intent = new Intent(Broadcaster.decodeString(43, 8, "", 241, true).intern());
				intent.putExtra(Broadcaster.decodeString(9, 9, "", 260, false).intern(), metaStateData);
				broadcaster.service.sendBroadcast(intent);
			}
			if (toTracker.getInitialState().equals(MetaState.UNKNOWN) || toTracker.getInitialState().equals(MetaState.IDLE)) {
				return;
			}
			final MetaState startedState = toTracker.getInitialState();
			final long startedTime = toTracker.createdTime;
			final MetaStateData metaStateData = new MetaStateData(startedState, duration, startedTime, true);
			ServiceLogger.getInstance().log(logType, decryptString("").intern(), metaStateData.getMetaState());
			final Broadcaster broadcaster = this.controller.broadcaster;
			final Intent intent = new Intent(Broadcaster.decodeString(43, 8, "", 241, true).intern());
			intent.putExtra(Broadcaster.decodeString(9, 9, "", 260, false).intern(), metaStateData);
			broadcaster.service.sendBroadcast(intent);
		}

		// The first char is the seed; each following char is XORed with its position times the seed and the key
		private static String decodeString(String encoded) {
			char[] chars = encoded.toCharArray();
			char seed = chars[0];
			char[] result = new char[chars.length - 1];
			for (int i = 1; i < chars.length; i++) {
				result[i - 1] = (char) (chars[i] ^ i * seed ^ textKey);
			}
			return new String(result);
		}
	}
}

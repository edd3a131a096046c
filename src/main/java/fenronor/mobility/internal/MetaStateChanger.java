/*
 * Applies a meta-state transition and saves it. onMetaStateChanged logs the new state, links the
 * new tracker to the current one through previousState and the event, and passes the old and new
 * trackers to the listener. It then makes the new tracker current and writes its state, event,
 * times, enabled flag, expiry and sequence into the SettingsStore preferences. Log text is built
 * at run time by decrypting two-char blocks with TeaDecipher and the four static key chars, and
 * preference keys come from SettingsStore.decodeString.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.metastate.MetaStateEvent;

public final class MetaStateChanger implements MetaStateListener
{
    private static char keyC = (char)39963;
    private static char keyA = (char)18006;
	private static char keyB = (char)51748;
	private static char keyD = (char)43382;
	private static int decodeCounterF = 0;
	private static int decodeCounterH = 1;

    /**
     * Tracker of the state in force. It is package-visible and not set by the constructor, and it
     * must be non-null before onMetaStateChanged runs, because that method reads its initial
     * state.
     */
    MetaStateTracker currentState;
    SettingsStore store;
    private TransitionListener listener;    
    private NoOpListener noOpListener;

    public MetaStateChanger(TransitionListener listener, SettingsStore settings) {
        this.noOpListener = new NoOpListener();

        this.listener           = noOpListener;
        this.listener           = listener;    
        this.store              = settings;
    }

	@Override
	public final void onMetaStateChanged(MetaStateTracker newState, MetaStateEvent event)
	{
		ServiceLogger logger = ServiceLogger.getInstance();
		int counter = decodeCounterH + 125;
		decodeCounterF = counter % 128;
		char[] encoded;
		if (counter % 2 == 0)
		{
			encoded = "".toCharArray();
		}
		else
		{
			encoded = "".toCharArray();
		}
		// Each pass decrypts one two-char block in pair, so encoded must have an even length.
		char[] decoded = new char[encoded.length];
		char[] pair = new char[2];
		for (int i = 0; i < encoded.length; i += 2)
		{
			int step = decodeCounterF + 77;
			decodeCounterH = step % 128;
			if (step % 2 == 0) { }
			pair[0] = encoded[i];
			pair[1] = encoded[i + 1];
			TeaDecipher.decryptBlock(pair, keyA, keyD, keyB, keyC);
			decoded[i] = pair[0];
			decoded[i + 1] = pair[1];
		}
		// the first decoded char holds the length of the text after it
		logger.log(ServiceLoggingSettings.LogType.META_STATE, new String(decoded, 1, decoded[0]).intern(), ((MetaStateHandler)newState).getState());

        // The saves below read previousState.ordinal(), so it must be set before them.
        newState.previousState = this.currentState.getInitialState();
        newState.setEvent(event);

		// The listener sees the old tracker while currentState still points to it; the new one is
		// installed only after it returns.
		this.listener.onTransition(this.currentState, newState);

        this.currentState = newState;

        // Each value is committed in its own edit, so a failure partway through leaves the earlier
        // keys written. State, event and previous state are stored by ordinal, so reordering those
        // enums changes what stored values mean.
        store.preferences.edit().putInt(SettingsStore.decodeString(9, 14, '\u6602').intern(), ((MetaStateHandler)newState).getState().ordinal()).commit();
        store.preferences.edit().putInt(SettingsStore.decodeString(15, 23, '\0').intern(), newState.getEvent().ordinal()).commit();
        store.preferences.edit().putLong(SettingsStore.decodeString(15, 38, '\u6007').intern(), newState.eventTime).commit();
        store.preferences.edit().putInt(SettingsStore.decodeString(13, 53, '\0').intern(), newState.previousState.ordinal()).commit();
        store.preferences.edit().putLong(SettingsStore.decodeString(15, 23, '\0').intern(), newState.createdTime).commit();
        store.preferences.edit().putBoolean(SettingsStore.decodeString(14, 66, '\u6065').intern(), newState.isEnabled()).commit();
        store.preferences.edit().putLong(SettingsStore.decodeString(13, 80, '\ua45b').intern(), newState.getExpiryTime()).commit();
        store.preferences.edit().putInt(SettingsStore.decodeString(14, 93, '\udce4').intern(), newState.getSequence()).commit();
	}

    interface TransitionListener
    {
        void onTransition(MetaStateTracker oldState, MetaStateTracker newState);
    }

    /**
     * Listener whose onTransition does nothing; it keeps a reference to its enclosing
     * MetaStateChanger.
     */
    final class NoOpListener implements TransitionListener
    {
        private MetaStateChanger outer;

        private NoOpListener()
        {
            this.outer = MetaStateChanger.this;
        }

        @Override
        public final void onTransition(MetaStateTracker oldState, MetaStateTracker newState)
        {
        }
    }
}

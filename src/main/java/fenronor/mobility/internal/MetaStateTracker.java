/*
 * Holds one meta state with its event, timestamps, enabled flag, expiry and sequence, and drives
 * the expiry alarm. scheduleExpiry and extendExpiry set expiryTime and hand the delay to
 * AlarmScheduler, while cancelExpiry resets it to -1 and cancels the alarm. update sets all those
 * fields at once, and MetaStateChanger reads them when it saves a transition. Log text is produced
 * by decodeString, which XORs each char with its index times a key char and with decodeKey.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityServiceCallback;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.metastate.MetaState;
import fenronor.pd.service.metastate.MetaStateEvent;

public class MetaStateTracker
{
    private static long decodeKey = -7838179248348004041L;
    private static int decodeCounter = 1;

    protected MetaStateChanger handler;
    private MobilityServiceCallback callback;
    private AlarmScheduler alarmScheduler;
    protected StateFactory stateFactory;
    protected MetaState initialState;
    public long createdTime;
    protected MetaStateEvent event         = MetaStateEvent.NONE;
    public long eventTime                  = 0L;
    protected boolean enabled;
    /**
     * -1 means no expiry is pending, and cancelExpiry sets it back to -1.
     */
    protected long expiryTime              = -1;
    protected int sequence                 = 0;
    public MetaState previousState;

    public MetaStateTracker(MetaStateChanger handler, MobilityServiceCallback callback, AlarmScheduler alarmScheduler, StateFactory stateFactory, MetaState initialState)
    {
        this.handler        = handler;
        this.callback       = callback;
        this.alarmScheduler = alarmScheduler;
        this.stateFactory   = stateFactory;
        this.initialState   = initialState;
        // Set at construction, but update may replace it with a given value.
        this.createdTime = System.currentTimeMillis();
    }

    /**
     * Sets every restorable field in one call without touching the alarm, so an expiryTime set
     * here has no alarm behind it until scheduleExpiry runs.
     */
    public final void update(MetaStateEvent event, long eventTime, MetaState previousState, 
                             long createdTime, boolean enabled, long expiryTime, int sequence) {
        this.event = event;
        this.eventTime = eventTime;
        this.previousState = previousState;
        this.createdTime = createdTime;
        this.enabled = enabled;
        this.expiryTime = expiryTime;
        this.sequence = sequence;
    }

    public final MetaStateEvent getEvent()
    {
        return this.event;
    }

    /**
     * The first char is the key and is not copied, so the result has one char fewer; char i,
     * counting from 1, is XORed with i * key and with the low 16 bits of decodeKey.
     */
    private static String decodeString(String str)
    {
        char[] arr = str.toCharArray();
        char key = arr[0];
        int idx = 1;
        char[] buffer = new char[arr.length - 1];
        while (idx < arr.length)
        {
            char c = arr[idx];
            char r = (char)(c ^ (idx * key) ^ decodeKey);
            buffer[idx-1] = r;
            ++idx;
        }
        return new String(buffer);
    }

    public final MetaState getInitialState()
    {
        return this.initialState;
    }

    public final boolean isActive()
    {
        return this.enabled;
    }

    public final void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public final boolean isEnabled()
    {
        return this.enabled;
    }

    public final long getExpiryTime()
    {
        return this.expiryTime;
    }

    /**
     * If time is left, the new delay is the time remaining plus 180000 ms, so 60000 ms left gives
     * 240000 ms; if not, the given duration is used as is.
     */
    public final void extendExpiry(long duration)
    {
        long now = System.currentTimeMillis();

        long left = this.expiryTime - now;

        ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.META_STATE, decodeString("").intern(), decodeString("").intern(), 180000L, decodeString("").intern(), left);

        if (left > 0)
        {
            // Both branches compute the same delay.
            if ((10 + decodeCounter) * 11 % 2 != 0)
            {
                duration = left + 180000L;
            }
            else
            {
                duration = left + 180000L;
            }
        }
        this.scheduleExpiry(duration);
    }

    public final void scheduleExpiry(long duration)
    {
        ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.META_STATE, decodeString("").intern(), decodeString("").intern(), duration);

        // expiryTime is absolute wall-clock time and the alarm gets the relative delay, so both
        // name the same moment.
        this.expiryTime = System.currentTimeMillis() + duration;

        this.alarmScheduler.scheduleAlarm(duration);
    }

    public final void cancelExpiry()
    {
        ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.META_STATE, decodeString("").intern(), decodeString("").intern());

        this.expiryTime = -1;

        this.alarmScheduler.cancelAlarm();
    }

    public final void setEvent(MetaStateEvent event)
    {
        this.event = event;
    }

    public final int getSequence()
    {
        return this.sequence;
    }
}

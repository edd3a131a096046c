/*
 * Turns motion and location events into WALKING activity samples. The constructor subscribes the
 * handler through the inherited subscribe. onEvent reads the first datum and builds an
 * ActivityStateModel stamped with the current wall-clock time. It then passes the model and the
 * raw event data to the inherited stateSink. The LOCATION branch takes its value from the
 * callback's distance and logs it, with the log text coming from decryptString.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityServiceCallback;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.userstate.activity.UserStateActivityType;
import fenronor.pd.service.userstate.ActivityStateModel;
import fenronor.pd.service.userstate.EventSource;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public final class WalkingActivityDetector extends BaseEventHandler {

    private static long decryptKey = -3674381053702139478L;

    /**
     * Instantiates a new walking activity detector.
     */
    public WalkingActivityDetector(@NonNull final EventRouter eventRouter, @NonNull final UserStateUpdater stateUpdater, final MobilityServiceCallback serviceCallback) {
        super(eventRouter, stateUpdater, serviceCallback);

        // Only MOTION is requested in the subscription.
        final ArrayList<EventSource> eventSources = new ArrayList<EventSource>();
        eventSources.add(EventSource.MOTION);

        subscribe(eventSources);
    }

    @Override
    public void onEvent(final EventSource eventSource, final Object... eventData) {
        // Taken first, so the sample's time is the event's arrival time.
        final long timestamp = System.currentTimeMillis();
        float value = 0.0f;
        if (eventSource == EventSource.MOTION) {
            // eventData[0] must be a Float: null throws NullPointerException on unboxing and any
            // other type throws ClassCastException. For example, 1.5f gives value 1.5.
            value += (Float) eventData[0];
            if (callback.isTracking())
                value += 0.0f;
        } else if (eventSource == EventSource.LOCATION) {
            // The first datum is scaled by zero yet must still be a Float. The distance has weight
            // 1.0, so a distance of 12.0 gives value 12.0.
            value += ((Float) eventData[0]) * 0.0f;
            float WALKING_DISTANCE = 1.0f;
            value += WALKING_DISTANCE * callback.getDistance();
            ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.USER_STATE, decryptString("", "", "").intern(), callback.getDistance());
        }

        // Any other source arrives here with value 0 and still publishes a WALKING sample.
        final ActivityStateModel activityStateModel = new ActivityStateModel(timestamp, value, UserStateActivityType.WALKING);
        stateSink.update(activityStateModel, eventData);
    }

    // Decodes an obfuscated string constant.
    private static String decryptString(String encoded, String key, String state){
        // Uses the same scheme as the scheduler's decoder, with a fixed mask of 28411, a fixed
        // shift of 12068 and the low 16 bits of decryptKey.
        char[] stateChars = state.toCharArray();
        char[] keyChars = key.toCharArray();
        char[] encodedChars = encoded.toCharArray();
        char[] keyCopy = keyChars.clone();
        char[] stateCopy = stateChars.clone();
        keyCopy[0] = ((char)(keyCopy[0] ^ 28411));
        stateCopy[2] = ((char)(stateCopy[2] + 12068));
        int length = encodedChars.length;
        char[] decoded = new char[length];
        int i = 0;
        while(true) {
            switch(i < length? 0 : 1) {
                case 1: {
                    break;
                }
                default: {
                    CipherMix.mixStep(keyCopy, stateCopy, i);
                    // i = 0 reads keyCopy[3] and i = 1 reads keyCopy[0], so key needs at least
                    // four chars.
                    decoded[i] = ((char)((encodedChars[i] ^ keyCopy[(i + 3) % 4]) ^ decryptKey));
                    ++i;
                    continue;
                }
            }
            // Reached only once i equals length, after case 1 has left the switch.
            break;
        }
        return new String(decoded);
    }
}

/*
 * Turns driving-related events into a DRIVING activity model stamped with the current time and
 * passes it, with the original params, to the state sink. The constructor subscribes only to
 * DRIVING. The DRIVING_ROAD and ROAD_* branches run only when onEvent receives those sources, and
 * the router delivers them only if this handler is also registered for them. logScore both
 * supplies the callback's accuracy as a score term and logs it.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityServiceCallback;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.userstate.activity.UserStateActivityType;
import fenronor.pd.service.userstate.ActivityStateModel;
import fenronor.pd.service.userstate.EventSource;

import android.support.annotation.NonNull;

import java.util.ArrayList;

/**
 * Processes driving related events (using the score combined with heuristics from the location provider) and
 * passes the results to the {@link StateUpdateListener}
 **/
public final class DrivingEventHandler extends BaseEventHandler {

  private static char[] encoded = {};
  private static long key = 3919608272297965015L;

  public DrivingEventHandler(@NonNull EventRouter router, @NonNull UserStateUpdater dataSource, MobilityServiceCallback callback) {
    super(router, dataSource, callback);
    ArrayList sources = new ArrayList<EventSource>();
    sources.add(EventSource.DRIVING);
    subscribe(sources);
  }


  @Override
  public final void onEvent(EventSource source, Object... params) {
    // Starts at zero, so a source that matches no branch still forwards a model with score 0.
    float score = 0f;
    long timestamp = System.currentTimeMillis();
    // DRIVING: the score is params[0], which must be a Float.
    if (source == EventSource.DRIVING) {
      score += (Float) params[0];
      if (callback.isRoaming()) {
        score += 0f;
      }
      if (callback.isPowerConnected()) {
        score += 0f;
      }
      if (callback.isBackgroundAllowed()) {
        score += 0f;
      }
    } else if (source == EventSource.DRIVING_ROAD) {
      score += (Float) params[0] * 0f;
      if (callback.isPowerConnected()) {
        score += 0f;
      }
      if (callback.isBackgroundAllowed()) {
        score += 0f;
      }
      // Adds the callback's accuracy as returned by logScore. With params[0] multiplied by zero
      // above, the result here equals that accuracy.
      score += logScore();
    } else if (source == EventSource.ROAD_ENTER || source == EventSource.ROAD_EXIT || source == EventSource.ROAD_UPDATE) {
      if (callback.isRoaming()) {
        score += 0f;
      }
      score += logScore();
    }

    ActivityStateModel activityStateModel = new ActivityStateModel(timestamp, score, UserStateActivityType.DRIVING);
    stateSink.update(activityStateModel, params);
  }

  /**
   * Decodes the XOR-encoded string stored in {@link #encoded}.
   **/
  private static String decode() {
    char[] chars = new char[19];
    for (int i = 0; i < 19; i++) {
      chars[i] = (char) (int) (encoded[i] ^ i * key ^ 0xed21L);
    }
    return new String(chars);
  }

  /**
   * Returns callback.getAccuracy() scaled by 1, and logs the accuracy under the USER_STATE log
   * type as a side effect.
   */
  private float logScore() {
    float road = 1f * callback.getAccuracy();
    ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.USER_STATE, decode().intern(), callback.getAccuracy());
    return road;
  }
}

/*
 * Looks up confidence thresholds and enabled flags for each activity and location type, using two
 * maps fetched from the storage's user state config only in the constructor. Each lookup tries the
 * exact type first, then the ALL entry. The threshold getters then fall back to a built-in
 * default. The enabled checks have no such fallback: a type counts as enabled only when its own
 * entry or the ALL entry is non-null.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.api.userstate.ConfidenceLevelThresholds;
import fenronor.pd.service.api.userstate.UserStateConfig;
import fenronor.pd.service.api.userstate.activity.UserStateActivityType;
import fenronor.pd.service.api.userstate.location.UserStateLocationType;

import java.util.Map;

/**
 * Implementation of {@link ConfidenceThresholdProvider} backed by the {@link UserStateConfig}
 **/
public final class ConfidenceThresholdConfig implements ConfidenceThresholdProvider {

  /**
   * One shared instance, returned by both threshold getters when neither the exact type nor ALL
   * has an entry.
   */
  private final ConfidenceLevelThresholds defaultThresholds = new ConfidenceLevelThresholds(0.8f, 0.3f);
  private StateStorage config;
  Map<UserStateActivityType, ConfidenceLevelThresholds> activityThresholds;
  Map<UserStateLocationType, ConfidenceLevelThresholds> locationThresholds;

  public ConfidenceThresholdConfig(StateStorage config) {
    this.config = config;
    UserStateConfig userConfig = this.config.getUserStateConfig();
    activityThresholds = userConfig.getActivityConfig();
    locationThresholds = userConfig.getLocationConfig();
  }

  @Override
  public final ConfidenceLevelThresholds getActivityThresholds(UserStateActivityType activityType) {
    // A key mapped to null counts as absent. For example, if the map holds only an ALL entry,
    // CYCLING gets that ALL entry, and with an empty map it gets defaultThresholds.
    ConfidenceLevelThresholds result = activityThresholds.get(activityType);
    if (result == null) {
      result = activityThresholds.get(UserStateActivityType.ALL);
      if (result == null) {
        result = defaultThresholds;
      }
    }
    return result;
  }

  @Override
  public final ConfidenceLevelThresholds getLocationThresholds(UserStateLocationType locationType) {
    ConfidenceLevelThresholds result = locationThresholds.get(locationType);
    if (result == null) {
      result = locationThresholds.get(UserStateLocationType.ALL);
      if (result == null) {
        result = defaultThresholds;
      }
    }
    return result;
  }

  @Override
  public final boolean isActivityEnabled(UserStateActivityType activityType) {
    // Unlike getActivityThresholds, this never consults defaultThresholds. A type with no entry,
    // and no ALL entry, therefore reports false here even though it still gets default thresholds.
    boolean result = activityThresholds.get(activityType) != null;
    if (!result) {
      result = activityThresholds.get(UserStateActivityType.ALL) != null;
    }
    return result;
  }

  @Override
  public final boolean isLocationEnabled(UserStateLocationType locationType) {
    // Uses the same rule as isActivityEnabled: the exact type or ALL must map to a non-null value,
    // and the default thresholds never make a type enabled.
    boolean result = locationThresholds.get(locationType) != null;
    if (!result) {
      result = locationThresholds.get(UserStateLocationType.ALL) != null;
    }
    return result;
  }
}

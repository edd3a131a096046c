package fenronor.mobility.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.sensors.SensorType;

public final class ActivityRegistry extends ListenerRegistry<ActivityListener> {

  private static byte[] encoded = {};
  private static int lengthOffset = 47;
  private static int charBase = -1310716869;
  private static int indexBase = -329847288;

  private final ActivityListener proxy;
  
  @Override
  public final ActivityListener getListenerProxy() {
    return proxy;
  }
  
  public ActivityRegistry(SensorDataRegistry sensorStore) {
    super(sensorStore);

    proxy = new ActivityListener() {
      @Override
      public final void onActivityConfidences(long timestamp, int[] confidences) {
        ((IntArraySensorData)sensorStore.sensorDataByType.get(SensorType.ACTIVITY)).timestamp = timestamp;
        ((IntArraySensorData)sensorStore.sensorDataByType.get(SensorType.ACTIVITY)).values = confidences;
        String activity = "";
        for (int i = 0; i < 9; i++) {
          activity += ActivityRecognitionClient.stringFor(i) + decode(-46, 1310716901).intern() + confidences[i] + decode(-46, 1310716928).intern();
        }
        ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.ACTIVITY, decode(-27, 1310716936).intern() + activity, ((SensorConfig)sensorStore.sensorDataByType.get(SensorType.CONFIG)).value);
        for (ActivityListener l : listeners) {
          l.onActivityConfidences(timestamp, confidences);
        }
      }
    };
  }

  // Rebuilds a string by summing successive table deltas onto a start character.
  private static String decode(int lengthSeed, int charSeed) {
    StringBuilder builder = new StringBuilder();
    int length = lengthSeed + lengthOffset;
    boolean fromTable = length == -1;
    if (fromTable) {
      // the length itself is stored in the table
      if (encoded != null) {
        length = (byte) (encoded[indexBase + 329847288] + lengthOffset);
      } else {
        length = (short) (((short[]) null)[indexBase + 329847288] + lengthOffset);
      }
    }
    if (length > 0) {
      int index = indexBase + (length + 329847288 - 2) + (fromTable ? 1 : 0);
      char current = (char) (charBase + charSeed);
      builder.append(current);
      for (int i = 1; i < length; i++) {
        if (encoded != null) {
          current = (char) (encoded[index] + current);
        } else {
          current = (char) ((short) ((short[]) null)[index] + current);
        }
        index--;
        builder.append(current);
      }
    }
    return builder.toString();
  }
}

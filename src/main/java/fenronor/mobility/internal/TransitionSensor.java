/*
 * Feeds activity recognition updates to one ActivityMonitor, built in the constructor around the
 * MotionStateSensor's listener proxy cast to TriggerListener. start copies the confidence, count
 * and window thresholds from a CompositeKey into the monitor, then submits
 * RequestActivityUpdatesTask through the SensorLocationHub. stop clears the monitor's counters,
 * calls the listener's onReset and submits RemoveActivityUpdatesTask. Both return the hub's result
 * rather than a fixed true. getProviderName builds its name by a pairwise grid lookup in
 * lookupChars.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.sensors.SensorType;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.FutureTask;

public final class TransitionSensor extends AbstractSensorSource {
	private MobilityService service;
	private MotionStateSensor motionStateSensor;
	private ActivityMonitor activityMonitor;
	private SensorLocationHub hub;

    /**
     * Width of the grid in getProviderName: every input char splits into row = c / 4 and column =
     * c % 4.
     */
    private static char separator = 4;
    /**
     * Rewritten by getProviderName as its counters modulo 128; starting from sessionFlag 0, one
     * call sets toggle to 11 and then to 85.
     */
    private static int toggle = 1;
    private static int sessionFlag = 0;
    private static char[] lookupChars = {};
	public TransitionSensor(MobilityService service, MotionStateSensor factory,
                            SensorLocationHub hub, SensorDataRegistry settings) {
		this.service = service;
		this.motionStateSensor = factory;
		this.hub = hub;
		// Built once, so thresholds and counters live across stop and start; the cast throws if
		// the proxy is not a TriggerListener.
		activityMonitor = new ActivityMonitor(settings, (TriggerListener) motionStateSensor.getListenerProxy());
	}

    @Override
    public final boolean isAvailable() {
        // Uses the same gate as activity recognition: the probed class must load and the
        // permission must be granted.
        return ActivityRecognitionSensor.isAvailableOn(service);
    }

	@Override
	public final boolean start(Value v) throws UnsupportedEncodingException {
		if ( ! super.start(v)) {
			return false;
		}
		// v must be a CompositeKey; any other Value type throws ClassCastException.
		CompositeKey key = (CompositeKey) v;
		
		int confidenceThreshold = key.confidenceThreshold;
		int countThreshold = key.countThreshold;
		long windowMillis = key.windowMillis;

        ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.SENSORS,
                ActivityMonitor.decode(false, new int[]{}, "").intern(),
                ((SensorConfig) activityMonitor.sensorStore.sensorDataByType.get(SensorType.ACTIVITY_RECOGNITION)).intervalSeconds);
        ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.ACTIVITY,
                ActivityMonitor.decode(true, new int[]{}, "").intern(),
                ActivityMonitor.decode(true, new int[]{}, "").intern(),
                key.confidenceThreshold,
                ActivityMonitor.decode(false, new int[]{}, "").intern(),
                key.countThreshold,
                ActivityMonitor.decode(true, new int[]{}, "").intern(),
                key.windowMillis);
        // The thresholds reach the monitor before the request task is submitted, so they are in
        // place when updates are requested.
        activityMonitor.confidenceThreshold = confidenceThreshold;
        activityMonitor.countThreshold = countThreshold;
        activityMonitor.windowMillis = windowMillis;
		// runAndGet receives the FutureTask wrapping the request, and start returns whatever it
		// gives back for that task.
		return hub.runAndGet(new FutureTask<Boolean>(new RequestActivityUpdatesTask(hub, this.activityMonitor, 0L)));
	}

	@Override
	public final boolean stop() throws UnsupportedEncodingException {
		if ( ! super.stop()) {
			return false;
		}
        ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.SENSORS,
                ActivityMonitor.decode(false, new int[]{}, "").intern());
        // Clearing the timestamp, match count and triggered flag before onReset means the listener
        // and the next start see an empty monitor.
        activityMonitor.lastTimestamp = 0L;
        activityMonitor.matchCount = 0;
        activityMonitor.triggered = false;
        ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.ACTIVITY,
                ActivityMonitor.decode(true, new int[]{}, "").intern());
        activityMonitor.listener.onReset();
		// Removal runs through the hub the same way as the request in start.
		return hub.runAndGet(new FutureTask<Boolean>(new RemoveActivityUpdatesTask(hub, this.activityMonitor)));
	}

	// Digraph decoding over a table that is 'separator' columns wide
	@Override
	public final String getProviderName() {
        int counter = sessionFlag + 11;
        toggle = counter % 128;
        if (counter % 2 == 0) {

        }
        char[] array = "".toCharArray();
        char[] table = lookupChars;
        char aux = separator;
        // Output is always 26 chars; the loop reads input chars i and i + 1 for i = 0, 2, up to
        // 24, so the input must hold at least 26 chars.
        char[] resultArray = new char[26];

        int counter1 = sessionFlag + 85;
        toggle = counter1 % 128;
        if (counter1 % 2 == 0) {

        }

        int i = 0;

        while ( ! (i >= 26)) {
            char firstByte = array[i];
            char secondByte = array[i + 1];
            // An equal pair is not looked up in the table: each char just drops by 'I' (73).
            if(firstByte == secondByte) {
                resultArray[i] = (char) (firstByte - 'I');
                resultArray[i + 1] = (char) (secondByte - 'I');
            } else {

                int firstRow = firstByte / aux;
                int firstCol = firstByte % aux;
                int secondRow = secondByte / aux;
                int secondCol = secondByte % aux;

                if(firstCol != secondCol) {
                    if(firstRow != secondRow) {
                        // Rectangle case: different rows and columns swap columns, so chars 5 (row
                        // 1, col 1) and 10 (row 2, col 2) read table[6] and table[9].
                        resultArray[i] = table[firstRow * aux + secondCol];
                        resultArray[i + 1] = table[firstCol + secondRow * aux];
                    } else {
                        int counter2 = toggle + 61;
                        sessionFlag = counter2 % 128;
                        if (counter2 % 2 != 0) {

                        }
                        // Same row: each column moves one left with wrap, so chars 4 and 6 (row 1,
                        // cols 0 and 2) read table[7] and table[5].
                        int shiftedFirst = (firstCol + aux - 1) % aux;
                        int shiftedSecond = (secondCol + aux - 1) % aux;
                        resultArray[i] = table[shiftedFirst + firstRow * aux];
                        resultArray[i + 1] = table[shiftedSecond + secondRow * aux];
                    }
                } else {
                    int counter2 = sessionFlag + 107;
                    toggle = counter2 % 128;
                    if (counter2 % 2 == 0) {

                    }
                    // Same column: each row moves one up and wraps modulo the width, so the grid
                    // is treated as 4 by 4; chars 1 and 9 (col 1, rows 0 and 2) read table[13] and
                    // table[5].
                    int shiftedFirst = (firstRow + aux - 1) % aux;
                    int shiftedSecond = (secondRow + aux - 1) % aux;
                    resultArray[i] = table[shiftedFirst * aux + firstCol];
                    resultArray[i + 1] = table[shiftedSecond * aux + secondCol];
                }
            }
            i = i + 2;
        }

        return new String(resultArray).intern();
    }
}

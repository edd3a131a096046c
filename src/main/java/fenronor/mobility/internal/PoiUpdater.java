/*
 * Holds one WorkModeState per WorkMode and keeps each mode's POI list on disk. loadFromDisk must
 * run first, because it creates the states that cancelTasks, isReady and requestUpdate look up by
 * mode. requestUpdate throttles requests and starts a PoiFetchTask when the position has moved
 * past the mode's refresh distance. The task reports to the listener, which parses the response
 * with PoiParser. The listener then writes the list to a file and the coordinates to preferences
 * before notifying the Callback.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.poi.POI;
import fenronor.pd.service.poi.WorkMode;

import android.location.Location;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps a POI cache per {@link WorkMode} and refreshes it through {@link PoiFetchTask}
 * when the location moves away from the cached one.
 */
public final class PoiUpdater {

    /**
     * Called after a fetch result is stored, with the mode and the newer of the fetch position and
     * the last requested one.
     */
    public interface Callback {
        void update(Location location, WorkMode mode);
    }

    private MobilityService service;
    private String cacheKey;
    /**
     * Most recent position passed to requestUpdate; the listener reports it instead of the fetch
     * position when its timestamp is later.
     */
    private Location lastLocation = null;
    private PoiParser parser;
    private ServiceLogger logger = ServiceLogger.getInstance();
    /**
     * Filled by loadFromDisk with one entry per mode; HashMap.get returns null for a mode before
     * that.
     */
    final HashMap<WorkMode, WorkModeState> states = new HashMap<>(WorkMode.values().length);
    private Callback resultCallback;

    public PoiUpdater(final MobilityService service,
                      final String cacheKey,
                      final PoiParser parser,
                      final Callback callback) {
        this.service = service;
        this.cacheKey = cacheKey;
        this.parser = parser;
        this.resultCallback = callback;
    }

    /**
     * Cancels each mode's task with interruption allowed, skipping modes whose task reference is
     * null.
     */
    public final void cancelTasks() {
        for (WorkMode mode : WorkMode.values()) {
            PoiFetchTask fetchTask = states.get(mode).task;
            if (fetchTask != null) {
                fetchTask.cancel(true);
            }
        }
    }

    /**
     * True only when every mode's cache has its loaded flag set. Inside its try block,
     * loadFromDisk sets that flag on every path, including a missing or unreadable file.
     */
    public final boolean isReady() {
        boolean allCachesLoaded = true;
        for (WorkMode mode : WorkMode.values()) {
            if (!states.get(mode).storage.loaded) {
                allCachesLoaded = false;
                break;
            }
        }
        return allCachesLoaded;

    }

    /**
     * Returns true while throttled or when the position calls for a fetch, even if a running task
     * prevents a new one. Returns false only when the stored position is within refreshDistance.
     */
    public final boolean requestUpdate(final Location location, final WorkMode mode) {
        this.lastLocation = location;
        final WorkModeState state = states.get(mode);
        TimeBudget budget = state.budget;
        // back off after repeated queries: wait 15 * 2^min(count, 6) since the last one
        if (budget.count != 0
                && System.currentTimeMillis() - budget.lastTimeMs < (long) (Math.pow(2.0, Math.min(budget.count, 6)) * 15.0)) {
            // With 3 earlier queries the window is 15 * 8 = 120 ms, and the cap at 6 limits it to
            // 960 ms. A count of zero, which a non-null response sets, skips the wait.
            return true;
        }

        Location cachedLocation = state.budget.store.location;
        // A mode with no stored position always fetches; otherwise distanceTo yields meters,
        // compared against the budget's refreshDistance.
        if (cachedLocation == null || cachedLocation.distanceTo(location) > state.budget.refreshDistance) {
            // At most one task per mode runs; a pending or running task blocks a new one, and a
            // finished one is replaced.
            if (state.task == null || state.task.getStatus() == AsyncTask.Status.FINISHED) {
                // Time and count advance only when a task actually starts, so the backoff grows
                // with real requests, not with calls that were skipped.
                budget.lastTimeMs = System.currentTimeMillis();
                budget.count++;
                logger.log(ServiceLoggingSettings.LogType.k,
                        decodeString((char[]) "".toCharArray()).intern(), location, state.storage.prefsName);
                state.task = new PoiFetchTask(cacheKey, location, state, listener);
                state.task.execute();
            }
            return true;
        }
        return false;
    }

    /**
     * For each mode, restores the serialized list from a file named after prefsName plus a suffix.
     * The position comes from two floats in preferences, which default to 0.0 when absent.
     */
    public final void loadFromDisk() {
        for (WorkMode mode : WorkMode.values()) {
            WorkModeState newState = WorkModeStateFactory.createState(service, mode);
            states.put(mode, newState);
            PoiCache storage = newState.storage;
            File cacheFile = storage.context.getFileStreamPath(storage.prefsName
                    + PoiCache.decode("").intern());
            try {
                if (!cacheFile.exists()) {
                    storage.loaded = true;
                } else {
                    try (FileInputStream stream = storage.context.openFileInput(storage.prefsName
                            + PoiCache.decode("").intern());
                            ObjectInputStream objectStream = new ObjectInputStream(stream)) {
                        storage.pois = (List<POI>) objectStream.readObject();
                        // The position gets an empty provider name. Its coordinates come back at
                        // float precision because they are saved as floats.
                        storage.location = new Location("");
                        storage.location.setLatitude(storage.prefs.getFloat(PoiCache.decode("").intern(), 0.0F));
                        storage.location.setLongitude(storage.prefs.getFloat(PoiCache.decode("").intern(), 0.0F));
                    }
                    storage.loaded = true;
                    ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.k, storage.prefsName,
                            PoiCache.decode("").intern());
                }
            } catch (Exception e) {
                // A read failure, such as a corrupt stream or an unknown class, is logged and the
                // file is deleted so the next save starts fresh. The cache is still marked loaded
                // so isReady does not wait on it.
                ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.k, storage.prefsName,
                        PoiCache.decode("").intern(), e.getMessage());
                if (cacheFile.exists()) {
                    cacheFile.delete();
                }
                storage.loaded = true;
            }
        }
    }

    /**
     * Handles each finished fetch. A null response is only logged, leaving the task reference,
     * stored list and backoff count as they were.
     */
    private PoiFetchTask.ResultCallback listener = new PoiFetchTask.ResultCallback() {
        @Override
        public final void onResult(final String response, Location location, WorkModeState state) {
            if (response != null) {
                state.budget.count = 0;
                // parsePois gives null for an empty response and an empty list for malformed JSON;
                // both end up as an empty stored list below.
                List<POI> pois = parser.parsePois(response);
                logger.log(ServiceLoggingSettings.LogType.k, decodeString((byte) 82, "", 22).intern(), state.mode,
                        decodeString((byte) 37, "", 12).intern(), pois != null ? pois.size() : 0);
                PoiCache storage = state.storage;
                // The fetch position is stored rather than the latest one, so the next distance
                // check measures from where the data came from.
                storage.location = location;
                if (pois != null) {
                    storage.pois = pois;
                } else {
                    storage.pois = Collections.emptyList();
                }
                try {
                    // Mode 0 replaces any earlier file. The list is written first, then latitude
                    // and longitude in two separate commits. A failure is only logged, and the
                    // in-memory list and position stay updated.
                    try (FileOutputStream stream = storage.context.openFileOutput(storage.prefsName
                            + PoiCache.decode("").intern(), 0);
                            ObjectOutputStream objectStream = new ObjectOutputStream(stream)) {
                        objectStream.writeObject(storage.pois);
                    }
                    storage.prefs.edit().putFloat(PoiCache.decode("").intern(), (float) storage.location.getLatitude())
                            .commit();
                    storage.prefs.edit().putFloat(PoiCache.decode("").intern(), (float) storage.location.getLongitude())
                            .commit();
                } catch (Exception e) {
                    ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.k,
                            PoiCache.decode("").intern(), storage.prefsName, e.getMessage());
                }
                // If requestUpdate received a newer location while the task ran, that one is
                // reported. For example, with a fetch time of 1000 and a last time of 1500, the
                // last location wins.
                if (lastLocation != null && lastLocation.getTime() > location.getTime()) {
                    location = lastLocation;
                }
                resultCallback.update(location, state.mode);
                // Clearing the reference lets requestUpdate start the next fetch without relying
                // on the task status.
                state.task = null;
            } else {
                logger.log(ServiceLoggingSettings.LogType.k, decodeString((byte) 69, "", 20).intern());
            }
        }

        private char[] table = (char[]) "".toCharArray();
        private char modulus = 5;
        private int stateCounter = 0;
        private int shiftState = 1;

        // Works on pairs against a grid modulus columns wide, where a char's row is its value
        // divided by modulus and its column is the remainder. Pairs of equal chars and an odd last
        // char are only reduced by mask.
        private String decodeString(byte mask, String sourceString, int size) {
            int length = size;
            char[] output = new char[length];
            // an odd trailing character is only shifted by the mask
            if (length % 2 != 0) {
                length -= 1;
                output[length] = (char) (sourceString.toCharArray()[length] - mask);
            }

            if (length > 1) {
                shiftState = (stateCounter + 31) % 128;
                for (int i = 0; i < length; ) {
                    stateCounter = (shiftState + 59) % 128;
                    if (sourceString.toCharArray()[i] != sourceString.toCharArray()[i + 1]) {
                        char ch1 = sourceString.toCharArray()[i];
                        char ch2 = sourceString.toCharArray()[i + 1];
                        int r1 = ch1 / modulus;
                        int c1 = ch1 % modulus;
                        int r2 = ch2 / modulus;
                        int c2 = ch2 % modulus;
                        // Same column moves both up one row with wraparound, and same row moves
                        // both left one column. Otherwise each keeps its row and takes the other's
                        // column. With modulus 5, chars 7 and 13 sit at (1,2) and (2,3) and map to
                        // table entries 8 and 12.
                        if (c1 == c2) {
                            r1 = (r1 + modulus - 1) % modulus;
                            r2 = (r2 + modulus - 1) % modulus;
                            output[i] = table[c1 + (r1 * modulus)];
                            output[i + 1] = table[c2 + (r2 * modulus)];
                        } else if (r1 == r2) {
                            c1 = (c1 + modulus - 1) % modulus;
                            c2 = (c2 + modulus - 1) % modulus;
                            output[i] = table[c1 + (r1 * modulus)];
                            output[i + 1] = table[c2 + (r2 * modulus)];
                        } else {
                            output[i] = table[c2 + (r1 * modulus)];
                            output[i + 1] = table[c1 + (r2 * modulus)];
                        }
                    } else {
                        stateCounter = (shiftState + 49) % 128;
                        output[i] = (char) (sourceString.toCharArray()[i] - mask);
                        output[i + 1] = (char) (sourceString.toCharArray()[i + 1] - mask);
                    }
                    i += 2;
                }
            }
            return new String(output);
        }
    };

    private static long keySeed = -7217770189715405307L;

    /**
     * The first element is the per-string key. Each later element i is XORed with i times that key
     * and with keySeed, keeping the low 16 bits, so the result is one char shorter than the input.
     */
    private static String decodeString(char[] ciphertextCharArray) {
        char key = ciphertextCharArray[0];
        char[] clearTextChars = new char[ciphertextCharArray.length - 1];
        for (int i = 1; i < ciphertextCharArray.length; i++) {
            clearTextChars[i - 1] = (char) (ciphertextCharArray[i] ^ i * key ^ keySeed);
        }

        return new String(clearTextChars);
    }

}

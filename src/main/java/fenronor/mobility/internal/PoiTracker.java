package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.poi.EmptyPoi;
import fenronor.pd.service.api.poi.POI;
import fenronor.pd.service.poi.WorkMode;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Handles detection of positions of interest
 */
public final class PoiTracker {

    public interface PoiListener {
        /**
         * Called when a POI becomes the current one or its score changes.
         * @param poi the identified POI.
         * @param score the associated score.
         */
        void onPoiUpdated(POI poi, float score);

        /**
         * Called with the previously tracked POI when it is left or replaced by another POI.
         * @param previousPoi the previously tracked POI.
         */
        void onPoiLeft(POI previousPoi);
    }

    public PoiScoreTask detectTask = null;
    private final String tag;
    private final PoiScoreTask.ScoreListener taskListener = new PoiScoreTask.ScoreListener() {
        @Override
        public void onScored(Map<POI, Float> scored, long timestamp) {
            poiSmoother.score *= 0.9F;
            // drop samples older than three minutes
            for (WeightedPoi.Sample oldest = (WeightedPoi.Sample) poiSmoother.samples.peek();
                    oldest != null && timestamp - oldest.timestamp > 180000L;
                    oldest = (WeightedPoi.Sample) poiSmoother.samples.peek()) {
                poiSmoother.samples.poll();
            }
            if (scored.isEmpty()) {
                poiSmoother.samples.add(new WeightedPoi.Sample(new EmptyPoi(), timestamp, 1.0F));
            } else {
                for (Map.Entry<POI, Float> entry : scored.entrySet()) {
                    poiSmoother.samples.add(new WeightedPoi.Sample(entry.getKey(), timestamp, entry.getValue().floatValue()));
                }
            }
            HashMap<POI, List<Float>> weightsByPoi = new HashMap<>();
            for (WeightedPoi.Sample sample : (LinkedList<WeightedPoi.Sample>) poiSmoother.samples) {
                POI samplePoi = sample.poi;
                List<Float> weights = weightsByPoi.get(samplePoi);
                if (weights == null) {
                    weights = new ArrayList<>();
                    weightsByPoi.put(samplePoi, weights);
                }
                weights.add(Float.valueOf(sample.weight));
            }
            Pair<POI, Float> best = WeightedPoi.pickBestPoi(weightsByPoi);
            POI top = best.first;
            float topScore = best.second;
            if (!(topScore > poiSmoother.score)) {
                top = poiSmoother.poi;
                topScore = poiSmoother.score;
            } else {
                poiSmoother.poi = top;
                poiSmoother.score = topScore;
            }
            // an empty POI stands for no place
            if (top.isEmptyPoi()) {
                top = null;
                topScore = 1.0F;
            }

            ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.POI_SCORING,
                    WeightedPoi.decodeString((byte) -71, 392741487, -897217819).intern(),
                    WeightedPoi.decodeString((byte) 55, 392741513, -897217816).intern(),
                    poiSmoother.poi, poiSmoother.score,
                    TextUtils.join(WeightedPoi.decodeString((byte) 28, 392741523, -897217775).intern(), poiSmoother.samples));

            POI next = top;
            float nextScore = topScore;

            POI last = poiStore.lastPoi;
            float lastScore = poiStore.lastScore;

            logger.log(ServiceLoggingSettings.LogType.POI_DETECTION,
                    decodeLogString(390758, -18, 1525902147).intern()
                    + (next != null ? next.toString() : decodeLogString(390753, -35, 1525902143).intern())
                    + decodeLogString(390780, -28, 1525902097).intern() + nextScore
                    + decodeLogString(390792, -39, 1525902158).intern(),
                    decodeLogString(390793, -34, 1525902144).intern()
                    + (last != null ? last.toString() : decodeLogString(390753, -35, 1525902143).intern())
                    + decodeLogString(390780, -28, 1525902097).intern() + lastScore
                    + decodeLogString(390799, -40, 1525902158).intern());

            // Fire appropriate callbacks
            if (last == null && next != null) {
                for (PoiListener listener : listeners) {
                    listener.onPoiUpdated(next, nextScore);
                }
            } else if(last != null && next == null ) {
                for (PoiListener listener : listeners) {
                    listener.onPoiLeft(last);
                }
            } else if((last != null && next == null) || (last != null && next != null && last.getId() != next.getId() )) {
                for (PoiListener listener : listeners) {
                    listener.onPoiLeft(last);
                }
                for (PoiListener listener : listeners) {
                    listener.onPoiUpdated(next, nextScore);
                }
            } else if(last != null && Math.abs(lastScore - nextScore) > 0.01) {
                for (PoiListener listener : listeners) {
                    listener.onPoiUpdated(next, nextScore);
                }
            }

            // persist the current POI when it changed
            if ((poiStore.lastPoi == null || next == null || next.getId() != poiStore.lastPoi.getId()
                    || poiStore.lastScore != nextScore) && (poiStore.lastPoi != null || next != null)) {
                poiStore.lastPoi = next;
                poiStore.lastScore = nextScore;
                poiStore.save();
            }
        }
    };

    private PoiUpdater.Callback locationCallback = new PoiUpdater.Callback() {
        @Override
        public void update(Location loc, WorkMode mode) {
            startDetection(loc, mode);
        }
    };

    private final ServiceLogger logger = ServiceLogger.getInstance();
    private LocationChangeFilter filter = null;
    public HashSet<PoiListener> listeners = new HashSet<>();
    private PoiStore poiStore = null;
    private WeightedPoi poiSmoother;
    private DetectionToken detectionToken;
    public PoiUpdater poiUpdater = null;

    public PoiTracker(MobilityService service, String tag) {
        this.tag = tag;
        this.detectionToken = new DetectionToken();
        this.filter = new LocationChangeFilter();
        this.poiUpdater = new PoiUpdater(service, this.tag, new PoiParser(), locationCallback);
        this.poiStore = new PoiStore(service);
        poiSmoother = new WeightedPoi(poiStore.lastPoi, poiStore.lastScore);
    }

    public void onLocation(Location curLoc, int policy) {
        if(!this.poiUpdater.isReady()) {return;}
        final WorkMode mode = workModeFor(policy);
        boolean needUpdate = false;
        if (this.poiUpdater.requestUpdate(curLoc, mode)) {
            if (detectTask != null && detectTask.getStatus() != AsyncTask.Status.FINISHED) {
                // cancel the pending detection
                detectTask.cancel(true);
            }
        } else {
            needUpdate = filter.isSignificantMove(curLoc);
        }
        if (needUpdate) {
            startDetection(curLoc, mode);
        }
    }


    private static WorkMode workModeFor(int policy) {
        switch (policy) {
            case 1:
            case 2:
            case 3: return WorkMode.ACTIVE;
            default: return WorkMode.PASSIVE;
        }
    }

    private void startDetection(Location loc, final WorkMode mode) {
        logger.log(ServiceLoggingSettings.LogType.POI_DETECTION, decodeString("").intern(), loc, mode.name());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            detectTask = new PoiScoreTask(detectionToken, loc, new ArrayList<>(poiUpdater.states.get(mode).storage.pois), taskListener);
            detectTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            return;
        }
        if(detectTask != null && detectTask.getStatus() != AsyncTask.Status.FINISHED)  {
            detectTask.cancel(true);
        }
        detectTask = new PoiScoreTask(detectionToken, loc, new ArrayList<>(poiUpdater.states.get(mode).storage.pois), taskListener);
        detectTask.execute();
    }

    // Decodes an encoded string.
    private static String decodeString(String keyString) {
        char[] keyAsCharArray = keyString.toCharArray();
        final char[] decodeTable = PoiTracker.decodeTable;
        final char decodeBase = PoiTracker.decodeBase;
        final char[] decodedKeyCharArray = new char[23];
        decodedKeyCharArray[22] = (char) (keyAsCharArray[22] - 47);
        for (int i = 0; i < 22; i += 2) {
            char x = keyAsCharArray[i];
            char y = keyAsCharArray[i + 1];
            if (x == y) {
                decodedKeyCharArray[i] = (char) (x - 47);
                decodedKeyCharArray[i + 1] = (char) (y - 47);
                continue;
            }
            int rowForX = x / decodeBase;
            int columnForX = x % decodeBase;
            int rowForY = y / decodeBase;
            int columnForY = y % decodeBase;
            if (columnForX == columnForY) {
                rowForX = (rowForX + decodeBase - 1) % decodeBase;
                rowForY = (rowForY + decodeBase - 1) % decodeBase;
                decodedKeyCharArray[i] = decodeTable[rowForX * decodeBase + columnForX];
                decodedKeyCharArray[i + 1] = decodeTable[rowForY * decodeBase + columnForY];
            }
            else if (rowForX == rowForY) {
                columnForX = (columnForX + decodeBase - 1) % decodeBase;
                columnForY = (columnForY + decodeBase - 1) % decodeBase;
                decodedKeyCharArray[i] = decodeTable[columnForX + rowForX * decodeBase];
                decodedKeyCharArray[i + 1] = decodeTable[columnForY + rowForY * decodeBase];
            }
            else {
                decodedKeyCharArray[i] = decodeTable[rowForX * decodeBase + columnForY];
                decodedKeyCharArray[i + 1] = decodeTable[columnForX + rowForY * decodeBase];
            }
        }
        return new String(decodedKeyCharArray);
    }

    private static char decodeBase = '\u0004';

    private static char[] decodeTable = {};

    // Decodes an encoded log message from the log table.
    private static String decodeLogString(int index, int lengthDelta, int firstChar) {
        StringBuilder builder = new StringBuilder();
        int length = lengthDelta + logOffset;
        boolean lengthStored = length == -1;
        if (lengthStored) {
            length = (byte) (logTable[logIndexBase + index] + logOffset);
        }
        if (length > 0) {
            int position = logIndexBase + (index + length - 2) + (lengthStored ? 1 : 0);
            char current = (char) (logCharBase + firstChar);
            builder.append(current);
            for (int i = 1; i < length; i++) {
                current = (char) (logTable[position] + current);
                position--;
                builder.append(current);
            }
        }
        return builder.toString();
    }

    private static byte[] logTable = {};
    private static int logOffset = 41;
    private static int logCharBase = -1525902065;
    private static int logIndexBase = -390753;

    public ArrayList<POI> getPois(int policy) {
        return new ArrayList<>(poiUpdater.states.get(workModeFor(policy)).storage.pois);
    }
}

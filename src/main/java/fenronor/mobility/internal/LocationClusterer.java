package fenronor.mobility.internal;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Merges sample sets into stored clusters and picks the top clusters.
 */
public final class LocationClusterer {

    private static long xorKey = 5333769248752624713L;

    private static char[] cipherChars = {};
    static int decodeState = 0;
    static int decodeStep = 1;

    static String decodeString(int length, int offset, char key) {
        char[] storage = new char[length];
        for (int i = 0; i < length; i++) {
            int next = decodeStep + 41;
            decodeState = next % 128;
            storage[i] = (char) (cipherChars[offset + i] ^ i * xorKey ^ key);
        }
        return new String(storage);
    }

    PlaceStore preferences;

    WallClock clock;

    LocationCache clusterStore;

    /**
     * Initialises a new instance with the given cache, store and clock.
     *
     * @param storage
     *            Cluster cache.
     * @param placeStore
     *            Place store.
     * @param clock
     *            Clock.
     */
    public LocationClusterer( LocationCache storage,  PlaceStore placeStore,  WallClock clock) {
        clusterStore = storage;
        preferences = placeStore;
        this.clock = clock;
    }

    /**
     * Merges the given samples into the first overlapping cluster, updating its
     * averaged position, or saves them as a new route if none overlaps.
     */
    static void mergeClusters(LocationCache locationCache, ArrayList<SampleBatch> routes, ArrayList samples, Location location) {
        double oldWeight;
        boolean merged = false;
        SampleBatch route;
        for (int i = 0; i < routes.size() && !merged; i++) {
            route = routes.get(i);
            List shorter = null;
            List longer = null;
            if (route.samples.size() > samples.size()) {
                shorter = samples;
                longer = route.samples;
            } else {
                shorter = route.samples;
                longer = samples;
            }
            int merges = 0;
            int hit = 0;
            List tmp = new ArrayList();
            for (int j = 0; j < shorter.size(); j++) {
                if (!longer.contains(shorter.get(j))) {
                    merges++;
                    tmp.add(shorter.get(j));
                }
                else
                {
                    hit++;
                }
            }
            if (merges == 0 || hit > 0) {
                if (merges > 0) {
                    longer.addAll(tmp);
                }

                merged = true;
                if (samples.size() > route.samples.size()) {
                    locationCache.updateRoute(route.id, samples);
                }

                if (location != null) {
                    if (location.getLatitude() != 0.0 && location.getLongitude() != 0.0) {
                        locationCache.helper.getWritableDatabase();
                        SampleBatch batch = locationCache.loadRoute(route.id);
                        double weight = batch.accuracy;
                        if (0 != weight) {
                            double newWeight = 1.0 / (1.0 + weight);
                            oldWeight = weight / (1.0 + weight);
                            batch.latitude = (newWeight * location.getLatitude()) + oldWeight * batch.latitude;
                            batch.longitude = (newWeight * location.getLongitude()) + (oldWeight * batch.longitude);
                            batch.accuracy = Math.min(batch.accuracy + 1, 50);
                        } else {
                            batch.latitude = location.getLatitude();
                            batch.longitude = location.getLongitude();
                            batch.accuracy = 1;
                        }
                        SQLiteDatabase database = locationCache.helper.getWritableDatabase();
                        ContentValues contentValues = new ContentValues();
                        contentValues.put(LocationCache.decode(3, 41, '\0').intern(), Double.valueOf(batch.latitude));
                        contentValues.put(LocationCache.decode(3, 44, '\u5750').intern(), Double.valueOf(batch.longitude));
                        contentValues.put(LocationCache.decode(3, 47, '\ubf68').intern(), Integer.valueOf(batch.accuracy));
                        database.update(LocationCache.decode(15, 50, '\uf483').intern(), contentValues,
                                LocationCache.decode(3, 65, '\ua862').intern() + batch.id, null);
                    }

                }

            }
        }
        if (!merged) {
            locationCache.saveRoute(samples, location);
        }

    }

    /**
     * Returns the cluster with the highest sum over slots 0-5 and the cluster
     * with the highest sum over slots 11-15.
     */
    static ArrayList<SampleBatch> pickTopClusters(HashMap counts, ArrayList<SampleBatch> clusters) {
        HashMap<SampleBatch, Integer> nightSums = new HashMap<SampleBatch, Integer>();
        HashMap<SampleBatch, Integer> daySums = new HashMap<SampleBatch, Integer>();
        ArrayList<SampleBatch> top = new ArrayList<SampleBatch>();
        SampleBatch bestCluster = null;
        int max = 0;
        for (int k = 0; k < clusters.size(); k++) {
            bestCluster = clusters.get(k);
            int sumNight = 0;
            int sumDay = 0;
            for (int n = 0; n < bestCluster.samples.size(); n++) {
                Map<Integer, Integer> hourCounts = (Map<Integer, Integer>) counts.get(bestCluster.samples.get(n));
                if (hourCounts != null) {
                    for (int l = 0; l < 6; l++) {
                        Integer nw = hourCounts.get(l);
                        sumNight = sumNight + (nw != null ? nw : 0);
                    }
                    nightSums.put(bestCluster, sumNight);
                    for (int l = 11; l < 16; l++) {
                        Integer nw = hourCounts.get(l);
                        sumDay = sumDay + (nw != null ? nw : 0);
                    }
                    daySums.put(bestCluster, sumDay);
                }
            }
        }
        max = 0;
        bestCluster = null;
        for (Map.Entry<SampleBatch, Integer> entry : nightSums.entrySet()) {
            Integer n = entry.getValue();
            if (n > max) {
                max = n;
                bestCluster = entry.getKey();
            }
        }
        top.add(bestCluster);
        max = 0;
        bestCluster = null;
        for (Map.Entry<SampleBatch, Integer> entry : daySums.entrySet()) {
            Integer n = entry.getValue();
            if (n > max) {
                max = n;
                bestCluster = entry.getKey();
            }
        }
        top.add(bestCluster);
        return top;
    }
}

/*
 * Keeps a single shared store of the home and work points, their addresses, the wifi name sets
 * tied to each and several presence flags, all in one private preferences file. Points and
 * addresses are cached in fields after the first read, and every setter commits at once. setHome
 * and setWork may start a geocode task, which later writes its address back into this store's
 * package-visible fields. A latitude of -1000 marks a point as unset throughout.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.common.Point;
import fenronor.pd.service.reversegeocoding.GeoAddress;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Persists home and work locations, their reverse-geocoded addresses and the wifi names seen at each in shared preferences.
 */
public final class PlaceStore {
    /**
     * Stays false until a caller sets it; while false, setHome and setWork still store points but
     * start no lookup.
     */
    public boolean geocodingEnabled = false;
    private MobilityService service;
    private HashSet homeSsidsCache;
    private HashSet workSsidsCache;
    private Point homePoint;
    /**
     * Package-visible so the geocode task can fill it in when its lookup completes; null means not
     * yet loaded or no address stored.
     */
    GeoAddress homeAddress;
    private Point workPoint;
    GeoAddress workAddress;

    /**
     * Kept so a newer setHome can cancel a lookup still running for an earlier point.
     */
    private HomeGeocodeTask homeTask;
    private WorkGeocodeTask workTask;
    public SharedPreferences prefs;

    // Key material for the encoded preference keys
    private static char[] keyChars = {};
    /**
     * Multiplied by each character's position and XORed into the key material by decode.
     */
    private static long keyMask = 5856914662671174908L;

    private PlaceStore(MobilityService service) {
        this.service = service;
        // The first service passed decides the preferences file that every later call uses.
        this.prefs = service.getSharedPreferences(decode(14, 0, '\0').intern(), Context.MODE_PRIVATE);
    }

    private static PlaceStore instance;

    /**
     * Lazy creation under the class lock; once the instance exists, the service argument of later
     * calls is ignored.
     */
    public static synchronized PlaceStore getInstance(MobilityService service) {
        if (instance == null) {
            instance = new PlaceStore(service);
        }
        return instance;
    }

    /**
     * Builds length chars from keyChars starting at offset, XORing each with index times keyMask
     * and with key, then truncating to a char; offset plus length must stay within keyChars.
     */
    public static String decode(int length, int offset, char key) {
        char[] cs = new char[length];
        for (int index = 0; index < length; index++) {
            cs[index] = (char) (keyChars[offset + index] ^ index * keyMask ^ key);
        }
        return new String(cs);
    }

    public final void setNearHome(boolean active) {
        prefs.edit().putBoolean(decode(26, 14, '\u030b').intern(), active).commit();
    }

    public final void setNearWork(boolean active) {
        prefs.edit().putBoolean(decode(28, 40, '\ud73a').intern(), active).commit();
    }

    public final void setOnWorkWifi(boolean active) {
        prefs.edit().putBoolean(decode(23, 68, '\u5392').intern(), active).commit();
    }
    public final void setOnHomeWifi(boolean onHomeWifi) {
        prefs.edit().putBoolean(decode(21, 91, '\u23b1').intern(), onHomeWifi).commit();
    }

    public final void setUpdateRequested(boolean requested) {
        prefs.edit().putBoolean(decode(33, 126, '\0').intern(), requested).commit();
    }

    public final String getPlace() {
        // Returns a second encoded default when no place has been stored.
        return prefs.getString(decode(17, 159, '\0').intern(),
                decode(20, 176, '\0').intern());
    }

    public final void setPlace(String place) {
        prefs.edit().putString(decode(17, 159, '\0').intern(), place)
                .commit();
    }

    public final Point getHome() {
        // Reads preferences only once; a missing key and a value that deserializes to null both
        // yield the -1000 sentinel, so callers never receive null.
        if (homePoint == null) {
            String string = prefs.getString(decode(13, 214, '\u094a').intern(), null);
            if (string == null) {
                homePoint = new Point(-1000, -1000);
            } else {
                homePoint = (Point) CodecUtils.deserialize(string);
                if (homePoint == null) {
                    homePoint = new Point(-1000, -1000);
                }
            }
        }
        return homePoint;
    }

    public final Point getWork() {
        if (workPoint == null) {
            String string = prefs.getString(decode(15, 227, '\ud785').intern(), null);
            if (string == null) {
                workPoint = new Point(-1000, -1000);
            } else {
                workPoint = (Point) CodecUtils.deserialize(string);
                if (workPoint ==null) {
                    workPoint = new Point(-1000, -1000);
                }
            }
        }
        return workPoint;
    }

    public final void setHome(Point point) {
        // An unset point drops the address but is still persisted below, so getHome later returns
        // the sentinel.
        if (point.getLat() == -1000) {
            // Clears the stored home address
            prefs.edit().remove(decode(12, 242, '\0').intern()).commit();
            homeAddress = null;
        } else {
            // Read before homePoint is overwritten, so needsRefresh compares the new point against
            // the previous one.
            Point old = getHome();
            // Reverse geocoding only runs while the flag is set
            if (geocodingEnabled && needsRefresh(old, point, getHomeAddress())) {
                if (homeTask != null) {
                    homeTask.cancel(false);
                }
                ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decode(47, 254, '\0').intern(), point);
                homeTask = new HomeGeocodeTask(this, point.getLat(), point.getLon());
                homeTask.execute();
            }
        }
        // The point is stored whether or not a lookup started; the task checks getHome when it
        // finishes.
        homePoint = point;
        prefs.edit().putString(decode(13, 214, '\u094a').intern(), CodecUtils.serialize(point))
                .commit();
    }

    public final void setWork(Point point) {
        if (point.getLat() == -1000) {
            // Clears the stored work address
            prefs.edit().remove(decode(14, 301, '\u2f01').intern()).commit();
            workAddress = null;
        } else {
            Point old = getWork();
            // Reverse geocoding only runs while the flag is set
            if (geocodingEnabled && needsRefresh(old, point, getWorkAddress())) {
                if (workTask != null) {
                    workTask.cancel(false);
                }
                ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decode(49, 315, '\0').intern(), point);
                workTask = new WorkGeocodeTask(this, point.getLat(), point.getLon());
                workTask.execute();
            }
        }
        // Stored after any lookup starts, just as in setHome.
        workPoint = point;
        prefs.edit().putString(decode(15, 227, '\ud785').intern(), CodecUtils.serialize(point))
                .commit();
    }

    private static boolean needsRefresh(@NonNull Point oldPoint, @NonNull Point newPoint, @Nullable GeoAddress old) {
        boolean refresh = false;
        // Both unset gives false, unset to set gives true, and set to unset gives false. Set to
        // set refreshes when the points are over 100 metres apart or no address is cached, so a
        // 150 m move refreshes while a 50 m move with a cached address does not.
        if (!(oldPoint.getLat() == -1000 && newPoint.getLat() == -1000)) {
            if (oldPoint.getLat() == -1000) {
                refresh = true;
            } else if (newPoint.getLat() != -1000) {
                Location oldPointLoc = new Location("");
                oldPointLoc.setLatitude(oldPoint.getLat());
                oldPointLoc.setLongitude(oldPoint.getLon());
                Location newPointLoc = new Location("");
                newPointLoc.setLatitude(newPoint.getLat());
                newPointLoc.setLongitude(newPoint.getLon());
                // distanceTo returns metres, so 100 is the movement threshold in metres.
                refresh = oldPointLoc.distanceTo(newPointLoc) > 100 || old == null;
            }
        }
        return refresh;
    }

    public final Set<String> getHomeSsids() {
        Set<String> idSet = new HashSet<>();
        // From Honeycomb on, the set is read natively with an empty default; older releases use
        // the joined string and the in-memory cache.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            idSet = prefs.getStringSet(decode(12, 364, '\0').intern(), idSet);
        } else {
            idSet = loadHomeSsids();
        }
        return idSet;
    }

    public final Set<String> getWorkSsids() {
        Set<String> idSet = new HashSet<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            idSet = prefs.getStringSet(decode(14, 376, '\0').intern(), idSet);
        } else {
            idSet = loadWorkSsids();
        }
        return idSet;
    }

    public final void setHomeSsids(HashSet set) {
        // Clearing the cache makes the next loadHomeSsids re-read the string just saved instead of
        // returning the old set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            saveSet(decode(16, 500, '\0').intern(), set);
            homeSsidsCache = null;
        } else {
            prefs.edit().putStringSet(decode(12, 364, '\0').intern(), set).commit();
        }
    }

    public final void setWorkSsids(HashSet set) {
        // Same split by release as setHomeSsids, using the work keys.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            saveSet(decode(18, 482, '\0').intern(), set);
            workSsidsCache = null;
        } else {
            prefs.edit().putStringSet(decode(14, 376, '\0').intern(), set).commit();
        }
    }

    public final GeoAddress getHomeAddress() {
        if (homeAddress == null) {
            String homeString = prefs.getString(decode(12, 242, '\0').intern(), null);
            if (homeString != null) {
                try {
                    // A failed deserialization is only logged and leaves homeAddress null, so the
                    // next call retries the read.
                    homeAddress = (GeoAddress) CodecUtils.deserialize(homeString);
                } catch (Throwable thrw) {
                    ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                            decode(45, 390, '\0').intern());
                }
            }
        }
        return homeAddress;
    }

    public final GeoAddress getWorkAddress() {
        if (workAddress == null) {
            String workString = prefs.getString(decode(14, 301, '\u2f01').intern(), null);
            if (workString != null) {
                try {
                    // Same retry behaviour as getHomeAddress: a failure is logged and workAddress
                    // stays null.
                    workAddress = (GeoAddress) CodecUtils.deserialize(workString);
                } catch (Throwable thrw) {
                    ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                            decode(47, 435, '\0').intern());
                }
            }
        }
        return workAddress;
    }

    private HashSet loadWorkSsids() {
        if (workSsidsCache == null) {
            // Cached after the first load; setWorkSsids clears it so the next call reloads.
            workSsidsCache = loadSet(decode(18, 482, '\0').intern());
        }
        return workSsidsCache;
    }


    private HashSet loadHomeSsids() {
        if (homeSsidsCache == null) {
            homeSsidsCache = loadSet(decode(16, 500, '\0').intern());
        }
        return homeSsidsCache;
    }

    private void saveSet(@NonNull String key, HashSet set) {
        if (set != null) {
            // Joins the entries with a one-character separator that loadSet splits on again.
            String keyCreated = TextUtils.join(decode(1, 516, '\u422a').intern(), set);
            prefs.edit().putString(key, keyCreated).commit();
        } else {
            // A null set writes null under the key, which loadSet then reads as an empty set.
            prefs.edit().putString(key, null).commit();
        }
    }

    private HashSet loadSet(@NonNull String key) {
        String idString = prefs.getString(key, null);
        // An empty or missing string yields a new empty set rather than null.
        if (!TextUtils.isEmpty(idString)) {
            return new HashSet(Arrays.asList(idString.split(decode(1, 516, '\u422a').intern())));
        } else {
            return new HashSet();
        }
    }
}

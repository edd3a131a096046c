/*
 * Tracks one device through a small numeric state machine that advances once per call to update,
 * which takes the latest position fix, motion flags and source flags and leaves its results in
 * fields that the getters read. Each call sorts the incoming Location into one of two bounded
 * lists by accuracy and measures how far the fixes spread. It then decides whether the device has
 * left its place, supervises the LocationTracker and steps the mode switch, which starts a
 * session, averages up to five slow fixes into currentPoint and watches the distance to that
 * point. After the switch it updates lastDistance, drift, the trigger values and the anchor, and
 * it rebuilds statusLine and debugLog on every call. The caller must assign recentFixes,
 * fixHistory, currentPoint, anchorPoint, markerPoint and referencePoint before the first update,
 * because the class never creates them. Static thresholds, pendingState and the distance buffer
 * are shared by every instance.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.analytics.FenronorServiceAnalyticsParams;
import fenronor.pd.service.api.common.Point;

import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

public final class MobilityStateTracker {
    /**
     * Multiplier used by decryptString: each character at position i is XORed with CIPHER_KEY * i,
     * and only the low 16 bits of that product survive the cast to char.
     */
    private static long CIPHER_KEY;
    /**
     * Character table that decryptString slices by offset and length; every label, status text and
     * log text in the class comes from it. initCipher sets it once when the class loads.
     */
    private static char[] ENCRYPTED_CHARS;
    /**
     * Mean Earth radius in metres, the factor that turns the central angle computed in
     * distanceMeters into a distance.
     */
    private static double EARTH_RADIUS = 6371000.0;//m
    /**
     * In mode 1, the newest history fix must lie more than this many metres from previousPoint
     * before the odometer schedules a check. It is static, so setThresholds changes it for all
     * instances.
     */
    private static int minMoveMeters = 250;
    /**
     * Seconds without a valid fix after which mode 1 sets the next check 15 s ahead; a value of 0
     * or less turns this test off. It is shared by all instances through setThresholds.
     */
    private static int idleTimeoutSec = 120;
    /**
     * Minimum age in milliseconds of the tracker's alarm time before the status-string test may
     * stop the tracker; 120000 ms is two minutes.
     */
    private static int alarmResetIntervalMs = 120000;
    /**
     * Two-slot buffer written by every distanceMeters call: slot 0 receives the great-circle
     * result and slot 1 a flat estimate. Being static, it is shared by all instances and
     * overwritten on each call.
     */
    private static double[] SINCOS_BUFFER = new double[2];
    /**
     * Static hand-off value read through getPendingState. It is -1 after resetPendingState, 1
     * after update starts a session from mode 1, and 0 after update forces mode back to 1. All
     * instances write the same variable.
     */
    private static int pendingState = -1;

    /**
     * Holds -1 while no anchor exists. Otherwise it is the lastDistance recorded when a trigger
     * fired, and it moves again whenever lastDistance drifts more than 10 m away from it.
     */
    public double anchorDistance;
    public double baselineDistance;
    /**
     * elapsedRealtime at which the lock computed in modes 4 and 5 runs out. getRemainingLockMs
     * reports the time left, and event 8 is sent once while this lies in the future.
     */
    public long deadline;
    /**
     * Distance of the latest valid fix to the reference used by the mode switch. It is -1 after
     * any call that has no valid fix or has a negative accuracy; previousDistance keeps the value
     * from the call before.
     */
    public double lastDistance;
    public double previousDistance;
    /**
     * Largest pairwise spread in the fix lists, where spread means distance minus both accuracies.
     * During the exit decision it counts only lists that grew on this call; afterwards it holds
     * the larger spread of the two lists.
     */
    public double maxPairDistance;
    public long startedAt;
    /**
     * Metres from the newest history fix to currentPoint, less that fix's accuracy and clamped at
     * 0. reset sets it to -1.
     */
    public int distanceToTarget;
    public double distance;
    /**
     * Is 1 only on the call that seeds averaging with its first slow fix; every call clears it
     * before the mode switch.
     */
    public int firstSampleFlag;
    public int roundedDistance;
    /**
     * Records which trigger fired last: 0 for drift, 1 for being near the target under lock, 2 for
     * a recent fix with no lock. reset sets it to -1, and it is not cleared when triggerFlag
     * drops.
     */
    public int triggerReason;
    /**
     * elapsedRealtime until which a trigger holds the lock. Every call with triggerFlag 1 sets it
     * ten minutes ahead. It is 0 when no lock was set, and it returns to 0 after reset or after
     * certain tracker stops.
     */
    public long lockUntil;
    /**
     * Set by a motion signal. Together with elapsed session time, it ends averaging in mode 2.
     */
    public boolean sawMotion;
    /**
     * Set to 1 whenever anchorPoint moves. consumePending reports it once and then clears it.
     */
    public int anchorUpdated;
    /**
     * Holds fixes with an accuracy of 200 m or better. A fix is appended only when it is newer
     * than the last entry and more than 50 m from it. Pruning keeps at most 60 entries and drops
     * entries older than 15 minutes, but never removes the last one.
     */
    public Vector<Location> recentFixes;
    /**
     * Number of slow valid fixes averaged into currentPoint in mode 2, from 0 to 5; 5 means
     * averaging is complete.
     */
    public int phase;
    /**
     * Follows the same rules as recentFixes, but for fixes whose accuracy is worse than 200 m.
     */
    public Vector<Location> fixHistory;
    /**
     * Wall-clock time of the last trimFixes. A fix whose time is not later than this is never
     * added to either list.
     */
    public long lastFlushTime;
    /**
     * Only update changes this state. Mode 1 waits for motion and starts a session, 2 averages
     * slow fixes, and 3 holds the point for 180 s before moving to 5. Modes 5 and 4 switch on the
     * distance to currentPoint, and 0 follows 30 minutes without motion. Fast movement,
     * shouldNotify or requestReset force mode back to 1.
     */
    public int mode;
    /**
     * Holds mode as it was at the end of the previous update, so the next call can spot a change
     * from 4 to 5.
     */
    public int previousMode;
    /**
     * Set to 1 when mode turns from 4 to 5 more than 180 s into the session. It is cleared when
     * mode 5 changes to 4 and by reset.
     */
    public int pendingReport;
    /**
     * Accuracy of currentPoint in metres. During averaging it temporarily holds the sum of the
     * integer accuracies. -1 marks that no point was found and -2 marks a timeout; any negative
     * value makes isTracking false.
     */
    public int accuracy;
    /**
     * Set by one of the three trigger rules near the end of update. It is cleared whenever the
     * drift rule does not fire, and also when drift is 0.
     */
    public int triggerFlag;
    /**
     * Running sum of the capped distance steps toward currentPoint in modes 4 and 5. It has a
     * floor of -15, cannot exceed lastDistance, and is 0 in every other mode.
     */
    public double drift;
    /**
     * elapsedRealtime of the next scheduled check. Setting it to now - 1000 marks the check due at
     * once. Calls that arrive while it still lies ahead are counted in eventCount.
     */
    public long nextCheckTime;
    public long eventCount;
    public long rateStart;
    /**
     * Wall-clock start of the current session, set when mode 1 starts one. elapsedSeconds is
     * measured from it, and published locations carry it as their time.
     */
    public long sessionStart;
    /**
     * Whole seconds since sessionStart, recomputed in modes 2 to 5; mode 1 holds it at 0.
     */
    public long elapsedSeconds;
    /**
     * Seconds into the session at which the first slow valid fix arrived. It is 0 when that fix
     * came with the starting call and -1 while in mode 1.
     */
    public long firstFixTime;
    /**
     * Position of the valid fix at which the anchor was last set or moved.
     */
    public Point anchorPoint;
    public Point startPoint;
    /**
     * Net count of fast fixes at new positions. More than five, together with a good fix, forces
     * mode 1.
     */
    public int strikes;
    /**
     * Averaged or chosen stop position; a latitude of -1000 marks that there is none. update
     * changes its fields in place.
     */
    public Point currentPoint;
    public long lastUpdateTime;
    /**
     * Last point counted by the odometer, which adds the distance from it to each new point.
     */
    public Point previousPoint;
    public Point referencePoint;
    /**
     * Rolling evidence of motion, kept between 0 and 15. While it is above 0, the alert, drift and
     * reason-1 trigger rules may run.
     */
    public int hitCount;
    public Point markerPoint;
    /**
     * Holds the sourceFlag argument from the previous update, kept so the change from 0 to 1 can
     * be detected.
     */
    public int sourceFlag;
    private String lastSummary = "";
    private String debugDetail = "";
    /**
     * Mean of the integer accuracies averaged so far, which may differ from accuracy while
     * averaging runs.
     */
    private int smoothedAccuracy = 0;
    /**
     * Latched while averaging waits without any valid fix. It turns accuracy into -2 when mode 3
     * is entered, and reset clears it.
     */
    private boolean timedOut = false;
    public double averageAccuracy = 0.0d;
    /**
     * Counter reading captured when the session starts. While it is 0, delta stays 0.
     */
    public double lastReading = 0.0d;
    /**
     * Difference between stepCountOverride and lastReading, so it is measured from the start of
     * the session, not from the previous call.
     */
    public double delta = 0.0d;
    private double prevDelta = 0.0d;
    private boolean shaky = false;
    private boolean unstable = false;
    private boolean pinned = false;
    private boolean fresh = false;
    private boolean alertSent = false;
    /**
     * Coordinates of the previous call. They are used only to tell whether a fast fix sits at a
     * new position; -1000 marks none.
     */
    private double lastLat = -1000.0d;
    private double lastLon = -1000.0d;
    /**
     * Set when a large spread arrives without eventId 1 and without a source, so that a later call
     * with sourceFlag 1 or visible GPS can still report the exit.
     */
    private boolean transitioning = false;
    /**
     * Running coordinate sums during averaging; each currentPoint coordinate is its sum divided by
     * totalSamples.
     */
    public double latSum = -1000.0d;
    public double lonSum = -1000.0d;
    public double totalSamples = 0.0d;
    private double accuracySum = 0.0d;
    /**
     * When false, the exit path and the near-target extension run whatever notify and the distance
     * say.
     */
    private boolean allowed = true;
    public boolean stationary = false;
    /**
     * One of the two switches that can enable isTracking; the other is the fallbackFeature bit in
     * MobilityService.featureFlags.
     */
    private boolean fallbackEnabled = false;
    /**
     * Makes isTracking false, and it blocks the exit unless the service allows resuming or has an
     * override active.
     */
    public boolean suspended = false;
    /**
     * Radius in metres around currentPoint. It reduces the distance before the lock time is
     * computed, and it bounds distanceToTarget for the extension. It also sets the drift band at
     * 1.5 times its value and gives the drift trigger its limit.
     */
    private int threshold = 100;
    private int minPoints = 15;
    /**
     * Result of the exit decision for this call; it is reset to false at the start of each
     * decision outside mode 1.
     */
    private boolean notify = false;
    /**
     * Enables the odometer in mode 1; switching it off through setTrackingEnabled zeroes
     * totalDistance.
     */
    public boolean trackingEnabled = false;
    /**
     * Metres travelled, with each step truncated to a long before it is added.
     */
    public long totalDistance = 0L;
    /**
     * elapsedRealtime of the last valid fix seen in mode 1 with tracking enabled; the idle test
     * compares against it.
     */
    private long lastValidFixElapsed = 0L;
    /**
     * Final fix taken from the tracker after it stopped. It is published and passed to
     * onLocationResolved, and it is null when the tracker had none.
     */
    private Location lastLocation = null;
    public long lastFixTime = 0L;
    /**
     * Latched when motion is seen in mode 2. Once averaging holds five samples, it lets update
     * replace currentPoint with a far, accurate fix from MobilityService's history, and it is then
     * cleared.
     */
    public boolean pendingRefresh = false;
    /**
     * statusLine and debugLog are rebuilt at the start of each update and extended as the call
     * proceeds.
     */
    private String statusLine = "";
    private String debugLog = "";
    /**
     * Names the last branch that set it. It is not cleared between calls, so a call that matches
     * no branch keeps the earlier text.
     */
    private String reason = "";
    /**
     * Holds isStillOrMoving from the previous call. It is assigned at the end of update, so the
     * mode 1 case still sees the earlier value.
     */
    private boolean shortcut = false;
    /**
     * Set by requestReset. It is consumed by any update that enters the block for modes other than
     * 1, and it acts only if mode is still not 1 at that point.
     */
    private boolean resetRequested = false;

    static {
        // Runs once when the class loads, so the table and multiplier are in place before any
        // decryptString call.
        initCipher();
    }

    /**
     * Builds a string of the given length from ENCRYPTED_CHARS starting at offset. Each character
     * is XORed with CIPHER_KEY times its position and with key, then narrowed to char. With a key
     * of 0, only the position term remains. Every caller interns the result.
     */
    private static String decryptString(int offset, int length, char key) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (ENCRYPTED_CHARS[offset + i] ^ (CIPHER_KEY * i) ^ key);
        }
        return new String(chars);
    }

    /**
     * Only raises a flag. The return to mode 1, with reset() for modes 0, 4 and 5, happens inside
     * a later update.
     */
    public final void requestReset() {
        resetRequested = true;
    }

    public final String getStatusLine() {
        return statusLine;
    }

    /**
     * Picks one of two fixed prefixes by timedOut, then appends a fixed middle part and
     * firstFixTime, which is -1 while in mode 1.
     */
    public final String getLabel() {
        String prefix = timedOut
                ? decryptString(0, 19, (char) 0x0000).intern()
                : decryptString(19, 23, (char) 0x6e59).intern();
        return prefix + decryptString(42, 14, (char) 0x0000).intern() + firstFixTime;
    }

    public final String getDebugLog() {
        return debugLog;
    }

    /**
     * Needs either fallbackEnabled or the service's fallbackFeature bit, plus not suspended and a
     * non-negative accuracy; the -1 and -2 markers therefore switch it off.
     */
    public final boolean isTracking() {
        return (fallbackEnabled || (MobilityService.featureFlags & MobilityService.fallbackFeature) > 0)
                && !suspended
                && accuracy >= 0;
    }

    /**
     * Runs one step of the tracker. The latest fix arrives both as raw values and as a Location,
     * along with motion, source, counter and status inputs. In order, the call updates counters,
     * the lock, the fix lists, the exit decision, the alert, forced returns to mode 1, tracker
     * supervision, the odometer, delta, the mode switch, drift, triggers and the anchor.
     */
    public final void update(
            MobilityService mobilityService,
            boolean isStillOrMoving,
            boolean forceReset,
            boolean hasRecentFix,
            boolean forceStatus,
            int sourceFlag,
            int motionFlag,
            int mobilityMode,
            double latitude,
            double longitude,
            double accuracyMeters,
            double speedValue,
            int isValid,
            float fixAccuracy,
            boolean flag16,
            Location location,
            boolean flag18,
            int countValue,
            boolean flag20,
            long eventId,
            double stepCountOverride,
            int flag22,
            int flag23,
            String timeString,
            int flag25,
            int flag26,
            String statusString,
            int flag28,
            int flag29) {
        // Both texts start over here; every later section appends to them.
        statusLine = minPoints + decryptString(56, 1, (char) 0x56ff).intern()
                + threshold + decryptString(56, 1, (char) 0x56ff).intern()
                + fallbackEnabled + decryptString(57, 3, (char) 0x0000).intern();
        debugLog = decryptString(60, 19, (char) 0x0000).intern()
                + fallbackEnabled + decryptString(79, 1, (char) 0xe6ce).intern();
        debugLog += decryptString(80, 31, (char) 0x0000).intern()
                + threshold + decryptString(79, 1, (char) 0xe6ce).intern();
        debugLog += decryptString(111, 28, (char) 0x0000).intern()
                + minPoints + decryptString(79, 1, (char) 0xe6ce).intern();
        debugLog += decryptString(139, 26, (char) 0x0000).intern()
                + suspended + decryptString(79, 1, (char) 0xe6ce).intern();
        debugLog += decryptString(165, 28, (char) 0x0000).intern()
                + accuracy + decryptString(79, 1, (char) 0xe6ce).intern();
        // gpsPoint always takes the argument coordinates, even when isValid is not 1, so the later
        // validity checks decide whether it is used.
        Point gpsPoint = new Point(-1000.0d, -1000.0d);
        gpsPoint.Lat = latitude;
        gpsPoint.Long = longitude;
        // Count fast fixes at a new position; slow fixes reduce the count
        if (speedValue > 6.0d && isValid == 1) {
            // A fast fix repeated at the same coordinates adds no strike. For example, six fast
            // valid fixes at new positions give 6, enough to force mode 1 when accuracy is under
            // 50 m. Each slow valid fix, with speed under 3, takes one away, never going below 0.
            if (lastLat != latitude || lastLon != longitude) {
                strikes++;
            }
        } else if (speedValue < 3.0d && isValid == 1) {
            strikes--;
            if (strikes < 0) {
                strikes = 0;
            }
        }
        lastLon = longitude;
        lastLat = latitude;
        // hitCount falls by one on each call with mobilityMode at most 12 and no motion flag, and
        // rises otherwise. Starting from 0, sixteen rising calls in a row reach the cap of 15 on
        // the fifteenth; the sixteenth keeps 15 and forces motionFlag to 1.
        if (mobilityMode <= 12 && motionFlag != 1) {
            if (hitCount > 0) {
                hitCount--;
            }
        } else {
            hitCount++;
            if (hitCount > 15) {
                hitCount = 15;
                motionFlag = 1;
            }
        }
        // isStillOrMoving overrides motion entirely and shortens the source timeout from 120 s to
        // 90 s.
        int finalMotionFlag = isStillOrMoving ? 0 : motionFlag;
        int effectiveTimeout = isStillOrMoving ? 90 : 120;
        // lastUpdateTime is stamped on every call while the source flag is 0, and once more when
        // it turns from 0 to 1. After that it measures how long the source has been 1, unless
        // motion, flag18 or other events stamp it again.
        if (sourceFlag == 1 && this.sourceFlag == 0) {
            lastUpdateTime = SystemClock.elapsedRealtime();
        }
        this.sourceFlag = sourceFlag;
        if (this.sourceFlag == 0) {
            lastUpdateTime = SystemClock.elapsedRealtime();
        }
        // Counts calls that arrive before the scheduled check; getEventRate turns this count into
        // a rate.
        if (nextCheckTime > SystemClock.elapsedRealtime()) {
            eventCount++;
        }
        // In mode 1, each valid fix marks the check as already due.
        if (mode == 1 && isValid == 1) {
            nextCheckTime = SystemClock.elapsedRealtime() - 1000L;
        }
        // In modes 4 and 5, a fix more accurate than 50 m sets the lock at one second per two
        // metres beyond threshold, using integer division. For example, 400 m with threshold 100
        // gives 300 m and a 150 s lock. 150 m gives 25 s, raised to 60 s while a trigger lock is
        // active.
        if (isValid == 1 && fixAccuracy < 50.0f
                && (mode == 4 || mode == 5)) {
            // The cast truncates the distance before threshold is subtracted. The clamp gives a
            // fix inside the radius a lock of zero length.
            int distance = (int) distanceMeters(gpsPoint, currentPoint) - threshold;
            if (distance < 0) {
                distance = 0;
            }
            long lockMillis = (distance / 2) * 1000L;
            if (lockUntil > SystemClock.elapsedRealtime() && lockMillis < 60000L) {
                lockMillis = 60000L;
            }
            deadline = lockMillis + SystemClock.elapsedRealtime();
        }
        debugLog += decryptString(193, 22, (char) 0x0000).intern()
                + ((deadline - SystemClock.elapsedRealtime()) / 1000L)
                + decryptString(79, 1, (char) 0xe6ce).intern();
        // These flags record additions to a list that already had entries; the first fix placed
        // into an empty list does not count as new movement.
        boolean addedRecent = false;
        boolean addedHistory = false;
        // Inaccurate fixes go to the history, accurate ones to the recent list
        if (location != null && location.getAccuracy() > 200.0f) {
            if (fixHistory.size() == 0) {
                if (location.getTime() > lastFlushTime) {
                    fixHistory.add(location);
                }
            } else if (location.getTime() > lastFlushTime) {
                Location lastFix = fixHistory.lastElement();
                if (location.getTime() > lastFix.getTime()) {
                    if (distanceBetween(location, lastFix) > 50.0) {
                        fixHistory.add(location);
                        addedHistory = true;
                        ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                                decryptString(215, 25, (char) 0xe927).intern(),
                                decryptString(240, 14, (char) 0xe37b).intern(),
                                location.getLatitude(), location.getLongitude(), location.getTime(), location.getAccuracy());
                    }
                }
            }
        } else if (location != null) {
            if (recentFixes.size() == 0) {
                if (location.getTime() > lastFlushTime) {
                    recentFixes.add(location);
                }
            } else if (location.getTime() > lastFlushTime) {
                Location lastRecent = recentFixes.lastElement();
                if (location.getTime() > lastRecent.getTime()) {
                    if (distanceBetween(location, lastRecent) > 50.0) {
                        recentFixes.add(location);
                        ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                                decryptString(254, 26, (char) 0x0000).intern(),
                                decryptString(240, 14, (char) 0xe37b).intern(),
                                location.getLatitude(), location.getLongitude(), location.getTime(), location.getAccuracy());
                        addedRecent = true;
                    }
                }
            }
        }
        // Removes entries from the front while the oldest is more than 15 minutes old by wall
        // clock or the list holds over 60. It stops at one entry, so the newest fix always
        // survives. size holds the length before pruning, for the log.
        if (fixHistory.size() > 1) {
            Location first = fixHistory.firstElement();
            int size = fixHistory.size();
            while (true) {
                if (first.getTime() + 900000L < System.currentTimeMillis() || fixHistory.size() > 60) {
                    fixHistory.remove(0);
                    if (fixHistory.size() != 1) {
                        first = fixHistory.firstElement();
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }
            if (size != fixHistory.size()) {
                ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                        decryptString(280, 28, (char) 0x65dd).intern(),
                        decryptString(308, 8, (char) 0x1315).intern(), size,
                        decryptString(316, 8, (char) 0xb503).intern(), fixHistory.size());
            }
        }
        // Applies the same pruning to the accurate list.
        if (recentFixes.size() > 1) {
            int size = recentFixes.size();
            Location first = recentFixes.firstElement();
            while (true) {
                if (first.getTime() + 900000L < System.currentTimeMillis() || recentFixes.size() > 60) {
                    recentFixes.remove(0);
                    if (recentFixes.size() != 1) {
                        first = recentFixes.firstElement();
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }
            if (size != recentFixes.size()) {
                ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                        decryptString(324, 29, (char) 0x0000).intern(),
                        decryptString(308, 8, (char) 0x1315).intern(), size,
                        decryptString(316, 8, (char) 0xb503).intern(), recentFixes.size());
            }
        }
        // shouldNotify is the strongest exit signal: later in this call it forces mode 1 whatever
        // the other branches found.
        boolean shouldNotify = false;
        // In mode 1 no exit is decided, and any remembered transition is dropped.
        if (mode != 1) {
            // -9999 marks a list with fewer than two fixes, so that list cannot win the
            // comparisons below.
            double historySpread = -9999.0d;
            if (fixHistory.size() > 1) {
                historySpread = -9999.0d;
                // Compares every ordered pair, including each fix with itself, which gives minus
                // twice its accuracy. The work grows with the square of the list size, at most 60
                // by 60.
                for (int i = 0; i < fixHistory.size(); i++) {
                    for (int j = 0; j < fixHistory.size(); j++) {
                        double span = distanceBetween(fixHistory.get(i), fixHistory.get(j))
                                - fixHistory.get(i).getAccuracy()
                                - fixHistory.get(j).getAccuracy();
                        if (historySpread < span) {
                            historySpread = span;
                        }
                    }
                }
            }
            double recentSpread = -9999.0d;
            if (recentFixes.size() > 1) {
                // Compares only the newest accurate fix with each earlier one, so only a move by
                // the latest fix shows up here.
                for (int i = 0; i < recentFixes.size() - 1; i++) {
                    // For example, a newest fix 300 m from an earlier one, with accuracies of 20 m
                    // and 30 m, gives a span of 250. That does not pass the strict 250 test below.
                    double span = distanceBetween(recentFixes.lastElement(), recentFixes.get(i))
                            - recentFixes.lastElement().getAccuracy()
                            - recentFixes.get(i).getAccuracy();
                    if (recentSpread < span) {
                        recentSpread = span;
                    }
                }
            }
            // Only lists that gained a fix on this call count for the decision. With no new fix,
            // this stays 0 and neither spread branch can fire.
            maxPairDistance = 0.0d;
            if (addedRecent) {
                maxPairDistance = recentSpread;
            }
            if (addedHistory) {
                maxPairDistance = maxPairDistance > historySpread ? maxPairDistance : historySpread;
            }
            notify = false;
            // GPS counts as visible only when countValue is above 50 and flag20 is set.
            boolean gpsVisible = countValue > 50 && flag20;
            // The branches are tried in order, and only the first match sets reason. Only the
            // first branch sets shouldNotify, and it needs a recent fix, flag16 and
            // isStillOrMoving together.
            if (hasRecentFix && flag16 && isStillOrMoving) {
                reason = decryptString(353, 29, (char) 0xfd0d).intern();
                shouldNotify = true;
            } else if (maxPairDistance > 250.0d) {
                reason = decryptString(382, 26, (char) 0x485d).intern();
                if (eventId == 1L) {
                    notify = true;
                } else {
                    transitioning = true;
                }
                if (sourceFlag == 1 || gpsVisible) {
                    notify = true;
                    AnalyticsParamsCodec.incrementCount(FenronorServiceAnalyticsParams.DISTANCE_MOVED);
                }
            } else if ((sourceFlag == 1 || gpsVisible) && transitioning) {
                reason = decryptString(408, 34, (char) 0x0000).intern();
                notify = true;
                AnalyticsParamsCodec.incrementCount(FenronorServiceAnalyticsParams.DISTANCE_MOVED);
            } else if (maxPairDistance > 0.0d && (isStillOrMoving || hasRecentFix)) {
                reason = decryptString(442, 24, (char) 0x481a).intern();
                notify = true;
                AnalyticsParamsCodec.incrementCount(FenronorServiceAnalyticsParams.MOVEMENT_WITH_ACTIVITY);
            } else if (mode == 2 && (sourceFlag == 1 || gpsVisible)) {
                reason = decryptString(466, 34, (char) 0x2c28).intern();
                notify = true;
                AnalyticsParamsCodec.incrementCount(FenronorServiceAnalyticsParams.MOVEMENT_WHILE_PENDING);
            } else if (sourceFlag == 1
                    && SystemClock.elapsedRealtime() - lastUpdateTime > effectiveTimeout * 1000L) {
                reason = decryptString(500, 25, (char) 0x5f06).intern();
                if (!forceReset) {
                    notify = true;
                    AnalyticsParamsCodec.incrementCount(FenronorServiceAnalyticsParams.SOURCE_TIMEOUT);
                }
            } else if (sourceFlag == 1 && hasRecentFix) {
                reason = decryptString(525, 31, (char) 0x0000).intern();
                notify = true;
                AnalyticsParamsCodec.incrementCount(FenronorServiceAnalyticsParams.RECENT_FIX);
            }
            // Suspension blocks the exit unless the service allows resuming or has an override
            // active.
            boolean canExit = !suspended
                    || MobilityService.isResumeAllowed()
                    || MobilityService.isOverrideActive();
            // && binds tighter than ||, so a false allowed runs this even without notify.
            // extendDeadline only moves a check that is overdue, so repeated notifications do not
            // keep pushing it out.
            if (notify && canExit || !allowed) {
                transitioning = false;
                extendDeadline(45);
                AnalyticsParamsCodec.incrementCount(FenronorServiceAnalyticsParams.EXIT_TRIGGERED);
            }
            // After the decision, this reports the larger spread of both lists, whether or not
            // they gained a fix. A value of 0 or less clears any remembered transition.
            maxPairDistance = historySpread > recentSpread ? historySpread : recentSpread;
            if (maxPairDistance <= 0.0d) {
                transitioning = false;
            }
        } else {
            transitioning = false;
        }
        // Skipped while currentPoint holds the -1000 marker.
        if (currentPoint.Lat != -1000.0d
                && (recentFixes.size() > 0 || fixHistory.size() > 0)) {
            // Only the history list feeds distanceToTarget. When only accurate fixes exist, the
            // previous value is kept, and the clamp then turns a -1 left by reset into 0.
            if (fixHistory.size() > 0) {
                // The cast truncates before the accuracy is subtracted; for example, 180.7 m with
                // an accuracy of 60 gives 120.
                distanceToTarget = (int) distanceBetween(fixHistory.lastElement(), currentPoint);
                distanceToTarget -= fixHistory.lastElement().getAccuracy();
            }
            distanceToTarget = Math.max(0, distanceToTarget);
            if (isTracking()) {
                statusLine += decryptString(556, 22, (char) 0x5722).intern();
            } else {
                statusLine += decryptString(578, 23, (char) 0x3a54).intern();
            }
        }
        debugLog += decryptString(601, 18, (char) 0x174e).intern()
                + hitCount + decryptString(619, 5, (char) 0xee88).intern();
        debugLog += decryptString(624, 9, (char) 0x0000).intern()
                + ((nextCheckTime - SystemClock.elapsedRealtime()) / 1000L)
                + decryptString(79, 1, (char) 0xe6ce).intern();
        // While the deadline lies ahead, event 8 is sent once, and alertSent blocks repeats until
        // the deadline passes.
        if (hitCount > 0 && (mode == 4 || mode == 5) && isTracking()) {
            statusLine += decryptString(633, 14, (char) 0x3f7d).intern();
            if (deadline > SystemClock.elapsedRealtime()) {
                if (!alertSent) {
                    MobilityService.sendEvent(8);
                    alertSent = true;
                }
            } else {
                alertSent = false;
                // By precedence this reads as (inside threshold and not the -1 reset value) or not
                // allowed. extendDeadline(30) moves only a check that is overdue.
                if (distanceToTarget < threshold && distanceToTarget != -1 || !allowed) {
                    extendDeadline(30);
                    reason = decryptString(647, 14, (char) 0xe73d).intern();
                }
            }
        }
        // A motion signal, after the isStillOrMoving override, refreshes the update time and
        // clears strikes. In modes other than 1 and 2 it also cuts both lists to their newest fix.
        if (finalMotionFlag == 1) {
            sawMotion = true;
            lastUpdateTime = SystemClock.elapsedRealtime();
            strikes = 0;
            if (mode != 1 && mode != 2) {
                trimFixes();
            }
        }
        // flag18 counts as activity for the source timeout.
        if (flag18) {
            lastUpdateTime = SystemClock.elapsedRealtime();
        }
        // Three conditions force mode back to 1, in this order: sustained fast movement,
        // shouldNotify and a pending requestReset. reset() runs first for modes 0, 4 and 5, and
        // pendingState becomes 0 for getPendingState callers.
        if (mode != 1) {
            // Needs more than five strikes, so one fast fix alone cannot return to mode 1; modes 2
            // and 3 switch without reset().
            if (speedValue > 6.0d && isValid == 1 && fixAccuracy < 50.0f && strikes > 5) {
                if (mode == 5 || mode == 4) {
                    reset();
                } else if (mode == 0) {
                    reset();
                }
                ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.STATE,
                        decryptString(661, 2, (char) 0x0000).intern(), 1,
                        decryptString(663, 4, (char) 0x0000).intern(), mode,
                        decryptString(667, 117, (char) 0x0f9e).intern(),
                        decryptString(784, 5, (char) 0x0000).intern(), speedValue,
                        decryptString(789, 6, (char) 0x58a6).intern(), isValid,
                        decryptString(795, 8, (char) 0xe6a7).intern(), fixAccuracy,
                        decryptString(803, 15, (char) 0x0000).intern(), strikes);
                mode = 1;
                pendingState = 0;
            }
            if (shouldNotify) {
                if (mode == 5 || mode == 4 || mode == 0) {
                    reset();
                }
                ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.STATE,
                        decryptString(661, 2, (char) 0x0000).intern(), 1,
                        decryptString(663, 4, (char) 0x0000).intern(), mode,
                        decryptString(818, 18, (char) 0x0000).intern(),
                        decryptString(836, 20, (char) 0x0000).intern(), shouldNotify);
                mode = 1;
                pendingState = 0;
            }
            // After one of the forced returns above, mode is already 1 and the request is dropped
            // unused.
            if (resetRequested && mode != 1) {
                if (mode == 5 || mode == 4 || mode == 0) {
                    reset();
                }
                ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.STATE,
                        decryptString(661, 2, (char) 0x0000).intern(), 1,
                        decryptString(663, 4, (char) 0x0000).intern(), mode,
                        decryptString(856, 70, (char) 0xf8c3).intern(),
                        decryptString(926, 17, (char) 0x8548).intern(), resetRequested);
                mode = 1;
                pendingState = 0;
            }
            // Cleared on every call that reaches this block, whether or not it acted.
            resetRequested = false;
            // Supervises the LocationTracker only while it runs. The tracker's mode string selects
            // the rules: one set applies to the mode that case 1 starts it with, the other to a
            // second mode string.
            if (LocationTracker.getInstance().isRunning()) {
                if (!LocationTracker.getInstance().getMode().equalsIgnoreCase(decryptString(943, 19, (char) 0x5abd).intern())) {
                    // In the second mode, the tracker stops when its state is forced or shows no
                    // movement.
                    if (LocationTracker.getInstance().getMode().equalsIgnoreCase(decryptString(1440, 17, (char) 0x8e3f).intern())) {
                        if (LocationTracker.getInstance().state.forced || !LocationTracker.getInstance().state.moved) {
                            lockUntil = 0L;
                            LocationTracker.getInstance().stop();
                        }
                        Location cached = LocationTracker.getInstance().getCachedFix();
                        Location current = LocationTracker.getInstance().getLastFix();
                        // When two fixes are at least five minutes apart, both are measured
                        // against currentPoint. If the older was less than 50 m farther away than
                        // the newer, the tracker stops. For example, 400 m then 380 m differs by
                        // 20 m and stops it, while 400 m then 300 m keeps it running. The cached
                        // fix then advances to the current one.
                        if (cached != null && current != null && current.getTime() - cached.getTime() >= 300000L) {
                            Location syntheticLoc = new Location(decryptString(1457, 11, (char) 0x9366).intern());
                            syntheticLoc.setLatitude(currentPoint.Lat);
                            syntheticLoc.setLongitude(currentPoint.Long);
                            syntheticLoc.setAccuracy(accuracy);
                            if ((double) cached.distanceTo(syntheticLoc) - current.distanceTo(syntheticLoc) < 50.0d) {
                                lockUntil = 0L;
                                LocationTracker.getInstance().stop();
                            }
                            LocationTracker.getInstance().setCachedFix(current);
                        }
                    }
                } else {
                    // Wall-clock time, compared with sessionStart further down.
                    long now = System.currentTimeMillis();
                    Location bestFix = LocationTracker.getInstance().getBestFix();
                    Location lastFix = LocationTracker.getInstance().getLastFix();
                    // Each stop condition ends the checks once it has stopped the tracker
                    trackerChecks:
                    {
                        // These four tests apply only once the service has started; the first one
                        // that stops the tracker ends the checks.
                        if (LocationTracker.getInstance().isServiceStarted()) {
                            if (LocationTracker.getInstance().state != null && LocationTracker.getInstance().state.forced) {
                                ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.TRACKER,
                                        decryptString(962, 17, (char) 0x9768).intern(),
                                        decryptString(979, 14, (char) 0xd67c).intern(),
                                        decryptString(993, 51, (char) 0x0000).intern());
                                LocationTracker.getInstance().setTag(decryptString(1044, 48, (char) 0x72ae).intern());
                                LocationTracker.getInstance().stop();
                                break trackerChecks;
                            }
                            // The tracker stops when the best and last fixes are at least 1000 m
                            // apart beyond their combined accuracy.
                            if (bestFix != null && lastFix != null && bestFix.distanceTo(lastFix) - (bestFix.getAccuracy() + lastFix.getAccuracy()) >= 1000.0f) {
                                ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.TRACKER,
                                        decryptString(962, 17, (char) 0x9768).intern(),
                                        decryptString(979, 14, (char) 0xd67c).intern(),
                                        decryptString(1092, 24, (char) 0x0000).intern());
                                LocationTracker.getInstance().setTag(decryptString(1092, 24, (char) 0x0000).intern());
                                LocationTracker.getInstance().stop();
                                break trackerChecks;
                            }
                            Location otherLast = LocationTracker.getInstance().getLastKnownFix();
                            // When the last fix is at least 180 s newer than the last known one,
                            // the known fix advances. If no secondary source is active and the two
                            // lie within 50 m beyond their accuracies, the tracker stops.
                            if (otherLast != null && lastFix != null && (lastFix.getTime() - otherLast.getTime()) / 1000L >= 180L) {
                                LocationTracker.getInstance().setLastKnownFix(lastFix);
                                if (!LocationTracker.getInstance().isSecondaryActive() && otherLast.distanceTo(lastFix) - (otherLast.getAccuracy() + lastFix.getAccuracy()) <= 50.0f) {
                                    ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.TRACKER,
                                            decryptString(962, 17, (char) 0x9768).intern(),
                                            decryptString(979, 14, (char) 0xd67c).intern(),
                                            decryptString(1116, 50, (char) 0xcbc9).intern());
                                    LocationTracker.getInstance().setTag(decryptString(1116, 50, (char) 0xcbc9).intern());
                                    LocationTracker.getInstance().stop();
                                    break trackerChecks;
                                }
                            }
                            // Needs the status string to match a fixed value, the alarm to be at
                            // least alarmResetIntervalMs old and a reset to be pending.
                            if (statusString.equalsIgnoreCase(decryptString(1166, 10, (char) 0x0000).intern())
                                    && System.currentTimeMillis() - LocationTracker.getInstance().getAlarmTime() >= alarmResetIntervalMs
                                    && LocationTracker.getInstance().isResetPending()) {
                                ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.TRACKER,
                                        decryptString(962, 17, (char) 0x9768).intern(),
                                        decryptString(979, 14, (char) 0xd67c).intern(),
                                        decryptString(1176, 29, (char) 0x2a03).intern());
                                LocationTracker.getInstance().setTag(decryptString(1176, 29, (char) 0x2a03).intern());
                                LocationTracker.getInstance().stop();
                                break trackerChecks;
                            }
                        }
                        // Reached only if no test above stopped the tracker. Mode 1 always stops
                        // it; other modes stop it after more than 900 s of session time.
                        if (mode == 1) {
                            ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.TRACKER,
                                    decryptString(962, 17, (char) 0x9768).intern(),
                                    decryptString(979, 14, (char) 0xd67c).intern(),
                                    decryptString(1205, 16, (char) 0x3ecc).intern());
                            LocationTracker.getInstance().setTag(decryptString(1221, 7, (char) 0x4cf1).intern());
                            LocationTracker.getInstance().stop();
                        } else if ((now - sessionStart) / 1000L > 900L) {
                            ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.TRACKER,
                                    decryptString(962, 17, (char) 0x9768).intern(),
                                    decryptString(979, 14, (char) 0xd67c).intern(),
                                    decryptString(1228, 50, (char) 0xe0d1).intern());
                            LocationTracker.getInstance().setTag(decryptString(1228, 50, (char) 0xe0d1).intern());
                            LocationTracker.getInstance().stop();
                        }
                    }
                    // Once the tracker is no longer running outside mode 1, its final fix, if any,
                    // is tagged through extras and published. It is then handed to
                    // onLocationResolved with a location built from currentPoint, and loggedMode
                    // records which case happened.
                    if (!LocationTracker.getInstance().isRunning() && mode != 1) {
                        String loggedMode = decryptString(1278, 4, (char) 0xff9b).intern();
                        lastLocation = LocationTracker.getInstance().getModeFix();
                        // prevDelta keeps the counter delta as it stood at the stop.
                        prevDelta = delta;
                        if (lastLocation != null) {
                            Bundle extras = new Bundle();
                            extras.putString(decryptString(1282, 4, (char) 0xd237).intern(),
                                    decryptString(1286, 12, (char) 0xcfb7).intern());
                            lastLocation.setExtras(extras);
                            MobilityService.publishLocation(lastLocation);
                            Location manualLoc = new Location(decryptString(1298, 4, (char) 0xbaa4).intern());
                            manualLoc.setLatitude(currentPoint.Lat);
                            manualLoc.setLongitude(currentPoint.Long);
                            // Accuracies of 0 or below, including the -1 and -2 markers, are
                            // replaced by 10 m, and the time is the session start, not the current
                            // time.
                            manualLoc.setAccuracy(accuracy > 0 ? accuracy : 10.0f);
                            manualLoc.setTime(sessionStart);
                            String provider = lastLocation.getProvider();
                            if (provider == null) {
                                provider = decryptString(1302, 4, (char) 0x0000).intern();
                            }
                            ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                                    decryptString(1306, 11, (char) 0x6a2b).intern(),
                                    decryptString(1317, 3, (char) 0x0000).intern(), lastLocation.getLatitude(),
                                    decryptString(1320, 4, (char) 0x0000).intern(), lastLocation.getLongitude(),
                                    decryptString(1324, 8, (char) 0x1663).intern(), lastLocation.getAccuracy(),
                                    decryptString(1332, 4, (char) 0x0000).intern(), lastLocation.getTime(),
                                    decryptString(1336, 9, (char) 0xcc99).intern(), mode,
                                    decryptString(1345, 16, (char) 0x7b58).intern(), provider,
                                    decryptString(1361, 7, (char) 0xd837).intern(),
                                    decryptString(1368, 4, (char) 0xc486).intern(),
                                    decryptString(1372, 15, (char) 0x8841).intern(), 0,
                                    decryptString(1387, 13, (char) 0xb124).intern(), 1);
                            MobilityService.onLocationResolved(mobilityService, manualLoc, lastLocation);
                            loggedMode = decryptString(1400, 8, (char) 0x5b28).intern();
                        }
                        ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.TRACKER,
                                decryptString(962, 17, (char) 0x9768).intern(),
                                decryptString(1408, 32, (char) 0xf8be).intern(), loggedMode);
                    }
                }
            }
        }
        // Odometer and check scheduling while waiting in mode 1 with tracking enabled.
        if (trackingEnabled && mode == 1) {
            if (addedHistory) {
                // Only a point with both coordinates above zero counts as a previous point, which
                // keeps the -1000 marker out of the sums. Without such a point, any new history
                // fix schedules the check.
                if (previousPoint.Lat > 0.0d && previousPoint.Long > 0.0d && fixHistory.size() > 0) {
                    // For example, with minMoveMeters at 250, a new history fix 300 m from
                    // previousPoint sets the check 15 s ahead.
                    if (distanceBetween(fixHistory.get(fixHistory.size() - 1), previousPoint) > minMoveMeters) {
                        nextCheckTime = SystemClock.elapsedRealtime() + 15000L;
                    }
                } else {
                    nextCheckTime = SystemClock.elapsedRealtime() + 15000L;
                }
            }
            // idleTimeoutSec * 1000 is int arithmetic; the default of 120 gives 120000 ms.
            if (lastValidFixElapsed < SystemClock.elapsedRealtime() - idleTimeoutSec * 1000 && idleTimeoutSec > 0) {
                nextCheckTime = SystemClock.elapsedRealtime() + 15000L;
            }
            if (isValid == 1) {
                lastValidFixElapsed = SystemClock.elapsedRealtime();
                if (previousPoint.Lat > 0.0d && previousPoint.Long > 0.0d) {
                    // Each step is truncated to whole metres before it is added, so steps shorter
                    // than 1 m add nothing.
                    totalDistance += (long) distanceMeters(previousPoint, gpsPoint);
                }
                previousPoint = gpsPoint;
            }
        }
        // Cleared here and set again only if the switch seeds averaging on this call.
        firstSampleFlag = 0;
        // For example, in mode 4 or 5 with a start reading of 100, a reading of 108 gives a delta
        // of 8 and sets shaky. A later reading of 101 gives 1 and, since shaky is set, sets
        // unstable. Both stay set until a caller, reset or a mode outside 3 to 5 clears them.
        if (lastReading != 0.0d) {
            delta = stepCountOverride - lastReading;
            if (mode == 4 || mode == 5) {
                if (delta > 7.0d || delta < -7.0d) {
                    shaky = true;
                }
                if (shaky) {
                    if (delta < 3.0d && delta > -3.0d) {
                        unstable = true;
                    }
                }
            }
        } else {
            delta = 0.0d;
            shaky = false;
            unstable = false;
        }
        // pinned, fresh, shaky and unstable are latches that only modes 3 to 5 can set; any other
        // mode clears all four.
        if (mode == 3 || mode == 4 || mode == 5) {
            if (forceStatus) {
                pinned = true;
            }
            // A new formatter is built from a fixed pattern on each call. If timeString does not
            // parse, the base falls back to the current time minus 60 s.
            SimpleDateFormat format = new SimpleDateFormat(decryptString(1468, 20, (char) 0x0000).intern());
            Date parsed = new Date();
            long offset = 0L;
            try {
                parsed = format.parse(timeString);
            } catch (ParseException e) {
                offset = -60000L;
            }
            long base = offset + parsed.getTime();
            // fresh needs flag22 and flag23 both at 1 and a base less than 600 s old. After a
            // parse failure the base is 60 s old, so the two flags alone decide.
            if (flag22 == 1 && flag23 == 1 && (System.currentTimeMillis() - base) / 1000L < 600L) {
                fresh = true;
            }
        } else {
            pinned = false;
            unstable = false;
            shaky = false;
            fresh = false;
        }

        // Advances the state machine. A case may change mode, and the code after the switch sees
        // the new mode on the same call.
        switch (mode) {
            case 1:
                // Mode 1 clears the session counters on every call.
                elapsedSeconds = 0L;
                firstFixTime = -1L;
                ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                        decryptString(1488, 13, (char) 0x0000).intern(),
                        decryptString(1501, 9, (char) 0x0000).intern(),
                        firstFixTime);
                phase = 0;
                strikes = 0;
                // A session starts on flag18, a motion signal or the previous call's
                // isStillOrMoving, but only when the current call is not still-or-moving. For
                // example, a call with isStillOrMoving true followed by one with it false starts a
                // session on the second.
                if ((flag18 || finalMotionFlag == 1 || shortcut) && !isStillOrMoving) {
                    String debugParts = "";
                    if (flag18) {
                        debugParts += decryptString(1510, 19, (char) 0x748b).intern();
                    }
                    if (finalMotionFlag == 1) {
                        debugParts += decryptString(1529, 21, (char) 0x0000).intern();
                    }
                    if (shortcut) {
                        debugParts += decryptString(1550, 22, (char) 0x0000).intern();
                    }
                    debugParts += decryptString(1572, 20, (char) 0x5f5e).intern();
                    debugDetail = debugParts;
                    ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.STATE,
                            decryptString(661, 2, (char) 0x0000).intern(), 2,
                            decryptString(663, 4, (char) 0x0000).intern(), mode,
                            decryptString(1592, 136, (char) 0xd7f8).intern(),
                            decryptString(1728, 18, (char) 0x0000).intern(),
                            flag18,
                            decryptString(1746, 12, (char) 0x0000).intern(),
                            finalMotionFlag,
                            decryptString(1758, 10, (char) 0x24f2).intern(),
                            shortcut,
                            decryptString(1768, 10, (char) 0x04cf).intern(),
                            isStillOrMoving);
                    mode = 2;
                    // Starts the tracker with the same mode string that the supervision above
                    // tests for.
                    LocationTracker.getInstance().start(
                            decryptString(943, 19, (char) 0x5abd).intern(),
                            forceReset,
                            finalMotionFlag == 1);
                    pendingState = 1;
                    sawMotion = false;
                    elapsedSeconds = 0L;
                    // The first check is set a minute ahead; a slow fix arriving with this call
                    // shortens it to 10 s.
                    nextCheckTime = SystemClock.elapsedRealtime() + 60000L;
                    reason = decryptString(1778, 19, (char) 0x0000).intern();
                    startedAt = SystemClock.elapsedRealtime();
                    sessionStart = System.currentTimeMillis();
                    delta = 0.0d;
                    prevDelta = 0.0d;
                    // The counter reading at the start becomes the base for delta; a reading of 0
                    // leaves delta switched off.
                    lastReading = stepCountOverride;
                    unstable = false;
                    shaky = false;
                    // A valid fix slower than 2 becomes the first averaging sample at once, with
                    // firstFixTime 0.
                    if (isValid == 1 && speedValue < 2.0d) {
                        firstFixTime = 0L;
                        startPoint = gpsPoint;
                        phase = 1;
                        latSum = gpsPoint.Lat;
                        lonSum = gpsPoint.Long;
                        totalSamples = 1.0d;
                        firstSampleFlag = 1;
                        lastFixTime = System.currentTimeMillis();
                        currentPoint.Lat = gpsPoint.Lat;
                        currentPoint.Long = gpsPoint.Long;
                        accuracy = (int) fixAccuracy;
                        accuracySum = accuracyMeters;
                        averageAccuracy = accuracyMeters;
                        smoothedAccuracy = (int) fixAccuracy;
                        nextCheckTime = SystemClock.elapsedRealtime() + 10000L;
                        distance = 0.0d;
                        ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                                decryptString(1306, 11, (char) 0x6a2b).intern(),
                                decryptString(1317, 3, (char) 0x0000).intern(),
                                currentPoint.Lat,
                                decryptString(1320, 4, (char) 0x0000).intern(),
                                currentPoint.Long,
                                decryptString(1324, 8, (char) 0x1663).intern(),
                                accuracy,
                                decryptString(1332, 4, (char) 0x0000).intern(),
                                -1,
                                decryptString(1336, 9, (char) 0xcc99).intern(),
                                2,
                                decryptString(1345, 16, (char) 0x7b58).intern(),
                                decryptString(1302, 4, (char) 0x0000).intern(),
                                decryptString(1361, 7, (char) 0xd837).intern(),
                                decryptString(1797, 12, (char) 0x0000).intern(),
                                decryptString(1809, 14, (char) 0xedce).intern(),
                                1);
                    }
                }
                break;
            case 2: {
                // Mode 2 averages slow fixes into currentPoint and decides when the stop is
                // settled.
                elapsedSeconds = (System.currentTimeMillis() - sessionStart) / 1000L;
                ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                        decryptString(1823, 21, (char) 0x0000).intern(),
                        decryptString(1844, 14, (char) 0x1bf8).intern(), elapsedSeconds,
                        decryptString(1858, 14, (char) 0x0000).intern(), isValid,
                        decryptString(784, 5, (char) 0x0000).intern(), speedValue,
                        decryptString(1872, 14, (char) 0x87f4).intern(), phase,
                        decryptString(1886, 6, (char) 0x0000).intern(), nextCheckTime);

                // pendingRefresh is latched on the first mode 2 call after motion was seen, and
                // consumed once averaging reaches five samples.
                if (!pendingRefresh && sawMotion) {
                    pendingRefresh = true;
                    ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                            decryptString(1892, 41, (char) 0x89f9).intern());
                }

                // Only valid fixes slower than 2 feed the averaging.
                if (isValid == 1 && speedValue < 2.0d) {
                    // The first slow fix seeds the sums, currentPoint and the accuracies, and
                    // brings the check forward to 10 s.
                    if (phase == 0) {
                        firstFixTime = elapsedSeconds;
                        lastFixTime = System.currentTimeMillis();
                        ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                                decryptString(1933, 15, (char) 0xf1dc).intern(), elapsedSeconds);
                        phase = 1;
                        startPoint = gpsPoint;
                        latSum = gpsPoint.Lat;
                        lonSum = gpsPoint.Long;
                        totalSamples = 1.0d;
                        firstSampleFlag = 1;
                        currentPoint.Lat = gpsPoint.Lat;
                        currentPoint.Long = gpsPoint.Long;
                        accuracy = (int) fixAccuracy;
                        accuracySum = accuracyMeters;
                        averageAccuracy = accuracyMeters;
                        smoothedAccuracy = (int) fixAccuracy;
                        nextCheckTime = SystemClock.elapsedRealtime() + 10000L;
                    } else if (phase < 5) {
                        // Average the position over the first samples of the stop
                        latSum += gpsPoint.Lat;
                        // For example, a seed latitude of 10.0 followed by 10.2 gives a sum of
                        // 20.2 over 2 samples, so currentPoint sits at 10.1. accuracy keeps the
                        // integer sum and smoothedAccuracy its mean: accuracies of 10, 20, 30, 20
                        // and 20 give 100 and 20.
                        lonSum += gpsPoint.Long;
                        accuracySum += accuracyMeters;
                        totalSamples += 1.0d;
                        phase++;
                        accuracy += (int) fixAccuracy;
                        smoothedAccuracy = accuracy;
                        currentPoint.Lat = latSum / totalSamples;
                        currentPoint.Long = lonSum / totalSamples;
                        averageAccuracy = accuracySum / totalSamples;
                        smoothedAccuracy = (int) ((double) smoothedAccuracy / totalSamples);
                        // A check more than 2 s overdue is pushed 10 s ahead; a pending one, or
                        // one barely due, is left alone.
                        if (nextCheckTime < SystemClock.elapsedRealtime() - 2000L) {
                            nextCheckTime = SystemClock.elapsedRealtime() + 10000L;
                        }
                    }
                    // distance is measured from the first sample, not from the running average.
                    distance = distanceMeters(gpsPoint, startPoint);
                    ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                            decryptString(1306, 11, (char) 0x6a2b).intern(),
                            decryptString(1317, 3, (char) 0x0000).intern(),
                            gpsPoint.Lat,
                            decryptString(1320, 4, (char) 0x0000).intern(),
                            gpsPoint.Long,
                            decryptString(1324, 8, (char) 0x1663).intern(),
                            fixAccuracy,
                            decryptString(1332, 4, (char) 0x0000).intern(),
                            -1,
                            decryptString(1336, 9, (char) 0xcc99).intern(),
                            2,
                            decryptString(1345, 16, (char) 0x7b58).intern(),
                            decryptString(1302, 4, (char) 0x0000).intern(),
                            decryptString(1361, 7, (char) 0xd837).intern(),
                            decryptString(1797, 12, (char) 0x0000).intern(),
                            decryptString(1809, 14, (char) 0xedce).intern(),
                            phase);
                }
                // Index of the history fix that replaced currentPoint, or -1. A value other than
                // -1 tells the transitions below that accuracy already holds a single fix's value
                // rather than a sum.
                int fallbackHistoryIndex = -1;
                // Needs motion and a complete average. The averaged point is compared with the
                // history fixes newer than the first slow fix of the stop.
                if (pendingRefresh && phase >= 5) {
                    Location bestFix = new Location("");
                    bestFix.setLatitude(currentPoint.Lat);
                    bestFix.setLongitude(currentPoint.Long);
                    bestFix.setAccuracy(accuracy);
                    ArrayList<Location> history = MobilityService.getLocationHistory();
                    ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                            decryptString(1948, 11, (char) 0xb41e).intern(),
                            history.size(),
                            decryptString(1959, 27, (char) 0x0000).intern(),
                            lastFixTime);
                    // The walk stops before index 0, so the oldest history entry is never a
                    // candidate.
                    int i = history.size() - 1;
                    // Walk back through fixes newer than the stop's first fix
                    while (i > 0 && history.get(i).getTime() > lastFixTime) {
                        Location candidate = history.get(i);
                        ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                                decryptString(1986, 28, (char) 0x0000).intern(),
                                candidate.getLatitude(),
                                candidate.getLongitude(),
                                candidate.getAccuracy(),
                                candidate.getTime());
                        double dist = bestFix.distanceTo(candidate);
                        ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                                decryptString(2014, 22, (char) 0x0000).intern(),
                                dist);
                        // A candidate must lie more than 100 m from the average with an accuracy
                        // of 50 m or better. One older than 20 s is adopted at once and ends the
                        // walk. A younger one is only remembered, and since the walk runs
                        // backwards, the last one remembered is the oldest.
                        if (dist > 100.0d && candidate.getAccuracy() <= 50.0f) {
                            long ageSeconds = (System.currentTimeMillis() - candidate.getTime()) / 1000L;
                            if (ageSeconds > 20L) {
                                ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                                        decryptString(2036, 49, (char) 0x0000).intern());
                                currentPoint.Lat = candidate.getLatitude();
                                currentPoint.Long = candidate.getLongitude();
                                accuracy = (int) candidate.getAccuracy();
                                pendingRefresh = false;
                                fallbackHistoryIndex = i;
                                break;
                            }
                            fallbackHistoryIndex = i;
                        }
                        i--;
                    }
                    ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                            decryptString(2085, 37, (char) 0xec9e).intern());
                    // Applies only when no candidate older than 20 s was adopted.
                    if (pendingRefresh && fallbackHistoryIndex != -1) {
                        currentPoint.Lat = history.get(fallbackHistoryIndex).getLatitude();
                        currentPoint.Long = history.get(fallbackHistoryIndex).getLongitude();
                        accuracy = (int) history.get(fallbackHistoryIndex).getAccuracy();
                        ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                                decryptString(2122, 22, (char) 0x0000).intern(),
                                decryptString(2144, 15, (char) 0x0000).intern(),
                                currentPoint.Lat,
                                currentPoint.Long,
                                accuracy);
                    }
                    // The refresh runs once per latch, whatever it found.
                    pendingRefresh = false;
                }
                // Latched once no valid fix has come for over 20 s, averaging has not begun and
                // the check is still pending.
                if (isValid != 1 && elapsedSeconds > 20L && phase == 0 && !timedOut && nextCheckTime > SystemClock.elapsedRealtime()) {
                    timedOut = true;
                }
                // Averaging is complete and either motion was seen or 15 minutes have passed, so
                // mode 3 is entered with the averaged point. Unless a history fix replaced it,
                // accuracy is turned from a sum back into a mean; for example, 100 over 5 samples
                // gives 20.
                if ((sawMotion || elapsedSeconds > 900L) && phase >= 5) {
                    if (fallbackHistoryIndex == -1) {
                        accuracy = (int) ((double) accuracy / totalSamples);
                    }
                    ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.STATE,
                            decryptString(661, 2, (char) 0x0000).intern(), 3,
                            decryptString(663, 4, (char) 0x0000).intern(), mode,
                            decryptString(2159, 165, (char) 0x0000).intern(),
                            decryptString(2324, 19, (char) 0x0000).intern(),
                            sawMotion,
                            decryptString(1844, 14, (char) 0x1bf8).intern(),
                            elapsedSeconds,
                            decryptString(1872, 14, (char) 0x87f4).intern(),
                            phase);
                    lastSummary = (sawMotion ? decryptString(2343, 7, (char) 0x0000).intern() : "")
                            + (elapsedSeconds > 900L ? decryptString(2350, 18, (char) 0x8bb8).intern() : "")
                            + decryptString(2368, 22, (char) 0x0000).intern() + phase;
                    mode = 3;
                    nextCheckTime = SystemClock.elapsedRealtime() + 10000L;
                    // Adds the step from the last counted point to the stop, unless previousPoint
                    // has a non-positive coordinate.
                    if (previousPoint.Lat > 0.0d && previousPoint.Long > 0.0d) {
                        totalDistance += (long) distanceMeters(previousPoint, currentPoint);
                    }
                    previousPoint = currentPoint;
                    if (timedOut) {
                        accuracy = -2;
                    }
                }
                // Motion or 15 minutes, at least 60 s into the session, but fewer than five
                // samples: mode 3 is entered with whatever is available.
                if ((sawMotion || elapsedSeconds > 900L) && elapsedSeconds > 60L && phase < 5) {
                    ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.STATE,
                            decryptString(661, 2, (char) 0x0000).intern(), 3,
                            decryptString(663, 4, (char) 0x0000).intern(), mode,
                            decryptString(2390, 199, (char) 0x7cc3).intern(),
                            decryptString(2324, 19, (char) 0x0000).intern(),
                            sawMotion,
                            decryptString(1844, 14, (char) 0x1bf8).intern(),
                            elapsedSeconds,
                            decryptString(1872, 14, (char) 0x87f4).intern(),
                            phase);
                    lastSummary = (sawMotion ? decryptString(2343, 7, (char) 0x0000).intern() : "")
                            + (elapsedSeconds > 900L ? decryptString(2350, 18, (char) 0x8bb8).intern() : "")
                            + decryptString(2368, 22, (char) 0x0000).intern() + phase;
                    mode = 3;
                    // With some samples, accuracy becomes their mean and the check is marked due.
                    if (phase > 0) {
                        nextCheckTime = SystemClock.elapsedRealtime() - 1000L;
                        accuracy = (int) ((double) accuracy / totalSamples);
                        if (previousPoint.Lat > 0.0d && previousPoint.Long > 0.0d) {
                            totalDistance += (long) distanceMeters(previousPoint, currentPoint);
                        }
                        previousPoint = currentPoint;
                        if (timedOut) {
                            accuracy = -2;
                        }
                    } else {
                        // With no samples, an accuracy still at 0 marks the point unknown with -1
                        // and the -1000 coordinates. After that, the newest accurate fix, or else
                        // the newest history fix with a positive time, replaces the point and its
                        // accuracy, overriding the -1 and -2 markers.
                        if (accuracy == 0) {
                            accuracy = -1;
                            currentPoint.Lat = -1000.0d;
                            currentPoint.Long = -1000.0d;
                        }
                        if (timedOut) {
                            accuracy = -2;
                        }
                        if (recentFixes.size() > 0 || fixHistory.size() > 0) {
                            if (recentFixes.size() > 0) {
                                currentPoint.Lat = recentFixes.lastElement().getLatitude();
                                currentPoint.Long = recentFixes.lastElement().getLongitude();
                                accuracy = (int) recentFixes.lastElement().getAccuracy();
                                recentFixes.lastElement().getTime();
                            } else if (fixHistory.size() > 0 && fixHistory.lastElement().getTime() > 0L) {
                                currentPoint.Lat = fixHistory.lastElement().getLatitude();
                                currentPoint.Long = fixHistory.lastElement().getLongitude();
                                accuracy = (int) fixHistory.lastElement().getAccuracy();
                            }
                        }
                    }
                    // Logs every history fix newer than lastFixTime as a trace. The loop stops at
                    // index 2, so the two oldest entries never appear.
                    if (mode == 3 && fallbackHistoryIndex == -1) {
                        ArrayList<Location> history = MobilityService.getLocationHistory();
                        String trace = "";
                        for (int i = history.size() - 1; i > 1 && history.get(i).getTime() > lastFixTime; i--) {
                            trace = trace
                                    + history.get(i).getLatitude()
                                    + decryptString(2589, 1, (char) 0x0000).intern();
                            trace = trace
                                    + history.get(i).getLongitude()
                                    + decryptString(2589, 1, (char) 0x0000).intern();
                            trace = trace
                                    + history.get(i).getAccuracy()
                                    + decryptString(2589, 1, (char) 0x0000).intern();
                            trace = trace
                                    + history.get(i).getTime()
                                    + decryptString(2590, 1, (char) 0x0000).intern();
                        }
                        ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                                decryptString(2122, 22, (char) 0x0000).intern(),
                                decryptString(2591, 31, (char) 0x0000).intern(),
                                trace);
                    }
                    // Counts the step to the new stop, makes it the last counted point and marks
                    // the check due.
                    if (previousPoint.Lat > 0.0d && previousPoint.Long > 0.0d) {
                        totalDistance += (long) distanceMeters(previousPoint, currentPoint);
                    }
                    previousPoint = currentPoint;
                    nextCheckTime = SystemClock.elapsedRealtime() - 1000L;
                }
                // Runs after the transitions, so thirty minutes without motion ends the session in
                // mode 0 even if mode 3 was set earlier in this call. reset and trimFixes then
                // clear the session values and the lists.
                if (!sawMotion && elapsedSeconds > 1800L) {
                    lastUpdateTime = SystemClock.elapsedRealtime();
                    ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.STATE,
                            decryptString(661, 2, (char) 0x0000).intern(), 0,
                            decryptString(663, 4, (char) 0x0000).intern(), mode,
                            decryptString(2622, 121, (char) 0x0000).intern(),
                            decryptString(2324, 19, (char) 0x0000).intern(),
                            sawMotion,
                            decryptString(1844, 14, (char) 0x1bf8).intern(),
                            elapsedSeconds);
                    mode = 0;
                    nextCheckTime = SystemClock.elapsedRealtime() - 1000L;
                    reset();
                    trimFixes();
                }
                // The call that enters mode 3 publishes the point with the session start as its
                // time, using 10 m accuracy when the stored value is 0 or negative.
                if (mode == 3) {
                    Location finalLoc = new Location(decryptString(1298, 4, (char) 0xbaa4).intern());
                    finalLoc.setLatitude(currentPoint.Lat);
                    finalLoc.setLongitude(currentPoint.Long);
                    finalLoc.setAccuracy(accuracy > 0 ? accuracy : 10.0f);
                    finalLoc.setTime(sessionStart);
                    Bundle extras = new Bundle();
                    extras.putString(decryptString(1282, 4, (char) 0xd237).intern(),
                            decryptString(2743, 7, (char) 0x0df1).intern());
                    finalLoc.setExtras(extras);
                    MobilityService.publishLocation(finalLoc);
                }
                break;
            }
            case 3:
                // Mode 3 only measures the distance to currentPoint. After 180 s of session time
                // it moves to 5, refreshes the update time and cuts the lists to their newest fix.
                elapsedSeconds = (System.currentTimeMillis() - sessionStart) / 1000L;
                if (isValid == 1) {
                    distance = distanceMeters(gpsPoint, currentPoint);
                }
                if (elapsedSeconds > 180L) {
                    ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.STATE,
                            decryptString(661, 2, (char) 0x0000).intern(), 5,
                            decryptString(663, 4, (char) 0x0000).intern(), mode,
                            decryptString(2750, 76, (char) 0xec72).intern(),
                            decryptString(1844, 14, (char) 0x1bf8).intern(),
                            elapsedSeconds);
                    mode = 5;
                    lastUpdateTime = SystemClock.elapsedRealtime();
                    trimFixes();
                }
                break;
            // Modes 4 and 5 switch with a gap between thresholds. A valid fix within 30 m moves 4
            // to 5, and one beyond 50 m moves 5 back to 4. For example, 40 m keeps either mode,
            // while 25 m in mode 4 gives 5.
            case 4:
                elapsedSeconds = (System.currentTimeMillis() - sessionStart) / 1000L;
                if (isValid == 1) {
                    distance = distanceMeters(gpsPoint, currentPoint);
                    if (distance < 30.0d) {
                        ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.STATE,
                                decryptString(661, 2, (char) 0x0000).intern(), 5,
                                decryptString(663, 4, (char) 0x0000).intern(), mode,
                                decryptString(2826, 107, (char) 0xae2d).intern(),
                                decryptString(1858, 14, (char) 0x0000).intern(),
                                isValid,
                                decryptString(2933, 12, (char) 0x0000).intern(),
                                distance);
                        mode = 5;
                    }
                }
                break;
            case 5:
                elapsedSeconds = (System.currentTimeMillis() - sessionStart) / 1000L;
                if (isValid == 1) {
                    distance = distanceMeters(gpsPoint, currentPoint);
                    if (distance > 50.0d) {
                        // Leaving mode 5 cancels a pending report.
                        pendingReport = 0;
                        ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.STATE,
                                decryptString(661, 2, (char) 0x0000).intern(), 4,
                                decryptString(663, 4, (char) 0x0000).intern(), mode,
                                decryptString(2945, 102, (char) 0xb3eb).intern(),
                                decryptString(1858, 14, (char) 0x0000).intern(),
                                isValid,
                                decryptString(2933, 12, (char) 0x0000).intern(),
                                distance);
                        mode = 4;
                    }
                }
                break;
            default:
                break;
        }
        // Stored for the next call's mode 1 case.
        shortcut = isStillOrMoving;
        statusLine = statusLine + reason;
        statusLine = statusLine + decryptString(57, 3, (char) 0x0000).intern();
        // The first valid call after a gap sets both values to distance, so the next step starts
        // at 0. A call without a valid fix or with negative accuracy writes -1. roundedDistance
        // truncates, so 12.9 gives 12.
        if (isValid == 1 && accuracy >= 0) {
            if (lastDistance == -1.0) {
                previousDistance = distance;
                lastDistance = distance;
            } else {
                previousDistance = lastDistance;
                lastDistance = distance;
            }
            roundedDistance = (int) distance;
        } else {
            lastDistance = -1.0;
        }
        debugLog += decryptString(3047, 18, (char) 0xa6d6).intern()
                + elapsedSeconds + decryptString(79, 1, (char) 0xe6ce).intern();
        debugLog += decryptString(3065, 15, (char) 0x2402).intern()
                + lastDistance + decryptString(79, 1, (char) 0xe6ce).intern();
        // Drift is kept only in modes 4 and 5 with a known accuracy; otherwise it returns to 0.
        if (mode != 4 && mode != 5 || accuracy < 0) {
            drift = 0.0;
        } else {
            // Drift accumulates how steadily the distance to the target shrinks
            if (lastDistance < threshold * 3 / 2 && isValid == 1) {
                // threshold * 3 / 2 is integer arithmetic, giving 150 for the default of 100.
                // Inside that band, each good fix with hits adds its step toward currentPoint,
                // clamped to 3 m either way; outside it, drift loses 5 percent per call. For
                // example, 20 m followed by 14 m adds 3, not 6.
                if (isValid == 1 && fixAccuracy < 100.0f && hitCount > 0) {
                    double step = previousDistance - lastDistance;
                    if (step > 3.0) {
                        step = 3.0;
                    } else if (step < -3.0) {
                        step = -3.0;
                    }
                    drift = step + drift;
                }
            } else {
                drift = 0.95 * drift;
            }
            // The floor of -15 limits how far receding fixes can push drift down.
            if (drift < -15.0) {
                drift = -15.0;
            }
            debugLog += decryptString(3080, 19, (char) 0x0000).intern()
                    + drift + decryptString(79, 1, (char) 0xe6ce).intern();
            // For example, a lastDistance of 12 m inside threshold with a drift of 9 passes both 9
            // > 6 and 9 > 7.5, so triggerFlag becomes 1 with reason 0. Passing 7.5 takes at least
            // three capped steps of 3 m.
            if (isValid == 1 && lastDistance < threshold && drift > lastDistance / 2.0 && drift > 7.5) {
                triggerFlag = 1;
                triggerReason = 0;
                debugLog += decryptString(3099, 28, (char) 0x0000).intern();
            } else {
                triggerFlag = 0;
            }
            // Drift may not exceed the current distance; -1 is excluded so a call without a valid
            // fix does not cap it.
            if (drift > lastDistance && lastDistance != -1.0) {
                drift = lastDistance;
            }
            if (drift == 0.0) {
                triggerFlag = 0;
            }
        }
        // A change from 4 to 5 late in the session requests a report.
        if (previousMode == 4 && mode == 5 && elapsedSeconds > 180L) {
            pendingReport = 1;
        }
        // Two more triggers, each needing more than 180 s of session time. Reason 1 fires within
        // 15 m while the lock is active and hits are present. Reason 2 fires when no lock was set
        // and a recent fix arrives, and it overwrites reason 1 on the same call.
        if (mode == 4 || mode == 5) {
            if (accuracy >= 0) {
                if (elapsedSeconds > 180L
                        && lockUntil > SystemClock.elapsedRealtime()
                        && hitCount > 0
                        && isValid == 1
                        && lastDistance < 15.0) {
                    triggerFlag = 1;
                    triggerReason = 1;
                    debugLog += decryptString(3127, 33, (char) 0xba2e).intern();
                }
                if (elapsedSeconds > 180L
                        && lockUntil == 0L
                        && hasRecentFix) {
                    triggerFlag = 1;
                    triggerReason = 2;
                    debugLog += decryptString(3160, 27, (char) 0xb120).intern();
                }
            }
        }
        debugLog += decryptString(3187, 28, (char) 0x0000).intern()
                + ((lockUntil - SystemClock.elapsedRealtime()) / 1000L)
                + decryptString(79, 1, (char) 0xe6ce).intern();
        // The status text names triggerReason, which persists after triggerFlag drops.
        if (triggerReason == 2) {
            statusLine += decryptString(3215, 26, (char) 0x0000).intern();
        } else if (triggerReason == 1) {
            statusLine += decryptString(3241, 30, (char) 0x946c).intern();
        } else if (triggerReason == 0) {
            statusLine += decryptString(3271, 34, (char) 0x0000).intern();
        }
        // Every triggering call extends the lock to ten minutes from now. The anchor is taken from
        // the current fix only if none is held.
        if (triggerFlag == 1) {
            lockUntil = SystemClock.elapsedRealtime() + 600000L;
            if (anchorDistance == -1.0 && isValid == 1) {
                anchorDistance = lastDistance;
                anchorUpdated = 1;
                anchorPoint.Lat = gpsPoint.Lat;
                anchorPoint.Long = gpsPoint.Long;
            }
        }
        // An anchor needs both distances above 0; otherwise it drops to -1. A valid fix more than
        // 10 m off moves the anchor there and flags it for consumePending. For example, an anchor
        // at 20 m moves when the distance is 35 m and stays at 28 m.
        if (anchorDistance > 0.0 && lastDistance > 0.0) {
            if (Math.abs(anchorDistance - lastDistance) > 10.0 && isValid == 1) {
                anchorDistance = lastDistance;
                anchorUpdated = 1;
                anchorPoint.Lat = gpsPoint.Lat;
                anchorPoint.Long = gpsPoint.Long;
            }
        } else {
            anchorDistance = -1.0;
        }
        // Saved last, so the next call compares its final mode against this one.
        previousMode = mode;
        // flag25, flag26, flag28 and flag29 appear only in this entry.
        ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                decryptString(3305, 20, (char) 0x0000).intern(),
                decryptString(3325, 6, (char) 0xd2c3).intern(), reason,
                decryptString(3331, 10, (char) 0x68d1).intern(), maxPairDistance,
                decryptString(3341, 10, (char) 0x70be).intern(), suspended,
                decryptString(3351, 3, (char) 0x25e2).intern(), flag25,
                decryptString(3354, 4, (char) 0x0000).intern(), flag26,
                decryptString(3358, 26, (char) 0x2955).intern(), fixHistory.size(),
                decryptString(3384, 27, (char) 0xa200).intern(), recentFixes.size(),
                decryptString(3411, 3, (char) 0x024f).intern(), flag28,
                decryptString(3414, 3, (char) 0x0000).intern(), flag29);
    }

    /**
     * Cuts both lists to their newest fix and stamps lastFlushTime, so spreads restart from one
     * point and no older fix can be added later. An empty list stays empty.
     */
    public final void trimFixes() {
        if (fixHistory.size() > 0) {
            Location last = fixHistory.lastElement();
            fixHistory.removeAllElements();
            fixHistory.add(last);
        }
        if (recentFixes.size() > 0) {
            Location last = recentFixes.lastElement();
            recentFixes.removeAllElements();
            recentFixes.add(last);
        }
        lastFlushTime = System.currentTimeMillis();
        ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                decryptString(3417, 11, (char) 0x6196).intern());
    }

    /**
     * Clears the per-session values and restores the markers: -1 for unknown distances and
     * triggerReason, 10000 m for distance and -1000 for marker, reference and last coordinates.
     * mode, currentPoint, the fix lists and anchorDistance are not touched. The odometer restarts
     * at zero from currentPoint.
     */
    private void reset() {
        pendingReport = 0;
        triggerFlag = 0;
        drift = 0.0;
        previousDistance = 0.0;
        distance = 10000.0;
        phase = 0;
        elapsedSeconds = 0L;
        startedAt = 0L;
        baselineDistance = -1.0;
        roundedDistance = -1;
        distanceToTarget = -1;
        lockUntil = 0L;
        triggerReason = -1;
        anchorUpdated = 0;
        timedOut = false;
        markerPoint.Lat = -1000.0d;
        markerPoint.Long = -1000.0d;
        referencePoint.Lat = -1000.0d;
        referencePoint.Long = -1000.0d;
        lastLat = -1000.0d;
        lastLon = -1000.0d;
        transitioning = false;
        previousPoint = currentPoint;
        totalDistance = 0L;
        lastReading = 0.0;
        delta = 0.0;
        averageAccuracy = 0.0;
        prevDelta = 0.0;
        shaky = false;
        unstable = false;
        debugDetail = "";
        smoothedAccuracy = 0;
    }

    /**
     * Converts both Locations to Points and uses the great-circle formula of distanceMeters, not
     * Location.distanceTo.
     */
    public static double distanceBetween(Location loc1, Location loc2) {
        return distanceMeters(
                new Point(loc1.getLatitude(), loc1.getLongitude()),
                new Point(loc2.getLatitude(), loc2.getLongitude()));
    }

    public static double distanceBetween(Location loc, Point point) {
        return distanceMeters(new Point(loc.getLatitude(), loc.getLongitude()), point);
    }

    /**
     * Spherical law of cosines: the dot product of the two unit vectors gives the cosine of the
     * central angle, which is scaled by EARTH_RADIUS. For example, 1 degree of latitude along a
     * meridian gives acos(cos 1°) = 0.017453 rad, about 111195 m.
     */
    private static double distanceMeters(Point p1, Point p2) {
        double lat1 = p1.Lat;
        double lon1 = p1.Long;
        double lat2 = p2.Lat;
        double lon2 = p2.Long;
        double rLat1 = (lat1 / 180.0) * Math.PI;
        double rLat2 = (lat2 / 180.0) * Math.PI;
        double rLon1 = (lon1 / 180.0) * Math.PI;
        double rLon2 = (lon2 / 180.0) * Math.PI;
        double dotProduct = Math.sin(rLat1) * Math.sin(rLat2) + Math.cos(rLat1) * Math.cos(rLat2) * Math.cos(rLon2 - rLon1);
        // Rounding can push the dot product slightly outside the range from -1 to 1 for equal or
        // opposite points, where acos returns NaN; clamping keeps the result finite.
        if (dotProduct > 1.0) {
            dotProduct = 1.0;
        }
        if (dotProduct < -1.0) {
            dotProduct = -1.0;
        }
        double result = Math.acos(dotProduct) * EARTH_RADIUS;

        // A flat estimate of 111120 m per degree of coordinate difference goes into
        // SINCOS_BUFFER[1] and does not change the returned value; the 1 degree example gives
        // 111120.
        double dLat = lat1 - lat2;
        double dLon = lon1 - lon2;
        double dist = Math.sqrt(dLat * dLat + dLon * dLon);
        SINCOS_BUFFER[1] = dist * 111120.0;
        SINCOS_BUFFER[0] = Math.abs(result);

        return StrictMath.abs(result);
    }

    public final int getMode() {
        return mode;
    }

    public final int getTriggerFlag() {
        return triggerFlag;
    }

    /**
     * Truncates toward zero and returns -1 when the last call had no usable fix.
     */
    public final int getLastDistance() {
        return (int) lastDistance;
    }

    /**
     * Read-and-clear: returns 1 once per anchor move, then 0 until the next move.
     */
    public final int consumePending() {
        if (anchorUpdated == 1) {
            anchorUpdated = 0;
            return 1;
        }
        return 0;
    }

    /**
     * Negative once the check is due; update marks a check due with now - 1000, which gives -1.
     */
    public final long getSecondsToNextCheck() {
        return (nextCheckTime - SystemClock.elapsedRealtime()) / 1000L;
    }

    public final int getDrift() {
        return (int) drift;
    }

    /**
     * eventCount times 100, divided by the whole seconds since rateStart. Less than one second
     * counts as one to avoid dividing by zero. For example, 30 counted calls over 60 s give 50.
     */
    public final int getEventRate() {
        long seconds = (SystemClock.elapsedRealtime() - rateStart) / 1000L;
        if (seconds == 0) {
            seconds = 1L;
        }
        return (int) (double) ((eventCount * 100L) / seconds);
    }

    public final double getCurrentLat() {
        return currentPoint.Lat;
    }

    public final double getCurrentLon() {
        return currentPoint.Long;
    }

    public final double getAnchorLat() {
        return anchorPoint.Lat;
    }

    public final double getAnchorLon() {
        return anchorPoint.Long;
    }

    public final long getElapsedSeconds() {
        return elapsedSeconds;
    }

    public final long getSessionStart() {
        return sessionStart;
    }

    public final long getFirstFixTime() {
        return firstFixTime;
    }

    public final double getLastReading() {
        return lastReading;
    }

    public final double getDelta() {
        return delta;
    }

    public final boolean isUnstable() {
        return unstable;
    }

    public final boolean isPinned() {
        return pinned;
    }

    public final boolean isFresh() {
        return fresh;
    }

    /**
     * Clears shaky as well, so a new swing of more than 7 is needed before unstable can be set
     * again.
     */
    public final void clearUnstable() {
        unstable = false;
        shaky = false;
    }

    public final void clearPinned() {
        pinned = false;
    }

    public final void clearFresh() {
        fresh = false;
    }

    public final boolean isShaky() {
        return shaky;
    }

    public final long getSecondsSinceUpdate() {
        return (SystemClock.elapsedRealtime() - lastUpdateTime) / 1000L;
    }

    public final int getRoundedDistance() {
        return roundedDistance;
    }

    public final int getDistanceToTarget() {
        return distanceToTarget;
    }

    /**
     * Returns triggerReason, which survives after triggerFlag drops and is -1 after reset.
     */
    public final int getStopReason() {
        return triggerReason;
    }

    /**
     * Clamped to 0 once the deadline has passed.
     */
    public final long getRemainingLockMs() {
        long remaining = deadline - SystemClock.elapsedRealtime();
        return remaining >= 0 ? remaining : 0L;
    }

    /**
     * Static, so every instance reports the value written last by any instance.
     */
    public static int getPendingState() {
        return pendingState;
    }

    public static void resetPendingState() {
        pendingState = -1;
    }

    public final int getAccuracyMeters() {
        return accuracy;
    }

    public final double getMaxPairDistance() {
        return maxPairDistance;
    }

    public final boolean isTransitioning() {
        return transitioning;
    }

    /**
     * startedAt is 0 after reset, so the result is then the time since boot.
     */
    public final long getSecondsSinceStart() {
        return (SystemClock.elapsedRealtime() - startedAt) / 1000L;
    }

    public final void setFallbackEnabled(boolean enabled) {
        fallbackEnabled = enabled;
    }

    /**
     * Switching tracking off also zeroes the odometer; switching it on keeps the current total.
     */
    public final void setTrackingEnabled(boolean enabled) {
        trackingEnabled = enabled;
        if (!enabled) {
            totalDistance = 0L;
        }
    }

    /**
     * Returns the flag boxed as a Boolean.
     */
    public final Boolean getSuspended() {
        return suspended;
    }

    /**
     * Changes the lock offset, the drift band, the drift trigger limit and the near-target
     * extension from the next update on.
     */
    public final void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public final long getTotalDistance() {
        return totalDistance;
    }

    /**
     * Restores the -1000 marker and restarts averaging, so distanceToTarget is not recomputed
     * until a new point exists.
     */
    public final void resetTarget() {
        currentPoint.Lat = -1000.0d;
        currentPoint.Long = -1000.0d;
        phase = 0;
    }

    public final Location getLastLocation() {
        return lastLocation;
    }

    /**
     * Both values are static and apply to every instance.
     */
    public static void setThresholds(int minMove, int idleTimeout) {
        minMoveMeters = minMove;
        idleTimeoutSec = idleTimeout;
    }

    public final String getDebugDetail() {
        return debugDetail;
    }

    public final int getSmoothedAccuracy() {
        return smoothedAccuracy;
    }

    public final String getLastSummary() {
        return lastSummary;
    }

    public final double getAverageAccuracy() {
        return averageAccuracy;
    }

    public final void setLastSummary(String summary) {
        lastSummary = summary;
    }

    public final long getLastFixTime() {
        return lastFixTime;
    }

    public final boolean isPendingRefresh() {
        return pendingRefresh;
    }

    /**
     * Moves the check only when it is more than 5 s overdue, setting it to the given seconds from
     * now. For example, a check 6 s overdue with 45 becomes now + 45 s, while one 2 s overdue
     * stays as it is.
     */
    public final void extendDeadline(int seconds) {
        if (nextCheckTime < SystemClock.elapsedRealtime() - 5000L) {
            nextCheckTime = SystemClock.elapsedRealtime() + seconds * 1000;
        }
    }

    /**
     * Sets the character table and multiplier that decryptString reads; it is called once from the
     * static initializer.
     */
    private static void initCipher() {
        ENCRYPTED_CHARS = new char[] {};
        CIPHER_KEY = 5478815280019385025L;
    }
}

package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.analytics.FenronorServiceAnalyticsParams;

import android.media.AudioManager;
import android.media.ToneGenerator;

import java.util.Arrays;

public final class StepCounter {

    private int peakCount;
    private int windowIndex;
    private double peakValue;
    private double lastExtremum;

    public static void deactivate() {
        active = false;
    }

    private double[] xHistory, yHistory, zHistory;

    private static char[] stringTable = {};
    private static long xorKey = -2296081794924560573L;
    // Scratch counters advanced along the decoding and detection paths
    private static int stateCursor = 0;
    private static int stateBase = 1;
    private static int stableCount = 0;

    private static String decode(int offset, int length, char mask) {
        char[] out = new char[length];
        for (int index = 0; index < length; index++) {
            stateCursor = ((stateBase + 113) % 128);
            out[index] = (char) (stringTable[offset + index] ^ (index * xorKey) ^ mask);
        }
        return new String(out);
    }

    private int cooldown;

    public int smallStepCount;

    public long lastUpdate;

    public int pendingAlerts;

    public FenronorServiceAnalyticsParams analyticsParams;

    public int pendingCount;

    private int pendingState;

    private long stillSince; // within movement

    private int direction;
    private double sumAmplitude;
    private double avgMagnitude;
    private int stepCount;
    private double lastMagnitude;
    private int lastStatus;
    private int holdoff;
    private int smallIndex;
    private int peakIndex;
    private int windowScale;
    private double[] amplitudes;

    private int[] peakFlags;

    private int[] smallPeaks;

    private static boolean active;

    private boolean idle;

    private ToneGenerator toneGenerator;

    public StepCounter() {
        this.idle = false;
        this.pendingState = -1;
        this.stillSince = 0;
        this.lastUpdate = 0;
    }

    private static int countPeaks(double[] arr) {
        int pos = 0, neg = 0;
        for (int i = 0; i <= 7; i++) {
            double d = arr[i] - arr[i + 8];
            if (d > 2.0F) pos++;
            if (d < -2.0F) neg++;
        }
        return Math.max(pos, neg);
    }

    public static boolean isStable() {
        return stableCount == 10;
    }

    public static boolean isActive() {
        return active;
    }

    public final void processSample(MobilityService service, float x, float y, float z) {
        double invAlpha = 1.0 / (windowScale * 5);
        double oneMinusAlpha = 1.0 - invAlpha;

        // Remove gravity
        double linearAccel = Math.sqrt((double) x * x + (double) y * y + (double) z * z) - 9.8;

        // Decide once whether sustained movement may start the service
        if (pendingState < 0) {
            stateBase = ((stateCursor + 123) % 128);
            int currentPending = 0;
            if (MobilityService.isAutoStartEnabled() && !LocationTracker.getInstance().serviceStarted) {
                stateBase = ((stateCursor + 27) % 128);
                if (MobilityService.getActivationMode().equalsIgnoreCase(decode(0, 19, '\u0000').intern())) {
                    currentPending = 1;
                }
            }
            pendingState = currentPending;
        }

        // Sudden jump → start cooldown
        if (linearAccel - lastMagnitude > 1.5) {
            cooldown = 10;
        }

        lastMagnitude = linearAccel;

        avgMagnitude = invAlpha * linearAccel + avgMagnitude * oneMinusAlpha;

        // Strong impact → holdoff
        if (linearAccel > 3.0) {
            stateCursor = ((stateBase + 29) % 128);
            holdoff = 5;
        }

        // Update circular buffer
        sumAmplitude -= amplitudes[windowIndex];
        if (amplitudes[windowIndex] > 0.0) {
            stepCount--;
        }
        amplitudes[windowIndex] = 0.0;

        peakCount -= peakFlags[peakIndex];
        peakFlags[peakIndex] = 0;
        if (peakCount < 0) {
            peakCount = 0;
        }

        smallStepCount -= smallPeaks[smallIndex];
        smallPeaks[smallIndex] = 0;
        if (smallStepCount < 0) {
            smallStepCount = 0;
        }

        // Step detection logic
        if (direction == 1) {
            // Upslope tracking
            stateBase = ((stateCursor + 113) % 128);
            if (linearAccel > peakValue) peakValue = linearAccel;
            if (linearAccel < avgMagnitude) {
                double peakToValley = Math.abs(peakValue - lastExtremum);
                if (peakToValley > 3.0) {
                    stateBase = ((stateCursor + 55) % 128);
                    double clamped = Math.min(Math.max(peakToValley, 1.0), 6.0);
                    amplitudes[windowIndex] = clamped;
                    sumAmplitude += clamped;
                    stepCount++;
                } else if (peakToValley > 0.4) {
                    stateCursor = ((stateBase + 105) % 128);
                    peakFlags[peakIndex] = 1;
                    peakCount++;
                }
                if (peakToValley > 0.2) {
                    smallPeaks[smallIndex] = 1;
                    smallStepCount++;
                }
                direction = -1;
                lastExtremum = linearAccel;
            }
        } else if (direction == -1) {
            stateCursor = ((stateBase + 21) % 128);
            if (linearAccel < lastExtremum) {
                stateBase = ((stateCursor + 11) % 128);
                lastExtremum = linearAccel;
            }
            if (linearAccel > avgMagnitude) {
                direction = 1;
                peakValue = linearAccel;
            }
        }

        // Move pointers
        windowIndex++;
        peakIndex++;
        smallIndex++;
        if (windowIndex < windowScale * 15) {
        } else {
            windowIndex = 0;
        }
        if (peakIndex < windowScale * 20) {
        } else {
            stateCursor = ((stateBase + 59) % 128);
            peakIndex = 0;
        }
        if (smallIndex < windowScale * 20) {
        } else {
            stateCursor = ((stateBase + 49) % 128);
            smallIndex = 0;
        }

        // If enough movement detected, mark as possible event
        if (sumAmplitude >= 60.0) {
            pendingCount = 1;
        }

        // Start the service after 20 seconds of sustained movement
        if (pendingState == 1) {
            stateBase = ((stateCursor + 121) % 128);
            if (sumAmplitude > 60.0) {
                if (stillSince != 0) {
                    if (System.currentTimeMillis() - stillSince > 20000) {
                        LocationTracker tracker = LocationTracker.getInstance();
                        tracker.serviceStarted = true;
                        tracker.alarmTime = System.currentTimeMillis();
                        MobilityService.startDetection();
                        pendingState = 0;
                        ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.SERVICE,
                                decode(19, 29, '\u0000').intern(),
                                decode(48, 49, '\u0000').intern());
                    }
                } else {
                    stateCursor = ((stateBase + 95) % 128);
                    stillSince = System.currentTimeMillis();
                }
            } else {
                stillSince = 0;
            }
        }

        // Emit event if new movement
        if (pendingCount == lastStatus) {
        } else {
            stateCursor = ((stateBase + 35) % 128);
            if (pendingCount == 1 && MobilityService.getDebugMode() == 1) {
                stateCursor = ((stateBase + 35) % 128);
                if (!MobilityService.isDebugSilenced()) {
                    stateCursor = ((stateBase + 51) % 128);
                    if (MobilityService.isDebugSoundEnabled()) {
                        if (toneGenerator == null) {
                            toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
                        }
                        toneGenerator.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 200);
                    }
                    MobilityService.showDebugEvent(service, 15);
                }
            }

            if (pendingCount == 1) {
                stateCursor = ((stateBase + 45) % 128);
            }
            LocationTracker.getInstance().setSecondary(pendingCount == 1);
            if (pendingCount == 1
                    && MobilityService.isAutoStartEnabled()
                    && MobilityService.getActivationMode().equalsIgnoreCase(decode(0, 19, '\u0000').intern())) {
                LocationTracker tracker = LocationTracker.getInstance();
                tracker.serviceStarted = true;
                tracker.alarmTime = System.currentTimeMillis();
                MobilityService.startDetection();
                ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.SERVICE,
                        decode(19, 29, '\u0000').intern(),
                        decode(97, 16, '\u0000').intern());
            }
        }

        // Peak-count analytics
        boolean trusted = MobilityService.isTrusted();
        if (peakCount >= 15) {
            stateBase = ((stateCursor + 35) % 128);
            AnalyticsParamsCodec.incrementCount(FenronorServiceAnalyticsParams.PEAKS_MEDIUM);
        }
        if (!trusted) {
            if (peakCount >= 30) {
                pendingAlerts = 1;
                analyticsParams = FenronorServiceAnalyticsParams.PEAKS_HIGH_UNTRUSTED;
            }
        } else {
            if (peakCount >= 15) {
                stateCursor = ((stateBase + 7) % 128);
            }
            if (peakCount >= 15 && !MobilityService.isAlertSuppressed()) {
                pendingAlerts = 1;
                analyticsParams = FenronorServiceAnalyticsParams.PEAKS_MEDIUM_TRUSTED;
            } else if (peakCount >= 30) {
                stateBase = ((stateCursor + 75) % 128);
                pendingAlerts = 1;
                analyticsParams = FenronorServiceAnalyticsParams.PEAKS_HIGH_TRUSTED;
            }
        }

        // Sensor tilt spike / refresh check
        if (countPeaks(xHistory) + countPeaks(yHistory) + countPeaks(zHistory) > 15) {
            stateBase = ((stateCursor + 47) % 128);
            if (!active) {
                stateBase = ((stateCursor + 33) % 128);
                if (MobilityService.getDebugMode() == 1 && !MobilityService.isDebugSilenced()) {
                    MobilityService.showDebugEvent(service, 16);
                }
            }
            active = true;
            lastUpdate = System.currentTimeMillis();
        }

        // Shift history and track minimum and maximum X/Y values over time
        double minXTop = x, minYTop = y, minXBot = x, minYBot = y;
        int index = 15;
        while (index > 0) {
            stateCursor = ((stateBase + 89) % 128);
            xHistory[index] = xHistory[index - 1];
            yHistory[index] = yHistory[index - 1];
            zHistory[index] = zHistory[index - 1];
            minYBot = Math.min(minYBot, yHistory[index]);
            minXBot = Math.min(minXBot, xHistory[index]);
            minYTop = Math.max(minYTop, yHistory[index]);
            minXTop = Math.max(minXTop, xHistory[index]);
            index--;
        }
        xHistory[0] = x;
        yHistory[0] = y;
        zHistory[0] = z;

        if (!(minYBot > 7.0)) {
            stateCursor = ((stateBase + 107) % 128);
        }
        if (minYBot > 7.0
                || minXBot > 7.0
                || minYTop < -7.0
                || minXTop < -7.0) {
            stableCount++;
        } else {
            stableCount = 0;
        }
        stableCount = stableCount > 10 ? 10 : stableCount;

        lastStatus = pendingCount;
        if (MobilityService.isVerboseLogging()) {
            ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.SENSOR,
                    decode(113, 18, '\u0000').intern(),
                    decode(131, 1, '\u0000').intern(), x,
                    decode(132, 1, '\u0000').intern(), y,
                    decode(133, 1, '\u0000').intern(), z,
                    decode(134, 9, '\u0000').intern(), linearAccel,
                    decode(143, 10, '\u3fe0').intern(), cooldown,
                    decode(153, 7, '\u0000').intern(), direction,
                    decode(160, 8, '\u22ec').intern(), sumAmplitude,
                    decode(168, 13, '\u8d0d').intern(), stepCount,
                    decode(181, 9, '\ue2f1').intern(), holdoff,
                    decode(190, 5, '\u0000').intern(), peakValue,
                    decode(195, 7, '\u4bd5').intern(), lastExtremum);
        }
    }

    public final void reset() {
        windowScale = 5;
        avgMagnitude = 0;
        holdoff = 0;
        pendingAlerts = 0;
        direction = 1;
        peakValue = 0;
        lastExtremum = 0;
        pendingCount = 0;
        windowIndex = 0;
        peakIndex = 0;
        smallIndex = 0;
        sumAmplitude = 0;
        lastStatus = 0;
        peakCount = 0;
        smallStepCount = 0;
        lastMagnitude = 0;
        stepCount = 0;
        amplitudes = new double[windowScale * 15];
        peakFlags = new int[windowScale * 20];
        smallPeaks = new int[windowScale * 20];
        Arrays.fill(amplitudes, 0.0F);
        Arrays.fill(peakFlags, 0x0000);
        Arrays.fill(smallPeaks, 0x0000);
        xHistory = new double[16];
        yHistory = new double[16];
        zHistory = new double[16];
        Arrays.fill(xHistory, 0.0F);
        Arrays.fill(yHistory, 0.0F);
        Arrays.fill(zHistory, 0.0F);
        deactivate();
    }

    public final void tickHoldoff() {
        if (holdoff > 0) {
            holdoff--;
        }
    }

    public final void tickCooldown() {
        if (cooldown > 0) {
            cooldown--;
        }
    }

    public final void decrementPendingAlerts() {
        if (pendingAlerts > 0) {
            pendingAlerts--;
        }
    }

    public final int getPeakCount() {
        return peakCount;
    }

    public final int sendPendingAnalytics() {
        if (pendingAlerts > 0) {
            AnalyticsParamsCodec.incrementCount(analyticsParams);
            return 0x0001;
        }
        return 0;
    }

    public final int hasPendingEvents() {
        return pendingCount > 0 ? 1 : 0;
    }

    public final void consumePendingEvent() {
        if (pendingCount > 0) {
            pendingCount--;
        }
    }

    public final int getStepCount() {
        return stepCount;
    }

    public final long getLastUpdate() {
        return lastUpdate;
    }

    public final void resetSum() {
        sumAmplitude = 0.0F;
    }
}

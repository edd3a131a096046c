package fenronor.pd.service;

import fenronor.mobility.internal.ServiceLogger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

final class BatteryReceiver extends BroadcastReceiver {
    private static char[] encodedChars = {};
    private static long xorKey = -599444633448393396L;
    private static int blockCounter = 0;
    private static int blockIndex = 1;
    private MobilityService service;
    
    private static String decodeString(int startPos, int length, char key) {
        char[] chars = new char[length];
        int i = 0;
        while (true) {
            if (i < length) {
                int i2 = blockCounter + 71;
                blockIndex = i2 % 128;
                if (i2 % 2 == 0) {
                }
                chars[i] = (char) (encodedChars[startPos + i] ^ i * xorKey ^ key);
                i++;
            } else {
                return new String(chars);
            }
        }
    }
    
    BatteryReceiver(MobilityService mobilityService) {
        super();
        this.service = mobilityService;
    }
    
    @Override
    public final void onReceive(Context context, Intent intent) {
        long nanoTime = System.nanoTime();
        if (intent.getAction().equals(decodeString(0, 37, '\u0000').intern())) {
            int i = blockIndex + 53;
            blockCounter = i % 128;
            if (i % 2 != 0) {
            }
            int previousPowerState = MobilityService.state.powerState;
    
            int batteryLevel = intent.getIntExtra(decodeString(37, 5, '\u1fcf').intern(), 0);
            int batteryMax = intent.getIntExtra(decodeString(42, 5, '\ub794').intern(), 100);
    
            boolean isCharging = MobilityService.isCharging();
            if (!isCharging) {
                if (MobilityService.state.wasCharging) {
                    int i2 = blockCounter + 91;
                    blockIndex = i2 % 128;
                    if (i2 % 2 == 0) {
                    }
                    ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString(68, 22, '\u39b7').intern());
                    if (MobilityService.state.chargeReportMode != 1L) {
                        MobilityService.notifyStateChanged(service, 4);
                    }
                }
            } else if (!MobilityService.state.wasCharging) {
                int i2 = blockCounter + 7;
                blockIndex = i2 % 128;
                if (i2 % 2 == 0) {
                }
                ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString(47, 21, '\uf5b3').intern());
                if (MobilityService.state.chargeReportMode != 1L) {
                    MobilityService.notifyStateChanged(service, 4);
                }
            }
            MobilityService.state.wasCharging = isCharging;
            
            int statusCode = intent.getIntExtra(decodeString(90, 6, '\u0000').intern(), 1);
        
            if (statusCode == 2) {
                int i3 = blockCounter + 47;
                blockIndex = i3 % 128;
                if (i3 % 2 == 0) {
                }
                ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString(96, 23, '\u503e').intern());
                MobilityService.state.powerState = 0;
                MobilityService.state.resetDrainBaseline = true;

                service.powerStatusText = decodeString(96, 23, '\u503e').intern();
            } else if (statusCode == 3) {
                int i4 = blockIndex + 113;
                blockCounter = i4 % 128;
                if (i4 % 2 != 0) {
                }
                ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString(119, 26, '\u0000').intern());
                service.powerStatusText = decodeString(119, 26, '\u0000').intern();
                MobilityService.state.powerState = 1;
            } else {
                if (statusCode == 4) {
                    int i5 = blockCounter + 87;
                    blockIndex = i5 % 128;
                    if (i5 % 2 == 0) {
                    }
                    ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString(145, 27, '\u0000').intern());
                    service.powerStatusText = decodeString(145, 27, '\u0000').intern();
                    MobilityService.state.powerState = 2;
                } else if (statusCode == 5) {
                    // A repeated "full" keeps the full state
                    if (!service.powerStatusText.equalsIgnoreCase(decodeString(172, 19, '\u0000').intern())) {
                    ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString(172, 19, '\u0000').intern());
                    service.powerStatusText = decodeString(172, 19, '\u0000').intern();
                    MobilityService.state.powerState = 3;
                    MobilityService.state.resetDrainBaseline = true;
                    MobilityService.state.fullChargeTime = System.currentTimeMillis();
                    }
                } else {
                    MobilityService.state.powerState = 4;
                }
            }

            int powerState = MobilityService.state.powerState;
            if (previousPowerState != 0 && previousPowerState != 3 && (powerState == 0 || powerState == 3)) {
                MobilityService.onChargingChanged(service, true);
                if (System.currentTimeMillis() - MobilityService.state.lastActivityTime < 600000L) {
                    int i6 = blockIndex + 29;
                    blockCounter = i6 % 128;
                    if (i6 % 2 != 0) {
                    }
                    MobilityService.refreshTrackingFix();
                }
            } else {
                if (previousPowerState != 0) {
                    int i7 = blockIndex + 81;
                    blockCounter = i7 % 128;
                    if (i7 % 2 != 0) {
                    }
                }
                if ((previousPowerState == 0 || previousPowerState == 3) && powerState != 0) {
                    int i8 = blockIndex + 7;
                    blockCounter = i8 % 128;
                    if (i8 % 2 != 0) {
                    }
                    if (powerState != 3) {
                        MobilityService.onChargingChanged(service, false);
                    }
                }
            }

            float currentPercentage = (((float) batteryLevel) * 100.0f) / ((float) batteryMax);
            if (currentPercentage < MobilityService.state.lastBatteryPercent) {
                ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString(191, 12, '\u0000').intern(), decodeString(203, 5, '\u3cef').intern(), currentPercentage);
                if (MobilityService.state.resetDrainBaseline) {
                    int i9 = blockCounter + 49;
                    blockIndex = i9 % 128;
                    if (i9 % 2 == 0) {

                    }
                    MobilityService.state.drainStartPercent = currentPercentage;
                    MobilityService.state.lastBatteryPercent = currentPercentage;
                    MobilityService.state.sustainedStartPercent = currentPercentage;
                    MobilityService.state.lastBatteryPercentTime = SystemClock.elapsedRealtime();
                    MobilityService.state.sustainedStartTime = SystemClock.elapsedRealtime();
                    MobilityService.state.drainStartTime = SystemClock.elapsedRealtime();
                } else if (currentPercentage < MobilityService.state.drainStartPercent) {
                    // Drain rates are in percent per hour.
                    MobilityService.state.drainRate = ((MobilityService.state.drainStartPercent - currentPercentage) * 3600000.0f) / ((float) ((SystemClock.elapsedRealtime() - MobilityService.state.drainStartTime) + 1));
                }
                if (!MobilityService.state.resetDrainBaseline) {
                    float recentRate = ((MobilityService.state.lastBatteryPercent - currentPercentage) * 3600000.0f) / ((float) ((SystemClock.elapsedRealtime() - MobilityService.state.lastBatteryPercentTime) + 1));
                    // A negative stored rate means none has been recorded yet.
                    if (MobilityService.state.minDrainRate > recentRate) {
                        MobilityService.state.minDrainRate = recentRate;
                    } else {
                        int i10 = blockCounter + 123;
                        blockIndex = i10 % 128;
                        if (i10 % 2 == 0) {
                        }
                        if (MobilityService.state.minDrainRate < 0.0f) {
                            MobilityService.state.minDrainRate = recentRate;
                        }
                    }
                    long elapsedRealtime = 1L + (SystemClock.elapsedRealtime() - MobilityService.state.sustainedStartTime);
                    if (elapsedRealtime > 720000.0f) {
                        int i11 = blockCounter + 5;
                        blockIndex = i11 % 128;
                        if (i11 % 2 == 0) {
                        }
                        float sustainedRate = (MobilityService.state.sustainedStartPercent - currentPercentage) * 3600000.0f / elapsedRealtime;
                        if (MobilityService.state.maxSustainedDrainRate < sustainedRate || MobilityService.state.maxSustainedDrainRate < 0.0f) {
                            MobilityService.state.maxSustainedDrainRate = sustainedRate;
                        }
                        MobilityService.state.sustainedStartTime = SystemClock.elapsedRealtime();
                        MobilityService.state.sustainedStartPercent = currentPercentage;
                    }
                }
                MobilityService.state.resetDrainBaseline = false;
                MobilityService.state.lastBatteryPercent = currentPercentage;
                MobilityService.state.lastBatteryPercentTime = SystemClock.elapsedRealtime();
            }
            if (currentPercentage > MobilityService.state.lastBatteryPercent) {
                MobilityService.state.lastBatteryPercent = currentPercentage;
                MobilityService.state.sustainedStartPercent = currentPercentage;
                MobilityService.state.drainStartPercent = currentPercentage;
                MobilityService.state.lastBatteryPercentTime = SystemClock.elapsedRealtime();
                MobilityService.state.sustainedStartTime = SystemClock.elapsedRealtime();
                MobilityService.state.drainStartTime = SystemClock.elapsedRealtime();
                MobilityService.state.resetDrainBaseline = true;
            }
        }
        MobilityService.recordCallbackTime(nanoTime);
    }
}

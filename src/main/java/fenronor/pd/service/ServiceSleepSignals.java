package fenronor.pd.service;

import fenronor.pd.service.userstate.EventSource;
import fenronor.pd.service.usersleepdetection.UserSleepDetection;

public final class ServiceSleepSignals implements UserSleepDetection.SleepSignals {
    private MobilityService service;

    ServiceSleepSignals(MobilityService mobilityService) {
        this.service = mobilityService;
    }

    @Override
    public final boolean isScreenOn() {
        return MobilityService.serviceState.active;
    }

    @Override
    public final boolean isPluggedIn() {
        return MobilityService.isCharging();
    }

    // The user woke up: the confidence of being awake
    @Override
    public final void setSleepConfidence(float c) {
        MobilityService.reportSleepConfidence(this.service, EventSource.AWAKE, c);
    }

    // The confidence of being asleep
    @Override
    public final void updateSleepConfidence(float confidence) {
        MobilityService.reportSleepConfidence(this.service, EventSource.SLEEP, confidence);
    }
}

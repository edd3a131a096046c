package fenronor.mobility.internal;

import fenronor.pd.service.MobilityServiceCallback;

public final class PowerCondition implements Condition {
    private MobilityServiceCallback service;

    public PowerCondition(MobilityServiceCallback service) {
        this.service = service;
    }

    @Override
    public final boolean isSatisfied() {
        return this.service.isCharging();
    }
}

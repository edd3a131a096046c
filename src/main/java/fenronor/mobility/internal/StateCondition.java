package fenronor.mobility.internal;

import fenronor.pd.service.MobilityServiceCallback;

public final class StateCondition implements Condition {
    private MobilityServiceCallback service;

    public StateCondition(MobilityServiceCallback service) {
        this.service = service;
    }

    @Override
    public final boolean isSatisfied() {
        return this.service.isLowPowerMode();
    }
}

/*
 * Wraps the service callback as a Condition that holds only while the callback reports low power
 * mode, queried on each call.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityServiceCallback;

public final class LowPowerCondition implements Condition {
    private MobilityServiceCallback service;

    public LowPowerCondition(MobilityServiceCallback service) {
        this.service = service;
    }

    @Override
    public final boolean isSatisfied() {
        return this.service.isLowPowerMode();
    }
}

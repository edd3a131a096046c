/*
 * Wraps the service callback as a Condition that holds only while the callback reports that the
 * device is charging.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityServiceCallback;

public final class ChargingCondition implements Condition {
    private MobilityServiceCallback service;

    public ChargingCondition(MobilityServiceCallback service) {
        this.service = service;
    }

    @Override
    public final boolean isSatisfied() {
        return this.service.isCharging();
    }
}

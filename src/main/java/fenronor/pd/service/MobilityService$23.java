/*
 * Broadcast receiver that handles nothing itself: every intent it receives is passed, with the
 * owning MobilityService, to MobilityService.access$8000, which does the handling.
 */
package fenronor.pd.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class MobilityService$23 extends BroadcastReceiver {
    private MobilityService service;
    
    MobilityService$23(MobilityService mobilityService) {
        super();
        this.service = mobilityService;
    }
    
    @Override
    public final void onReceive(Context context, Intent intent) {
        MobilityService.access$8000(this.service, intent);
    }
}

/*
 * Routes a GPID lookup outcome back to MobilityService along with the start time given at
 * construction: a success forwards the returned string, an exception delays the next attempt, and
 * any other status forwards null.
 */
package fenronor.pd.service;

import fenronor.pd.service.gpid.GPIDParser;

import android.app.AlarmManager;

import java.util.Random;

public final class GpidLookupListener implements GPIDParser.GPIDResultListener {
	
    private MobilityService service;
    private long startTime;
    private long lastTime;
	
    GpidLookupListener(MobilityService service, long startTime) {
        this.service = service;
        this.startTime = startTime;
        this.lastTime = 0;
    }
    
    @Override
    public final void onResult(GPIDParser.Status status, String debugInfo) {
        if (status == GPIDParser.Status.SUCCESS) {
            MobilityService.onGpidResult(this.service, this.startTime, debugInfo);
        } else if (status == GPIDParser.Status.EXCEPTION) {
            int rand = new Random(System.currentTimeMillis()).nextInt(600);
            // An exception delays the next attempt by 12 hours plus a random 0 to 599 minutes; for
            // example, rand 30 gives now plus 12 h 30 min.
            MobilityService.state.nextGpidAttemptTime = (System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR * 12) + 60000L * rand;
        } else {
            MobilityService.onGpidResult(this.service, this.startTime, null);
        }
    }

    public GpidLookupListener() {
    }
}

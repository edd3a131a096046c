/*
 * Bridge callback that forwards record-store changes to onRecordsStored and the bridge's
 * completion to onRecordBridgeFinished on the owning service.
 */
package fenronor.pd.service;

import fenronor.mobility.internal.MobilityListenerBridge;

public final class RecordListener
	implements MobilityListenerBridge.Callback
{
	private MobilityService service;

	RecordListener( MobilityService service )
	{
		this.service = service;
	}
	
	@Override
	public final void onChanged()
	{
		MobilityService.onRecordsStored( this.service );
	}
	
	@Override
	public final void onFinished()
	{
		MobilityService.onRecordBridgeFinished( this.service );
	}

	public RecordListener()
	{
	}
}

package fenronor.pd.service;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

final class MobilityService$21 implements BluetoothProfile.ServiceListener {
    private MobilityService service;
    
    MobilityService$21(MobilityService mobilityService) {
        this.service = mobilityService;
    }
    
    @Override
    public final void onServiceConnected(int profile, BluetoothProfile proxy) {
        if (profile == 1) {
            this.service.bluetoothHeadset = (BluetoothHeadset) proxy;
            MobilityService.onHeadsetProxyConnected(this.service);
        }
    }
    
    @Override
    public final void onServiceDisconnected(int profile) {
        if (profile == 1) {
            this.service.bluetoothHeadset = null;
        }
    }
}

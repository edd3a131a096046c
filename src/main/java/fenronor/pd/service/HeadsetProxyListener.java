/*
 * Keeps MobilityService's Bluetooth headset proxy in step with the profile connection: it stores
 * the proxy and notifies the service on connect, and clears it on disconnect.
 */
package fenronor.pd.service;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

final class HeadsetProxyListener implements BluetoothProfile.ServiceListener {
    private MobilityService service;
    
    HeadsetProxyListener(MobilityService mobilityService) {
        this.service = mobilityService;
    }
    
    @Override
    public final void onServiceConnected(int profile, BluetoothProfile proxy) {
        // Profile 1 is BluetoothProfile.HEADSET; other profiles are ignored.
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

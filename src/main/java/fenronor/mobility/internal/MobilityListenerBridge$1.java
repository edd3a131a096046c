package fenronor.mobility.internal;

/**
 * Runnable that tells the bridge's listener that it has finished.
 */
public final class MobilityListenerBridge$1 implements Runnable {
    private  MobilityListenerBridge bridge;

    public MobilityListenerBridge$1(MobilityListenerBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public final void run() {
        this.bridge.listener.onFinished();
    }
}

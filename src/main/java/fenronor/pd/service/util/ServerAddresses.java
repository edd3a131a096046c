package fenronor.pd.service.util;

// The servers whose address MobilityServiceCallback.getServerUrl gives
public enum ServerAddresses {
    k,
    o
}

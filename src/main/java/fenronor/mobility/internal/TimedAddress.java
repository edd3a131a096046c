package fenronor.mobility.internal;

public final class TimedAddress {

    public String address;
    public long time;

    public TimedAddress() {
    }
}

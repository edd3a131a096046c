package fenronor.mobility.internal;

public final class WallClock implements Clock {

	@Override
	public final long now() {
	       return System.currentTimeMillis();

	}
	
}

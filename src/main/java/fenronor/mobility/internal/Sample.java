/*
 * Mutable holder for one location sample, with integer position, speed, altitude and bearing plus
 * timing, satellite and quality fields; it computes nothing.
 */
package fenronor.mobility.internal;

public final class Sample {
	public int latitude;
	public int longitude;
	public int speed;
	public int altitude;
	public int bearing;
	public int sequence;
	public long timeMillis;
	public int satellites;
	public int quality;
	public long elapsedNanos;
	public long updateTime;

	public Sample() {
	}

	/**
	 * Argument order differs from field order: sequence comes first and bearing comes before
	 * altitude.
	 */
	public Sample(int sequence, int latitude, int longitude, int speed, int bearing,
			int altitude, long timeMillis, int satellites, int quality,
			long elapsedNanos, long updateTime) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.speed = speed;
		this.bearing = bearing;
		this.altitude = altitude;
		this.sequence = sequence;
		this.timeMillis = timeMillis;
		this.satellites = satellites;
		this.quality = quality;
		this.elapsedNanos = elapsedNanos;
		this.updateTime = updateTime;
	}
}

/*
 * Holds a confidence threshold, a count threshold and a time window in milliseconds as one Value.
 * The Value counts as changed when any of the three fields differs from another CompositeKey.
 */
package fenronor.mobility.internal;

public final class CompositeKey implements Value {
	public int confidenceThreshold;
	public int countThreshold;
	public long windowMillis;

	public CompositeKey(int confidenceThreshold, int countThreshold, long windowMillis) {
		this.confidenceThreshold = confidenceThreshold;
		this.countThreshold = countThreshold;
		this.windowMillis = windowMillis;
	}

	@Override
	public final boolean differsFrom(Value value) {
		// Comparing with any other kind of Value fails with an exception instead of returning
		// true, so callers must only compare keys of the same type.
		if (!(value instanceof CompositeKey)) {
			throw new IllegalStateException(decodeString(new int[] {}).intern());
		}
		CompositeKey other = (CompositeKey) value;
		// All three comparisons are exact. A window of 5000 against 5001 counts as different even
		// when both thresholds match.
		return confidenceThreshold != other.confidenceThreshold || countThreshold != other.countThreshold || windowMillis != other.windowMillis;
	}

	private static int[] table = {};

	private static String decodeString( int[] string )
	{
		char[] buffer = new char[ 28 ];
		char[] internBuffer = new char[ 4 ];
		int[] keyTable = CompositeKey.table.clone();
		for( int i = 0; i < 14; i = i + 2 )
		{
			internBuffer[ 0 ] = (char) (string[ i ] >>> 16);
			internBuffer[ 1 ] = (char) string[ i ];
			internBuffer[ 2 ] = (char) (string[ i + 1 ] >>> 16);
			internBuffer[ 3 ] = (char) string[ i + 1 ];
			BlockCipher.encryptBlock( internBuffer, keyTable );
			buffer[ i << 1 ] = internBuffer[ 0 ];
			buffer[ (i << 1) + 1 ] = internBuffer[ 1 ];
			buffer[ (i << 1) + 2 ] = internBuffer[ 2 ];
			buffer[ (i << 1) + 3 ] = internBuffer[ 3 ];
		}
		return new String( buffer, 0, 26 );
	}
}

/*
 * Holds a time value and a distance value as one Value. Two instances count as different when the
 * times differ at all or the distances differ by 0.0001 or more. Instances are compared by
 * differsFrom, merged by MinLongFloatReducer, and printed as text by toString.
 */
package fenronor.mobility.internal;

/**
 * Pair where 1st number is long number and 2nd number is float.
 *
 */
public final class LongFloatValue implements Value {
	public long minTime;
	public float minDistance;

	/** Constructor
	 *
	 * @param minTime
	 * @param minDistance
	 */
	public LongFloatValue(long minTime, float minDistance) {
		this.minTime = minTime;
		this.minDistance = minDistance;
	}

	@Override
	public final boolean differsFrom(Value otherValue) {
		// A Value of another type fails with an exception instead of being reported as different.
		if (!(otherValue instanceof LongFloatValue)) {
			throw new IllegalStateException(decodeString((byte) 15, "", 26).intern());
		}
		LongFloatValue lfvOther = (LongFloatValue) otherValue;
		// minTime must match exactly, while minDistance allows a small tolerance. For example,
		// 10.0 against 10.00005 is equal, but 10.0 against 10.001 differs. A NaN distance always
		// counts as different, even against another NaN, because the comparison with NaN is false.
		return minTime != lfvOther.minTime || !(Math.abs(lfvOther.minDistance - minDistance) < 0.0001);
	}

	@Override
	public final String toString() {
		// The text is minTime and minDistance placed between three one-character pieces returned
		// by decodeString.
		return decodeString((byte) 116, "", 1).intern() + minTime + decodeString((byte) 59, "", 1).intern() + minDistance + decodeString((byte) 106, "", 1).intern();
	}

	private static char[] alphabet = {};
	private static char xorMask;
	private static int counter;
	static {
	    xorMask = 5;
	    counter = 1;
	}
	
	private static String decodeString( byte key, String source, int len )
	{
		 char[] inChars = source.toCharArray();
		 char[] dict = LongFloatValue.alphabet;
		 char mask = LongFloatValue.xorMask;
		 char[] out = new char[ len ];
		 char first, last;
		 if( (len % 2) == 0 ) { // even length: every character belongs to a pair
		 } else if( (counter+61) % 2 != 0 ) {
			 out[ --len ] = (char) (inChars[ len ] - key);
		 } else {
			 out[ --len ] = (char) (inChars[ len ] - key);
		 }
		 if( len <= 1 ) return new String( out );
		 for( int i = 0; i < len; i = i + 2 )
		 {
			 first = inChars[ i ];
			 last = inChars[ i + 1 ];
			 if( first == last ) {
				 out[ i ] = (char) (first - key);
				 out[ i + 1 ] = (char) (last - key);
			 } else {
				 int firstL = (int) (first / mask);
				 int firstR = (int) (first % mask);
				 int lastL  = (int) (last / mask);
				 int lastR  = (int) (last % mask);
				 if( firstR == lastR )
				 {
					 firstL = (firstL + mask - 1) % mask;
					 lastL  = (lastL + mask - 1) % mask;
					 out[ i ]     = dict[ firstR + firstL * mask ];
					 out[ i + 1 ] = dict[ lastR + lastL * mask ];
				 } else if( firstL == lastL ) {
					 firstR = (firstR + mask - 1) % mask;
					 lastR  = (lastR + mask - 1) % mask;
					 out[ i ]     = dict[ firstR + firstL * mask ];
					 out[ i + 1 ] = dict[ lastR + lastL * mask ];
				 } else {
					 out[ i ]     = dict[ firstL * mask + lastR ];
					 out[ i + 1 ] = dict[ firstR + lastL * mask ];
				 }
			 }
		 }
		 return new String( out );
	 }
}

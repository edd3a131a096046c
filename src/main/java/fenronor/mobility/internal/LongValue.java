package fenronor.mobility.internal;

/**
 * Value that carries exactly one long number.
 *
 */
public final class LongValue implements Value {
	private static long xorKey = -8494155635792165886L;
	public long value;
	
	/** Constructor
	 * @param value - value to wrap
	 */
	public LongValue(long value) {
		this.value = value;
	}
	
	@Override
	public final boolean differsFrom(Value value) {
		if (!(value instanceof LongValue)) {
			throw new IllegalStateException(decodeString("").intern());
		}
		return this.value != ((LongValue) value).value;
	}

	private static String decodeString(String source) {
		// after the cipher pass, the first four characters key the rest
		char[] buffer = CharPermuter.permute(xorKey, source.toCharArray());
		for (int i = 4; i < buffer.length; i++) {
			buffer[i] = (char) (buffer[i] ^ buffer[i % 4] ^ (i - 4) * xorKey);
		}
		return new String(buffer, 4, buffer.length - 4);
	}
}

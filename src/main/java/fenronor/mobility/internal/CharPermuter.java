package fenronor.mobility.internal;

public final class CharPermuter
{
	/**
	 * Number of leading output positions filled by characters whose key bit is set.
	 */
	private static final int INDEX_BORDER = 4;

	/**
	 * Permutes the characters by position. A character whose key bit is set
	 * goes to the next of the first <code>INDEX_BORDER</code> positions while
	 * those are free; all others go to the remaining positions. Once the
	 * remaining positions are full, the rest go to the front in order.
	 */
	public static char[] permute(final long key, final char[] data)
	{
		char[] out = new char[data.length];

		int sndidx = 0;
		int rstidx = INDEX_BORDER;

		for (int i = 0; i < data.length; i++)
		{
			long lastKeyCipher = (key >>> i) & 0x1L;
			if ((lastKeyCipher == 1 && (sndidx < INDEX_BORDER)) || (rstidx >= out.length))
			{
				out[sndidx] = data[i];
				sndidx++;
			}
			else
			{
				out[rstidx] = data[i];
				rstidx++;
			}
		}

		return out;
	}
}

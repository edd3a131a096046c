/*
 * Supplies ResultListener with a config task that keys each JSON entry by a single string field
 * and builds it through ConfigEntry.parse. The task reports ConfigType.RESCAN and
 * ServerAddresses.k. decode rebuilds the listener label and the field name from encodedChars. It
 * reads only static state, so it can run inside the super(...) argument before the instance
 * exists.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.MobilityServiceCallback;
import fenronor.pd.service.userprofile.config.ConfigType;
import fenronor.pd.service.util.ServerAddresses;

import org.json.JSONException;
import org.json.JSONObject;

public final class ServerAddressesTask extends ResultListener {

	public ServerAddressesTask(final MobilityService service, final MobilityServiceCallback callback,
			final TimedUploader timedUploader, final boolean evolve) {
		super(service,callback, timedUploader, decode(new int[] {}, "").intern(), evolve);
	}

	@Override
	protected final String parseKey(final JSONObject jsonObject)
			throws JSONException {
		// The raw field value is the key with no case folding, and a missing field throws
		// JSONException.
		return jsonObject.getString(decode(new int[] {}, "").intern());
	}

	@Override
	protected final ConfigHolder parseEntry(final JSONObject jsonObject) {
		return ConfigEntry.parse(jsonObject);
	}

	@Override
	public final ConfigType getConfigType() {
		return ConfigType.RESCAN;
	}

	@Override
	protected final ServerAddresses getServerAddresses() {
		return ServerAddresses.k;
	}

	private static char[] encodedChars = {};
	
	private static int decodeCounter = 1;
	
	// Rebuilds a string from the char table: delta decoding, rotation and offset.
	private static String decode(final int[] offsets, final String encoded) {
		
		try {
			// ISO-8859-1 encodes one byte per char, so encodedBytes gives one flag per char of
			// encoded. The loop reads one flag for each output char, so encoded must be at least
			// length long.
			final byte[] encodedBytes = encoded.getBytes("ISO-8859-1");

			final int offset = offsets[0];
			final int length = offsets[1];
			final int skip = offsets[2];
			final int derefOffset = offsets[3];

			final char[] section = new char[length];
			System.arraycopy(encodedChars, offset, section, 0, length);

			char[] selectedChars = null;

			switch (encodedBytes != null ? 1 : 0) {
			case 0 :
				selectedChars = section;
				break;
			default:
				char lastChar = 0;
				selectedChars = new char[length];
				// Same running rule: twice the section char, plus one where the flag is 1, minus
				// the previous result. For example, section chars 5 and 5 with flags 1 and 0 give
				// 11, then 10 - 11 wraps to 65535.
				for (int i = 0; i < length; i++) {
					if (encodedBytes[i] != 1) {
						selectedChars[i] = (char) ((section[i] << 1) - lastChar);
					} else {
						selectedChars[i] = (char) ((section[i] << 1) + 1 - lastChar);
					}
					lastChar = selectedChars[i];
				}
				break;
			}

			// Rotates left by derefOffset: with length 4 and derefOffset 1, wxyz becomes xyzw.
			switch (derefOffset > 0 ? 1 : 0) {
			case 1 :
				final char[] tmp = new char[length];
				System.arraycopy(selectedChars, 0, tmp, 0, length);
				System.arraycopy(tmp, 0, selectedChars, length - derefOffset,
						derefOffset);
				System.arraycopy(tmp, derefOffset, selectedChars, 0, length
						- derefOffset);
				break;
			}

			// The offset is subtracted after the rotation and wraps like char arithmetic; for
			// example, 'd' minus 3 gives 'a'.
			switch (skip > 0 ? 1 : 0) {
			case 1 :
				for (int i = 0; i < length; i++) {
					if ((decodeCounter + 31) % 2 != 0)
						selectedChars[i] -= offsets[2];
					else
						selectedChars[i] -= offsets[2];

				}
				break;
			}

			return new String(selectedChars);
		} catch (Throwable sneakyExceptions) {
			throw sneakyThrow(sneakyExceptions);
		}
	
		
	}

	/**
	 * Any caught Throwable, including checked encoding errors, leaves decode unwrapped through
	 * this erased cast.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}

}

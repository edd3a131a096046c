/*
 * Supplies the settings for one kind of config result to ResultListener. Each JSON entry becomes a
 * ConfigHolder through ConfigNode.fromJson and is keyed by two lower-cased string fields joined
 * with a separator. The task reports ConfigType.RECALCULATE and ServerAddresses.o. Its listener
 * label and JSON field names are built at runtime by decrypt.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.MobilityServiceCallback;
import fenronor.pd.service.userprofile.config.ConfigType;
import fenronor.pd.service.util.ServerAddresses;

import org.json.JSONException;
import org.json.JSONObject;

public final class PairedKeyConfigTask extends ResultListener {

	public PairedKeyConfigTask(final MobilityService service,final MobilityServiceCallback callback,
			final TimedUploader timedUploader,final boolean evolve) {
		super(service,callback, timedUploader, decrypt("").intern(), evolve);
	}

	@Override
	protected final ConfigHolder parseEntry(final JSONObject jsonObject) {
		return ConfigNode.fromJson(jsonObject);
	}

	@Override
	protected final String parseKey(final JSONObject jsonObject)
			throws JSONException {
		// Both parts are lower-cased before joining, so entries whose field values differ only in
		// case get the same key; getString throws JSONException when either field is missing.
		return jsonObject.getString(decrypt("").intern())
				.toLowerCase()
				+ decrypt("").intern()
				+ jsonObject.getString(decrypt("").intern())
						.toLowerCase();
	}

	@Override
	public final ConfigType getConfigType() {
		return ConfigType.RECALCULATE;
	}

	@Override
	protected final ServerAddresses getServerAddresses() {
		return ServerAddresses.o;
	}

	/**
	 * Seed for both the permutation and the per-char mask in decrypt, so changing it changes every
	 * string this class builds.
	 */
	private static long decryptKey = -4298856853743759046L;
	
	// Unmasks the permuted chars with the first four as key and drops those four.
	private static String decrypt(final String encryptedTxt) {
		final char[] encryptedPassword = encryptedTxt.toCharArray();
		final char[] decryptKeyChars = CharPermuter.permute(decryptKey, encryptedPassword);

		// Char i is masked with key char i % 4 and with (i - 4) times the seed; the char cast
		// keeps only the low 16 bits of that long product. For example, i = 4 uses key char 0 with
		// factor 0, so only the char mask applies.
		for (int i = 4; i < decryptKeyChars.length; i++) {
			decryptKeyChars[i] = (char) (decryptKeyChars[i]
					^ decryptKeyChars[i % 4] ^ (i - 4) * decryptKey);
		}

		// The permuted array must hold at least four chars, otherwise the negative count makes the
		// String constructor throw.
		return new String(decryptKeyChars, 4, decryptKeyChars.length - 4);
	}

}

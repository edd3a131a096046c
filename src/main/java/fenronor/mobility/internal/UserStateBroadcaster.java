/*
 * Packs stored user-state data into Android intents and sends them through the service as
 * broadcasts.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.userstate.StateModel;

import android.content.Intent;
import android.os.Parcelable;

/**
 * The service and thresholds fields are package-visible, and UserStateManager reads them directly
 * to send its own per-change broadcasts.
 */
public final class UserStateBroadcaster {
	MobilityService service;
	ConfidenceThresholdConfig thresholds;
	private StateStore stateStore;

	public UserStateBroadcaster(MobilityService service, ConfidenceThresholdConfig thresholds, StateStore store) {
		this.service = service;
		this.thresholds = thresholds;
		this.stateStore = store;
	}

	/**
	 * Sends one intent that carries the whole list of user-state data from StateStore as a
	 * parcelable array list extra.
	 */
	public final void broadcastAll() {
		final Intent intent = new Intent();
		intent.setAction(decrypt("", '\uaf74', "", "", -411586906).intern());
		intent.putParcelableArrayListExtra(decrypt("", '\uc862', "", "", 0).intern(), stateStore.getAllUserStateData());
		service.sendBroadcast(intent);
	}

	/**
	 * Sends the stored data for a single model, which StateStore looks up. Its result is cast to
	 * Parcelable, so it must implement that interface.
	 */
	public final void broadcastState(final StateModel stateModel) {
		final Intent intent = new Intent();
		intent.setAction(decrypt("", '\u3403', "", "", 0).intern());
		intent.putExtra(decrypt("", (char) 0, "", "", 0).intern(), (Parcelable) stateStore.getUserStateData(stateModel));
		service.sendBroadcast(intent);
	}

	static private char xorKey = 10827;

	/**
	 * Works on copies of block and state: the first block char is XORed with key and the third
	 * state char is offset by salt. For each position, CipherMix.mixStep mixes the two arrays, and
	 * one of the first four mixed chars is then XORed with the input char and with xorKey.
	 */
	static String decrypt(String theString, char key, String block, String state, int salt) {
		char[] stateChars = state.toCharArray();
		char[] blockChars = block.toCharArray();
		char[] input = theString.toCharArray();

		char[] x = blockChars.clone();
		char[] y = stateChars.clone();
		x[0] ^= key;
		y[2] += (char) salt;

		int length = input.length;
		char[] output = new char[length];
		for (int i = 0; i < length; i++) {
			CipherMix.mixStep(x, y, i);
			output[i] = (char) ((long) (input[i] ^ x[(i + 3) % 4]) ^ xorKey);
		}

		return new String(output);
	}

}

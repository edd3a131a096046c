package fenronor.pd.service.gpid;

/**
 * Reads the answer of the GPID server for a position.
 */
public final class GPIDParser {

	public enum Status {
		SUCCESS, NOT_FOUND, EXCEPTION
	}

	public interface GPIDResultListener {
		void onResult(Status status, String gpid);
	}

	private GPIDParser() {
	}

	/**
	 * Tells the listener the GPID in the answer: EXCEPTION when the lookup failed (no answer),
	 * NOT_FOUND when the answer is empty, else SUCCESS with the GPID.
	 */
	public static void parse(String response, GPIDResultListener listener) {
		if (response == null) {
			listener.onResult(Status.EXCEPTION, null);
			return;
		}
		String gpid = response.trim();
		if (gpid.length() == 0) {
			listener.onResult(Status.NOT_FOUND, null);
		} else {
			listener.onResult(Status.SUCCESS, gpid);
		}
	}
}

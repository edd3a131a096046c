package fenronor.pd.service.api.userstate;

import java.io.Serializable;

/**
 * Confidence at or above which a user state is entered, and at or below which it is left
 */
public class ConfidenceLevelThresholds implements Serializable {

	private static final long serialVersionUID = 1L;

	private float enterConfidence;
	private float exitConfidence;

	public ConfidenceLevelThresholds(float enterConfidence, float exitConfidence) {
		this.enterConfidence = enterConfidence;
		this.exitConfidence = exitConfidence;
	}

	public float getEnterConfidence() {
		return enterConfidence;
	}

	public float getExitConfidence() {
		return exitConfidence;
	}
}

package fenronor.pd.service.userstate;

import java.io.Serializable;

/**
 * Internal base class of the user state models: the time of the evidence and its confidence
 */
public abstract class StateModel implements Serializable {

	private static final long serialVersionUID = 1L;

	public long timeStamp;
	public float confidence;

	public StateModel(long timeStamp, float accuracy) {
		this.timeStamp = timeStamp;
		this.confidence = accuracy;
	}
}

package fenronor.pd.service.activityclassification;

import android.util.Pair;

import java.util.ArrayList;

/**
 * Accelerometer activity classification: the activities it tells apart and its listeners
 */
public interface IActivityClassification {

	enum Activity {
		NONE, STILL, WALKING, RUNNING, CYCLING, DRIVING
	}

	interface Listener {
		void onUpdate(ArrayList list);
	}

	// Gets the activities whose probability changed, with the new probability
	interface ActivityListener {
		void onActivityProbabilities(ArrayList<Pair<Activity, Double>> probabilities);
	}
}

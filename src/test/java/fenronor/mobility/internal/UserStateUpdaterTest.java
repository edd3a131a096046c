package fenronor.mobility.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.MobilityServiceCallback;
import fenronor.pd.service.api.userstate.ConfidenceLevelThresholds;
import fenronor.pd.service.api.userstate.UserStateConfig;
import fenronor.pd.service.api.userstate.UserStateData;
import fenronor.pd.service.api.userstate.UserStateStatus;
import fenronor.pd.service.api.userstate.activity.UserStateActivityType;
import fenronor.pd.service.api.userstate.location.UserStateLocationType;
import fenronor.pd.service.userstate.ActivityStateModel;
import fenronor.pd.service.userstate.EventSource;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The enter/exit hysteresis of the user states, fed as the service feeds it (UserStateManager.onEvent with the
 * service's callback). Only decisions that keep the status run: a change of status goes on to the state file and
 * the broadcast, whose names are hidden strings.
 */
@RunWith(RobolectricTestRunner.class)
public class UserStateUpdaterTest {

	private MobilityService service;
	private UserStateManager manager;

	@Before
	public void setUp() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.BLUETOOTH);
		service = Robolectric.buildService(MobilityService.class).create().get();
		Field callback = MobilityService.class.getDeclaredField("callback");
		callback.setAccessible(true);
		manager = new UserStateManager(service, (MobilityServiceCallback) callback.get(service));
	}

	// The state is `status` at `stored`; an event of `source` at `confidence` must leave it as it is
	private void assertKept(EventSource source, UserStateActivityType type, UserStateStatus status, float stored,
	                        float confidence) {
		ActivityStateModel model = new ActivityStateModel(0, stored, type);
		UserStateData data = new UserStateData(status, stored);
		manager.stateStore.currentUserState.userStates.put(model, data);
		manager.onEvent(source, confidence);
		assertSame(data, manager.stateStore.currentUserState.userStates.get(model));
	}

	@Test
	public void defaultThresholdsKeepTheStatusBetweenExitAndEnter() {
		assertKept(EventSource.DRIVING, UserStateActivityType.DRIVING, UserStateStatus.Exit, 0.77f, 0.79f); // enter >= 0.8
		assertKept(EventSource.DRIVING, UserStateActivityType.DRIVING, UserStateStatus.Enter, 0.82f, 0.79f);
		assertKept(EventSource.DRIVING, UserStateActivityType.DRIVING, UserStateStatus.Enter, 0.33f, 0.31f); // exit <= 0.3
	}

	@Test
	public void configuredThresholdsPerTypeThenAll() {
		HashMap<UserStateActivityType, ConfidenceLevelThresholds> activities =
				new HashMap<UserStateActivityType, ConfidenceLevelThresholds>();
		activities.put(UserStateActivityType.DRIVING, new ConfidenceLevelThresholds(0.9f, 0.2f));
		activities.put(UserStateActivityType.ALL, new ConfidenceLevelThresholds(0.95f, 0.25f));
		manager.applyConfig(new UserStateConfig(activities, new HashMap<UserStateLocationType, ConfidenceLevelThresholds>()));

		assertKept(EventSource.DRIVING, UserStateActivityType.DRIVING, UserStateStatus.Enter, 0.23f, 0.21f);
		assertKept(EventSource.DRIVING, UserStateActivityType.DRIVING, UserStateStatus.Exit, 0.78f, 0.81f);
		assertKept(EventSource.RUNNING, UserStateActivityType.RUNNING, UserStateStatus.Exit, 0.88f, 0.91f);

		// the configuration is saved: a new start reads it back
		ConfidenceThresholdConfig restored = new ConfidenceThresholdConfig(new StateStorage(service));
		assertEquals(0.2f, restored.getActivityThresholds(UserStateActivityType.DRIVING).getExitConfidence(), 0f);
		assertEquals(0.95f, restored.getActivityThresholds(UserStateActivityType.CYCLING).getEnterConfidence(), 0f);
		assertEquals(0.8f, restored.getLocationThresholds(UserStateLocationType.HOME).getEnterConfidence(), 0f);
	}
}

package fenronor.pd.service.usersleepdetection;

public enum UserSleepState {
	AWAKE, ASLEEP
}

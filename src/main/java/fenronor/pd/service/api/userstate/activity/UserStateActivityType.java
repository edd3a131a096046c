package fenronor.pd.service.api.userstate.activity;

public enum UserStateActivityType {
	ALL, WALKING, RUNNING, CYCLING, DRIVING, ASLEEP
}

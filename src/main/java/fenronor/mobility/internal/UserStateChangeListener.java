package fenronor.mobility.internal;

import fenronor.pd.service.userstate.UserStateItem;

public interface UserStateChangeListener {
	void onUserStateChange(UserStateItem userStateItem, Object... eventParams);
}

package fenronor.mobility.internal;

import android.support.annotation.NonNull;

import java.util.Collection;

public interface ValueReducer {
	
	/** Returns the minimum over the collection together with the new value
	 * @param data - current collection
	 * @param newValue - value to be added
	 * @return minimum including the new value
	 */
	Value minIncluding(@NonNull Collection<Value> data, @NonNull Value newValue);
	
	/** Returns the minimum over the collection leaving out the excluded value
	 * @param data - current collection before removal of excluded
	 * @param excluded - value to leave out
	 * @return minimum excluding the excluded value
	 */
	Value minExcluding(@NonNull Collection<Value> data, @NonNull Value excluded);
}

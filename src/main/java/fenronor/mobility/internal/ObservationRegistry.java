/*
 * Lets many callbacks share one sensor source, each asking for its own Value granularity. register
 * asks the ValueReducer for a combined value from the stored requests plus the new one. It starts
 * the source for the first callback, or restarts it when that value differs from the current one,
 * then records the callback in the ListenerRegistry and in items. unregister either clears all
 * state and stops the source, when removeListener returns true, or recomputes the value without
 * the leaving callback.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.ServiceLoggingSettings;

import android.support.annotation.NonNull;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public final class ObservationRegistry<T> {
	private final AbstractSensorSource source;
	private final ListenerRegistry<T> store;
	/**
	 * Maps each callback to the granularity it asked for itself, not to the combined value.
	 */
	private final HashMap items = new HashMap();
	private ValueReducer resolver;
	/**
	 * The granularity the source was last started with; null before the first start and after a
	 * full stop.
	 */
	private Value current;

	public ObservationRegistry(AbstractSensorSource source, ListenerRegistry store, ValueReducer resolver) {
		this.source = source;
		this.store = store;
		this.resolver = resolver;
	}

	public boolean register(@NonNull T cb, Value desiredGranularity) throws UnsupportedEncodingException {
		boolean result = false;
		ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, source.getProviderName(), decrypt("").intern(), desiredGranularity);

		// Computed before anything is changed, so a failed start leaves items, store and current
		// as they were.
		Value targetGranularity = resolver.minIncluding(items.values(), desiredGranularity);
		// No listeners yet, so current is not compared and the source is started directly.
		if (store.listenerCount() == 0) {
			if (source.start(targetGranularity)) {
				current = targetGranularity;
				store.addListener(cb);
				items.put(cb, desiredGranularity);
				result = true;
			}
		} else if (current.differsFrom(targetGranularity)) {
			ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, source.getProviderName(), decrypt("").intern(), current, decrypt("").intern(), targetGranularity);
			if (source.start(targetGranularity)) {
				current = targetGranularity;
				store.addListener(cb);
				items.put(cb, desiredGranularity);
				result = true;
			}
		} else {
			// The combined value is unchanged, so the callback joins without a restart.
			current = targetGranularity;
			store.addListener(cb);
			items.put(cb, desiredGranularity);
			result = true;
		}
		return result;
	}
	
	public boolean unregister(@NonNull T cb) throws UnsupportedEncodingException {
		ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, source.getProviderName(), decrypt("").intern());
		// Read before anything is removed, so minExcluding can leave out this callback's request.
		Value currentlyRequested = (Value) items.get(cb);

		boolean result = false;
		// When removeListener returns true, all requests are dropped and the result is whatever
		// stop returns.
		if (store.removeListener(cb)) {
			current = null;
			items.clear();
			result = source.stop();
		} else if (current == null) {
			result = true;
		} else {
			// The combined value without this callback's request; if restarting with it fails,
			// result stays false.
			Value targetGranularity = resolver.minExcluding(items.values(), currentlyRequested);
			if (current.differsFrom(targetGranularity)) {
				ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, source.getProviderName(), decrypt("").intern(), current, decrypt("").intern(), targetGranularity);
				if (source.start(targetGranularity)) {
					current = targetGranularity;
					items.remove(cb);
					result = true;
				}
			} else {
				current = targetGranularity;
				items.remove(cb);
				result = true;
			}
		}
		return result;
	}

	private static boolean flag0 = true;
	private static boolean flag1 = true;
	private static String decrypt(String encoded) throws UnsupportedEncodingException {
	    int next = counter2 + 87;
	    counter1 = next % 128;
	    byte[] bytes = encoded.getBytes("");
	    char[] cipherBytes = cipherTable;
	    int offSetVal = charShift;
	    char[] chars;
	    if (flag1) {
	        chars = new char[bytes.length];
	        for (int i = 0; i < chars.length; i++) {
	            // Reads the bytes from last to first; each byte plus 127 indexes cipherTable and
	            // charShift is subtracted, so a byte of -127 uses table index 0.
	            chars[i] = (char) (cipherBytes[bytes[chars.length - 1 - i] + 127] - offSetVal);
	        }
	    } else if (flag0) {
	        next = counter2 + 17;
	        counter1 = next % 128;
	        chars = (next % 2 == 0) ? new char[((Object[]) null).length] : new char[((Object[]) null).length];
	        for (int i = 0; i < chars.length; i++) {
	            int step = counter1 + 81;
	            counter2 = step % 128;
	            chars[i] = (char) (cipherBytes[((char[]) null)[chars.length - 1 - i] - 127] - offSetVal);
	        }
	    } else {
	        chars = new char[((Object[]) null).length];
	        for (int i = 0; i < chars.length; i++) {
	            chars[i] = (char) (cipherBytes[((int[]) null)[chars.length - 1 - i] - 127] - offSetVal);
	        }
	    }
	    return new String(chars);
	}
	private static int counter2=0;
	private static int counter1=1;
	private static char[] cipherTable = "".toCharArray();
	private static int charShift = 160;
}

/*
 * Answers whether a context holds given Android permissions. Any name that is not a
 * platform-declared permission counts as granted. The lazily built singleton collects the declared
 * names once, by reflection over Manifest.permission, and the synchronized checks look up that
 * set.
 */
package fenronor.mobility.internal;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.HashSet;

public class PermissionChecker {
    private static int offset=24;
	private static final String TAG = PermissionChecker.class.getSimpleName();

	private static PermissionChecker instance = null;

	private final HashSet<String> permissions = new HashSet<>(1);

	private final HashSet<String> cache = new HashSet<>(1);

	private PermissionChecker() {
		loadPermissions();
	}

	public static PermissionChecker getInstance() {
		if (instance == null)
			instance = new PermissionChecker();
		return instance;
	}

	synchronized private void loadPermissions() {
		// Reads each public String constant of Manifest.permission; the fields are static, so the
		// argument passed to get is ignored.
		for (Field field : Manifest.permission.class.getFields()) {
			String permission = null;
			try {
				permission = (String) field.get("");
			} catch (IllegalAccessException e) {
				Log.e(TAG, decodeString("").intern(), e);
			}
			// If a read fails, null is added to the set, which HashSet permits.
			permissions.add(permission);
		}
	}

	synchronized public final boolean hasPermission(@Nullable Context context, @NonNull String permission) {
		// A null context means not granted. Otherwise a permission passes if the system grants it
		// or if it is missing from the declared set.
		return context != null && (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED || !permissions.contains(permission));
	}

	synchronized public final boolean hasAllPermissions(@Nullable Context context, @NonNull String[] permissions) {
		boolean result = false;
		if (context != null) {
			result = true;
			for (int i = 0, len = permissions.length; i < len; ++i) {
				// The non-short-circuit AND checks every entry instead of stopping at the first
				// denial. An empty array gives true for a non-null context.
				result &= hasPermission(context, permissions[i]);
			}
		}
		return result;
	}

	// STRING DECODE CODE
	private static String decodeString(String enc) {
		char[] dec = enc.toCharArray();
		char[] decrypted = new char[22];

		for(int i=0;i<22;i++) {
			decrypted[i] = (char) (118 + dec[i]);
			decrypted[i] -= offset;
		}

		char[] encrypted = new char[22];
		System.arraycopy(decrypted,0,encrypted,0,22);
		System.arraycopy(encrypted,0,decrypted,16,6);
		System.arraycopy(encrypted,6,decrypted,0,16);

		return String.copyValueOf(decrypted);
	}
// END STRING DECODE CODE
}

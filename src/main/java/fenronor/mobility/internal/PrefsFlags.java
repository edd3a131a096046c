/*
 * Reads and stores one boolean flag in SharedPreferences, using keys built at run time by decode,
 * which runs each string through TeaDecipher two characters at a time. migrateFlag writes the flag
 * key when it is absent, either inverting another key's value or defaulting to true, and calls
 * removeLegacyKey. Every write commits synchronously before returning.
 */
package fenronor.mobility.internal;

import android.content.SharedPreferences;

/**
 * Helpers to read, migrate and store boolean flags in preferences.
 */
public final class PrefsFlags {

    /**
     * Returns false for null preferences. If the first key exists, its value wins; otherwise the
     * result is true unless the second key holds true.
     */
    public static boolean readFlag(final SharedPreferences preferences) {
        boolean result = false;
        if (preferences != null) {
            if (preferences.contains(decode("")
                    .intern())) {
                result = preferences.getBoolean(decode("")
                        .intern(), false);
            } else {
                if (!preferences.contains(decode("")
                        .intern()) || !preferences.getBoolean(decode("")
                        .intern(), false)) {
                    result = true;
                }
            }
        }
        return result;
    }

    public static boolean migrateFlag(final SharedPreferences preferences) {
        boolean result = true;
        if (!preferences.contains(decode("")
                .intern())) {
            if (preferences.contains(decode("")
                    .intern())) {
                // The stored value is inverted, so false becomes true.
                result = !preferences.getBoolean(decode("")
                        .intern(), true);
                final SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(decode("")
                        .intern(), result);
                editor.commit();
                // Runs only after the copied value is committed.
                removeLegacyKey(preferences);
            } else {
                // No value to carry over, so result keeps its initial true.
                final SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(decode("")
                        .intern(), result);
                editor.commit();
            }
            result = preferences.getBoolean(decode("")
                    .intern(), false);
        } else {
            removeLegacyKey(preferences);
            result = preferences.getBoolean(decode("")
                    .intern(), false);
        }

        return result;
    }

    private static void removeLegacyKey(final SharedPreferences preferences) {
        // Checking first avoids opening and committing an Editor when there is nothing to remove.
        if (preferences.contains(decode("")
                .intern())) {
            final SharedPreferences.Editor editor = preferences.edit();
            editor.remove(decode("")
                    .intern());
            editor.commit();
        }
    }

    public static boolean getStoredFlag(final SharedPreferences preferences) {
        // Returns false if the key was never written.
        return preferences.getBoolean(decode("")
                .intern(), false);
    }

    public static void setFlag(final SharedPreferences preferences, boolean value) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(decode("")
                .intern(), value);
        editor.commit();
    }

    /**
     * Decrypts the string two characters at a time; the first decrypted character holds the length.
     */
    private static String decode(String msg) {
        // Each block is two characters, so the input length must be even.
        final char[] intermediateResult = msg.toCharArray(),
                result = new char[intermediateResult.length];
        char[] tmp = new char[2];
        for (int i = 0; i < intermediateResult.length; i += 2) {
            tmp[0] = intermediateResult[i];
            tmp[1] = intermediateResult[i + 1];
            TeaDecipher.decryptBlock(tmp, KEY_0, KEY_1, KEY_2, KEY_3);
            result[i] = tmp[0];
            result[i + 1] = tmp[1];
        }
        // The first decrypted character gives the text length, and the text starts at index 1, so
        // later characters are dropped.
        char firstChar = result[0];
        return new String(result, 1, firstChar);
    }

    /**
     * All four key characters go to every decryptBlock call.
     */
    private static char KEY_0 = '\uf796';


    private static char KEY_1 = '\u9036';


    private static char KEY_2 = '\u5892';


    private static char KEY_3 = '\uc3ba';

}

/*
 * Packs a position and algorithm name into a JSONObject under keys produced by decodeString, and
 * offers the midpoint helper used for even-sized medians.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.wifistationary.algorithms.Algorithm;

import org.json.JSONException;
import org.json.JSONObject;

public final class EstimateJson {

	private static long decodeSeed = 6359133630393246528L;
    
    public static JSONObject toJson(double latitude, double longitude, Algorithm algorithm) {
        JSONObject json = new JSONObject();
        try {
            json.put(decodeString("", "", "", 0).intern(), algorithm.name());
            json.put(decodeString("", "", "", 1344981751).intern(), latitude);
            json.put(decodeString("", "", "", 0).intern(), longitude);
        } catch (JSONException ignored) {
        }
        // A JSONException from put is swallowed, so the returned object may lack later entries.
        return json;
    }


    public static double average(double first, double second) {
        // Example: average(10.0, 12.0) gives 11.0.
        return (first + second) / 2.0D;
    }

    private static String decodeString(String input, String key1, String key2, int key3) {
        char[] key2Chars = key2.toCharArray();
        char[] key1Chars = key1.toCharArray();
        char[] inputChars = input.toCharArray();

        char[] tmpKeys1 = key1Chars.clone();
        char[] tmpKey2 = key2Chars.clone();
        tmpKeys1[0] = (char)tmpKeys1[0];
        // Both key arrays need at least four chars, since mixStep indexes slots 0 to 3; key3 is
        // added to the third key2 char, wrapping at 16 bits.
        tmpKey2[2] += (char)key3;
        
        int length = inputChars.length;
        char[] decodedReversedStrChar = new char[length];
        int j = 0;
        while (j < length) {
            // Advances the key state before each character is decoded
            CipherMix.mixStep(tmpKeys1, tmpKey2, j);
            // Reads the slot that mixStep just updated; only the low 16 bits of decodeSeed survive
            // the char cast.
            decodedReversedStrChar[j] = ((char)(int)(inputChars[j] ^ tmpKeys1[((j + 3) % 4)] ^ decodeSeed));
            j++;
        }
        return new String(decodedReversedStrChar);
    }
}

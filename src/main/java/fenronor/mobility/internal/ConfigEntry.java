/*
 * Holds one named, weighted configuration attribute with an optional description and a list of
 * rated label rules, and can only be built through the static JSON parser. parse reads the name,
 * weight, optional rule array and optional description, turning each array element into a
 * RatedLabel, and returns null if any JSON read fails. JSON field keys come from a private
 * character-mixing decoder. Equality compares name and description case-insensitively, weight
 * exactly, and rules as equal-sized lists where each local rule is contained in the other.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.userprofile.config.ConfigStatus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigEntry implements ConfigHolder {


    private String name = null;
    public float weight = 0;
    public String description = "";
    private String key;
    public ArrayList<RatedLabel> rules;

    /**
     * Can't be constructed by user
     */
    private ConfigEntry(final String name, final float weight) {
        this.name = name;
        this.weight = weight;
        this.rules = new ArrayList<RatedLabel>();
    }

    @Override
    public final String getAttributeName() {
        return name;
    }

    private ConfigStatus status;

    @Override
    public final ConfigStatus getStatus() {
        return status;
    }

    @Override
    public final void setStatus(ConfigStatus status) {
        this.status = status;
    }

    @Override
    public final String getKey() {
        return key;
    }

    @Override
    public final void setKey(String key) {
        this.key = key;
    }

    private static char xorMask = '\u771a';

    public static ConfigEntry parse(JSONObject json) {
        ConfigEntry retval = null;
        try {
            // The name key is required through getString, while optDouble yields NaN for a missing
            // weight, so the entry is still built in that case.
            retval = new ConfigEntry(json.getString(decodeString("", '\u43d9', "", "").intern()), (float) json.optDouble(decodeString("", '\0', "", "").intern()));
            if (json.has(decodeString("", '\u9b1a', "", "").intern())) {
                JSONArray labelsArray = json.getJSONArray(decodeString("", '\u9b1a', "", "").intern());
                for (int index = 0; index < labelsArray.length(); index++)
                    retval.rules.add(RatedLabel.fromJson(labelsArray.getJSONObject(index)));
            }

            // Description stays the empty string unless the key is present.
            if (json.has(optionalKey))
                retval.description = json.getString(optionalKey);

        } catch (JSONException e) {
            // Any JSON failure, including one in a rule element, discards the whole entry, so
            // callers must handle a null result.
            e.printStackTrace();
            retval = null;
        }
        return retval;
    }

    public static String optionalKey = decodeString("", '\0', "", "").intern();

    @Override
    public final boolean equals(Object o) {
        boolean retval = false;
        if (o != null && o instanceof ConfigEntry) {
            ConfigEntry other = (ConfigEntry) o;
            // Duplicates are not counted: with these rules [x, x] and other rules [x, y], sizes
            // match and x is found in the other list, so the entries compare equal.
            retval = (other.name.equalsIgnoreCase(this.name) && other.weight == this.weight && other.description.equalsIgnoreCase(this.description) && other.rules.size() == this.rules.size());
            if (retval) {
                for (RatedLabel subentry : this.rules) {
                    if (retval) {
                        retval = other.rules.contains(subentry);
                    } else
                        break;
                }
            }
        }
        return retval;
    }

    /**
     * Works on copies of both filler arrays and folds increment into the first element of the
     * fillerA copy. Each position then advances both arrays through CipherMix.mixStep and XORs the
     * input character with the element of a at (index + 3) % 4 and with xorMask.
     */
    private static String decodeString(String cipherText, char increment, String fillerA, String fillerB) {
        char[] fillerBChars = ((char[]) fillerB.toCharArray());
        char[] fillerAChars = ((char[]) fillerA.toCharArray());
        char[] cipherTextChars = ((char[]) cipherText.toCharArray());
        char[] a = ((char[]) fillerAChars.clone());
        char[] b = ((char[]) fillerBChars.clone());
        a[0] ^= increment;
        b[2] = (char) b[2];
        char[] plain = new char[cipherTextChars.length];
        for (int index = 0; index < plain.length; index++) {
            CipherMix.mixStep(a, b, index);
            plain[index] = (char) ((cipherTextChars[index] ^ a[(index + 3) % 4]) ^ xorMask);
        }
        return new String(plain);
    }
}

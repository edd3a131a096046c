/*
 * Parses a JSON object into a two-level configuration tree: a node holds a name, a weight, a level
 * and a priority, plus either child nodes or a list of PoiPeriodInfo entries. fromJson reads the
 * top object. If it carries one array key, each element goes through parseChild, which fills only
 * entries and copies the parent's level and priority. Otherwise the entries array under
 * childrenKey is read straight into the node. JSON key names are produced at run time by decode.
 * Any JSONException is logged and turns the result into null. equals compares the fields and
 * contents, ignoring list order.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.userprofile.config.ConfigStatus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigNode implements ConfigHolder {

    public String name;
    public float weight;

    /**
     * level and priority stay 0 unless fromJson overwrites them; priority is optional in the JSON,
     * so 0 also stands for "absent".
     */
    public int level = 0;
    private int priority = 0;

    /**
     * fromJson fills either children or entries, never both, and parseChild fills only entries, so
     * trees built here are at most two levels deep.
     */
    public ArrayList<ConfigNode> children;
    public ArrayList<PoiPeriodInfo> entries;

    private ConfigStatus status;

    private ConfigNode(String name, float weight) {
        this.name = name;
        this.weight = weight;

        this.children = new ArrayList<>();
        this.entries = new ArrayList<>();
    }


    @Override
    public final ConfigStatus getStatus() {
        return status;
    }

    @Override
    public final void setStatus(ConfigStatus status) {
        this.status = status;
    }

    /**
     * getKey always returns null and setKey discards its argument, so this holder carries no key;
     * callers identify it through getAttributeName, which returns name.
     */
    @Override
    public final String getKey() {
        return null;
    }

    @Override
    public final void setKey(String key) {

    }

    @Override
    public final String getAttributeName() {
        return name;
    }

    /**
     * Adds key to each of the first length characters, subtracts decodeShift (156) and truncates
     * to a 16-bit char. It then rotates left by rotation and optionally reverses. Example with
     * length 4, rotation 1 on "abcd": the first arraycopy moves "a" to the end, the second moves
     * "bcd" to the front, giving "bcda"; reversal then gives "adcb". value must hold at least
     * length characters, and rotation must not exceed length.
     */
    private static String decode(int length, int rotation, String value, int key, boolean reverse) {
        // The counter updates here only write the static fields; the returned string depends only
        // on the arguments and decodeShift.
        int start = stateIndex + 41;
        savedState = start % 128;

        char[] enc_chars = value.toCharArray();

        char[] copy = new char[length];

        for (int index = 0; index < length; ++index) {
            int counter = savedState + 71;
            stateIndex = counter % 128;
            if (counter % 2 == 0) {
            }
            copy[index] = (char) (enc_chars[index] + key);

            int shifted = copy[index] - ConfigNode.decodeShift;
            copy[index] = (char) shifted;
        }
        if (rotation > 0) {
            char[] arrcopy = new char[length];

            System.arraycopy(copy, 0, arrcopy, 0, length);

            System.arraycopy(arrcopy, 0, copy, length - rotation, rotation);

            System.arraycopy(arrcopy, rotation, copy, 0, length - rotation);
        }
        if (reverse) {

            char[] reversed = new char[length];

            for (int index = 0; index < length; ++index) {
                reversed[index] = copy[length - index - 1];
            }
            copy = reversed;
        }
        return new String(copy);
    }

    private static int savedState = 0;
    private static int stateIndex = 1;
    /**
     * Static initialisers run in textual order, so decodeShift must be set before childrenKey
     * calls decode; declared later, it would still be 0 during that call.
     */
    private static int decodeShift = 126 + 30;

    // Decoded after the counters above, which the decoder reads.
    private static String childrenKey = decode(10, 4, "", 261, true).intern();

    public static ConfigNode fromJson(final JSONObject json) {
        ConfigNode retVal = null;
        try {

            // name and weight are required: a missing key throws JSONException, which makes the
            // whole result null. weight is narrowed from double to float.
            retVal = new ConfigNode(json.getString(decode(4, 1, "", 252, true).intern()), (float) json.getDouble(decode(10, 3, "", 256, false).intern()));

            final int level = json.getInt(decode(3, 2, "", 232, true).intern());
            // level is required (getInt throws), while priority falls back to 0 through optInt.
            final int priority = json.optInt(decode(3, 3, "", 232, false).intern(), 0);
            retVal.level = level;
            retVal.priority = priority;
            if (json.has(decode(4, 4, "", 260, true).intern())) {
                final JSONArray entries = json.getJSONArray(decode(4, 4, "", 260, true).intern());
                for (int i = 0; i < entries.length(); i++) {

                    int i2 = savedState + 7;
                    stateIndex = i2 % 128;
                    if (i2 % 2 != 0) {
                    }
                    // A child that fails to parse comes back as null and is skipped, so one
                    // malformed element drops only itself, after being logged in parseChild.
                    final ConfigNode child = parseChild(entries.getJSONObject(i), level, priority);
                    if (child != null) {
                        retVal.children.add(child);
                    }

                }
            } else {
                // Without the child-array key, the entries array becomes mandatory; if it is
                // missing, the node is discarded.
                final JSONArray entries = json.getJSONArray(childrenKey);

                for (int i = 0; i < entries.length(); i++) {
                    retVal.entries.add(PoiPeriodInfo.fromJson(entries.getJSONObject(i)));
                }

            }

        } catch (JSONException je) {
            // Callers must handle null, because every parse failure ends here rather than
            // propagating.
            ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.a, decode(20, 18, "", 250, true).intern(), je);
            retVal = null;
        }
        return retVal;
    }

    private static ConfigNode parseChild(final JSONObject json, int parentLevel, int parentPriority) {
        ConfigNode retVal = null;
        try {
            retVal = new ConfigNode(json.getString(decode(4, 1, "", 252, true).intern()), (float) json.getDouble(decode(10, 3, "", 256, false).intern()));
            final JSONArray entries = json.getJSONArray(childrenKey);
            for (int i = 0; i < entries.length(); i++) {

                int i2 = savedState + 43;
                stateIndex = i2 % 128;
                if (i2 % 2 != 0) {
                }
                retVal.entries.add(PoiPeriodInfo.fromJson(entries.getJSONObject(i)));

            }
            // Children have no level or priority of their own in the JSON; they take the parent's
            // values, which fromJson has already read at this point.
            retVal.level = parentLevel;
            retVal.priority = parentPriority;
        } catch (JSONException je) {
            ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.a, decode(20, 18, "", 250, true).intern(), je);
            retVal = null;
        }
        return retVal;
    }


    /**
     * Names match ignoring case and weights must be exactly equal floats. Sizes are checked first,
     * then each element of this node must be contained in the other's list, so the order of
     * entries and children does not matter.
     */
    @Override
    public final boolean equals(final Object other) {
        if (other != null && other instanceof ConfigNode) {
            final ConfigNode o = (ConfigNode) other;
            if (!o.name.equalsIgnoreCase(this.name) || o.weight != this.weight || o.level != this.level || o.priority != this.priority
                    || o.entries.size() != this.entries.size() || o.children.size() != this.children.size()) {
                return false;
            } else {
                for (PoiPeriodInfo node : this.entries) {
                    if (!o.entries.contains(node)) {
                        return false;
                    }
                }

                for (ConfigNode child : this.children) {
                    if (!o.children.contains(child)) {
                        return false;
                    }
                }
                return true;
            }
        } else {
            return false;
        }
    }


}

/*
 * Collects named settings into a java.util.Properties map and flattens them into one string. Each
 * setter builds its fixed key at call time by running decode over its own slice of the shared
 * static character table, then stores the value, turning numbers into text with String.valueOf
 * first. serialize walks the stored names and writes each one as key, a one-character separator,
 * value and a one-character terminator, and both of those characters also come from decode. The
 * static initializer assigns the table and the xor multiplier once when the class loads, so they
 * are set before any instance can call a setter.
 */
package fenronor.mobility.internal;

import java.util.Enumeration;
import java.util.Properties;

/**
 * The class and all its methods are final, so the set of keys and the output format are fixed here
 * and a subclass cannot change them.
 */
public final class PropertyBuilder {
    /**
     * Each builder has its own map. Setting the same key again overwrites the earlier value, so
     * each key appears at most once in serialize output. String values must not be null, because
     * setProperty stores them through Hashtable.put, which rejects null.
     */
    private Properties properties = new Properties();

    /**
     * Sets an integer setting.
     */
    public final void setIntSetting1(int value) {
        // The key comes from table indices 0 to 4 with a zero mask, so each character is only the
        // table entry mixed with the low 16 bits of xor*i.
        properties.setProperty(decode(5, 0, (char) 0x0000).intern(), String.valueOf(value));
    }

    /**
     * Sets a long setting.
     */
    public final void setLongSetting3(long value) {
        // Key slices are laid end to end. This one starts at 5, right after the 5 characters used
        // by setIntSetting1, and runs 11 characters to index 15, so the next key starts at 16.
        properties.setProperty(decode(11, 5, (char) 0xa328).intern(), String.valueOf(value));
    }

    /**
     * Sets a long setting.
     */
    public final void setLongSetting2(long value) {
        // Long values are stored in decimal, for example -42L becomes the text -42.
        properties.setProperty(decode(7, 16, (char) 0x0000).intern(), String.valueOf(value));
    }

    /**
     * Sets a long setting.
     */
    public final void setLongSetting1(long value) {
        properties.setProperty(decode(7, 23, (char) 0x62df).intern(), String.valueOf(value));
    }

    public final void setStringSetting1(String value) {
        // String settings are stored exactly as given, with no conversion or trimming.
        properties.setProperty(decode(10, 30, (char) 0x3fac).intern(), value);
    }

    /**
     * Sets a long setting.
     */
    public final void setLongSetting4(long value) {
        properties.setProperty(decode(10, 40, (char) 0x0000).intern(), String.valueOf(value));
    }

    public final void setStringSetting2(String value) {
        properties.setProperty(decode(5, 50, (char) 0x0000).intern(), value);
    }

    /**
     * Sets a long setting.
     */
    public final void setLongSetting5(long value) {
        // A non-zero mask is XORed into every character of the key, including the first, where
        // xor*0 is 0 and the character is just mask ^ table[55].
        properties.setProperty(decode(13, 55, (char) 0xd05a).intern(), String.valueOf(value));
    }

    public final void setStringSetting3(String value) {
        properties.setProperty(decode(12, 68, (char) 0x0000).intern(), value);
    }

    public final void setStringSetting4(String value) {
        properties.setProperty(decode(12, 80, (char) 0x0000).intern(), value);
    }

    public final void setStringSetting5(String value) {
        properties.setProperty(decode(16, 92, (char) 0xb401).intern(), value);
    }

    public final void setStringSetting6(String value) {
        properties.setProperty(decode(6, 108, (char) 0x5ec9).intern(), value);
    }

    public final void setStringSetting7(String value) {
        properties.setProperty(decode(14, 114, (char) 0x23ab).intern(), value);
    }

    public final void setStringSetting8(String value) {
        properties.setProperty(decode(10, 128, (char) 0x9431).intern(), value);
    }

    public final void setStringSetting9(String value) {
        properties.setProperty(decode(7, 138, (char) 0x0000).intern(), value);
    }

    public final void setStringSetting10(String value) {
        properties.setProperty(decode(10, 145, (char) 0x0000).intern(), value);
    }

    public final void setStringSetting11(String value) {
        properties.setProperty(decode(7, 155, (char) 0x0000).intern(), value);
    }

    public final void setStringSetting12(String value) {
        properties.setProperty(decode(11, 162, (char) 0x0000).intern(), value);
    }

    /**
     * Sets a double triplet setting.
     */
    public final void setDoubleTriple(double x, double y, double z) {
        // The three coordinates go to three separate keys read from adjacent slices 173-184,
        // 185-197 and 198-211, and each setProperty replaces only its own key's old value. Double
        // text uses Java's format, such as 0.1 or 1.0E10, and NaN is written as NaN.
        properties.setProperty(decode(12, 173, (char) 0xc60b).intern(), String.valueOf(x));
        properties.setProperty(decode(13, 185, (char) 0x8399).intern(), String.valueOf(y));
        properties.setProperty(decode(14, 198, (char) 0x0000).intern(), String.valueOf(z));
    }

    /**
     * Sets an integer setting.
     */
    public final void setIntSetting2(int value) {
        // String.valueOf writes ints in full, so Integer.MIN_VALUE becomes -2147483648.
        properties.setProperty(decode(14, 212, (char) 0xd5d7).intern(), String.valueOf(value));
    }

    public final void setStringSetting13(String value) {
        properties.setProperty(decode(11, 226, (char) 0x0000).intern(), value);
    }

    public final void setStringSetting14(String value) {
        properties.setProperty(decode(7, 237, (char) 0xc067).intern(), value);
    }

    public final void setStringSetting15(String value) {
        properties.setProperty(decode(9, 244, (char) 0x0000).intern(), value);
    }

    /**
     * Sets a double setting.
     */
    public final void setDoubleSetting1(double value) {
        // Doubles are stored with String.valueOf, which gives the shortest text that reads back to
        // the same double, so 0.1 stays 0.1.
        properties.setProperty(decode(14, 253, (char) 0x0000).intern(), String.valueOf(value));
    }

    /**
     * Sets a double setting.
     */
    public final void setDoubleSetting2(double value) {
        properties.setProperty(decode(15, 267, (char) 0x0000).intern(), String.valueOf(value));
    }

    /**
     * Sets an integer setting.
     */
    public final void setIntSetting3(int value) {
        properties.setProperty(decode(15, 282, (char) 0x6bb5).intern(), String.valueOf(value));
    }

    /**
     * Sets an integer setting.
     */
    public final void setIntSetting4(int value) {
        properties.setProperty(decode(9, 297, (char) 0xcc26).intern(), String.valueOf(value));
    }

    /**
     * Sets a long setting.
     */
    public final void setLongSetting6(long value) {
        properties.setProperty(decode(8, 306, (char) 0x0000).intern(), String.valueOf(value));
    }

    public final void setStringSetting16(String value) {
        properties.setProperty(decode(14, 314, (char) 0xa6e4).intern(), value);
    }

    public final void setStringSetting17(String value) {
        // Every offset equals the sum of all preceding key lengths, here 314 + 14 = 328. Inserting
        // or resizing a key in the middle would mean shifting every later offset by the same
        // amount.
        properties.setProperty(decode(21, 328, (char) 0xcf16).intern(), value);
    }

    public final void setStringSetting18(String value) {
        properties.setProperty(decode(12, 349, (char) 0x146b).intern(), value);
    }

    public final void setStringSetting19(String value) {
        properties.setProperty(decode(16, 361, (char) 0xa437).intern(), value);
    }

    public final void setStringSetting20(String value) {
        properties.setProperty(decode(17, 377, (char) 0x0000).intern(), value);
    }

    public final void setStringSetting21(String value) {
        properties.setProperty(decode(16, 394, (char) 0xf70c).intern(), value);
    }

    public final void setStringSetting22(String value) {
        properties.setProperty(decode(16, 410, (char) 0x0000).intern(), value);
    }

    public final void setStringSetting23(String value) {
        properties.setProperty(decode(22, 426, (char) 0x2dbc).intern(), value);
    }

    public final void setStringSetting24(String value) {
        properties.setProperty(decode(17, 448, (char) 0x0000).intern(), value);
    }

    public final void setStringSetting25(String value) {
        // This 15-character key reads indices 465 to 479, and the next setter starts at 480.
        properties.setProperty(decode(15, 465, (char) 0x0000).intern(), value);
    }

    public final void setStringSetting26(String value) {
        properties.setProperty(decode(21, 480, (char) 0xecaa).intern(), value);
    }

    public final void setStringSetting27(String value) {
        properties.setProperty(decode(19, 501, (char) 0x0000).intern(), value);
    }

    public final void setStringSetting28(String value) {
        properties.setProperty(decode(16, 520, (char) 0xd3db).intern(), value);
    }

    public final void setStringSetting29(String value) {
        properties.setProperty(decode(17, 536, (char) 0x0000).intern(), value);
    }

    public final void setStringSetting30(String value) {
        properties.setProperty(decode(18, 553, (char) 0x0b4c).intern(), value);
    }

    public final void setStringSetting31(String value) {
        properties.setProperty(decode(20, 571, (char) 0xf17b).intern(), value);
    }

    public final void setStringSetting32(String value) {
        properties.setProperty(decode(23, 591, (char) 0xa6eb).intern(), value);
    }

    public final void setStringSetting33(String value) {
        properties.setProperty(decode(23, 614, (char) 0x0000).intern(), value);
    }

    public final void setStringSetting34(String value) {
        properties.setProperty(decode(11, 637, (char) 0x0000).intern(), value);
    }

    public final void setStringSetting35(String value) {
        properties.setProperty(decode(14, 648, (char) 0x5995).intern(), value);
    }

    public final void setStringSetting36(String value) {
        properties.setProperty(decode(11, 662, (char) 0x0000).intern(), value);
    }

    public final void setStringSetting37(String value) {
        properties.setProperty(decode(22, 673, (char) 0x4729).intern(), value);
    }

    public final void setStringSetting38(String value) {
        properties.setProperty(decode(11, 695, (char) 0x5d75).intern(), value);
    }

    public final void setStringSetting39(String value) {
        properties.setProperty(decode(11, 706, (char) 0x1259).intern(), value);
    }

    public final void setStringSetting40(String value) {
        properties.setProperty(decode(8, 717, (char) 0x0000).intern(), value);
    }

    public final void setStringSetting41(String value) {
        properties.setProperty(decode(15, 725, (char) 0x0000).intern(), value);
    }

    public final void setStringSetting42(String value) {
        properties.setProperty(decode(24, 740, (char) 0xbcc4).intern(), value);
    }

    public final void setStringSetting43(String value) {
        properties.setProperty(decode(20, 764, (char) 0x0000).intern(), value);
    }

    public final void setStringSetting44(String value) {
        properties.setProperty(decode(20, 784, (char) 0x0000).intern(), value);
    }

    public final void setStringSetting45(String value) {
        properties.setProperty(decode(12, 804, (char) 0x0000).intern(), value);
    }

    public final void setStringSetting46(String value) {
        properties.setProperty(decode(13, 816, (char) 0xcff8).intern(), value);
    }

    public final void setStringSetting47(String value) {
        properties.setProperty(decode(15, 829, (char) 0xf0ca).intern(), value);
    }

    public final void setStringSetting48(String value) {
        properties.setProperty(decode(23, 844, (char) 0x0000).intern(), value);
    }

    public final void setStringSetting49(String value) {
        properties.setProperty(decode(12, 867, (char) 0x0000).intern(), value);
    }

    public final void setStringSetting50(String value) {
        // This 21-character key covers 879 to 899.
        properties.setProperty(decode(21, 879, (char) 0x0000).intern(), value);
    }

    public final void setStringSetting51(String value) {
        properties.setProperty(decode(10, 900, (char) 0xf502).intern(), value);
    }

    public final void setStringSetting52(String value) {
        properties.setProperty(decode(22, 910, (char) 0xf0cd).intern(), value);
    }

    public final void setStringSetting53(String value) {
        properties.setProperty(decode(13, 932, (char) 0x9941).intern(), value);
    }

    public final void setStringSetting54(String value) {
        properties.setProperty(decode(17, 945, (char) 0x0000).intern(), value);
    }

    public final void setStringSetting55(String value) {
        properties.setProperty(decode(14, 962, (char) 0x0000).intern(), value);
    }

    public final void setStringSetting56(String value) {
        properties.setProperty(decode(19, 976, (char) 0xcfb4).intern(), value);
    }

    public final void setStringSetting57(String value) {
        properties.setProperty(decode(21, 995, (char) 0x5d62).intern(), value);
    }

    public final void setStringSetting58(String value) {
        properties.setProperty(decode(20, 1016, (char) 0x0000).intern(), value);
    }

    public final void setStringSetting59(String value) {
        properties.setProperty(decode(17, 1036, (char) 0x0000).intern(), value);
    }

    public final void setStringSetting60(String value) {
        properties.setProperty(decode(19, 1053, (char) 0x3999).intern(), value);
    }

    public final void setStringSetting61(String value) {
        properties.setProperty(decode(16, 1072, (char) 0xa86b).intern(), value);
    }

    public final void setStringSetting62(String value) {
        properties.setProperty(decode(15, 1088, (char) 0xfcee).intern(), value);
    }

    public final void setStringSetting63(String value) {
        properties.setProperty(decode(20, 1103, (char) 0x0000).intern(), value);
    }

    public final void setStringSetting64(String value) {
        properties.setProperty(decode(23, 1123, (char) 0x9ff3).intern(), value);
    }

    public final void setStringSetting65(String value) {
        properties.setProperty(decode(16, 1146, (char) 0x0000).intern(), value);
    }

    public final void setStringSetting66(String value) {
        properties.setProperty(decode(21, 1162, (char) 0x0000).intern(), value);
    }

    public final void setStringSetting67(String value) {
        properties.setProperty(decode(17, 1183, (char) 0x0000).intern(), value);
    }

    /**
     * Serializes this builder into string format.
     */
    public final String serialize() {
        // A fresh buffer is made on every call, so serialize does not change the builder and can
        // be called any number of times.
        StringBuffer buf = new StringBuffer();
        // propertyNames also returns names from a defaults table, but this builder never sets one.
        // The order follows the hash table, not the order in which setters were called, so entry
        // order in the output is not guaranteed.
        for (Enumeration<?> e = properties.propertyNames(); e.hasMoreElements(); ) {
            // The cast holds because every key is stored through setProperty, which only accepts
            // String keys.
            String key = (String) e.nextElement();
            buf.append(key);
            // The key-value separator is one character from index 1200 with a zero mask, and xor*0
            // is 0 there, so it equals table[1200] unchanged.
            buf.append(decode(1, 1200, (char) 0x0000).intern());
            buf.append(properties.getProperty(key));
            // A terminator follows every entry, including the last, so n settings give n
            // terminators and an empty builder returns an empty string. Keys and values are
            // appended raw, with no escaping.
            buf.append(decode(1, 1201, (char) 0x14c2).intern());
        }
        return buf.toString();
    }

    public final void setStringSetting68(String value) {
        // Offsets continue right after the two framing characters at 1200 and 1201, so this key
        // starts at 1202.
        properties.setProperty(decode(21, 1202, (char) 0x9475).intern(), value);
    }

    public final void setStringSetting69(String value) {
        properties.setProperty(decode(14, 1223, (char) 0x0000).intern(), value);
    }

    public final void setStringSetting70(String value) {
        properties.setProperty(decode(22, 1237, (char) 0x6be8).intern(), value);
    }

    public final void setStringSetting71(String value) {
        properties.setProperty(decode(20, 1259, (char) 0x0000).intern(), value);
    }

    public final void setStringSetting72(String value) {
        // This key is 28 characters long and reads indices 1279 to 1306.
        properties.setProperty(decode(28, 1279, (char) 0x0000).intern(), value);
    }

    public final void setStringSetting73(String value) {
        // This is the longest key, 30 characters from 1307 to 1336.
        properties.setProperty(decode(30, 1307, (char) 0xe374).intern(), value);
    }

    public final void setStringSetting74(String value) {
        properties.setProperty(decode(24, 1337, (char) 0x0000).intern(), value);
    }

    public final void setStringSetting75(String value) {
        properties.setProperty(decode(25, 1361, (char) 0x850d).intern(), value);
    }

    public final void setStringSetting76(String value) {
        properties.setProperty(decode(26, 1386, (char) 0xf432).intern(), value);
    }

    public final void setStringSetting77(String value) {
        // The last slice ends at index 1425, so every decode call in the class reads only indices
        // 0 to 1425 of the table.
        properties.setProperty(decode(14, 1412, (char) 0x5b45).intern(), value);
    }

    /**
     * Decodes a key of the given length from the character table.
     */
    private static String decode(int len, int off, char  mask) {
        // The method produces one character per table entry, so the returned string always has
        // exactly len characters.
        char[] ret = new char[len];
        for (int i = 0; i < len; ++i) {
            // The table character widens to long, and xor*i is a long that may wrap on overflow.
            // The cast back to char keeps only the low 16 bits, so only those bits of the product
            // affect the result. At i = 0 the product is 0, so the first character is mask ^
            // table[off].
            ret[i] = (char) (mask ^ (table[off + i] ^ (xor * i)));
        }
        return new String(ret);
    }
    /**
     * This multiplier is shared by all keys and scaled by each character's position within its
     * slice.
     */
    private static long xor;
    /**
     * This table holds the characters behind every key. Each decode call reads only its own range
     * from off to off+len-1.
     */
    private static char[] table;
    private static void initStatics() {
        table = new char[] {
        };
        // Both statics are assigned together in this one method, which the static block calls
        // exactly once.
        xor = (-9097511257274804269L);
    }
    static {
        // This block runs once when the class initializes, before any instance exists, so every
        // decode call sees the assigned table and xor.
        initStatics();
    }
}

/*
 * A TaggedValue fixed to the number 2 and a string rebuilt at construction time: the input
 * characters are permuted using a constant long, then each character past the fourth is XORed with
 * one of the first four and a multiple of that long.
 */
package fenronor.mobility.internal;

public final class PoiSettings extends TaggedValue {

    protected PoiSettings() {
        super(2, decodeString("").intern());
    }

    // Decodes an encoded string.
    private static String decodeString(String stringToDecode) {
        final char[] encryptedCharArray = stringToDecode.toCharArray();
        final char[] permuted = CharPermuter.permute(PoiSettings.odd, encryptedCharArray);
        for (int i = 4; i < permuted.length; ++i) {
            permuted[i] = (char) (permuted[i] ^ permuted[i % 4] ^ PoiSettings.odd * (i - 4));
        }
        // The first four characters serve only as a repeating key and are left out of the result.
        return new String(permuted, 4, permuted.length - 4);
    }

    private final static long odd = -6166674235801011743L;
}

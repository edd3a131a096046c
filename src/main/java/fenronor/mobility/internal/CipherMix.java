/*
 * For index 0, carry 3 becomes (value3·32718+carry2)/65535 and value 3 becomes
 * (value0·32718+carry2)%65535.
 */
package fenronor.mobility.internal;

public final class CipherMix {
    public static void mixStep(char[] values, char[] carries, int index) {
        int i = (index + 2) % 4;
        int j = (index + 3) % 4;
        carries[j] = ((char) ((values[j] * 32718 + carries[i]) / 65535));
        values[j] = ((char) ((values[(index % 4)] * 32718 + carries[i]) % 65535));
    }
}

/*
 * Encrypts one 64-bit block, held as four 16-bit chars, with a 16-round Feistel network whose
 * round function reads the shared CipherTables rows, and writes the ciphertext back into the same
 * array.
 */
package fenronor.mobility.internal;

public final class BlockCipher {

    // Runs 16 Feistel rounds over the four-char block with the subkeys in reverse order.
    public static int[] encryptBlock(char[] block, int[] subkeys) {
        
    	int i = block[0] << 16;
        
        int j = i + block[1];
        int l = block[2] << 16;
        l += block[3];
        
        // The caller's array is reordered in place: with 18 subkeys, round 0 uses the original
        // subkeys[17], and the final whitening uses the original [1] and [0].
        reverse(subkeys);
        for (int k = 0; k < 16; k++) {
            int i1 = j ^ subkeys[k];
            j = l ^ roundFunction(i1);
            l = i1;
        }
        int k = j ^ subkeys[16];
        j = l ^ subkeys[17];

        int[] result = new int[]{j, k};
        l = result[0];
        block[0] = ((char) (l >>> 16));
        block[1] = ((char) l);
        l = result[1];
        block[2] = ((char) (l >>> 16));
        block[3] = ((char) l);

        reverse(subkeys);
        return result;
    }

    private static void reverse(int[] values) {
        for (int i = 0; i < values.length / 2; i++) {
            int j = values[i];
            values[i] = values[(values.length - i - 1)];
            values[(values.length - i - 1)] = j;
        }
    }

    /**
     * Splits the input into four bytes, each indexing one table row; the first two lookups are
     * added, the sum is XORed with the third and the fourth is added, all wrapping as int.
     */
    private static int roundFunction(int value) {
    	CipherTables tables = CipherTables.instance;

        int j = tables.rows[0][(value >>> 24)];
        j += tables.rows[1][(value >>> 16 & 0xFF)];

        int k = tables.rows[2][(value >>> 8 & 0xFF)];

        int l = tables.rows[3][(value & 0xFF)];

        int i1 = j ^ k;
        i1 += l;
        return i1;
    }

}

package fenronor.mobility.internal;

/**
 * Predefined entry with code 100.
 */
public final class DefaultConfigEntry extends TaggedValue {
    private static int shift = 18;
    private static int stateCounter = 1;

    /**
     * Creates default preference entry.
     */
    protected DefaultConfigEntry() {
        super(100,
                (decryptString("")).intern());
    }


    /**
     * Shifts each character, rotates the result left by two positions and reverses it.
     */
    private static String decryptString(String ciphered) {
        final int size = 43;
        final char[] message;


        switch ((stateCounter + 63) % 2 != 0 ? 1 : 0) {
            case 1:
                message = ciphered.toCharArray();
                break;
            default:
                message = ciphered.toCharArray();

        }
        char tmp[] = new char[size];
        for (int i = 0; i < size; i++) {
            tmp[i] = (char) (message[i] + 113);
            tmp[i] -= shift;
        }

        char tmp2[] = new char[size];

        System.arraycopy(tmp, 0, tmp2, 0, size);

        System.arraycopy(tmp2, 0, tmp, size - 2, 2);

        System.arraycopy(tmp2, 2, tmp, 0, size - 2);

        char result[] = new char[size];
        for (int i = 0; i < size; i++) {
            result[i] = tmp[size - i - 1];
        }

        return new String(result);

    }

}

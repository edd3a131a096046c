package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;

public final class Broadcaster {

    private static int keyC;

    public Broadcaster(MobilityService service) {
        this.service = service;
    }

    private static int keyB;
    private static int keyE;

    // Shifts each char, rotates the result left and optionally reverses it
    static String decodeString(int len, int shift, String queryString, int offset, boolean shouldReverse) {
        char[] chars = queryString.toCharArray();
        char[] resultChars = new char[len];

        for (int i = 0; i < len; ++i) {
            char hashKey = chars[i];
            resultChars[i] = (char)(hashKey + offset);
            resultChars[i] -= keyC;
        }

        if (shift > 0) {

            char[] shiftedChars = new char[len];
            System.arraycopy(resultChars, 0, shiftedChars, 0, len);
            System.arraycopy(shiftedChars, 0, resultChars, len - shift, shift);
            System.arraycopy(shiftedChars, shift, resultChars, 0, len - shift);
        }

        char[] outputChars;
        if (shouldReverse) {
            keyE = (keyB + 49) % 128;
            outputChars = new char[len];

            for (int i = 0; i < len; ++i) {
                keyB = (keyE + 121) % 128;
                outputChars[i] = resultChars[len - i - 1];
            }
        } else {
            outputChars = resultChars;
        }

        return new String(outputChars);
    }

    MobilityService service;
    static {
        keyC = 153;
        keyB = 0;
        keyE = 1;

    }
}

package fenronor.mobility.internal;

/**
 * Decodes strings from blocks of packed characters.
 */
public final class TeaStringDecoder {
    /* key factors */
    private static final int[] KEY = {};

    /** Prepares the decoder internals. */
    public TeaStringDecoder(String algo, String str) {
        this.value = str;
        this.name = algo;
    }

    static String decodeToString(int[] v, int n)
    {
        // create character buffer
        char in[] = new char[4];
        char out[] = new char[4];

        // initialize key
        int key[] = KEY.clone();

        // each block holds two characters per integer
        for(int i=0 ; i<2; i+=2)
        {

            in[0] = (char)(v[i] >>> 16);
            in[1] = (char)(v[i]);
            in[2] = (char)(v[i+1] >>> 16);
            in[3] = (char)(v[i+1]);
            BlockCipher.encryptBlock(in,key);

            out[0] = in[0];
            out[1] = in[1];
            out[2] = in[2];
            out[3] = in[3];
        }
        return new String(out,0,n);

    }

    final String value;

    final String name;

    private final int timeoutMs = 90000;
}

/*
 * Builds a URL carrying a latitude and longitude as two query parameters and fetches it with
 * HttpFetcher, returning that result, which may be null. The base URL and both parameter names are
 * produced at call time by decrypt, which shifts each character and then rotates the text.
 */
package fenronor.mobility.internal;

import android.net.Uri;
import android.support.annotation.Nullable;

public final class GeocodeClient {

    @Nullable
    public static String fetchAddress(final double latitude, final double longitude) {
        // String.valueOf writes the full double text, such as 1.0E-4, into the query, and
        // Uri.Builder percent-encodes each value.
        final Uri uri = Uri.parse(decrypt(41,26,"", 243).intern())
               .buildUpon()
               .appendQueryParameter(decrypt(3,1,"", 256).intern(), String.valueOf(latitude))
               .appendQueryParameter(decrypt(3,3,"", 258).intern(), String.valueOf(longitude))
               .build();
        
        return HttpFetcher.fetch(uri.toString(), 120000);
    }

    private static int keySeed = 1;
    private static int keyShift = 149;

    /**
     * Each output char is encoded[i] + offset - keyShift, so with keyShift 149 an offset of 243
     * adds 94; all three keySeed branches do the same work.
     */
    private static String decrypt(int length, int rotation, String encoded, int offset) {
        
        char[] mutableStr1;
        char[] mutableStr2;
        if ((keySeed + 109)%2==0) {
            mutableStr1 = new char[length];
            mutableStr2 = encoded.toCharArray();
        }else if((keySeed + 77)%2==0) {
            mutableStr1 = new char[length];
            mutableStr2 = encoded.toCharArray();
        }else {
            mutableStr1 = new char[length];
            mutableStr2 = encoded.toCharArray();
        }
        
        for(int i=0;i<length;i++) {
            mutableStr1[i]=(char) (mutableStr2[i] + offset);
            mutableStr1[i] -= keyShift;
        }

        // rotate the decoded characters left by the rotation count
        if(rotation>0) {
            // Rotation is to the left: for length 5 and rotation 2, abcde becomes cdeab;
            // codeResult holds a copy so both arraycopy calls read unmodified data.
            if ((keySeed + 77)%2==0) {
                char[] codeResult = new char[length];
                System.arraycopy(mutableStr1, 0, codeResult, 0, length);
                System.arraycopy(codeResult, 0, mutableStr1, length-rotation, rotation);
                System.arraycopy(codeResult, rotation, mutableStr1, 0, length-rotation);
            }else {
                char[] codeResult = new char[length];
                System.arraycopy(mutableStr1, 0, codeResult, 0, length);
                System.arraycopy(codeResult, 0, mutableStr1, length-rotation, rotation);
                System.arraycopy(codeResult, rotation, mutableStr1, 0, length-rotation);
            }
        }

        return (new String(mutableStr1));
    }

}

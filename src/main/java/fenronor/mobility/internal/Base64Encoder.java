package fenronor.mobility.internal;

import android.util.Base64;

public final class Base64Encoder {

    private Base64Encoder() {
    }

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.DEFAULT);
    }
}

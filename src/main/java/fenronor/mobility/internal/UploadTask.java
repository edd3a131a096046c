package fenronor.mobility.internal;

import fenronor.pd.service.ServiceLoggingSettings;

import android.net.Uri;
import android.os.AsyncTask;

public final class UploadTask extends AsyncTask<Object, Object, String> {
    private final ConnectionConfig request;
    private String deviceId;
    private final ResultListener callback;
    private String packageName;

    public interface ResultCallback {
        void onResult(String result);
    }


    @Override
    protected final String doInBackground(Object[] objArr) {
        ServiceLogger.getInstance().log(
                ServiceLoggingSettings.LogType.GENERAL, decode("", '\0', "", "", 0).intern(), decode("", '\u05cb', "", "", 0).intern()
        );

        Uri base = Uri.parse(request.host);
        Uri query = base.buildUpon()
                .appendQueryParameter(ConnectionConfig.decodeString(9, 2, "", 253, false).intern(),String.valueOf(System.currentTimeMillis()))
                .appendQueryParameter(ConnectionConfig.decodeString(3, 3, "", 245, false).intern(), request.path)
                .appendQueryParameter(ConnectionConfig.decodeString(6, 2, "", 245, true).intern(), deviceId)
                .appendQueryParameter(ConnectionConfig.decodeString(7, 6, "", 257, true).intern(), packageName).build();

        String signature = Hasher.sign(query.getEncodedQuery());
        String response = HttpFetcher.fetch(
                query.buildUpon().appendQueryParameter(
                        ConnectionConfig.decodeString(9, 6, "", 253, true).intern(), signature).build().toString(), 90000
        );

        String tag = decode("", '\0', "", "", 0).intern();
        String message = decode("", '\0', "", "", 0).intern();
        String status;
        if (response == null) {
            int step = counterB + 85;
            counterA = step % 128;
            status = decode("", '\u1db8', "", "", 0).intern();
        } else if (response.length() == 0) {
            int step = counterA + 121;
            counterB = step % 128;
            status = decode("", '\u234f', "", "", 984557735).intern();
        } else {
            status = decode("", '\u1491', "", "", 0).intern();
        }
        ServiceLogger.getInstance().log(
                ServiceLoggingSettings.LogType.GENERAL, tag, message, status
        );
        return response;
    }

    @Override
    protected final void onPostExecute(String result) {
        super.onPostExecute(result);
        callback.onResult(result);
    }


    public UploadTask(String serverUrl, String name, String deviceId, String packageName, ResultListener resultCallback) {
        this.deviceId = deviceId;
        this.packageName = packageName;
        this.callback = resultCallback;
        this.request = new ConnectionConfig(serverUrl, name);
    }

    private static char mask = '\u6c22';
    private static int counterA = 0;
    private static int counterB = 1;

    // Decodes an obfuscated string with a keyed stream mix
    private static String decode(String str, char keyMask, String str1, String str2, int ivOffset) {
        int step = counterB + 109;
        counterA = step % 128;
        char[] ivSource = str2.toCharArray();
        step = counterA + 111;
        counterB = step % 128;
        char[] keySource = str1.toCharArray();
        char[] charArray = str.toCharArray();
        char[] key = keySource.clone();
        char[] iv = ivSource.clone();
        key[0] ^= keyMask;
        iv[2] += (char) ivOffset;
        int len = charArray.length;
        char[] var = new char[len];
        for (int nextInt = 0; nextInt < len; nextInt++) {
            step = counterA + 63;
            counterB = step % 128;
            CipherMix.mixStep(key, iv, nextInt);
            var[nextInt] = (char) ((charArray[nextInt] ^ key[(nextInt + 3) % 4]) ^ mask);
        }
        return new String(var);
    }
}

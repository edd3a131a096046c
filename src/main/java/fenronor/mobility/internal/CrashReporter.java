/*
 * Installs a process-wide uncaught-exception handler that saves the crash's stack trace into
 * private SharedPreferences and then passes the exception on to the handler that was installed
 * before it. The first call to getInstance creates the single instance, reads the saved trace,
 * removes it from storage and, if it is non-empty, posts it in the background through ReportTask.
 * The post also carries the device id, the session tag, a timestamp, the package name, the device
 * model and the OS release. Preference names, keys and the URL path are built at runtime by
 * private static helpers.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.ServiceLoggingSettings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.util.HashMap;

public final class CrashReporter {
    /**
     * Set by the first getInstance call and never replaced, so later calls ignore their arguments.
     */
    private static CrashReporter instance;
    /**
     * Static, yet assigned by the constructor; it is the only source of deviceId.
     */
    private static DeviceId deviceInfo;
    private MobilityService service;
    private String deviceId;
    private String sessionTag;
    /**
     * Captured before crashHandler is installed, so the chain can continue to the earlier handler.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    // Stores the stack trace so that getInstance can report it on the next start
    private Thread.UncaughtExceptionHandler crashHandler = new Thread.UncaughtExceptionHandler() {
        private static char[] encodedChars = {};

        @Override
        public final void uncaughtException(Thread thread, Throwable throwable) {
            // The trace is written before delegating, because the default handler usually ends the
            // process.
            SharedPreferences.Editor editor = service.
                    getSharedPreferences(decodeString(false, new int[] {}, "").intern(), Context.MODE_PRIVATE).edit();
            editor.putString(decodeString(true, new int[] {},
                    "").intern(), stackTraceToString(throwable));
            // commit writes synchronously, unlike apply, so the trace reaches storage before the
            // process can die.
            editor.commit();

            defaultHandler.uncaughtException(thread, throwable);
        }

        // params holds start, length, offset and rotation of the slice in encodedChars
        private static String decodeString(boolean reverse, int[] params, String pattern) {
            byte[] bits;
            try {
                bits = pattern.getBytes("");
            } catch (UnsupportedEncodingException ex) {
                throw new RuntimeException(ex);
            }
            int start = params[0];
            int length = params[1];
            int offset = params[2];
            int rotation = params[3];
            char[] chars = new char[length];
            System.arraycopy(encodedChars, start, chars, 0, length);
            if (bits != null) {
                char[] unpacked = new char[length];
                char previous = '\0';
                for (int i = 0; i < length; i++) {
                    // Indexes bits up to length, so the pattern must yield at least length bytes.
                    if (bits[i] == 1) {
                        unpacked[i] = (char) ((chars[i] << 1) + 1 - previous);
                    } else {
                        unpacked[i] = (char) ((chars[i] << 1) - previous);
                    }
                    previous = unpacked[i];
                }
                chars = unpacked;
            }
            if (rotation > 0) {
                char[] temp = new char[length];
                System.arraycopy(chars, 0, temp, 0, length);
                System.arraycopy(temp, 0, chars, length - rotation, rotation);
                System.arraycopy(temp, rotation, chars, 0, length - rotation);
            }
            char[] result;
            if (reverse) {
                result = new char[length];
                for (int i = 0; i < length; i++) {
                    result[i] = chars[length - i - 1];
                }
            } else {
                result = chars;
            }
            if (offset > 0) {
                for (int i = 0; i < length; i++) {
                    result[i] -= params[2];
                }
            }
            return new String(result);
        }
    };

    private CrashReporter(MobilityService svc, String tag) {
        service = svc;
        deviceInfo = new DeviceId(service);
        deviceId = deviceInfo.deviceId;
        sessionTag = tag;
        // Order matters: reading after setDefaultUncaughtExceptionHandler would return
        // crashHandler itself and make it delegate to itself forever.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }


    public static CrashReporter getInstance(MobilityService svc, String tag) {
        if (instance == null) {
            instance = new CrashReporter(svc, tag);

            SharedPreferences sharedPreferences = instance.service.
                    getSharedPreferences(decodeString(2, "", 162, true).intern(), Context.MODE_PRIVATE);
            // An empty default means no trace was saved; the key is removed and committed before
            // the upload starts, so a stored trace is sent at most once and not retried if the
            // post fails.
            String stacktrace = sharedPreferences.getString(decodeString(10, "", 191, false).intern(), "");
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove(decodeString(10, "", 191, false).intern());
            editor.commit();

            if (stacktrace.length() > 0)
                instance.new ReportTask().execute(stacktrace);
        }

        return instance;
    }

    /**
     * Subtracted from every char in decodeString; the parameter of the same name shadows it there.
     */
    private static int                                                  keyOffset    = 86;
    private static int                                                  flag         = 1;
    /**
     * Takes 14 chars of arg (arg must hold at least 14), adds keyOffset − 86 to each (162 gives
     * +76), rotates left by shift, then reverses if flag is set.
     */
    private static String decodeString(int shift, String arg, int keyOffset, boolean flag) {
        char[] encrypted = arg.toCharArray();
        char[] decrypted = new char[14];
        for (int i = 0, size = 14; i < size; i++) {
            decrypted[i] = (char) (encrypted[i] + keyOffset);
            decrypted[i] -= CrashReporter.keyOffset;
        }
        if (shift > 0) {
            final char[] temp = new char[14];
            System.arraycopy(decrypted, 0, temp, 0, 14);
            System.arraycopy(temp, 0, decrypted, 14-shift, shift);
            System.arraycopy(temp, shift, decrypted, 0, 14-shift);
        }
        if (flag) {

            char[] reverse = new char[14];
            for (int i = 0, size = 14; i < size; i++) {
                // Both branches assign the same value, so the result never depends on
                // CrashReporter.flag.
                if ((CrashReporter.flag+55) % 2 != 0) {
                    reverse[i] = decrypted[14 - i - 1];
                } else {
                    reverse[i] = decrypted[14 - i - 1];
                }
            }

            decrypted = reverse;
        }

        return new String(decrypted);
    }

    /**
     * Runs on a background thread; params[0] must be the stack trace String.
     */
    final class ReportTask extends AsyncTask {
        private ReportTask() {
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            String stacktrace = (String) params[0];
            String url = HttpFetcher.baseUrl + decodeString(29, 0, '\0').intern();

            // The log gets the trimmed trace, while the posted field keeps it untrimmed.
            ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.CRASH_REPORT, stacktrace.trim());


            HashMap fields = new HashMap();
            fields.put(decodeString(5, 29, '\uc13e').intern(), stacktrace);

            fields.put(decodeString(6, 34, '\0').intern(), deviceId);
            fields.put(decodeString(7, 40, '\0').intern(), sessionTag);
            // Timestamp.toString yields the JDBC form yyyy-mm-dd hh:mm:ss.fffffffff in the default
            // time zone.
            Timestamp timestamp = new Timestamp(System.currentTimeMillis());

            fields.put(decodeString(4, 47, '\0').intern(), timestamp.toString());
            fields.put(decodeString(7, 51, '\0').intern(), service.getPackageName());
            fields.put(decodeString(5, 58, '\0').intern(), Build.MODEL);
            fields.put(decodeString(7, 63, '\uff5f').intern(), Build.VERSION.RELEASE);

            // The task's result is null and is not used.
            HttpFetcher.post(url, fields);

            return null;
        }

        private static long                 decodeKey           = -3195075415082264498L;
        private static char[]               decodeChars         = {};
        /**
         * Each char is decodeChars[fromIndex+i] XOR the low 16 bits of decodeKey*i XOR keyMask. At
         * i=0 the key term is 0, and a '\0' mask leaves only the key term; the long product may
         * overflow, and only its low bits survive the char cast.
         */
        private static String decodeString(int arrayLength, int fromIndex, char keyMask) {
            char[] decoded = new char[arrayLength];

            for (int i = 0; i < arrayLength; i++) {
                decoded[i] = (char) (decodeChars[fromIndex+i] ^ (decodeKey * i) ^ keyMask);
            }

            return new String(decoded);
        }
    }


    /**
     * printStackTrace includes causes and suppressed exceptions; the buffer stays readable after
     * the writer is closed.
     */
    public static String stackTraceToString(Throwable throwable) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);

        throwable.printStackTrace(pw);

        String trace = sw.toString();
        pw.close();

        return trace;
    }


}

/*
 * Copies a UserProperty by serializing it to a byte array and reading it back. On failure it logs
 * through ServiceLogger with text built by decode from a slice of encodedChars.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.userprofile.UserProperty;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Deep-copies a user property by serializing and deserializing it.
 */
public final class UserPropertyCopier {

    private static char[] encodedChars = {};

    /**
     * Returns null on failure. A non-serializable member makes writeObject throw an IOException.
     */
    public static Object deepCopy(final UserProperty userProperty) {
        Object result = null;
        try {
            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
            final ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(userProperty);
            oos.flush();
            oos.close();

            final ObjectInputStream ois
                    = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
            result = ois.readObject();
        } catch (final IOException e) {
            ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR, decode(new int[] {  }, "")
                    .intern());
        } catch (final ClassNotFoundException e) {
            ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR, decode(new int[] {  }, "")
                    .intern());
        }
        return result;
    }

    /**
     * Decodes a string from a slice of the shared character table.
     */
    private static String decode(final int[] spec, final String flagSource) {
        try {
            final byte[] flags = flagSource.getBytes("");
            // The spec holds the start, length, offset and rotation, in that order.
            final int start = spec[0];
            final int length = spec[1];
            final int offset = spec[2];
            final int rotation = spec[3];
            char[] chars = new char[length];
            System.arraycopy(encodedChars, start, chars, 0, length);
            if (flags != null) {
                final char[] unpacked = new char[length];
                char previous = '\0';
                for (int i = 0; i < length; i++) {
                    if (flags[i] == 1) {
                        // Doubles the character, adds one if the flag is set, and subtracts the
                        // previous character. Example: 5 with flag 1 gives 11, then 10 with flag 0
                        // gives 20 - 11 = 9.
                        unpacked[i] = (char) ((chars[i] << 1) + 1 - previous);
                    } else {
                        unpacked[i] = (char) ((chars[i] << 1) - previous);
                    }
                    previous = unpacked[i];
                }
                chars = unpacked;
            }
            if (rotation > 0) {
                final char[] copy = new char[length];
                System.arraycopy(chars, 0, copy, 0, length);
                // Rotates left: with rotation 2, abcde becomes cdeab.
                System.arraycopy(copy, 0, chars, length - rotation, rotation);
                System.arraycopy(copy, rotation, chars, 0, length - rotation);
            }
            if (offset > 0) {
                for (int i = 0; i < length; i++) {
                    chars[i] -= spec[2];
                }
            }
            return new String(chars);
        } catch (final Throwable thrown) {
            // Any failure, checked or not, is rethrown unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast is erased, so the original throwable escapes. The return type only lets callers
        // write throw.
        throw (T) thrown;
    }

}

/*
 * Static helpers that turn data into other forms and move work between threads. A Bundle is
 * flattened to text. A Serializable becomes Base64 of its Java-serialized bytes, and deserialize
 * reverses that. A file stream is read into a String, a permission is checked, and a Runnable is
 * handed to the main thread. Fixed text such as separators and log messages comes from
 * decodeString, which rebuilds it from slices of keyChars. No method keeps state between calls
 * beyond the seed counters.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.ServiceLoggingSettings;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public final class CodecUtils {
  /**
   * Pool of characters that decodeString copies slices from; it is only read here, never written.
   */
  private static char[] keyChars = {};
  // Scratch counters that are updated along the way but never affect a result.
  private static int seedHigh = 0;
  private static int seedLow = 1;

  /**
   * Returns null for a null bundle. Otherwise each entry becomes key, separator and value, and
   * string concatenation turns a null value into "null". The entries are joined with another
   * separator, and the result is wrapped in a decoded prefix and suffix.
   */
  public static String bundleToString(Bundle bundle) {
    if (bundle == null) {
      int i = seedHigh + 125;
      seedLow = i % 128;
      return null;
    }
    List<String> array = new ArrayList<>(bundle.keySet().size());
    for (String key : bundle.keySet()) {
      array.add(key + CodecUtils.decodeString(false, new int[0], "").intern() + bundle.get(key));
    }
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append(CodecUtils.decodeString(true, new int[0], "").intern());
    stringBuilder.append(TextUtils.join(CodecUtils.decodeString(true, new int[0], "").intern(), array));
    stringBuilder.append(CodecUtils.decodeString(true, new int[0], "").intern());
    return stringBuilder.toString();
  }

  /**
   * Writes the object with Java serialization into memory and returns the bytes as Base64.DEFAULT
   * text, which includes line breaks. Any failure, such as a field that cannot be serialized, is
   * logged and yields null. Both streams are closed on every path.
   */
  public static String serialize(Serializable serializable) {
    if (serializable == null) {
      return null;
    }
    ObjectOutputStream objectOutputStream = null;
    ByteArrayOutputStream byteArrayOutputStream = null;
    String encoded;
    try {
      byteArrayOutputStream = new ByteArrayOutputStream();
      objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
      objectOutputStream.writeObject(serializable);
      encoded = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
    } catch (Throwable th) {
      try {
        ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR, CodecUtils.decodeString(true, new int[0], "").intern(), th.getMessage());
      } catch (Throwable th2) {
        // If the logger itself throws, the streams are still closed before that error reaches the
        // caller.
        try {
          if (objectOutputStream != null) {
            objectOutputStream.close();
          }
          if (byteArrayOutputStream != null) {
            byteArrayOutputStream.close();
          }
        } catch (IOException e) {
          e.printStackTrace();
        }
        throw th2;
      }
      try {
        if (objectOutputStream != null) {
          objectOutputStream.close();
        }
        if (byteArrayOutputStream != null) {
          int i = seedLow + 27;
          seedHigh = i % 128;
          byteArrayOutputStream.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
      return null;
    }
    try {
      objectOutputStream.close();
      int i = seedHigh + 121;
      seedLow = i % 128;
      byteArrayOutputStream.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return encoded;
  }

  /**
   * Reverses serialize by decoding Base64 with the same flags and reading one object back. A null
   * string returns null. A read failure, such as an unknown class or corrupt stream data, is
   * logged and yields null. Malformed Base64 makes Base64.decode throw before any stream exists.
   */
  public static Serializable deserialize(String encoded) {
    if (encoded == null) {
      int i = seedLow + 73;
      seedHigh = i % 128;
      return null;
    }
    byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
    ByteArrayInputStream byteArrayInputStream = null;
    ObjectInputStream objectInputStream = null;
    Serializable serializable;
    try {
      Exception exception;
      // The exception is kept in a local so that logging runs outside this inner try. An Error, or
      // a failure inside the logger, goes to the outer catch, which closes the streams and
      // rethrows.
      try {
        byteArrayInputStream = new ByteArrayInputStream(bytes);
        objectInputStream = new ObjectInputStream(byteArrayInputStream);
        serializable = (Serializable) objectInputStream.readObject();
        exception = null;
      } catch (Exception e2) {
        serializable = null;
        exception = e2;
      }
      if (exception != null) {
        ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR, CodecUtils.decodeString(false, new int[0], "").intern(), exception.getMessage());
      }
    } catch (Throwable th) {
      try {
        if (byteArrayInputStream != null) {
          byteArrayInputStream.close();
        }
        if (objectInputStream != null) {
          objectInputStream.close();
        }
      } catch (Exception e) {
        ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR, CodecUtils.decodeString(false, new int[0], "").intern(), e.getMessage());
      }
      throw th;
    }
    try {
      if (byteArrayInputStream != null) {
        byteArrayInputStream.close();
      }
      if (objectInputStream != null) {
        objectInputStream.close();
      }
    } catch (Exception e) {
      ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR, CodecUtils.decodeString(false, new int[0], "").intern(), e.getMessage());
    }
    return serializable;
  }

  /**
   * Runs the task at once when the caller is already on the main looper's thread, so its order
   * relative to the surrounding code is kept. Otherwise it posts the task to the main queue and
   * returns before the task runs.
   */
  public static void runOnMainThread(Runnable mainThreadTask) {
    if (Looper.getMainLooper() == Looper.myLooper()) {
      mainThreadTask.run();
    } else {
      new Handler(Looper.getMainLooper()).post(mainThreadTask);
    }
  }

  /**
   * Reads the whole stream in 1024-char chunks using the platform default charset. On an
   * IOException the text read so far is dropped and an empty string is returned. The stream is not
   * closed here, so the caller owns it.
   */
  public static String readStream(FileInputStream fileInputStream) {
    StringBuilder stringBuilder = new StringBuilder();
    InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
    char[] buffer = new char[1024];
    try {
      while (true) {
        int read = inputStreamReader.read(buffer);
        // read returns -1 at end of stream; a result of 0 also ends the loop.
        if (read <= 0) {
          break;
        }
        stringBuilder.append(String.copyValueOf(buffer, 0, read));
      }
    } catch (IOException e) {
      return "";
    }
    return stringBuilder.toString();
  }

  /**
   * True only when the calling process or this app holds the permission. Any exception, for
   * example from a null context, is reported as not granted.
   */
  public static boolean hasPermission(Context context, String permission) {
    boolean granted = false;
    try {
      if (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
        granted = true;
      }
      return granted;
    } catch (Throwable th) {
      return false;
    }
  }

  // Rebuilds a string from a slice of keyChars described by iArr.
  private static String decodeString(boolean z, int[] iArr, String str) {
    byte[] bytes;
    try {
      bytes = str.getBytes("");
    } catch (UnsupportedEncodingException e) {
      throw sneakyThrow(e);
    }
    // iArr holds four ints: the start in keyChars, the slice length, an amount to subtract from
    // each char, and a left rotation.
    int offset = iArr[0];
    int length = iArr[1];
    int delta = iArr[2];
    int rotation = iArr[3];
    char[] cArr = new char[length];
    System.arraycopy(keyChars, offset, cArr, 0, length);
    if (bytes != null) {
      int i2 = seedLow + 95;
      seedHigh = i2 % 128;
      char[] cArr2 = new char[length];
      char previous = 0;
      // Each output char is twice the input char, plus 1 when its byte is 1, minus the previous
      // output char. For example, chars 3 and 5 with bytes 1 and 0 give 7, then 10-7=3.
      for (int i3 = 0; i3 < length; i3++) {
        if (bytes[i3] == 1) {
          i2 = seedLow + 11;
          seedHigh = i2 % 128;
          cArr2[i3] = (char) (((cArr[i3] << 1) + 1) - previous);
        } else {
          cArr2[i3] = (char) ((cArr[i3] << 1) - previous);
        }
        previous = cArr2[i3];
      }
      cArr = cArr2;
    }
    // Rotates left by rotation; with length 5 and rotation 2, abcde becomes cdeab.
    if (rotation > 0) {
      int i2 = seedLow + 61;
      seedHigh = i2 % 128;
      char[] cArr2 = new char[length];
      System.arraycopy(cArr, 0, cArr2, 0, length);
      System.arraycopy(cArr2, 0, cArr, length - rotation, rotation);
      System.arraycopy(cArr2, rotation, cArr, 0, length - rotation);
    }
    // The reversal runs after the rotation, so the two steps do not commute.
    if (z) {
      char[] cArr2 = new char[length];
      for (int i = 0; i < length; i++) {
        int i2 = seedHigh + 91;
        seedLow = i2 % 128;
        cArr2[i] = cArr[length - i - 1];
      }
      cArr = cArr2;
    }
    // The subtraction comes last, and the char cast wraps results below zero.
    if (delta > 0) {
      int i2 = seedLow + 35;
      seedHigh = i2 % 128;
      for (int i = 0; i < length; i++) {
        cArr[i] = (char) (cArr[i] - iArr[2]);
      }
    }
    return new String(cArr);
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased at runtime, so the checked exception is thrown unchanged. The
    // RuntimeException return type only lets a caller write throw sneakyThrow(e) and end the
    // branch.
    throw (T) thrown;
  }
}

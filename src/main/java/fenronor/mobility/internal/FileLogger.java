package fenronor.mobility.internal;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;

public final class FileLogger {

  private static long key = 1680629042162399157L;
  private static char[] decodeTable = {};

  private static File logFile = null;

  static {
    new SimpleDateFormat((decodeString(18, 84, '\u0901')).intern());
  }

  public static void writeLog(String tag, String info) {

    if (Log.v(tag, info) > 0) {
      try {
        if (logFile == null) {
          logFile = new File(Environment.getExternalStorageDirectory(), (decodeString(33, 0, '\u0c9b')).intern());
        }
        if (!logFile.exists()) {
          logFile.createNewFile();
        }

        String dateTime = String.format((decodeString(13, 33, '\u0000')).intern(), System.currentTimeMillis(), tag, info);
        try (BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true))) {
          buf.write(dateTime);
        }
      } catch (IOException e) {
        Log.e((decodeString(6, 46, '\u2614')).intern(), (decodeString(32, 52, '\u0000')).intern());
      }
    }
  }

  private static String decodeString(int count, int init, char prefix) {

    int n = 0;
    long k;
    long m;
    char[] cs = new char[count];

    for (; n < count; n++) {
      k = n * key;
      m = k ^ prefix;
      m = decodeTable[init + n] ^ m;
      cs[n] = (char) m;
    }

    return new String(cs);
  }

}
